package com.lorvavik.jx.lib.baseutil;

import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;

public class StringSplitUtil {


	/**
	 *
	 * @param lineWidth 行宽度
	 * @param str 原始字符串
	 * @param textSize 文字大小
	 * @param lineNum 最大行数
	 * @return 第一项为是否显示"展开"("1"/"0"), 第二项为显示的字符串
	 */
	public static ArrayList<String> getCalcuteList(String lineWidth,  String str, String textSize, String lineNum){
		final ArrayList<String> arrayList = new ArrayList<>();
		// Each numeric argument is a string and is parsed here; a non-numeric value throws
		// NumberFormatException, and textSize must be an integer.
		toggleEllipsize(str, "展开", Float.parseFloat(lineWidth), Integer.parseInt(textSize),
				Integer.parseInt(lineNum), new lineCalcuteCallBack() {
					@Override
					public void callBack(String isShowOperation, String strName) {
						arrayList.add(isShowOperation);
						arrayList.add(strName);
					}
				});
		// The callback always runs once and synchronously, so the list always holds exactly two
		// items when returned.
		return arrayList;
	}

	/**
	 *
	 * @param str 原始字符串
	 * @param operationStr 展开
	 * @param lineWidth 行 宽度
	 * @param textSize 文字大小
	 * @param lineNum 最大行数
	 */
	public static void toggleEllipsize(final String str,  String operationStr, final float lineWidth, final int textSize, final int lineNum, final StringSplitUtil.lineCalcuteCallBack callBack) {
		final String[] showText = {""};
		if (TextUtils.isEmpty(str)){
			callBack.callBack("0","");
			return;
		}
		// The TextView is used only to obtain a TextPaint configured with textSize; it is never
		// attached to a layout.
		TextView textView = new TextView(GlobalApplication.getApplication());
		
		textView.setTextSize(textSize);
		final TextPaint paint = textView.getPaint();
		// 判断全文的宽度是否超过设定的行数的总宽度 str原始字符串
		if (str.length() * U.dp2px(textSize) > U.dp2px((int) lineWidth) * lineNum) {
			// 如果超过了, 就进行截断
			float operationWidth = operationStr.length() * U.dp2px(textSize);
			// The space reserved for operationStr is taken from the total of all lines, and the
			// ellipsized text is measured as a single line against that total.
			showText[0] = TextUtils.ellipsize(str, paint, U.dp2px((int) lineWidth) * lineNum - operationWidth, TextUtils.TruncateAt.END).toString();
			callBack.callBack("1",showText[0]);
		} else {
			//没超过就 显示的字符串为全文
			showText[0] = str;
			callBack.callBack("0",showText[0]);
		}
	}

	public interface lineCalcuteCallBack{
		void callBack(String isShowOperation, String strName);
	}

}

/*
 * Writes to the Android log under the fixed tag "OkaySdk". Each line starts with the caller's tag
 * and a location string taken from the current thread's stack trace: file, method, line number,
 * thread name and thread id.
 */
package com.lorvavik.sdk.smartstorage.utils;

import android.util.Log;

import java.util.List;

/**
 * 日志封装类
 */

public class LogUtils {

    public final static boolean isLog = true;
    private static LogUtils instance;

    public static void e(String tag, String message) {

        // Null tag and message become empty strings, so the concatenation never prints "null".
        if (message == null) {
            message = "";
        }

        if (tag == null) {
            tag = "";
        }

        Log.e("OkaySdk", tag + ": " + LogUtils.getInstance().getFunctionInfo() + " _________ " + message);

    }

    /**
     * Lazily created single instance, needed only because getFunctionInfo compares frames against
     * this.getClass().
     */
    private static LogUtils getInstance() {
        if (instance == null) {
            instance = new LogUtils();
        }
        return instance;
    }

    /**
     * @return 系统当前的方法名
     */
    private String getFunctionInfo() {
        StackTraceElement[] sts = Thread.currentThread().getStackTrace();
        if (sts == null) {
            return "";
        }

        for (StackTraceElement st : sts) {
            if (st.isNativeMethod()) {
                continue;
            }
            if (st.getClassName().equals(Thread.class.getName())) {
                continue;
            }
            if (st.getClassName().equals(this.getClass().getName())) {
                continue;
            }
            return "[文件：" + st.getFileName() + " 方法:" + st.getMethodName() + " 第" + st.getLineNumber() + "行" + " 线程："
                    + Thread.currentThread().getName() + "(" + Thread.currentThread().getId()
                    + ")" + ":] ";
        }
        return "";
    }

    public static void d(String tag, String message) {
        if (message == null) {
            message = "";
        }

        if (tag == null) {
            tag = "";
        }

        Log.d("OkaySdk", tag + ": " + LogUtils.getInstance().getFunctionInfo() + "________" + message);

    }

    /**
     * A null list counts as size 0.
     */
    public static int getSize(List list) {
        return null == list ? 0 : list.size();
    }


}

package com.lorvavik.jx.ocr.model.bean;

import com.lorvavik.phone.bridge.http.bean.HttpBaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * One page of instruction history; count is the total, currentPage and totalPage drive paging.
 */
public class OcrJkRecordResp extends HttpBaseBean {



    /**
     * list	Map数组	OcrJkRecordModel	指令列表
     * count	int	时间类	历史总数
     * currentPage	int	时间类	当前页
     * totalPage	int	时间类	总页数
     */
    public Data data;



    public static class Data {
        public int count;
        public int currentPage;
        public int totalPage;
        public List<Item> list;
    }

    public static class Item implements Serializable {
        /**
         * photoNum	int	时间类	页内上传 - 图片张数
         * photoUrl	String	普通类	页内上传 - 图片链接
         * instructId	long	普通类	页内上传 - 图片id
         * createAt	Timestamp	时间类	页内上传 - 上传时间
         * name	String	普通类	老师姓名
         * title	String	普通类	标题
         * content	String	普通类	页内上传-指令内容
         * subject	Map数组	普通类	页内上传-指令学科
         */
        public String photoUrl;
        /**
         * photoNum counts the uploaded images while photoUrl holds a single link.
         */
        public int photoNum;
        public long instructId;
        /**
         * createAt is the upload time held as a long timestamp; a missing value reads as 0.
         */
        public long createAt;
        public String name;
        public String title;
        public String content;
        public List<Subject> subject;

    }

    public static class Subject {

        /**
         * 	指令所属学科 id
         */
        public Long subjectId;
        /**
         * 	指令所属学科名
         */
        public String subjectName;
    }
}

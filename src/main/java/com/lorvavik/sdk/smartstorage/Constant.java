/*
 * Holds the fixed values of the SmartStorage upload SDK as public static final fields of a single
 * class: the service version, cache-key prefixes for the A_LI and QI_NIU uploads, relative request
 * paths and base URLs, integer codes for callback events, validation errors and upload modes, a
 * big-file threshold, file-type numbers with their suffix lists, and a sample SVG text. The class
 * holds no changing state and has no methods, so values can be read in any order from any thread.
 */
package com.lorvavik.sdk.smartstorage;

/**
 * Every field is static final and a primitive or String set from a literal, so each is a
 * compile-time constant that Java inlines into the classes that read it; changing a value takes
 * effect only after those classes are recompiled.
 */
public class Constant {

    /*SmartStorage服务版本号*/
    public static final String UPLOAD_HTTP_SERVICE_VERSION_CODE = "1.2.0";

    public static final String FILE_SEPARATOR = "/";
    public static final String HTTP = "http://";

    /*阿里云上传*/
    public static final String A_LI_TOKEN_KEY = "a_li_token_key_";
    public static final String A_LI_PERCENT = "a_li_percent_";
    public static final String A_LI_RESUME_UPLOAD_FLAG = "a_li_resume_upload_";
    public static final int A_LI_RESUME_UPLOAD_SIZE = 4;/*缓存断点续传key和唯一地址券的对应关系*/
    public static final String A_LI = "a_li_";

    /*Okay-IDC上传*/
    public static final String OKAY_IDC_KEY_PATH = "file/getBatchUniqueId";
    public static final String OKAY_IDC_TOKEN_PATH = "file/token";
    public static final String OKAY_IDC_SAVE_FILE_PATH = "file/fileSave";


    /*七牛云上传*/
    public static final String QI_NIU_TOKEN_KEY = "qi_niu_token_key_";
    public static final String QI_NIU_PERCENT = "qi_niu_percent_";
    public static final String QI_NIU = "qi_niu_";

    /*上传返回别名Code*/
    public static final int INIT_OSS_CLIENT_CODE = 2105;/*初始化OSS上传的BucketName返回*/
    public static final int ON_UPLOAD_ALL_FAIL_CODE = 2110;/*批量上传已经上传完成后是否存在上传失败的情况*/
    public static final int ON_UPLOAD_ALL_SUCCESS_CODE = 2109;/*批量上传已经上传完成后上传成功的情况*/
    public static final int ON_UPLOAD_START_CODE = 2108;
    public static final int ON_UPLOAD_CANCEL_CODE = 2107;
    public static final int ON_UPLOAD_RETRY_CODE = 2106;
    public static final int ON_UPLOAD_FAILURE_CODE = 2104;
    public static final int ON_UPLOAD_SUCCESS_CODE = 2103;
    public static final int ON_UPLOAD_PROCESS_CODE = 2102;

    /**
     * Both values equal standard HTTP statuses, 401 Unauthorized and 403 Forbidden, so a response
     * status can be compared with them directly.
     */
    public static final int QI_NIU_TOKEN_INVALID_CODE = 401;/*七牛公有云上传凭证无效的CODE*/
    public static final int A_LI_INVALID_ACCESS_KEY_ID_CODE = 403;/*阿里公有云上传凭证无效的CODE*/


    /*参数合法性检验，自定义错误码*/
    public static final int FILE_PATH_IS_NULL_CODE = 1000;/*上传文件路径为空的*/
    public static final int FILE_NOT_EXIST_CODE = 1001;/*上传文件不存在*/
    public static final int GET_TOKEN_FAILURE_CODE = 1002;/*获取上传凭证为空*/
    public static final int GET_TOKEN_META_IS_NULL_CODE = 1003;/*获取OKYA-UPload服务器上传凭证meta为空*/
    public static final int GET_FILE_KEY_FAIL_CODE = 1004;/*获取OKYA-UPload服务器唯一地址时key为空*/
    public static final int HTTP_HEADER_IS_NULL_CODE = 1005;/*发送OKYA-UPload服务上传请求时headers为空*/
    public static final int HTTP_TOKEN_IS_NULL_CODE = 1006;/*发送OKYA-UPload服务上传请求时Token为空*/
    public static final int BYTE_UPLOAD_FILE_SUFFIX_NOT_SUPPORT_CODE = 1007;/*暂时不支持byte数组文件的上传*/
    public static final int FILE_SUFFIX_IS_NULL_CODE = 1008;/*文件后缀为空*/
    public static final int NO_UPLOAD_FILE_OR_BYTE_CODE = 1009;/*待上传文件或者上传文件为空异常*/
    public static final int REQUEST_DATA_IS_NULL_CODE = 1010;/*请求RequestBody为空*/
    public static final int HTTP_UID_IS_NULL_CODE = 1011;/*上传时UID为空*/
    public static final int UPLOAD_REQUEST_IS_ALREADY_EXISTS_CODE = 1013;/*上传请求已经存在*/
    /**
     * Unlike its neighbours this is the plain HTTP 200 OK status, not a custom code.
     */
    public static final int UPLOAD_FILE_SUCCESS_CODE = 200;/*上传成功的HTTP CODE*/
    public static final int UPLOAD_FILE_SUFFIXE_IS_NULL = 1012;// 上传的文件后缀为空

    /*上传token Domain*/
    public static final String OKAY_IDC_BASE_URL = "https://file-dev.example/";
    public static final String OKAY_IDC_BASE_NEW_DEV_URL = "https://files-dev.example/";
    public static final String OKAY_DATA_REPORT_DEV_URL = "http://report.example/";
    public static final String OKAY_DATA_REPORT_QA_DEV_URL = "https://report-dev.example/";
    public static final String OKAY_LOGIN_QA_DOCKER_BASE_URL = "https://parent-dev.example/";/*和上传Token Domain一致*/

    //用于登录数据埋点
    public static final String OK_TEACHER_QA_DEV_BASE_URL = "http://teacher-dev.example/";
    public static final String OK_TEACHER_ON_LINE_BASE_URL = "http://teacher-dev.example/";
    public static final String OK_TEACHER_DEV_BASE_URL = "http://teacher-stage.example/";
    public static final String OK_TEACHER_LOGIN_PATH = "/api/t_app/user/login_account";
    public static final String OK_TEACHER_GET_KEY_PATH = "/api/t_app/user/encrypt_key";


    /*XIN的上传证书和域名一致*/
    public static final String OKAY_QA_DEV_BASE_URL = "https://parent-dev.example/";
    public static final String OKAY_STUDENT_QA_DEV_BASE_URL = "https://student-dev.example/";
    public static final String OKAY_STUDENT_DEV_BASE_URL = "https://student-stage.example/";
    public static final String OKAY_DEV_BASE_URL = "https://middle-stage.example";

    /*大文件标准：20MB*/
    public static final long BIG_FILE_STANDARD = 20971520;

    /*Okay-IDC上传方式*/
    public static final int OKAY_IDC_UPLOAD_TYPE_CODE = 2;
    public static final int A_LI_UPLOAD_TYPE_CODE = 1;
    public static final int QI_NIU_UPLOAD_TYPE_CODE = 0;

    /**
     * The first three are key names, while OKAY_TEST_UID holds an eleven-digit value rather than a
     * key name.
     */
    public static final String OKAY_UID = "okay_uid";
    public static final String OKAY_TOKEN = "okay_token";
    public static final String OKAY_ROLE = "okay_role";
    public static final String OKAY_TEST_UID = "12345678901";

    public static final int MAX_COUNT_TO_REPORT = 10;/*错误上报的最大文件数*/

    /*上传新的数据结构Key*/
    public static final String FILE_KEY = "file_key";

    /*文件类型*/
    public static final int DEFAULT_FILE_TYPE = 0;
    public static final int AUDIO_FILE_TYPE = 1;
    public static final int VIDEO_FILE_TYPE = 2;
    public static final int DOCUMENT_FILE_TYPE = 3;
    public static final int IMAGE_FILE_TYPE = 4;
    public static final int LOG_FILE_TYPE = 5;
    public static final int ARCHIVE_FILE_TYPE = 6;

    /*各文件类型对应的后缀，逗号分隔*/
    public static final String AUDIO_TYPE = "mp3,wav,wma,flac,ac3,aac,m4a,ogg,amr,au,aif,aiff,aifc,adts,alaw,amr,apc,ape,caf,dts,gsd,gsm,mka,mlp,mmf,mp1,mp2,mpeg3,mpc,mp+,m2a,oma,qcp,ra,rr";
    public static final String VIDEO_TYPE = "davi,mpeg,wmv,mp4,flv,mkv,h.264/mpeg-4,divx,xvid,mov,rm,rmvb,m4v,vob,asf,3gp,3g2,swf,h.261,h.264,dv,dif,mjpg,mjpeg,dvr-ms,nut,qt,yuv,dat,mpv,nsv,avchd video (*.mts,*.m2ts),h.264/mpeg-4 avc (*.mp4),mpeg2 hd video (*.mpg;*.mpeg),mpeg-4 ts hd video (*.ts),mpeg-2 ts hd video(*.ts),quick time hd video (*.mov),wmv hd video(*.xwmv),audio-video interleaved hd video (*.avi),mpg,nut,avi";
    public static final String DOCUMENT_TYPE = "pdf,doc,docx,xls,xlsx,ppt,pptx,html,txt,csv,rtf,odt,ods,odp,xps,oxps";
    public static final String IMAGE_TYPE = "jpg,jpeg,jfif,png,tif,tiff,gif,bmp,raw,svg,base64";
    public static final String LOG_TYPE = "log,xlog";
    /**
     * Tokens with a hyphen or a digit, such as 7-zip and 7z, stay whole after a comma split.
     */
    public static final String ARCHIVE_TYPE = "apk,rar,zip,7-zip,ace,arj,bz2,cab,gzip,iso,jar,lhz,tar,uue,xz,z,7z";



    /**
     * A complete SVG 1.1 document of 128 by 128 pixels whose single image element carries inline
     * PNG data as a base64 data URI; the \n escapes keep its line breaks inside the string.
     */
    public static final String TEST_SVG_DATA = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n" +
            "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.1//EN\" \"http://www.w3.org/Graphics/SVG/1.1/DTD/svg11.dtd\">\n" +
            "<svg version=\"1.1\" id=\"Layer_1\" xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" x=\"0px\" y=\"0px\" width=\"128px\" height=\"128px\" viewBox=\"0 0 128 128\" enable-background=\"new 0 0 128 128\" xml:space=\"preserve\">  <image id=\"image0\" width=\"128\" height=\"128\" x=\"0\" y=\"0\"\n" +
            "    href=\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAIAAAACACAYAAADDPmHLAAAABGdBTUEAALGPC/xhBQAAACBjSFJN\n" +
            "AAB6JgAAgIQAAPoAAACA6AAAdTAAAOpgAAA6mAAAF3CculE8AAAABmJLR0QA/wD/AP+gvaeTAAAA\n" +
            "CXBIWXMAABYlAAAWJQFJUiTwAAAAB3RJTUUH5AMNFhcmO+6PkAAAEwFJREFUeNrtXXt0FNd5/83s\n" +
            "AAAAJXRFWHRkYXRlOmNyZWF0ZQAyMDIwLTAzLTEzVDE0OjIzOjM4KzA4OjAw\n" +
            "l513owAAACV0RVh0ZGF0ZTptb2RpZnkAMjAyMC0wMy0xM1QxNDoyMzozOCswODowMObAzx8AAAAZ\n" +
            "dEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAAAAElFTkSuQmCC\" />\n" +
            "</svg>\n";


}

/*
 * Holds shared constants for the download code: an HTTP 307 redirect status, integer status flags
 * 1 to 6 for a download's state, string keys for the values carried in a progress or error
 * message, and two int codes named as handler message "what" values. The class has only static
 * final fields and a private constructor, so it is used through its static names and never
 * instantiated.
 */
package com.lenovo.launcher.networksdk.download;

/**
 * 下载的常量类型
 * 
 *
 */
public class DownLoadConst {

    /**
     * 跳转的标识
     */
    public static final int Temporary_Redirect = 307;

    /**
     * 从数据库删除的状态
     */
    public static final int flag_remove = 1;
    /**
     * 下载成功
     */
    public static final int flag_success = 2;
    /**
     * 下载错误
     */
    public static final int flag_error = 3;
    /**
     * 下载暂停
     */
    public static final int flag_cancel = 4;
    /**
     * 下载删除
     */
    public static final int flag_delete = 5;
    /**
     * 下载异常
     */
    public static final int flag_exception = 6;
    /**
     * 下载路径
     */
    public static final String HANDLER_PARGRESS_PATH = "downloadurl";
    /**
     * 文件本地保存位置
     */
    public static final String HANDLER_PARGRESS_SAVEPATH = "savepath";
    /**
     * 已下载的文件长度
     */
    public static final String HANDLER_PARGRESS_DONE = "filedonlen";
    /**
     * 完成的程度
     */
    public static final String HANDLER_PARGRESS_COMPLETEDONE = "filecomplete";
    /**
     * 下载文件总长度
     */
    public static final String HANDLER_PROGRESS_TOTALLEN = "fileselflen";
    /**
     * 下载错误信息返回
     */
    public static final String HANDLER_PARGRESS_ERRORMSG = "errormsg";

    public static final int HANDLER_WHAT_DOWNLOAD = 0xffffECE7;

    public static final int HANDLER_WHAT_ERROR = 0xffffECE6;

    // 不能外部实例化
    private DownLoadConst() {
    }
}

/*
 * Integer states of a download, running from 0 for not downloaded through waiting, initializing,
 * downloading and paused to 5 for complete, plus 6 and 7 for the two states on the way to a pause.
 */
package com.callerix.cloudclassroom_dlyxx;

public class DownloadStatus {

    /**
     *  没有下载
     */
    public static final int NO_DOWNLOAD = 0;


    /**
     * 等待中
     */
    public static final int WAIT = 1;

    /**
     * 初始化
     */
    public static final int INIT = 2;


    /**
     * 下载中
     */
    public static final int DOWNLOADING = 3;

    /**
     * 暂停下载
     */
    public static final int PAUSE = 4;

    /**
     * 下载已经完成
     */
    public static final int DOWNLOAD_COMPLETE = 5;

    /**
     *  即将暂停
     */
    public static final int WAIT_PAUSE = 6;


    /**
     * 等待暂停
     */
    public static final int PAUSE_WAIT = 7;
}

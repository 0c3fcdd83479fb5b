package com.elnenor.resource2;

public enum Type$DownloadStatus {

    /**
     * 未下载
     */
    idle,

    /**
     * 已下载
     */
    succeed,

    /**
     * 下载失败
     */
    failed,

    /**
     * 下载中
     */
    ing

}

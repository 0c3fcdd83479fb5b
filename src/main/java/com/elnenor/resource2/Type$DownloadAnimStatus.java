package com.elnenor.resource2;

public enum Type$DownloadAnimStatus {

    /**
     * 无
     */
    idle,

    /**
     * 结束
     */
    end,

    /**
     * 启动
     */
    start

}

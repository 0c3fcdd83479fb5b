package com.elnenor.resource2;

public enum Type$PlayStatus {

    /**
     * 未选中
     */
    idle,

    /**
     * 播放
     */
    start,

    /**
     * 暂停
     */
    pause

}

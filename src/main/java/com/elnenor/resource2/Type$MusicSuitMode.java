package com.elnenor.resource2;

public enum Type$MusicSuitMode {
    /*
     * 普通模式
     */
    normal,

    /*
     * 加载模式
     */
    loading

}

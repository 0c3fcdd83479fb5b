package com.elnenor.resource2;

/**
 * Description:资源状态
 */
public enum Type$State {
    /**
     * 普通的
     */
    Normal(0x00),

    /**
     * 需要下载
     */
    Need_download(0x01),

    /**
     * 下载中
     */
    Downloading(0x02),

    /**
     * 等待下载
     */
    Wait(0x03),

    /**
     * 下载失败的
     */
    Fail(0x04),

    /**
     * 新的
     */
    New(0x05),

    /**
     * 继续下载
     */
    Continue(0xCC);

    private final int value;
    Type$State(int value) {
        this.value = value;
    }

    public int GetValue() {
        return value;
    }
}

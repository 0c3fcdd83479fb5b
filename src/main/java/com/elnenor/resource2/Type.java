/*
 * Groups the status enums used by the resource pages. State carries a numeric code for each
 * constant. The download, download-animation, play and music-suit-mode statuses are bare constants
 * that carry no values.
 */
package com.elnenor.resource2;

public class Type {

    /**
     * Description:资源状态
     */
    public enum State {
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

        /**
         * Codes run 0x00 to 0x05 in declaration order, but Continue does not follow that sequence,
         * so a state's code is not always its ordinal.
         */
        private final int value;
        State(int value) {
            this.value = value;
        }

        /**
         * Returns the declared code. Use this rather than ordinal() wherever a number is needed,
         * because the two differ for Continue.
         */
        public int GetValue() {
            return value;
        }
    }

    /**
     * Has no codes: only the constant names and their order tell the statuses apart.
     */
    public enum DownloadStatus {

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

    public enum DownloadAnimStatus {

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

    public enum PlayStatus {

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

    public enum MusicSuitMode {
        /*
         * 普通模式
         */
        normal,

        /*
         * 加载模式
         */
        loading

    }

}

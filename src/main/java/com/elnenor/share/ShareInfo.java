/*
 * Serializable holder for one share request: channel, link, title, text and image, plus boolean
 * flags that all default to false. The fields are public and the class has no logic, so callers
 * read and write them directly.
 */
package com.elnenor.share;

import java.io.Serializable;

/**
 * 分享信息
 */

public class ShareInfo implements Serializable {

    /**
     * 分享到的平台
     */
    public int share_channel;
    /**
     * 分享链接
     */
    public String invite_page_url;
    /**
     * 分享标题
     */
    public String share_title;
    /**
     * 分享的文字内容
     */
    public String share_content;
    /**
     * 分享图片
     */
    public String share_img;


    public boolean isAppBaseShareinfomation = false;

    /**
     * 是否为解锁资源
     */
    public boolean isUnlcokResource = false;
    /**
     * 是否为视频
     */
    public boolean isVideo = false;

    public boolean isShareUrl = false;

    public boolean isShareDirect = false;

}

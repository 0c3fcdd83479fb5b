// Stand-in for the old Weibo SDK API (com.sina.weibo.sdk), which no registry serves: only the
// members this app calls.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
    public VideoSourceObject videoSourceObject;
}

/*
 * Routes a share request described by a ShareInfo to the matching shareTools call for channels 1
 * to 5 and reports each outcome through ShareCallback.onResult with the channel number. share can
 * first replace the title, image, URL and content with ShareConfig defaults, then either takes a
 * direct path, binds an account first (channels 1 and 4) or calls one of the dispatch helpers.
 * Every dispatch helper first runs checkReady, which reports state 2 and stops when shareTools is
 * null. A channel outside 1 to 5 matches no branch, so nothing is shared and the callback is never
 * called.
 */
package app.share2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elnenor.camera21lite.R;
import com.elnenor.share.ShareInfo;
import com.elnenor.share.ShareManager;

import app.share.ShareConfig;

public class ShareHelper {

    /**
     * Receives the channel number and the state reported by shareTools, or 2 when this class stops
     * early.
     */
    public interface ShareCallback {
        void onResult(int shareChannel, int shareState);
    }

    protected ShareManager shareTools;

    public ShareHelper(Context context) {
        this.shareTools = new ShareManager(context);
    }

    /**
     * Channel 4 path: isShareUrl takes precedence over isVideo, and the video path casts image to
     * String, so image must then be a String.
     */
    private void dispatchShareFile(final Context context, final ShareCallback callback, final int channel,
                                   Object image, String title, String content,
                                   String url, boolean isVideo, boolean isShareUrl) {
        if (!checkReady(callback, channel))
            return;

        ShareManager.ShareResultListener resultListener = result -> {
            if (callback != null) {
                callback.onResult(channel, result);
            }
        };

        if (isShareUrl) {
            shareTools.shareQzoneUrl(context, content, image, title, url, resultListener);
        } else if (isVideo) {
            shareTools.shareQzoneVideo(context, (String) image, resultListener);
        } else {
            shareTools.shareQzonePicture(context, image, resultListener);
        }
    }

    public void dispose() {
        if (this.shareTools != null) {
            this.shareTools.release();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareTools != null)
            shareTools.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * Every field is copied from info into locals up front, so the default-replacement block
     * overwrites only these locals and leaves info itself unchanged.
     */
    public void share(Context context, final ShareInfo info, final ShareCallback callback) {
        final boolean isVideo = info.isVideo;// 是否为视频
        final boolean isShareUrl = info.isShareUrl;// 是否为分享链接
        final int channel = info.share_channel;// 分享类型
        String share_title = info.share_title;
        Object share_img = info.share_img;
        String share_content = info.share_content;
        String invite_page_url = info.invite_page_url;
        boolean isAppBaseShareinfomation = info.isAppBaseShareinfomation;
        boolean isShareDirect = info.isShareDirect;
        // Here channel 2 gets weixinTitle, channels 3 and 4 get qqTitle with qqSubtitle, channel 5
        // gets defaultShareTitle with weixinSubtitle, and channels 2 to 5 all get shareAppUrl plus
        // the ic_share_small_pic drawable as image, a boxed int resource id rather than a path.
        if (isAppBaseShareinfomation) {
            // Channel 1 keeps the caller's content and uses weiboLongPicIcon; the title becomes
            // weiboTitle with topicTag appended when missing. The URL is replaced only when
            // weiboTitle already holds topicTag but not shareAppUrl. Example: weiboTitle without
            // topicTag gives weiboTitle + topicTag and the caller's URL.
            if (channel == 1) {
                share_title = ShareConfig.weiboTitle;
                if (!share_title.contains(ShareConfig.topicTag)) {
                    share_title = share_title + ShareConfig.topicTag;
                } else {
                    if (!ShareConfig.weiboTitle.contains(ShareConfig.shareAppUrl)) {
                        invite_page_url = ShareConfig.shareAppUrl;
                    }
                }
                share_img = ShareConfig.weiboLongPicIcon;
            } else if (channel == 2) {
                invite_page_url = ShareConfig.shareAppUrl;
                share_title = ShareConfig.weixinTitle;
                share_img = R.drawable.ic_share_small_pic;
            } else if (channel == 3) {
                invite_page_url = ShareConfig.shareAppUrl;
                share_title = ShareConfig.qqTitle;
                share_content = ShareConfig.qqSubtitle;
                share_img = R.drawable.ic_share_small_pic;
            } else if (channel == 4) {
                invite_page_url = ShareConfig.shareAppUrl;
                share_title = ShareConfig.qqTitle;
                share_content = ShareConfig.qqSubtitle;
                share_img = R.drawable.ic_share_small_pic;
            } else if (channel == 5) {
                invite_page_url = ShareConfig.shareAppUrl;
                share_title = ShareConfig.defaultShareTitle;
                share_content = ShareConfig.weixinSubtitle;
                share_img = R.drawable.ic_share_small_pic;
            }
        }
        // Channels 1 and 4 need a bound account: when unbound, the share runs only from onBound,
        // and fail reports state 2.
        if (channel == 1) {

            if (ShareManager.isSinaBound(context)) {
                // dispatchShareText receives invite_page_url as its tag and share_title as its
                // topicTitle, so the URL is what gets appended to the post text.
                dispatchShareText(context, share_content, invite_page_url, share_title, share_img, callback, channel, isVideo, isShareUrl);
            } else {
                // Copies into effectively final locals, because the anonymous callback cannot
                // capture the reassigned share_* variables.
                String finalShare_content = share_content;
                final String finalInvite_page_url = invite_page_url;
                final String finalShare_title = share_title;
                final Object finalShare_img = share_img;
                shareTools.bindSina(context, new ShareManager.BindCallback() {
                    @Override
                    public void onBound() {
                        dispatchShareText(context, finalShare_content, finalInvite_page_url, finalShare_title, finalShare_img, callback, channel, isVideo, isShareUrl);
                    }

                    @Override
                    public void fail() {
                        if (callback != null) {
                            callback.onResult(channel, 2);
                        }
                    }
                });
            }

        } else if (channel == 2) {
            // isShareDirect skips the prepared content entirely and reports whatever result the
            // direct call gives.
            if (isShareDirect) {
                shareTools.shareWeixinVideoIndirect(context, result -> {
                    if (callback != null) {
                        callback.onResult(channel, result);
                    }
                });
            } else {
                // isTimeLine is false here and true for channel 5; otherwise both channels share
                // dispatchShareUrl.
                dispatchShareUrl(context, false, callback, channel, share_img, share_title, share_content, invite_page_url, isVideo, isShareUrl);
            }
        } else if (channel == 3) {
            if (isShareDirect) {
                // Channels 3 and 4 share this direct path through openQQ.
                shareTools.openQQ(context, result -> {
                    if (callback != null) {
                        callback.onResult(channel, result);
                    }
                });
            } else {
                dispatchShareImage(context, callback, channel, share_img, share_title, share_content, invite_page_url, isVideo, isShareUrl);
            }
        } else if (channel == 4) {
            if (isShareDirect) {
                shareTools.openQQ(context, result -> {
                    if (callback != null) {
                        callback.onResult(channel, result);
                    }
                });
            } else if (ShareManager.isQqBound(context)) {
                dispatchShareFile(context, callback, channel, share_img, share_title, share_content, invite_page_url, isVideo, isShareUrl);
            } else {
                // Same capture copies as channel 1, for the same reason.
                final Object finalShare_img = share_img;
                final String finalShare_title = share_title;
                final String finalShare_content = share_content;
                final String finalInvite_page_url = invite_page_url;
                final ShareManager.BindCallback bindCallback;
                bindCallback = new ShareManager.BindCallback() {
                    @Override
                    public void onBound() {
                        dispatchShareFile(context, callback, channel, finalShare_img, finalShare_title, finalShare_content, finalInvite_page_url, isVideo, isShareUrl);
                    }

                    @Override
                    public void fail() {
                        if (callback != null) {
                            callback.onResult(channel, 2);
                        }
                    }
                };

                // dispatchShareFile runs only if bindQzone calls onBound.
                shareTools.bindQzone(context, false, bindCallback);
            }

        } else if (channel == 5) {
            if (isShareDirect) {
                shareTools.shareWeixinVideoIndirect(context, result -> {
                    if (callback != null) {
                        callback.onResult(channel, result);
                    }
                });
            } else {
                dispatchShareUrl(context, true, callback, channel, share_img, share_title, share_content, invite_page_url, isVideo, isShareUrl);
            }
        }
    }

    /**
     * Channels 2 and 5 path: URL share first, then video, whose call needs image to be a String,
     * then picture; isTimeLine reaches the URL and picture calls but not the video one.
     */
    private void dispatchShareUrl(Context context, boolean isTimeLine, final ShareCallback callback, final int channel, Object image,
                                  String title, String content, String url, boolean isVideo, boolean isShareUrl) {
        if (!checkReady(callback, channel)) {
            return;
        }
        // Every helper builds this same listener: it forwards the shareTools result tagged with
        // this channel and does nothing when callback is null.
        ShareManager.ShareResultListener resultListener = result -> {
            if (callback != null) {
                callback.onResult(channel, result);
            }
        };

        if (isShareUrl) {
            shareTools.shareWeixinUrl(context, image, url, title, content, isTimeLine, resultListener);
        } else if (isVideo) {
            shareTools.shareWeixinVideo(context, (String) image, resultListener);
        } else {
            shareTools.shareWeixinPicture(context, image, isTimeLine, resultListener);
        }
    }

    /**
     * 分享图片或链接
     */
    private void dispatchShareImage(final Context context, final ShareCallback callback, final int channel,
                                    Object image, String title, String content,
                                    String url, boolean isVideo, boolean isShareUrl) {
        // Channel 3 path: a URL share uses title, content, image and url, while a picture share
        // passes only image cast to String; isVideo is not consulted here.
        if (!checkReady(callback, channel)) {
            return;
        }
        ShareManager.ShareResultListener resultListener = result -> {
            if (callback != null) {
                callback.onResult(channel, result);
            }
        };

        if (isShareUrl) {
            shareTools.shareQQUrl(context, title, content, image, url, resultListener);
        } else {
            shareTools.shareQQPicture(context, (String) image, resultListener);
        }
    }

    private void dispatchShareText(final Context context, final String content, final String tag, final String topicTitle, final Object image, final ShareCallback callback, final int channel, final boolean isVideo, final boolean isShareUrl) {// tag话题标签;topicTitle话题标题
        // prefix stays empty unless topicTitle has text.
        String prefix = "";


        if (!checkReady(callback, channel))
            return;

        ShareManager.ShareResultListener resultListener = result -> {
            if (callback != null) {
                callback.onResult(channel, result);
            }
        };

        if (isVideo) {// 分享的是视频
            if (!TextUtils.isEmpty(topicTitle)) {
                prefix = topicTitle;
            }

            // Text is topicTitle, a space, content, then tag with no separator; e.g. topicTitle
            // "Hi", content "look", tag "#x#" give "Hi look#x#", and an empty topicTitle gives
            // "look#x#".
            String mainText = prefix;

            if (TextUtils.isEmpty(mainText)) {
                if (!TextUtils.isEmpty(content)) {
                    mainText = content;
                }
            } else {
                if (!TextUtils.isEmpty(content)) {
                    mainText = mainText + " " + content;
                }
            }

            String finTag = mainText;

            if (!TextUtils.isEmpty(tag)) {

                finTag += tag;
            }
            // Video shares send only the built text and image, which must be a String here.
            shareTools.shareSinaVideo(context, finTag, (String) image, resultListener);
        } else { // 分享的是图文

            if (isShareUrl) {
                // URL shares skip text building and hand the raw parts to shareSinaUrl.
                shareTools.shareSinaUrl(context, image, topicTitle, tag, content, resultListener);
            } else {
                if (!TextUtils.isEmpty(topicTitle)) {
                    prefix = topicTitle;
                }

                // Same composition as the video branch, used for picture-and-text shares.
                String mainText = prefix;

                if (TextUtils.isEmpty(mainText)) {
                    if (!TextUtils.isEmpty(content)) {
                        mainText = content;
                    }
                } else {
                    if (!TextUtils.isEmpty(content)) {
                        mainText = mainText + " " + content;
                    }
                }

                String finTag = mainText;

                if (!TextUtils.isEmpty(tag)) {

                    finTag += tag;
                }
                shareTools.shareSinaPictureAndText(context, image, finTag, resultListener);

            }
        }
    }

    /**
     * 校验是否准备完毕
     */
    private boolean checkReady(ShareCallback callback, int channel) {
        // Stops before any share call when shareTools is null, reporting state 2 so the callback
        // still gets a result.
        if (shareTools == null) {
            if (callback != null) {
                callback.onResult(channel, 2);
            }
            return false;
        }
        return true;
    }
}

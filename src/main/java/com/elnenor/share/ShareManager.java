/*
 * Wraps ShareTools to bind Sina and Qzone accounts and to send pictures, links and videos to Sina,
 * QQ, Qzone and WeChat. The constructor first registers the app keys through initBlogConfig and
 * then creates the ShareTools instance. Binding stores tokens and profile fields in
 * SettingStorage, and the Sina, QQ and Qzone share calls read the stored token back into a
 * ShareBaseData subclass. Image arguments go through resolvePicPath. The caller hears 0, 1 or 2,
 * either mapped by createCallback or reported as 2 directly when an input check fails. The host
 * forwards activity results to handleActivityResult and calls release when finished.
 */
package com.elnenor.share;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;

import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.blogcore.Tools;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.shareTools.QQShareData;
import cn.garmevio.shareTools.QzoneShareData;
import cn.garmevio.shareTools.ShareBaseData;
import cn.garmevio.shareTools.ShareLicenses;
import cn.garmevio.shareTools.ShareResult;
import cn.garmevio.shareTools.ShareTools;
import cn.garmevio.shareTools.SinaShareData;
import cn.garmevio.shareTools.WXShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ToastUtil;

import java.net.URLEncoder;

import org.jetbrains.annotations.NotNull;

public class ShareManager {

    /**
     * Created in the constructor. Every bind and share call goes through it, and release clears
     * it.
     */
    private ShareTools shareTools;

    /**
     * 分享结果回调: 0 成功, 1 取消, 2 失败
     */
    public interface ShareResultListener  {
        void onResult(int code);
    }

    /**
     * This maps CODE_SUCCESS, CODE_FAIL and CODE_CANCEL to 0, 2 and 1, and a null result to 2. Any other code
     * never reaches the listener.
     */
    @NotNull
    private ShareTools.SendCompletedListener createCallback(ShareResultListener listener) {
        // With a null listener the lambda does nothing, so callers may pass null. The outer if has
        // no braces and governs the whole else-if chain below it.
        return result -> {
            if (listener != null)
                if (result == null)
                    listener.onResult(2);
                else if (result.code == ShareResult.CODE_CANCEL) {
                    listener.onResult(1);
                } else if (result.code == ShareResult.CODE_FAIL) {
                    listener.onResult(2);
                } else if (result.code == ShareResult.CODE_SUCCESS) {
                    listener.onResult(0);
                }
        };
    }

    /**
     * @param context
     */
    public ShareManager(Context context) {

        // Registers the licenses with ShareTools before the instance is created. A null context
        // returns early and leaves the earlier BlogConfig values in place.
        initBlogConfig(context);

        shareTools = new ShareTools(context);
    }

    /**
     * 绑定新浪微博
     *
     * @param context
     * @param listener
     */
    public void bindSina(final Context context, final BindCallback listener) {
        // On success the token and profile fields go to SettingStorage, where isSinaBound and the
        // Sina share methods read them later. On failure a toast is shown and listener.fail is
        // called. The listener may be null.
        shareTools.bindSina(new ShareTools.BindCompleteListener() {
            @Override
            public void fail(int errorCode) {
                //20496: 未安装客户端
                if (errorCode == 20496) {
                    ToastUtil.show(context, context.getResources().getString(R.string.installSinaWeiboTips));
                } else {
                    ToastUtil.show(context, context.getString(R.string.shareCancel));
                }
                if (listener != null)
                    listener.fail();
            }

            @Override
            public void success(String token, String uid, String nick, String from, String avatar) {
                SettingStorage.getSettingInfo().setSinaToken(token);
                SettingStorage.getSettingInfo().setSinaNickname(nick);
                SettingStorage.getSettingInfo().setSinaUid(uid);
                // Stored as whole seconds in a string: 1700000000123 ms becomes "1700000000".
                SettingStorage.getSettingInfo().setSinaBindTime(String.valueOf(System.currentTimeMillis() / 1000L));
                SettingStorage.getSettingInfo().setSinaFrom(from);
                SettingStorage.getSettingInfo().setSinaAvatar(avatar);
                if (listener != null)
                    listener.onBound();
            }
        });

    }

    /**
     * 绑定Qzone或QQ
     *
     * @param context
     * @param listener
     */
    public void bindQzone(final Context context, boolean isbindQQ, final BindCallback listener) {
        // isbindQQ is passed straight to ShareTools. Success stores token, nickname, uid, time and
        // avatar; unlike the Sina branch, no source field is saved.
        shareTools.bindQzone(isbindQQ, new ShareTools.BindCompleteListener() {
            @Override
            public void fail(int errorCode) {
                //20496: 未安装客户端
                if (errorCode == 20496) {
                    // This hint string comes from the cn.garmevio.bloglibs resources, not from the
                    // app's own R.
                    ToastUtil.show(context, context.getResources().getString(cn.garmevio.bloglibs.R.string.installQQTips));
                } else {
                    ToastUtil.show(context, context.getString(R.string.shareCancel));
                }
                if (listener != null)
                    listener.fail();
            }

            @Override
            public void success(String token, String uid, String nick, String from, String avatar) {
                SettingStorage.getSettingInfo().setQzoneToken(token);
                SettingStorage.getSettingInfo().setQzoneNickname(nick);
                SettingStorage.getSettingInfo().setQzoneUid(uid);
                SettingStorage.getSettingInfo().setQzoneBindTime(String.valueOf(System.currentTimeMillis() / 1000L));
                SettingStorage.getSettingInfo().setQzoneAvatar(avatar);
                if (listener != null)
                    listener.onBound();
            }
        });
    }

    /**
     * 新浪图文分享
     *
     * @param context
     * @param bmp
     * @param content 图文内容
     * @param listener
     */
    public void shareSinaPictureAndText(Context context,
                                        Object bmp,
                                        String content,
                                        ShareResultListener listener) {
        //判断是否有安装新浪微客户端
        if (!Tools.checkApkExist(context, "com.sina.weibo")) {
            // Without the client installed, the call fails right away with code 2 after the toast,
            // and ShareTools is never reached.
            ToastUtil.show(context, context.getResources().getString(R.string.installSinaWeiboTips));
            if (listener != null) {
                listener.onResult(2);
            }
            return;
        }
        ShareBaseData data = new SinaShareData();
        // The stored token is copied as it is; this method does not check whether an account is
        // bound.
        data.token = SettingStorage.getSettingInfo().getSinaToken();
        data.picPath = resolvePicPath(context,bmp);

        data.content = content;

        // A null bmp, or an image that could not be saved, leaves picPath null, which is reported
        // as 2.
        if (data.picPath == null) {
            if (listener != null) {
                listener.onResult(2);
            }
            return;
        }
        shareTools.sharePictureAndText(data, createCallback(listener));
    }

    /**
     * 取得图片路径: 字符串直接作为路径, 其它图片先保存为文件
     */
    private String resolvePicPath(Context context, Object bmp) {
        // Returns null for a null bmp. A String is used as the path without checking it. A Bitmap
        // is saved at quality 100 into the FileCacheMgr line path. Any other object is first
        // decoded into a Bitmap and then saved the same way.
        String picPath = null;
        if (bmp != null) {
            if (bmp instanceof String) {
                picPath = (String) bmp;
            }else if (bmp instanceof Bitmap) {
                picPath = MediaUtils.saveBitmapToFile(context, (Bitmap) bmp, FileCacheMgr.GetLinePath(context), 100, false);
            } else {
                Bitmap bitmap = Utils.DecodeImage(context, bmp, 0, -1, -1, -1);
                picPath = MediaUtils.saveBitmapToFile(context, bitmap, FileCacheMgr.GetLinePath(context), 100, false);
            }
        }
        return picPath;
    }

    /**
     * 打开QQ
     * 结果在onActivityResult中处理
     */
    public void openQQ(Context context, ShareResultListener listener) {
        // context is not used here.
        shareTools.openQQ(createCallback(listener));
    }

    /**
     * QQ分享链接
     *
     * @param context
     * @param urlTitle
     * @param content
     * @param bmp
     * @param url
     * @param listener
     */
    public void shareQQUrl(Context context, String urlTitle, String content, Object bmp, String url,
                           ShareResultListener listener) {
        ShareBaseData data = new QQShareData();
        data.token = SettingStorage.getSettingInfo().getQzoneToken();
        data.picPath = resolvePicPath(context,bmp);
        data.content = content;
        data.url = url;
        data.urlTitle = urlTitle;

        // Both a picture and a link are required: if picPath or url is null, 2 is reported and
        // ShareTools is not called. Title and content may be null.
        if (data.picPath == null || data.url == null) {
            if (listener != null) {
                listener.onResult(2);
            }
            return;
        }

        shareTools.shareUrl(data, createCallback(listener));
    }

    /**
     * Takes a ready path rather than an image object, so resolvePicPath is skipped. Only null is
     * rejected; an empty string passes through.
     */
    public void shareQQPicture(Context context, String pictureUrl, ShareResultListener listener) {
        ShareBaseData data = new QQShareData();
        data.token = SettingStorage.getSettingInfo().getQzoneToken();
        data.picPath = pictureUrl;

        if (data.picPath == null) {
            if (listener != null) {
                listener.onResult(2);
            }
            return;
        }
        shareTools.sharePicture(data, createCallback(listener));
    }

    /**
     * Qzone 分享链接
     *
     * @param content  图文内容
     * @param urlTitle 链接标题
     * @param url      链接
     */
    public void shareQzoneUrl(Context context, String content, Object bmp, String urlTitle, String url,
                              ShareResultListener listener) {
        // The parameter order differs from shareQQUrl: content comes before bmp, and urlTitle
        // comes after it.
        ShareBaseData data = new QzoneShareData();
        data.token = SettingStorage.getSettingInfo().getQzoneToken();
        data.picPath = resolvePicPath(context, bmp);
        data.content = content;
        data.url = url;
        data.urlTitle = urlTitle;

        // Same rule as the QQ link share: a missing picture or a missing url ends with 2.
        if (data.picPath == null || data.url == null) {
            if (listener != null) {
                listener.onResult(2);
            }
            return;
        }
        shareTools.shareUrl(data, createCallback(listener));
    }

    /**
     * The picture may be a path, a Bitmap or any other object that resolvePicPath can decode.
     */
    public void shareQzonePicture(Context context, Object bmp, ShareResultListener listener) {
        ShareBaseData data = new QzoneShareData();
        data.token = SettingStorage.getSettingInfo().getQzoneToken();
        data.picPath = resolvePicPath(context, bmp);

        if (data.picPath == null) {
            if (listener != null) {
                listener.onResult(2);
            }
            return;
        }
        shareTools.sharePicture(data, createCallback(listener));
    }

    /**
     * Qzone 分享视频
     */
    public void shareQzoneVideo(Context context, String path, ShareResultListener listener) {
        ShareBaseData data = new QzoneShareData();
        data.token = SettingStorage.getSettingInfo().getQzoneToken();
        data.videoPath = path;
        // Only a null path is rejected; whether the file exists is left to ShareTools.
        if (data.videoPath == null) {
            if (listener != null) {
                listener.onResult(2);
            }
            return;
        }

        shareTools.shareVideo(data, createCallback(listener));
    }

    /**
     * 新浪链接分享
     *
     * @param context
     * @param bmp
     * @param urlTitle
     * @param url
     * @param content
     * @param listener
     */
    public void shareSinaUrl(Context context, Object bmp, String urlTitle, String url, String content,
                             ShareResultListener listener) {
        // Here the listener is told 2 before the toast is shown, the reverse of the order in
        // shareSinaPictureAndText.
        if (!Tools.checkApkExist(context, "com.sina.weibo")) {
            if (listener != null) {
                listener.onResult(2);
            }
            ToastUtil.show(context, context.getResources().getString(R.string.installSinaWeiboTips));
            return;
        }
        ShareBaseData data = new SinaShareData();
        data.token = SettingStorage.getSettingInfo().getSinaToken();
        data.url = url;
        data.urlTitle = urlTitle;
        data.content = content;
        // The picture is resolved last, after the link fields are filled, and is then checked
        // together with url.
        data.picPath = resolvePicPath(context, bmp);

        if (data.picPath == null || data.url == null) {
            if (listener != null) {
                listener.onResult(2);
            }
            return;
        }

        shareTools.shareUrl(data, createCallback(listener));
    }

    public void shareSinaVideo(Context context, String content,
                               String path,
                               ShareResultListener listener) {
        //判断是否安装新浪客户端
        if (!Tools.checkApkExist(context, "com.sina.weibo")) {
            // A missing client gets a modal dialog instead of a toast. Its OK button has a null
            // click listener, so pressing it only dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(context).create();
            dialog.setTitle(context.getResources().getString(R.string.tip));
            dialog.setMessage(context.getResources().getString(R.string.installSinaWeiboTips));
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), (DialogInterface.OnClickListener) null);
            dialog.show();

            if (listener != null) {
                listener.onResult(2);
            }
            return;
        }
        // Unlike the other video methods, path is not checked for null before the data goes to
        // ShareTools.
        ShareBaseData data = new SinaShareData();
        data.token = SettingStorage.getSettingInfo().getSinaToken();

        data.videoPath = path;
        data.content = content;

        shareTools.shareVideo(data, createCallback(listener));
    }

    public static boolean isSinaBound(Context context) {
        // Bound means the stored token is non-null and non-empty: null or "" gives false. This
        // reads storage through the context, unlike the instance methods, which use
        // getSettingInfo().
        return SettingStorage.getSettingInfoWithContext(context).getSinaToken() != null && SettingStorage.getSettingInfoWithContext(context).getSinaToken().length() > 0;
    }

    public static boolean isQqBound(Context context) {
        return SettingStorage.getSettingInfoWithContext(context).getQzoneToken() != null && SettingStorage.getSettingInfoWithContext(context).getQzoneToken().length() > 0;
    }

    /**
     * WeChat data carries no token, only the picture path and the scene flag.
     */
    public void shareWeixinPicture(Context context, Object bmp, boolean isWXSence, ShareResultListener listener) {
        String picPath = resolvePicPath(context, bmp);
        if (picPath == null) {
            if (listener != null) {
                listener.onResult(2);
            }
            return;
        }
        WXShareData data = new WXShareData();
        data.picPath = picPath;
        //设置是否分享到微信会话
        data.WXSceneSession = isWXSence;

        shareTools.sharePicture(data, createCallback(listener));

    }

    public void shareWeixinUrl(Context context, Object bmp, String outurl, String content, String description,
                               boolean isWXSence, ShareResultListener listener) {
        // Only url is required here. A null picPath still lets the link go out, and the content
        // argument becomes urlTitle.
        WXShareData data = new WXShareData();
        data.picPath = resolvePicPath(context, bmp);
        data.urlTitle = content;
        data.urlDescription = description;
        data.url = outurl;
        data.WXSceneSession = isWXSence;

        if (data.url == null) {
            if (listener != null) {
                listener.onResult(2);
            }
            return;
        }

        shareTools.shareUrl(data, createCallback(listener));
    }


    /**
     * 直接分享视频到微信
     */
    public void shareWeixinVideo(Context context, String path, ShareResultListener listener) {
        WXShareData data = new WXShareData();
        data.videoPath = path;
        // Marks this as the direct video path, as opposed to shareWeixinVideoIndirect.
        data.shareVideoDirect = true;
        if (data.videoPath == null) {
            if (listener != null) {
                listener.onResult(2);
            }
            return;
        }

        shareTools.shareVideo(data, createCallback(listener));
    }

    /**
     * 非直接方式分享视频到微信
     *
     * @param context
     * @param listener
     */
    public void shareWeixinVideoIndirect(Context context, ShareResultListener listener) {
        // Sets no video path and no input check; only the direct flag, set to false, tells
        // ShareTools which way to share.
        WXShareData data = new WXShareData();
        data.shareVideoDirect = false;
        shareTools.shareVideo(data, createCallback(listener));
    }

    /**
     * Static, so it can run without an instance. It fills the BlogConfig statics from ShareConfig
     * first and then copies those same fields into the ShareLicenses, so the statics must be set
     * before the copy.
     */
    public static void initBlogConfig(Context context) {
        if (context == null) {
            return;
        }
        // The one-argument URLEncoder.encode leaves letters, digits and . - * _ unchanged and
        // escapes other characters, turning a space into +.
        BlogConfig.QZONE_CALLBACK_URL = URLEncoder.encode("share-callback.example");
        BlogConfig.QZONE_CONSUMER_KEY = ShareConfig.getTencentAppId(context);
        BlogConfig.QZONE_CONSUMER_SECRET = ShareConfig.getTencentAppSecret(context);

        /*新浪配置*/
        BlogConfig.SINA_CALLBACK_URL = "http://www.app-callback.example";
        BlogConfig.SINA_CONSUMER_KEY = ShareConfig.getSinaAppKey(context);
        BlogConfig.SINA_CONSUMER_SECRET = ShareConfig.getSinaAppSecret(context);

        BlogConfig.WEIXIN_CONSUMER_KEY = ShareConfig.getWeixinAppId(context);
        BlogConfig.WEIXIN_CONSUMER_SECRET = ShareConfig.getWeixinAppSecret(context);

        ShareLicenses licenses = new ShareLicenses();
        licenses.QzoneCallBackUrl = BlogConfig.QZONE_CALLBACK_URL;
        licenses.QzoneAppKey = BlogConfig.QZONE_CONSUMER_KEY;
        licenses.QzoneAppSecret = BlogConfig.QZONE_CONSUMER_SECRET;
        licenses.sinaCallBackUrl = BlogConfig.SINA_CALLBACK_URL;
        licenses.sinaAppKey = BlogConfig.SINA_CONSUMER_KEY;
        licenses.sinaAppSecret = BlogConfig.SINA_CONSUMER_SECRET;
        licenses.weixinAppKey = BlogConfig.WEIXIN_CONSUMER_KEY;
        licenses.weixinAppSecret = BlogConfig.WEIXIN_CONSUMER_SECRET;
        // Hands the keys to ShareTools; a later call replaces them with values read from the new
        // context.
        ShareTools.setBlogConfig(licenses);
    }

    /**
     * onBound runs after the account fields are stored; fail runs after the error toast.
     */
    public interface BindCallback {
        void onBound();

        void fail();
    }

    /**
     * The host's onActivityResult must call this for ShareTools to receive results of flows that
     * return through the activity, such as openQQ.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareTools != null) {
            shareTools.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void release() {
        // shareTools stays non-null after clear, so later calls still reach the cleared instance.
        shareTools.clear();
    }


}

/*
 * Sends shares and logins from an app to several social platforms, turning each platform's own
 * result codes into a ShareResult with a CODE_* value. setBlogConfig copies app keys into static
 * BlogConfig fields that every instance shares. A ShareTools instance holds one Context and
 * creates each platform helper the first time a method needs it, then reuses it until clear()
 * drops them all. Each share method branches on the runtime subclass of ShareBaseData, sets a
 * result listener on that helper, then starts the send; a false return is reported at once as
 * CODE_FAIL, with an error toast in most branches. Flows that launch another activity finish only
 * if the host Activity passes its results to onActivityResult.
 */
package cn.garmevio.shareTools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.blogcore.FacebookBlog;
import cn.garmevio.blogcore.InstagramBlog;
import cn.garmevio.blogcore.PocoBlog;
import cn.garmevio.blogcore.QzoneBlog2;
import cn.garmevio.blogcore.SinaBlog;
import cn.garmevio.blogcore.Tools;
import cn.garmevio.blogcore.TwitterBlog;
import cn.garmevio.blogcore.WeiXinBlog;
import cn.garmevio.bloglibs.R;
import cn.garmevio.imagecore.ImageUtils2Java;
import cn.garmevio.imagecore.Utils;
import cn.garmevio.shareActivity.SinaRequestActivity;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.MakeBmpV2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Methods build dialogs and toasts and start activities on the calling thread. Only the Poco
 * uploads and the Sina follow call after a bind use worker threads.
 */
public class ShareTools {

    /**
     * Gets the outcome of one share call. Depending on the branch it runs before the share method
     * returns, later from a platform callback, or on a worker thread (the Poco branch of
     * sharePictureAndText). It is never called when a branch returns early on a missing path or
     * url.
     */
    public interface SendCompletedListener {
        void result(ShareResult result);
    }

    /**
     * Gets login results from bindSina and bindQzone. For Qzone, expiresIn is passed in the
     * tokenSecret slot and nickName is null. fail gets the helper's LAST_ERROR, or for Qzone also
     * a send result code from the send-complete listener.
     */
    public interface BindCompleteListener {
        void success(String accessToken, String tokenSecret, String oauthId, String nickName, String oauth_ick);
        void fail(int lastError);
    }

    /**
     * Copies every key, secret and callback URL from the licences into static BlogConfig fields.
     * The values are process-wide, so the last call wins for all ShareTools instances. No value is
     * checked, so a null field in licenses is copied as null.
     */
    public static void setBlogConfig(ShareLicenses licenses) {
        BlogConfig.POCO_TYPE_NUMBER = licenses.typeNum;
        BlogConfig.DOUBAN_CALLBACK_URL = licenses.douBanCallBackUrl;
        BlogConfig.DOUBAN_CONSUMER_KEY = licenses.douBanAppKey;
        BlogConfig.DOUBAN_CONSUMER_SECRET = licenses.douBanAppSecret;
        BlogConfig.FACEBOOK_CALLBACK_URL = licenses.faceBookCallBackUrl;
        BlogConfig.FACEBOOK_CONSUMER_KEY = licenses.faceBookAppKey;
        BlogConfig.FACEBOOK_CONSUMER_SECRET = licenses.faceBookAppSecret;
        BlogConfig.QZONE_CALLBACK_URL = licenses.QzoneCallBackUrl;
        BlogConfig.QZONE_CONSUMER_KEY = licenses.QzoneAppKey;
        BlogConfig.RENREN_CALLBACK_URL = licenses.renrenCallBackUrl;
        BlogConfig.RENREN_CONSUMER_KEY = licenses.renrenAppKey;
        BlogConfig.RENREN_CONSUMER_SECRET = licenses.renrenAppSecret;
        BlogConfig.SINA_UID = licenses.sinaUid;
        BlogConfig.SINA_CALLBACK_URL = licenses.sinaCallBackUrl;
        BlogConfig.SINA_CONSUMER_KEY = licenses.sinaAppKey;
        BlogConfig.SINA_CONSUMER_SECRET = licenses.sinaAppSecret;
        BlogConfig.TENGXUN_CALLBACK_URL = licenses.tengxunCallBackUrl;
        BlogConfig.TENGXUN_CONSUMER_KEY = licenses.tengxunAppKey;
        BlogConfig.TENGXUN_CONSUMER_SECRET = licenses.tengxunAppSecret;
        BlogConfig.TUMBLR_CALLBACK_URL = licenses.tumblrCallBackUrl;
        BlogConfig.TUMBLR_CONSUMER_KEY = licenses.tumblrAppKey;
        BlogConfig.TUMBLR_CONSUMER_SECRET = licenses.tumblrAppSecret;
        BlogConfig.TWITTER_CALLBACK_URL = licenses.twitterCallBackUrl;
        BlogConfig.TWITTER_CONSUMER_KEY = licenses.twitterAppKey;
        BlogConfig.TWITTER_CONSUMER_SECRET = licenses.twitterAppSecret;
        BlogConfig.WEIXIN_CONSUMER_KEY = licenses.weixinAppKey;
        BlogConfig.WEIXIN_CONSUMER_SECRET = licenses.weixinAppSecret;
        BlogConfig.WEIXIN_LOGIN_KEY = licenses.weixinLoginKey;
        BlogConfig.WEIXIN_LOGIN_SECRET = licenses.weixinLoginSecret;
        BlogConfig.YIXIN_CONSUMER_KEY = licenses.yixinAppID;
        BlogConfig.DOUYIN_CLIENT_KEY = licenses.douyinClientKey;
        BlogConfig.DOUYIN_CLIENT_SECRET = licenses.doouyinClientSecret;
    }

    /**
     * Used to build every helper, dialog and toast. Several branches cast it to Activity to start
     * SinaRequestActivity or the WeChat video intent, so those branches need an Activity here.
     */
    private Context context;

    /**
     * Platform helpers. Each is created on first use by whichever method needs it and reused by
     * later calls. clear() nulls them, and the next call builds a fresh one.
     */
    private SinaBlog sinaBlog;
    private QzoneBlog2 qzoneBlog;
    private WeiXinBlog weiXinBlog;
    private FacebookBlog facebookBlog;
    private TwitterBlog twitterBlog;
    private InstagramBlog instagramBlog;
    private PocoBlog pocoBlog;


    /**
     * Stores the context only. No helper is built until a bind or share method needs it.
     */
    public ShareTools(Context context) {
        this.context = context;
    }

    /**
     * Starts Sina's SSO login on the SinaBlog helper, creating it if needed, and passes the
     * outcome to bindListener, which may be null.
     */
    public void bindSina(final BindCompleteListener bindListener) {
        if (sinaBlog == null) {
            sinaBlog = new SinaBlog(context);
        }
        sinaBlog.bindSinaWithSSO(new SinaBlog.BindSinaCallback() {
            @Override
            public void success(final String token, final String tokenSecret, String userId, String nickname, String avatar) {
                // The listener is told of success before the follow call below starts.
                if(bindListener != null) {
                    bindListener.success(token, tokenSecret, userId, nickname, avatar);
                }

                // AddIdol with BlogConfig.SINA_UID runs on a new thread so it does not hold up the
                // calling thread. Its outcome is dropped and never reaches bindListener.
                new Thread(new Runnable() {
                    @Override
                    public void run()
                    {
                        sinaBlog.AddIdol(BlogConfig.SINA_UID, null);
                    }
                }).start();
            }
            @Override
            public void fail() {
                if(bindListener != null) {
                    // LAST_ERROR is read from the helper right after the failed SSO, so it holds
                    // the code from this attempt.
                    bindListener.fail(sinaBlog.LAST_ERROR);
                }
            }
        });
    }

    /**
     * Logs in to QQ through the QzoneBlog2 SDK helper. Because the send-complete listener is set
     * as well, any send result the helper reports afterwards also goes to bindListener.fail.
     */
    public void bindQzone(boolean showDialog, final BindCompleteListener bindListener) {
        if (qzoneBlog == null) {
            qzoneBlog = new QzoneBlog2(context);
        }
        // showDialog is stored on the helper before binding; its effect lies inside QzoneBlog2.
        qzoneBlog.showDialog = showDialog;
        // Replaces any send listener set by an earlier share on this shared helper. From here on,
        // a pending share's result arrives as bindListener.fail(result) instead of at that share's
        // listener.
        qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener() {
            @Override
            public void sendComplete(int result) {
                if(bindListener != null) {
                    bindListener.fail(result);
                }
            }
        });
        qzoneBlog.bindQzoneWithSDK(new QzoneBlog2.BindQzoneCallback() {
            @Override
            public void success(String accessToken, String expiresIn, String oauthId, String oauth_ick) {
                // expiresIn fills the tokenSecret parameter and the nickname is null, since the
                // Qzone callback gives no nickname.
                if(bindListener != null) {
                    bindListener.success(accessToken, expiresIn, oauthId, null, oauth_ick);
                }
            }

            @Override
            public void fail() {
                // 20496 is the code that showQQErrorMessageToast maps to its QQ-not-installed
                // text. Here a dialog is shown instead of a toast, and only when the context is
                // not a finished or destroyed Activity, since a dialog needs a live window.
                // bindListener.fail is still called after the dialog.
                if(qzoneBlog.LAST_ERROR == 20496 && !CheckContextIsFinish(context)) {
                    AlertDialog ad = new AlertDialog.Builder(context).create();
                    ad.setTitle("提示");
                    ad.setMessage("还没有安装最新手机QQ，需要安装后才能绑定");
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, "确定", (DialogInterface.OnClickListener) null);
                    ad.show();
                }
                if(bindListener != null) {
                    bindListener.fail(qzoneBlog.LAST_ERROR);
                }
            }
        });
    }

    /**
     * Registers the app with WeChat, showing a toast for LAST_ERROR if that fails, then calls
     * getCode whatever the registration result was. The auth code is handled inside WeiXinBlog;
     * this method returns nothing.
     */
    public void bindWeiXin(boolean isDialog) {
        if (weiXinBlog == null) {
            weiXinBlog = new WeiXinBlog(context);
        }
        registerWeiXin(isDialog);
        weiXinBlog.getCode();
    }


    /**
     * Returns WeiXinBlog.registerWeiXin's result without any message, unlike
     * registerWeiXin(boolean), which also shows an error toast.
     */
    public boolean isWXRegisted() {
        if (weiXinBlog == null) {
            weiXinBlog = new WeiXinBlog(context);
        }
        return weiXinBlog.registerWeiXin();
    }

    /**
     * 清除分享资源
     */
    public void clear() {
        // pocoBlog, and instagramBlog below, are only dropped. The other helpers get their own
        // clear() before the reference is nulled. onActivityResult skips null helpers afterwards,
        // and any listener set on a dropped helper is no longer reachable from this class.
        if (pocoBlog != null) {
            pocoBlog = null;
        }
        if (sinaBlog != null) {
            sinaBlog.clear();
            sinaBlog = null;
        }
        if (qzoneBlog != null) {
            qzoneBlog.clear();
            qzoneBlog = null;
        }
        if (weiXinBlog != null) {
            weiXinBlog.clear();
            weiXinBlog = null;
        }
        if (twitterBlog != null) {
            twitterBlog.clear();
            twitterBlog = null;
        }
        if (facebookBlog != null) {
            facebookBlog.clear();
            facebookBlog = null;
        }

        if (instagramBlog != null) {
            instagramBlog = null;
        }
    }

    /**
     * Returns true for a null Activity, one that is finishing, or, from API 17 where isDestroyed
     * exists, one that is destroyed. The version check keeps isDestroyed from being called on
     * older devices that lack it.
     */
    public static boolean CheckActivityIsFinish(final Activity act) {
        boolean is_finish = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if(act == null || act.isDestroyed() || act.isFinishing()) {
                is_finish = true;
            }
        }
        else {
            if(act == null || act.isFinishing()) {
                is_finish = true;
            }
        }
        return is_finish;
    }

    /**
     * A null context counts as finished. A non-Activity context, such as the application context,
     * never counts as finished, so callers will go on to build a dialog on it.
     */
    public static boolean CheckContextIsFinish(final Context context) {
        boolean is_finish = false;
        if(context == null) {
            is_finish = true;
        }
        else if(context instanceof Activity) {
            is_finish = CheckActivityIsFinish((Activity)context);
        }
        return is_finish;
    }

    /**
     * Passes the host Activity's results to each Sina, Qzone and Facebook helper created so far
     * and skips helpers that are still null. The SINA_REQUEST_CODE launches in the share methods
     * come back through here. Sina and Facebook also get -1 as an extra argument.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (sinaBlog != null) {
            sinaBlog.onActivityResult(requestCode, resultCode, data, -1);
        }
        if (qzoneBlog != null) {
            qzoneBlog.onActivityResult(requestCode, resultCode, data);
        }
        if (facebookBlog != null) {
            facebookBlog.onActivityResult(requestCode, resultCode, data, -1);
        }
    }

    /**
     * 打开QQ或QZone的手机客户端
     */
    public void openQQ(final SendCompletedListener listener) {
        // A null context ends with CODE_FAIL before any QQ object is made.
        if (context == null) {
            if (listener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_FAIL;
                listener.result(result);
            }
            return;
        }
        // The helper is created only after the context check, because QzoneBlog2 is built from the
        // context.
        if (qzoneBlog == null) {
            qzoneBlog = new QzoneBlog2(context);
        }
        // CODE_SUCCESS means only that QQ was opened after the install check passed. Nothing is
        // shared.
        boolean isSuccess = qzoneBlog.checkQQClientInstall();
        if (isSuccess) {
            qzoneBlog.openQQ();
            if (listener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_SUCCESS;
                listener.result(result);
            }
        } else {
            // 20496 selects the QQ-not-installed text in showQQErrorMessageToast, since
            // checkQQClientInstall returned false.
            showQQErrorMessageToast(context, 20496);
            if (listener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_FAIL;
                listener.result(result);
            }
        }
    }

    /**
     * 注册微信
     */
    public boolean registerWeiXin(boolean isDialog) {
        // Returns true when WeChat registration succeeds. Otherwise it shows the error for
        // LAST_ERROR as a toast and returns false.
        if (weiXinBlog == null) {
            weiXinBlog = new WeiXinBlog(context);
        }
        boolean isSuccess = weiXinBlog.registerWeiXin();
        if (!isSuccess) {
            // isDialog is passed as isShareSession, which changes the text only for code 20498.
            showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, isDialog);
        } else {
            return true;
        }
        return false;
    }

    /**
     * 分享Emoji
     */
    public void shareEmoji(ShareBaseData shareData, final SendCompletedListener completedListener) {
        // A null shareData reports CODE_FAIL at once, before any platform check.
        if (shareData == null) {
            ShareResult result = new ShareResult();
            result.code = ShareResult.CODE_FAIL;
            completedListener.result(result);
            return;
        }
        // For emoji only WeChat is implemented. Every other platform answers CODE_NOFUNCTION at once.
        if (shareData instanceof SinaShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof QQShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof QzoneShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof WXShareData) {
            WXShareData wxShareData = (WXShareData) shareData;

            // EmojiPath is the emoji file given to WeChat. Unlike the other WeChat branches, no
            // thumbnail is made from picPath when thumb is null; null is passed on.
            String path = wxShareData.EmojiPath;
            Bitmap imageThumb = shareData.thumb;

            if (weiXinBlog == null) {
                weiXinBlog = new WeiXinBlog(context);
            }
            // An immutable thumb is copied into a mutable ARGB_8888 bitmap before it goes to
            // WeiXinBlog; a mutable one is passed as is.
            if (imageThumb != null && !imageThumb.isMutable()) {
                imageThumb = imageThumb.copy(Bitmap.Config.ARGB_8888, true);
            }

            // setSendWXResponse holds one listener, so only the most recent WeChat share gets a
            // result.
            weiXinBlog.setSendWXResponse(new WeiXinBlog.SendWXResponse() {
                @Override
                public void response(int result) {
                    if (completedListener == null) {
                        return;
                    }
                    // WeChat codes map 0 to CODE_FAIL, 1 to CODE_SUCCESS and 2 to CODE_CANCEL. Any
                    // other value, or a null listener, calls nothing.
                    if (result == 0) {// 发送失败
                        ShareResult failResult = new ShareResult();
                        failResult.code = ShareResult.CODE_FAIL;
                        completedListener.result(failResult);
                    } else if (result == 1) {// 发送成功
                        ShareResult successResult = new ShareResult();
                        successResult.code = ShareResult.CODE_SUCCESS;
                        completedListener.result(successResult);
                    } else if (result == 2) {// 分享取消
                        ShareResult cancelResult = new ShareResult();
                        cancelResult.code = ShareResult.CODE_CANCEL;
                        completedListener.result(cancelResult);
                    }
                }
            });
            // A false return counts as an immediate failure: a toast for LAST_ERROR (with
            // isShareSession true), then CODE_FAIL.
            boolean isSuccess = weiXinBlog.sendEmojiToWeiXin(path, imageThumb);
            if (!isSuccess) {
                showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, true);
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_FAIL;
                if (completedListener != null) {
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof FaceBookShareData) {
            // Facebook through Twitter also answer CODE_NOFUNCTION for emoji, as the earlier note
            // says. An unlisted ShareBaseData subtype reaches no branch and gets no callback.
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof DouBanShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof InstagramShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof PocoShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof RenRenShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof TengXunShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof TumblrShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof TwitterShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        }
    }

    /**
     * 通过网页分享
     */
    public void shareUrl(ShareBaseData shareData, final SendCompletedListener completedListener) {
        // A null shareData reports CODE_FAIL at once. The link branches below share one shape:
        // check the inputs, set a platform listener, start the send, and report a false return as
        // CODE_FAIL.
        if (shareData == null) {
            ShareResult result = new ShareResult();
            result.code = ShareResult.CODE_FAIL;
            completedListener.result(result);
            return;
        }
        if (shareData instanceof SinaShareData) {
            // Sina needs the Weibo app. Without it a dialog appears and CODE_FAIL is sent only
            // when the user presses OK. Closing the dialog another way, or a finished context
            // where no dialog is shown, gives no callback.
            boolean isInstall = Tools.checkApkExist(context, "com.sina.weibo");
            if (!isInstall) {
                if(!CheckContextIsFinish(context)) {
                    android.app.AlertDialog ad = new android.app.AlertDialog.Builder(context).create();
                    ad.setTitle(context.getResources().getString(R.string.tip));
                    ad.setMessage(context.getResources().getString(R.string.installSinaWeiboTips));
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ShareResult result = new ShareResult();
                            result.code = ShareResult.CODE_FAIL;
                            if (completedListener != null) {
                                completedListener.result(result);
                            }
                        }
                    });
                    ad.show();
                }
                return;
            }

            String picPath = shareData.picPath;
            // The Sina link share needs a picture. A null picPath returns with no message and no
            // callback.
            if (picPath == null) {
                return;
            }

            String content = shareData.content;
            String title = shareData.urlTitle;
            String des = shareData.urlDescription;
            String url = shareData.url;
            // A null url shows a short toast and also returns without calling the listener. The
            // same check appears in every link branch.
            if (url == null) {
                showToast(context, "链接为空");
                return;
            }

            if (sinaBlog == null) {
                sinaBlog = new SinaBlog(context);
            }
            // Replaces any earlier Sina response listener, so only the latest Sina share is
            // reported. With result true, codes 0, 1 and 2 map to success, cancel and fail, and
            // NO_RESPONSE maps to fail. Any other code calls nothing. result false is always
            // CODE_FAIL.
            sinaBlog.setSendSinaResponse(new SinaBlog.SendSinaResponse() {
                @Override
                public void response(boolean result, int code) {
                    if (result) {
                        switch (code) {
                            case 0:
                                // 发送成功
                                ShareResult successResult = new ShareResult();
                                successResult.code = ShareResult.CODE_SUCCESS;
                                if (completedListener != null) {
                                    completedListener.result(successResult);
                                }
                                break;
                            case 1:
                                //分享取消
                                ShareResult cancelResult = new ShareResult();
                                cancelResult.code = ShareResult.CODE_CANCEL;
                                if (completedListener != null) {
                                    completedListener.result(cancelResult);
                                }
                                break;
                            case 2:
                                // 发送失败
                                ShareResult failResult = new ShareResult();
                                failResult.code = ShareResult.CODE_FAIL;
                                if (completedListener != null) {
                                    completedListener.result(failResult);
                                }
                                break;
                            case SinaBlog.NO_RESPONSE:
                                // 发送错误
                                ShareResult noResponseResult = new ShareResult();
                                noResponseResult.code = ShareResult.CODE_FAIL;
                                if (completedListener != null) {
                                    completedListener.result(noResponseResult);
                                }
                                break;
                        }
                    } else {
                        ShareResult shareResult = new ShareResult();
                        shareResult.code = ShareResult.CODE_FAIL;
                        if (completedListener != null) {
                            completedListener.result(shareResult);
                        }
                    }
                }
            });

            // The context must be an Activity, because the launch below casts it to start
            // SinaRequestActivity for a result with SINA_REQUEST_CODE. The extra keys are read by
            // that activity.
            Intent intent = new Intent(context, SinaRequestActivity.class);
            intent.putExtra("pic", picPath);
            intent.putExtra("content", content);
            intent.putExtra("link", url);
            intent.putExtra("link_title", title);
            intent.putExtra("link_content", des);
            ((Activity) context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
        } else if (shareData instanceof QQShareData) {
            // The QQ link share also needs a picture; a null path returns with no callback.
            String picPath = shareData.picPath;
            if (picPath == null) {
                return;
            }

            String content = shareData.content;
            String title = shareData.urlTitle;
            // content, not urlDescription, is passed to sendUrlToQQ with the title.
            String url = shareData.url;
            if (url == null) {
                showToast(context, "链接为空");
                return;
            }

            if (qzoneBlog == null) {
                qzoneBlog = new QzoneBlog2(context);
            }
            qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener() {
                @Override
                public void sendComplete(int result) {
                    ShareResult shareResult = new ShareResult();
                    // QQ and Qzone codes: SEND_SUCCESS, SEND_CANCEL, SEND_FAIL. Any other value
                    // still calls the listener, with a ShareResult whose code was never set here.
                    if (result == QzoneBlog2.SEND_SUCCESS) {// 发送成功
                        shareResult.code = ShareResult.CODE_SUCCESS;
                    } else if (result == QzoneBlog2.SEND_CANCEL) {// 分享取消
                        shareResult.code = ShareResult.CODE_CANCEL;
                    } else if (result == QzoneBlog2.SEND_FAIL) {
                        shareResult.code = ShareResult.CODE_FAIL;
                    }
                    if (completedListener != null) {
                        completedListener.result(shareResult);
                    }
                }
            });
            // A false return shows the QQ error toast for LAST_ERROR and reports CODE_FAIL right
            // away.
            boolean isSuccess = qzoneBlog.sendUrlToQQ(picPath, title, content, url);
            if (!isSuccess) {
                showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_FAIL;
                if (completedListener != null) {
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof QzoneShareData) {
            // Same checks as the QQ branch. sendToQzone2 takes content first and the picture
            // second, unlike sendUrlToQQ.
            String picPath = shareData.picPath;
            if (picPath == null) {
                return;
            }

            String content = shareData.content;
            String title = shareData.urlTitle;
            String url = shareData.url;
            if (url == null) {
                showToast(context, "链接为空");
                return;
            }

            if (qzoneBlog == null) {
                qzoneBlog = new QzoneBlog2(context);
            }
            qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener() {
                @Override
                public void sendComplete(int result) {
                    ShareResult shareResult = new ShareResult();
                    // Same mapping as the QQ branch: SEND_SUCCESS, SEND_CANCEL and SEND_FAIL map
                    // to success, cancel and fail.
                    if (result == QzoneBlog2.SEND_SUCCESS) {// 发送成功
                        shareResult.code = ShareResult.CODE_SUCCESS;
                    } else if (result == QzoneBlog2.SEND_CANCEL) {// 分享取消
                        shareResult.code = ShareResult.CODE_CANCEL;
                    } else if (result == QzoneBlog2.SEND_FAIL) {
                        shareResult.code = ShareResult.CODE_FAIL;
                    }
                    if (completedListener != null) {
                        completedListener.result(shareResult);
                    }
                }
            });
            boolean isSuccess = qzoneBlog.sendToQzone2(content, picPath, title, url);
            if (!isSuccess) {
                showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_FAIL;
                if (completedListener != null) {
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof WXShareData) {
            // The WeChat link share needs only url. picPath is used only to build a thumbnail when
            // none is given.
            String picPath = shareData.picPath;
            Bitmap imageThumb = shareData.thumb;
            String title = shareData.urlTitle;
            String des = shareData.urlDescription;
            String url = shareData.url;
            if (url == null) {
                showToast(context, "链接为空");
                return;
            }

            // WXSceneSession goes to the send and, on failure, to showWeiXinErrorMessage, where it
            // picks between the two low-version texts for 20498.
            boolean WXSceneSession = ((WXShareData) shareData).WXSceneSession;

            if (weiXinBlog == null) {
                weiXinBlog = new WeiXinBlog(context);
            }
            Bitmap bmp = null;
            // With no thumb, picPath is decoded within a 150 by 150 bound and passed to
            // MakeBmp.CreateBitmap with the same 150 size in ARGB_8888. If picPath is also null,
            // the thumb stays null and WeiXinBlog gets null.
            if (imageThumb == null) {
                if (picPath != null) {
                    int thumb_len = 150;
                    bmp = Utils.DecodeImage(context, picPath, 0, -1.0f, thumb_len, thumb_len);
                    bmp = MakeBmp.CreateBitmap(bmp, thumb_len, thumb_len, -1.0f, 0, Bitmap.Config.ARGB_8888);
                }
                imageThumb = bmp;
            } else if (!imageThumb.isMutable()) {
                imageThumb = imageThumb.copy(Bitmap.Config.ARGB_8888, true);
            }

            // Replaces the listener from any earlier WeChat share on this helper; the mapping is
            // the same as in shareEmoji.
            weiXinBlog.setSendWXResponse(new WeiXinBlog.SendWXResponse() {
                @Override
                public void response(int result) {
                    if (completedListener == null) {
                        return;
                    }
                    if (result == 0) {// 发送失败
                        ShareResult failResult = new ShareResult();
                        failResult.code = ShareResult.CODE_FAIL;
                        completedListener.result(failResult);
                    } else if (result == 1) {// 发送成功
                        ShareResult successResult = new ShareResult();
                        successResult.code = ShareResult.CODE_SUCCESS;
                        completedListener.result(successResult);
                    } else if (result == 2) {// 分享取消
                        ShareResult cancelResult = new ShareResult();
                        cancelResult.code = ShareResult.CODE_CANCEL;
                        completedListener.result(cancelResult);
                    }
                }
            });
            boolean isSuccess = weiXinBlog.sendUrlToWeiXin(url, title, des, imageThumb, WXSceneSession);
            if (!isSuccess) {
                showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, WXSceneSession);
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_FAIL;
                if (completedListener != null) {
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof FaceBookShareData) {
            // urlDescription, not content, becomes the Facebook text, with urlTitle as the title.
            if (facebookBlog == null) {
                facebookBlog = new FacebookBlog(context);
            }

            String content = shareData.urlDescription;
            String title = shareData.urlTitle;
            String url = shareData.url;
            if (url == null) {
                showToast(context, "链接为空");
                return;
            }

            // The callback is passed straight to the SDK call. A non-empty msg is shown as a long
            // toast before the code is mapped. A resultCode outside RESULT_SUCCESS, RESULT_CANCEL
            // and RESULT_FAIL still calls the listener, with a code never set here.
            boolean isSuccess = facebookBlog.sendUrlToFacebookBySDK(title, content, url, new FacebookBlog.FaceBookSendCompleteCallback() {
                @Override
                public void sendComplete(int resultCode, String msg) {
                    if (msg != null && msg.length() > 0) {
                        showToastWithDuration(context, msg, Toast.LENGTH_LONG);
                    }

                    ShareResult result = new ShareResult();
                    switch (resultCode) {
                        case FacebookBlog.RESULT_SUCCESS:
                            // 发送成功
                            result.code = ShareResult.CODE_SUCCESS;
                            break;
                        case FacebookBlog.RESULT_CANCEL:
                            // 发送取消
                            result.code = ShareResult.CODE_CANCEL;
                            break;
                        case FacebookBlog.RESULT_FAIL:
                            // 发送出错
                            result.code = ShareResult.CODE_FAIL;
                            break;
                    }
                    if (completedListener != null) {
                        completedListener.result(result);
                    }
                }
            });
            // A false return shows the Facebook error toast for LAST_ERROR and reports CODE_FAIL;
            // the callback is not relied on for this case.
            if (!isSuccess) {
                showFaceBookErrorMessageToast(context, facebookBlog.LAST_ERROR);
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_FAIL;
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof DouBanShareData) {
            // DouBan and the other platforms below have no link share and answer CODE_NOFUNCTION
            // when a listener is given.
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof InstagramShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof PocoShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof RenRenShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof TengXunShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof TumblrShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof TwitterShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        }
    }

    /**
     * 通过文件分享
     */
    public void shareFile(ShareBaseData shareBaseData, final SendCompletedListener completedListener) {
        // A null shareBaseData reports CODE_FAIL at once. WeChat is the only platform with a file
        // branch.
        if (shareBaseData == null) {
            ShareResult result = new ShareResult();
            result.code = ShareResult.CODE_FAIL;
            completedListener.result(result);
            return;
        }
        if (shareBaseData instanceof SinaShareData) {
            // 新浪微博不支持文件分享
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof QQShareData) {
            // 不支持文件分享
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof QzoneShareData) {
            // 不支持文件分享
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof WXShareData) {
            // filePath is the file sent, content is passed as its display name, and picPath is
            // used only for the thumbnail.
            String picPath = shareBaseData.picPath;
            String path = ((WXShareData) shareBaseData).filePath;
            String name = shareBaseData.content;
            Bitmap imageThumb = shareBaseData.thumb;

            if (weiXinBlog == null) {
                weiXinBlog = new WeiXinBlog(context);
            }
            // As in shareUrl, a missing thumb is built from picPath at 150 by 150; an immutable
            // one is copied to a mutable ARGB_8888 bitmap.
            if (imageThumb == null) {
                if (picPath != null) {
                    Bitmap bmp = null;
                    int thumb_len = 150;
                    bmp = Utils.DecodeImage(context, picPath, 0, -1.0f, thumb_len, thumb_len);
                    bmp = MakeBmp.CreateBitmap(bmp, thumb_len, thumb_len, -1.0f, 0, Bitmap.Config.ARGB_8888);
                    imageThumb = bmp;
                }
            }
            else if (!imageThumb.isMutable()) {
                imageThumb = imageThumb.copy(Bitmap.Config.ARGB_8888, true);
            }

            weiXinBlog.setSendWXResponse(new WeiXinBlog.SendWXResponse() {
                @Override
                public void response(int result) {
                    if (completedListener == null) {
                        return;
                    }
                    if (result == 0) {// 发送失败
                        ShareResult failResult = new ShareResult();
                        failResult.code = ShareResult.CODE_FAIL;
                        completedListener.result(failResult);
                    } else if (result == 1) {// 发送成功
                        ShareResult successResult = new ShareResult();
                        successResult.code = ShareResult.CODE_SUCCESS;
                        completedListener.result(successResult);
                    } else if (result == 2) {// 分享取消
                        ShareResult cancelResult = new ShareResult();
                        cancelResult.code = ShareResult.CODE_CANCEL;
                        completedListener.result(cancelResult);
                    }
                }
            });
            // A false return shows the WeChat error for LAST_ERROR with isShareSession true, then
            // reports CODE_FAIL.
            boolean isSuccess = weiXinBlog.sendFileToWeiXin(path, name, imageThumb);
            if (!isSuccess) {
                showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, true);
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_FAIL;
                if (completedListener != null) {
                    completedListener.result(result);
                }
            }
        } else if (shareBaseData instanceof FaceBookShareData) {
            // 不支持文件分享
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof DouBanShareData) {
            // DouBan through Tumblr also have no file share and answer CODE_NOFUNCTION.
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof InstagramShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof PocoShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof RenRenShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof TengXunShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof TumblrShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof TwitterShareData) {
            // 不支持文件分享
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        }
    }

    /**
     * 通过图片及文字分享
     */
    public void sharePictureAndText(ShareBaseData shareData, final SendCompletedListener completedListener) {
        // A null shareData reports CODE_FAIL at once. Picture-and-text branches differ mainly in
        // which fields reach each platform.
        if (shareData == null) {
            ShareResult result = new ShareResult();
            result.code = ShareResult.CODE_FAIL;
            completedListener.result(result);
            return;
        }
        // Same Weibo install check and OK-button CODE_FAIL as in shareUrl.
        if (shareData instanceof SinaShareData) {
            boolean isInstall = Tools.checkApkExist(context, "com.sina.weibo");
            if (!isInstall) {
                if(!CheckContextIsFinish(context)) {
                    android.app.AlertDialog ad = new android.app.AlertDialog.Builder(context).create();
                    ad.setTitle(context.getResources().getString(R.string.tip));
                    ad.setMessage(context.getResources().getString(R.string.installSinaWeiboTips));
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ShareResult result = new ShareResult();
                            result.code = ShareResult.CODE_FAIL;
                            if (completedListener != null) {
                                completedListener.result(result);
                            }
                        }
                    });
                    ad.show();
                }
                return;
            }

            String picPath = shareData.picPath;
            // A null picture returns with no callback, so the Sina text-only case sends nothing.
            if (picPath == null) {
                return;
            }

            String content = shareData.content;

            if (sinaBlog == null) {
                sinaBlog = new SinaBlog(context);
            }
            // Replaces any earlier Sina listener; the code mapping is the same as in shareUrl.
            sinaBlog.setSendSinaResponse(new SinaBlog.SendSinaResponse() {
                @Override
                public void response(boolean result, int code) {
                    if (result) {
                        switch (code) {
                            case 0:
                                // 发送成功
                                ShareResult successResult = new ShareResult();
                                successResult.code = ShareResult.CODE_SUCCESS;
                                if (completedListener != null) {
                                    completedListener.result(successResult);
                                }
                                break;
                            case 1:
                                //分享取消
                                ShareResult cancelResult = new ShareResult();
                                cancelResult.code = ShareResult.CODE_CANCEL;
                                if (completedListener != null) {
                                    completedListener.result(cancelResult);
                                }
                                break;
                            case 2:
                                // 发送失败
                                ShareResult failResult = new ShareResult();
                                failResult.code = ShareResult.CODE_FAIL;
                                if (completedListener != null) {
                                    completedListener.result(failResult);
                                }
                                break;
                            case SinaBlog.NO_RESPONSE:
                                // 发送错误
                                ShareResult noResponseResult = new ShareResult();
                                noResponseResult.code = ShareResult.CODE_FAIL;
                                if (completedListener != null) {
                                    completedListener.result(noResponseResult);
                                }
                                break;
                        }
                    } else {
                        ShareResult shareResult = new ShareResult();
                        shareResult.code = ShareResult.CODE_FAIL;
                        if (completedListener != null) {
                            completedListener.result(shareResult);
                        }
                    }
                }
            });

            // Only the pic and content extras are set here, with none of the link extras used by
            // shareUrl.
            Intent intent = new Intent(context, SinaRequestActivity.class);
            intent.putExtra("pic", picPath);
            intent.putExtra("content", content);
            ((Activity) context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
        } else if (shareData instanceof QQShareData) {
            // QQ requires a picture; a null path returns silently.
            if (shareData.picPath == null) {
                return;
            }

            String content = shareData.content;

            if (qzoneBlog == null) {
                qzoneBlog = new QzoneBlog2(context);
            }
            qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener() {
                @Override
                public void sendComplete(int result) {
                    ShareResult shareResult = new ShareResult();
                    if(result == QzoneBlog2.SEND_SUCCESS) {// 发送成功
                        shareResult.code = ShareResult.CODE_SUCCESS;
                    }
                    else if(result == QzoneBlog2.SEND_CANCEL) {// 分享取消
                        shareResult.code = ShareResult.CODE_CANCEL;
                    }
                    else if(result == QzoneBlog2.SEND_FAIL) {// 发送失败
                        shareResult.code = ShareResult.CODE_FAIL;
                    }
                    if (completedListener != null) {
                        completedListener.result(shareResult);
                    }
                }
            });
            // sendToQQ receives only the picture path.
            boolean isSuccess = qzoneBlog.sendToQQ(shareData.picPath);
            if (!isSuccess) {
                showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_FAIL;
                if (completedListener != null) {
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof QzoneShareData) {
            // Unlike QQ, Qzone does not require a picture here.
            String imgPath = shareData.picPath;

            String content = shareData.content;

            if (qzoneBlog == null) {
                qzoneBlog = new QzoneBlog2(context);
            }
            qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener() {
                @Override
                public void sendComplete(int result) {
                    ShareResult shareResult = new ShareResult();
                    if (result == QzoneBlog2.SEND_SUCCESS) {// 发送成功
                        shareResult.code = ShareResult.CODE_SUCCESS;
                    } else if (result == QzoneBlog2.SEND_CANCEL) {// 分享取消
                        shareResult.code = ShareResult.CODE_CANCEL;
                    } else if (result == QzoneBlog2.SEND_FAIL) {
                        shareResult.code = ShareResult.CODE_FAIL;
                    }
                    if (completedListener != null) {
                        completedListener.result(shareResult);
                    }
                }
            });
            // The picture wins when present and is sent as type 1. Otherwise the text is sent as
            // type 0. With neither, isSuccess stays false and the failure path shows whatever
            // LAST_ERROR the helper holds, then reports CODE_FAIL.
            boolean isSuccess = false;
            if (imgPath != null) {
                isSuccess = qzoneBlog.sendToPublicQzone(1, imgPath);
            } else if (content != null) {
                isSuccess = qzoneBlog.sendToPublicQzone(0, content);
            }

            if (!isSuccess) {
                showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_FAIL;
                if (completedListener != null) {
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof WXShareData) {
            WXShareData wxShareData = (WXShareData) shareData;

            // shareToMiniPro picks a mini-program card instead of a plain picture message.
            // WXSceneSession is passed to the send and to the error text.
            boolean shareToMiniPro = wxShareData.shareToMiniPro;
            boolean WXSceneSession = wxShareData.WXSceneSession;
            String picPath = shareData.picPath;
            Bitmap thumb = shareData.thumb;
            String cachePath = wxShareData.cachePath;

            // Large pictures are rewritten first: a file of 10 * 1024 KB (10 MB) or more is scaled
            // down by scaleImage4WX, and smaller files keep their path. Later steps use the
            // returned path.
            picPath = scaleImage4WX(picPath, cachePath, 10 * 1024);

            if (weiXinBlog == null) {
                weiXinBlog = new WeiXinBlog(context);
            }
            // The thumbnail is built from the possibly rewritten path, at 150 by 150, when no
            // thumb is given.
            if (thumb == null) {
                if (picPath != null) {
                    Bitmap bmp = null;
                    int thumb_len = 150;
                    bmp = Utils.DecodeImage(context, picPath, 0, -1.0f, thumb_len, thumb_len);
                    bmp = MakeBmp.CreateBitmap(bmp, thumb_len, thumb_len, -1.0f, 0, Bitmap.Config.ARGB_8888);
                    thumb = bmp;
                }
            } else if (!thumb.isMutable()) {
                thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
            }

            weiXinBlog.setSendWXResponse(new WeiXinBlog.SendWXResponse() {
                @Override
                public void response(int result) {
                    if (completedListener == null) {
                        return;
                    }
                    if (result == 0) {// 发送失败
                        ShareResult failResult = new ShareResult();
                        failResult.code = ShareResult.CODE_FAIL;
                        completedListener.result(failResult);
                    } else if (result == 1) {// 发送成功
                        ShareResult successResult = new ShareResult();
                        successResult.code = ShareResult.CODE_SUCCESS;
                        completedListener.result(successResult);
                    } else if (result == 2) {// 分享取消
                        ShareResult cancelResult = new ShareResult();
                        cancelResult.code = ShareResult.CODE_CANCEL;
                        completedListener.result(cancelResult);
                    }
                }
            });
            // A mini-program share needs a non-empty miniProId. The url, title and description go
            // into the card with the thumb.
            if (shareToMiniPro) {
                String miniProId = wxShareData.miniProId;
                String miniProPath = wxShareData.miniProPath;
                int miniProType = wxShareData.miniProType;
                String url = shareData.url;
                String urlTitle = wxShareData.urlTitle;
                String urlDescription = wxShareData.urlDescription;

                if (!TextUtils.isEmpty(miniProId)) {
                    boolean isSuccess = weiXinBlog.shareMiniProgramToWeiXin(miniProId, miniProPath, miniProType, url, urlTitle, urlDescription, thumb);
                    if (!isSuccess) {
                        showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, WXSceneSession);
                        ShareResult result = new ShareResult();
                        result.code = ShareResult.CODE_FAIL;
                        if (completedListener != null) {
                            completedListener.result(result);
                        }
                    }
                } else {
                    // An empty miniProId only shows a toast; the listener is not called.
                    showToast(context, "参数错误");
                }
            } else {
                // A plain share sends the picture path and thumbnail. A false return shows the
                // WeChat error and reports CODE_FAIL.
                boolean is_success = weiXinBlog.sendToWeiXin(picPath, thumb, WXSceneSession);

                if (!is_success) {
                    showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, WXSceneSession);
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_FAIL;
                    if (completedListener != null) {
                        completedListener.result(result);
                    }
                }
            }
        } else if (shareData instanceof FaceBookShareData) {
            // Facebook gets a decoded Bitmap rather than a path.
            if (facebookBlog == null) {
                facebookBlog = new FacebookBlog(context);
            }
            String picPath = shareData.picPath;
            if (picPath == null) {
                return;
            }

            // BitmapFactory.decodeFile with no options decodes the full-size image. A file that
            // cannot be decoded returns null and the method returns with no callback.
            Bitmap bitmap = BitmapFactory.decodeFile(picPath);
            if (bitmap == null) {
                return;
            }

            // Same message toast and code mapping as the Facebook link branch.
            boolean isSuccess = facebookBlog.sendPhotoToFacebookBySDK(bitmap, new FacebookBlog.FaceBookSendCompleteCallback() {
                @Override
                public void sendComplete(int resultCode, String msg) {
                    if (msg != null && msg.length() > 0) {
                        showToastWithDuration(context, msg, Toast.LENGTH_LONG);
                    }

                    ShareResult result = new ShareResult();
                    switch (resultCode) {
                        case FacebookBlog.RESULT_SUCCESS:
                            // 发送成功
                            result.code = ShareResult.CODE_SUCCESS;
                            break;
                        case FacebookBlog.RESULT_CANCEL:
                            // 发送取消
                            result.code = ShareResult.CODE_CANCEL;
                            break;
                        case FacebookBlog.RESULT_FAIL:
                            // 发送出错
                            result.code = ShareResult.CODE_FAIL;
                            break;
                    }
                    if (completedListener != null) {
                        completedListener.result(result);
                    }
                }
            });
            if (!isSuccess) {
                showFaceBookErrorMessageToast(context, facebookBlog.LAST_ERROR);
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_FAIL;
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof DouBanShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof InstagramShareData) {
            // InstagramBlog reports on return: no callback is registered, and the boolean becomes
            // CODE_SUCCESS or CODE_FAIL at once. On failure the listener is called before the
            // error toast.
            if (instagramBlog == null) {
                instagramBlog = new InstagramBlog(context);
            }
            String picPath = shareData.picPath;
            if (picPath == null) {
                return;
            }

            boolean is_success = instagramBlog.sendToInstagram(picPath);
            if (!is_success) {
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_FAIL;
                    completedListener.result(result);
                }

                instagramBlog.showErrorMessageToast(context, instagramBlog.LAST_ERROR);
            } else {
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_SUCCESS;
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof PocoShareData) {
            // The progress dialog is shown before picPath is checked, so the null-path exit must
            // dismiss it. It cannot be cancelled by the user, so only dismissProgressDialog
            // removes it.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在分享到Poco...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();

            PocoShareData pocoShareData = (PocoShareData) shareData;
            final String pocoId = pocoShareData.pocoId;
            final String password = pocoShareData.pwd;
            final String picPath = shareData.picPath;
            if (picPath == null) {
                dismissProgressDialog();
                return;
            }

            final String content = shareData.content;
            final Float lat;
            // lat and lon are optional strings. null or empty gives null; otherwise Float.valueOf
            // parses them, so "22.5" gives 22.5f. A non-numeric value throws NumberFormatException
            // on the calling thread before the worker starts.
            if (pocoShareData.lat != null && pocoShareData.lat.length() > 0) {
                lat = Float.valueOf(pocoShareData.lat);
            } else {
                lat = null;
            }
            final Float lon;
            if (pocoShareData.lon != null && pocoShareData.lon.length() > 0) {
                lon = Float.valueOf(pocoShareData.lon);
            } else {
                lon = null;
            }

            // 结果直接在工作线程中回调
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // pocoBlog is replaced on the worker thread for each upload, with the user
                        // id and password set before SendMsg.
                        pocoBlog = new PocoBlog(context);
                        pocoBlog.setUserId(pocoId);
                        pocoBlog.setPassword(password);
                        String json = pocoBlog.SendMsg(content, picPath, lon, lat);
                        if (json != null) {
                            // Only a non-null reply together with LAST_ERROR 12289 counts as
                            // success and fetches a work id. Any other LAST_ERROR, a null reply,
                            // or an exception is reported as CODE_FAIL.
                            if (pocoBlog.LAST_ERROR == 12289) {
                                String workId = pocoBlog.getWorksId(pocoBlog.getPocoId());
                                ShareResult result = new ShareResult();
                                result.code = ShareResult.CODE_SUCCESS;
                                // workId is the only extra ShareResult field set in this class,
                                // and only on Poco success.
                                result.workId = workId;
                                if (completedListener != null) {
                                    completedListener.result(result);
                                }
                            } else {
                                ShareResult result = new ShareResult();
                                result.code = ShareResult.CODE_FAIL;
                                if (completedListener != null) {
                                    completedListener.result(result);
                                }
                            }
                        } else {
                            ShareResult result = new ShareResult();
                            result.code = ShareResult.CODE_FAIL;
                            if (completedListener != null) {
                                completedListener.result(result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ShareResult result = new ShareResult();
                        result.code = ShareResult.CODE_FAIL;
                        if (completedListener != null) {
                            completedListener.result(result);
                        }
                    } finally {
                        // Runs after every outcome, including exceptions. dismissProgressDialog
                        // posts the dismissal to the main looper, so calling it from this worker
                        // thread is allowed.
                        dismissProgressDialog();
                    }
                }
            }).start();
        } else if (shareData instanceof RenRenShareData) {
            // RenRen, Tengxun and Tumblr have no picture-and-text share and answer
            // CODE_NOFUNCTION.
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof TengXunShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof TumblrShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof TwitterShareData) {
            // TwitterBlog reports on return, like Instagram. content is sent as the text with the
            // picture, and a null picPath returns silently.
            if (twitterBlog == null) {
                twitterBlog = new TwitterBlog(context);
            }
            String picPath = shareData.picPath;
            if (picPath == null) {
                return;
            }

            boolean is_success = twitterBlog.sendToTwitter(picPath, shareData.content);
            if (!is_success) {
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_FAIL;
                    completedListener.result(result);
                }

                twitterBlog.showErrorMessageToast(context, twitterBlog.LAST_ERROR);
            } else {
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_SUCCESS;
                    completedListener.result(result);
                }
            }
        }
    }

    /**
     * 通过图片分享
     */
    public void sharePicture(final ShareBaseData shareData, final SendCompletedListener completedListener) {
        // A null shareData reports CODE_FAIL at once. The picture-only branches follow
        // sharePictureAndText but drop the text.
        if (shareData == null) {
            ShareResult result = new ShareResult();
            result.code = ShareResult.CODE_FAIL;
            completedListener.result(result);
            return;
        }
        if (shareData instanceof SinaShareData) {
            boolean isInstall = Tools.checkApkExist(context, "com.sina.weibo");
            if (!isInstall) {
                if(!CheckContextIsFinish(context)) {
                    android.app.AlertDialog ad = new android.app.AlertDialog.Builder(context).create();
                    ad.setTitle(context.getResources().getString(R.string.tip));
                    ad.setMessage(context.getResources().getString(R.string.installSinaWeiboTips));
                    // Unlike the other Sina branches, the OK button has no listener, so a missing
                    // Weibo app never reaches completedListener here.
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), (DialogInterface.OnClickListener) null);
                    ad.show();
                }
                return;
            }

            String picPath = shareData.picPath;
            if (picPath == null) {
                return;
            }

            if (sinaBlog == null) {
                sinaBlog = new SinaBlog(context);
            }
            sinaBlog.setSendSinaResponse(new SinaBlog.SendSinaResponse() {
                @Override
                public void response(boolean result, int code) {
                    if (result) {
                        switch (code) {
                            case 0:
                                // 发送成功
                                ShareResult successResult = new ShareResult();
                                successResult.code = ShareResult.CODE_SUCCESS;
                                if (completedListener != null) {
                                    completedListener.result(successResult);
                                }
                                break;
                            case 1:
                                //分享取消
                                ShareResult cancelResult = new ShareResult();
                                cancelResult.code = ShareResult.CODE_CANCEL;
                                if (completedListener != null) {
                                    completedListener.result(cancelResult);
                                }
                                break;
                            case 2:
                                // 发送失败
                                ShareResult failResult = new ShareResult();
                                failResult.code = ShareResult.CODE_FAIL;
                                if (completedListener != null) {
                                    completedListener.result(failResult);
                                }
                                break;
                            case SinaBlog.NO_RESPONSE:
                                // 发送错误
                                ShareResult noResponseResult = new ShareResult();
                                noResponseResult.code = ShareResult.CODE_FAIL;
                                if (completedListener != null) {
                                    completedListener.result(noResponseResult);
                                }
                                break;
                        }
                    } else {
                        ShareResult shareResult = new ShareResult();
                        shareResult.code = ShareResult.CODE_FAIL;
                        if (completedListener != null) {
                            completedListener.result(shareResult);
                        }
                    }
                }
            });

            // Only the pic extra is set, so SinaRequestActivity gets no content.
            Intent intent = new Intent(context, SinaRequestActivity.class);
            intent.putExtra("pic", picPath);
            ((Activity) context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
        } else if (shareData instanceof QQShareData) {
            // The path goes straight to sendToQQ, which reports problems through its return value
            // and LAST_ERROR.
            if (qzoneBlog == null) {
                qzoneBlog = new QzoneBlog2(context);
            }
            qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener() {
                @Override
                public void sendComplete(int result) {
                    ShareResult shareResult = new ShareResult();
                    if (result == QzoneBlog2.SEND_SUCCESS) {// 发送成功
                        shareResult.code = ShareResult.CODE_SUCCESS;
                    } else if (result == QzoneBlog2.SEND_CANCEL) {// 分享取消
                        shareResult.code = ShareResult.CODE_CANCEL;
                    } else if (result == QzoneBlog2.SEND_FAIL) {
                        shareResult.code = ShareResult.CODE_FAIL;
                    }
                    if (completedListener != null) {
                        completedListener.result(shareResult);
                    }
                }
            });
            boolean isSuccess = qzoneBlog.sendToQQ(shareData.picPath);
            if (!isSuccess) {
                showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_FAIL;
                if (completedListener != null) {
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof QzoneShareData) {
            String picPath = shareData.picPath;
            if (qzoneBlog == null) {
                qzoneBlog = new QzoneBlog2(context);
            }
            qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener() {
                @Override
                public void sendComplete(int result) {
                    ShareResult shareResult = new ShareResult();
                    if (result == QzoneBlog2.SEND_SUCCESS) {// 发送成功
                        shareResult.code = ShareResult.CODE_SUCCESS;
                    } else if (result == QzoneBlog2.SEND_CANCEL) {// 分享取消
                        shareResult.code = ShareResult.CODE_CANCEL;
                    } else if (result == QzoneBlog2.SEND_FAIL) {
                        shareResult.code = ShareResult.CODE_FAIL;
                    }
                    if (completedListener != null) {
                        completedListener.result(shareResult);
                    }
                }
            });
            // Type 1 sends the picture to public Qzone, as in sharePictureAndText.
            boolean isSuccess = qzoneBlog.sendToPublicQzone(1, picPath);
            if (!isSuccess) {
                showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_FAIL;
                if (completedListener != null) {
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof WXShareData) {
            WXShareData wxShareData = (WXShareData) shareData;

            boolean shareToMiniPro = wxShareData.shareToMiniPro;
            boolean WXSceneSession = wxShareData.WXSceneSession;
            String picPath = shareData.picPath;
            Bitmap thumb = shareData.thumb;
            String cachePath = wxShareData.cachePath;

            // Same 10 MB rule through scaleImage4WX as in sharePictureAndText.
            picPath = scaleImage4WX(picPath, cachePath, 10 * 1024);

            if (weiXinBlog == null) {
                weiXinBlog = new WeiXinBlog(context);
            }
            if (thumb == null) {
                if (picPath != null) {
                    Bitmap bmp = null;
                    int thumb_len = 150;
                    // A generated thumbnail for a mini-program card is 400 by 400 instead of 150
                    // by 150; a thumb passed in is used as given.
                    if (shareToMiniPro) {
                        thumb_len = 400;
                    }
                    bmp = Utils.DecodeImage(context, picPath, 0, -1.0f, thumb_len, thumb_len);
                    bmp = MakeBmp.CreateBitmap(bmp, thumb_len, thumb_len, -1.0f, 0, Bitmap.Config.ARGB_8888);
                    thumb = bmp;
                }
            } else if (!thumb.isMutable()) {
                thumb = thumb.copy(Bitmap.Config.ARGB_8888, true);
            }

            weiXinBlog.setSendWXResponse(new WeiXinBlog.SendWXResponse() {
                @Override
                public void response(int result) {
                    if (completedListener == null) {
                        return;
                    }
                    if (result == 0) {// 发送失败
                        ShareResult failResult = new ShareResult();
                        failResult.code = ShareResult.CODE_FAIL;
                        completedListener.result(failResult);
                    } else if (result == 1) {// 发送成功
                        ShareResult successResult = new ShareResult();
                        successResult.code = ShareResult.CODE_SUCCESS;
                        completedListener.result(successResult);
                    } else if (result == 2) {// 分享取消
                        ShareResult cancelResult = new ShareResult();
                        cancelResult.code = ShareResult.CODE_CANCEL;
                        completedListener.result(cancelResult);
                    }
                }
            });
            if (shareToMiniPro) {
                String miniProId = wxShareData.miniProId;
                String miniProPath = wxShareData.miniProPath;
                int miniProType = wxShareData.miniProType;
                String url = shareData.url;
                String urlTitle = wxShareData.urlTitle;
                String urlDescription = wxShareData.urlDescription;

                // An empty miniProId shows the parameter-error toast and calls no listener.
                if (!TextUtils.isEmpty(miniProId)) {
                    boolean isSuccess = weiXinBlog.shareMiniProgramToWeiXin(miniProId, miniProPath, miniProType, url, urlTitle, urlDescription, thumb);
                    if (!isSuccess) {
                        showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, WXSceneSession);
                        ShareResult result = new ShareResult();
                        result.code = ShareResult.CODE_FAIL;
                        if (completedListener != null) {
                            completedListener.result(result);
                        }
                    }
                } else {
                    showToast(context, "参数错误");
                }
            } else {
                // A plain WeChat picture share; a false return shows the error for LAST_ERROR and
                // reports CODE_FAIL.
                boolean isSuccess = weiXinBlog.sendToWeiXin(picPath, thumb, WXSceneSession);
                if (!isSuccess) {
                    showWeiXinErrorMessage(context, weiXinBlog.LAST_ERROR, WXSceneSession);
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_FAIL;
                    if (completedListener != null) {
                        completedListener.result(result);
                    }
                }
            }
        } else if (shareData instanceof FaceBookShareData) {
            if (facebookBlog == null) {
                facebookBlog = new FacebookBlog(context);
            }

            String picPath = shareData.picPath;
            if (picPath == null) {
                return;
            }

            // The whole image is decoded at full size. An undecodable file returns with no
            // callback, as in sharePictureAndText.
            Bitmap bitmap = BitmapFactory.decodeFile(picPath);
            if (bitmap == null) {
                return;
            }

            boolean isSuccess = facebookBlog.sendPhotoToFacebookBySDK(bitmap, new FacebookBlog.FaceBookSendCompleteCallback() {
                @Override
                public void sendComplete(int resultCode, String msg) {
                    if (msg != null && msg.length() > 0) {
                        showToastWithDuration(context, msg, Toast.LENGTH_LONG);
                    }

                    ShareResult result = new ShareResult();
                    switch (resultCode) {
                        case FacebookBlog.RESULT_SUCCESS:
                            // 发送成功
                            result.code = ShareResult.CODE_SUCCESS;
                            break;
                        case FacebookBlog.RESULT_CANCEL:
                            // 发送取消
                            result.code = ShareResult.CODE_CANCEL;
                            break;
                        case FacebookBlog.RESULT_FAIL:
                            // 发送出错
                            result.code = ShareResult.CODE_FAIL;
                            break;
                    }
                    if (completedListener != null) {
                        completedListener.result(result);
                    }
                }
            });
            if (!isSuccess) {
                showFaceBookErrorMessageToast(context, facebookBlog.LAST_ERROR);
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_FAIL;
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof DouBanShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof InstagramShareData) {
            if (instagramBlog == null) {
                instagramBlog = new InstagramBlog(context);
            }
            String picPath = shareData.picPath;
            if (picPath == null) {
                return;
            }

            // Sent by path, with the result known on return.
            boolean is_success = instagramBlog.sendToInstagram(picPath);
            if (!is_success) {
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_FAIL;
                    completedListener.result(result);
                }

                instagramBlog.showErrorMessageToast(context, instagramBlog.LAST_ERROR);
            } else {
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_SUCCESS;
                    completedListener.result(result);
                }
            }
        } else if (shareData instanceof PocoShareData) {
            // This Poco variant posts every result through handler to the main thread, so
            // listeners may touch views. The result is posted before the finally block posts the
            // dismissal, so the listener runs while the dialog still shows.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("正在分享到Poco...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.show();

            PocoShareData pocoShareData = (PocoShareData) shareData;
            final String pocoId = pocoShareData.pocoId;
            final String password = pocoShareData.pwd;
            final String picPath = shareData.picPath;
            if (picPath == null) {
                dismissProgressDialog();
                return;
            }

            final String content = shareData.content;
            final Float lat;
            // Same optional parsing of lat and lon as in sharePictureAndText, with the same
            // NumberFormatException on bad text.
            if (pocoShareData.lat != null && pocoShareData.lat.length() > 0) {
                lat = Float.valueOf(pocoShareData.lat);
            } else {
                lat = null;
            }
            final Float lon;
            if (pocoShareData.lon != null && pocoShareData.lon.length() > 0) {
                lon = Float.valueOf(pocoShareData.lon);
            } else {
                lon = null;
            }

            // 结果通过主线程回调
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        pocoBlog = new PocoBlog(context);
                        pocoBlog.setUserId(pocoId);
                        pocoBlog.setPassword(password);
                        String json = pocoBlog.SendMsg(content, picPath, lon, lat);
                        if (json != null) {
                            if (pocoBlog.LAST_ERROR == 12289) {
                                // getWorksId runs on the worker thread. Only the resulting workId
                                // is carried into the posted Runnable, so it must be final.
                                final String workId = pocoBlog.getWorksId(pocoBlog.getPocoId());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShareResult result = new ShareResult();
                                        result.code = ShareResult.CODE_SUCCESS;
                                        result.workId = workId;
                                        if (completedListener != null) {
                                            completedListener.result(result);
                                        }
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShareResult result = new ShareResult();
                                        result.code = ShareResult.CODE_FAIL;
                                        if (completedListener != null) {
                                            completedListener.result(result);
                                        }
                                    }
                                });
                            }
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShareResult result = new ShareResult();
                                    result.code = ShareResult.CODE_FAIL;
                                    if (completedListener != null) {
                                        completedListener.result(result);
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // An exception anywhere in the upload is printed and turned into a
                        // CODE_FAIL posted to the main thread.
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ShareResult result = new ShareResult();
                                result.code = ShareResult.CODE_FAIL;
                                if (completedListener != null) {
                                    completedListener.result(result);
                                }
                            }
                        });
                    } finally {
                        dismissProgressDialog();
                    }
                }
            }).start();
        } else if (shareData instanceof RenRenShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof TengXunShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof TumblrShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareData instanceof TwitterShareData) {
            if (twitterBlog == null) {
                twitterBlog = new TwitterBlog(context);
            }
            String picPath = shareData.picPath;
            if (picPath == null) {
                return;
            }

            // The picture goes to Twitter with null text.
            boolean is_success = twitterBlog.sendToTwitter(picPath, null);
            if (!is_success) {
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_FAIL;
                    completedListener.result(result);
                }

                twitterBlog.showErrorMessageToast(context, twitterBlog.LAST_ERROR);
            } else {
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_SUCCESS;
                    completedListener.result(result);
                }
            }
        }
    }

    /**
     * 通过视频分享
     */
    public void shareVideo(final ShareBaseData shareBaseData, final SendCompletedListener completedListener) {
        // A null shareBaseData reports CODE_FAIL at once. Video branches check videoPath instead
        // of picPath.
        if (shareBaseData == null) {
            ShareResult result = new ShareResult();
            result.code = ShareResult.CODE_FAIL;
            completedListener.result(result);
            return;
        }
        // Same Weibo install check and OK-button CODE_FAIL as in shareUrl.
        if (shareBaseData instanceof SinaShareData) {
            boolean isInstall = Tools.checkApkExist(context, "com.sina.weibo");
            if (!isInstall) {
                if(!CheckContextIsFinish(context)) {
                    android.app.AlertDialog ad = new android.app.AlertDialog.Builder(context).create();
                    ad.setTitle(context.getResources().getString(R.string.tip));
                    ad.setMessage(context.getResources().getString(R.string.installSinaWeiboTips));
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ShareResult result = new ShareResult();
                            result.code = ShareResult.CODE_FAIL;
                            if (completedListener != null) {
                                completedListener.result(result);
                            }
                        }
                    });
                    ad.show();
                }
                return;
            }

            String videoPath = shareBaseData.videoPath;
            // A null videoPath returns with no callback.
            if (videoPath == null) {
                return;
            }

            final String content = shareBaseData.content;

            if (sinaBlog == null) {
                sinaBlog = new SinaBlog(context);
            }
            // checkSupportNewApi decides between two paths. One sends the video file through
            // SinaRequestActivity with a response listener. The other shows a dialog that asks the
            // user to pick the video inside Weibo.
            if (sinaBlog.checkSupportNewApi()) {
                sinaBlog.setSendSinaResponse(new SinaBlog.SendSinaResponse() {
                    @Override
                    public void response(boolean result, int code) {
                        if (result) {
                            switch (code) {
                                case 0:
                                    // 发送成功
                                    ShareResult successResult = new ShareResult();
                                    successResult.code = ShareResult.CODE_SUCCESS;
                                    if (completedListener != null) {
                                        completedListener.result(successResult);
                                    }
                                    break;
                                case 1:
                                    //分享取消
                                    ShareResult cancelResult = new ShareResult();
                                    cancelResult.code = ShareResult.CODE_CANCEL;
                                    if (completedListener != null) {
                                        completedListener.result(cancelResult);
                                    }
                                    break;
                                case 2:
                                    // 发送失败
                                    ShareResult failResult = new ShareResult();
                                    failResult.code = ShareResult.CODE_FAIL;
                                    if (completedListener != null) {
                                        completedListener.result(failResult);
                                    }
                                    break;
                                case SinaBlog.NO_RESPONSE:
                                    // 发送错误
                                    ShareResult noResponseResult = new ShareResult();
                                    noResponseResult.code = ShareResult.CODE_FAIL;
                                    if (completedListener != null) {
                                        completedListener.result(noResponseResult);
                                    }
                                    break;
                            }
                        } else {
                            ShareResult shareResult = new ShareResult();
                            shareResult.code = ShareResult.CODE_FAIL;
                            if (completedListener != null) {
                                completedListener.result(shareResult);
                            }
                        }
                    }
                });
                Intent intent = new Intent(context, SinaRequestActivity.class);
                intent.putExtra("video", videoPath);
                intent.putExtra("content", content);
                ((Activity) context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
            } else {
                // In this path no response listener is set for this call. OK starts
                // SinaRequestActivity with only the content extra, and a finished context shows
                // nothing.
                if(!CheckContextIsFinish(context)) {
                    android.app.AlertDialog ad = new android.app.AlertDialog.Builder(context).create();
                    ad.setTitle(context.getResources().getString(R.string.tip));
                    ad.setMessage("请打开新浪微博后在相册内选择你要分享的视频");
                    ad.setButton(DialogInterface.BUTTON_POSITIVE, context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(context, SinaRequestActivity.class);
                            intent.putExtra("content", content);
                            ((Activity) context).startActivityForResult(intent, SinaBlog.SINA_REQUEST_CODE);
                        }
                    });
                    ad.show();
                }
            }
        } else if (shareBaseData instanceof QQShareData) {
            // QQ has no video share, so it answers CODE_NOFUNCTION at once.
            ShareResult result = new ShareResult();
            result.code = ShareResult.CODE_NOFUNCTION;
            if (completedListener != null) {
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof QzoneShareData) {
            // Qzone reports through the send-complete listener, with the same mapping as the other
            // Qzone branches.
            if (qzoneBlog == null) {
                qzoneBlog = new QzoneBlog2(context);
            }
            qzoneBlog.setSendQQorQzoneCompletelistener(new QzoneBlog2.SendQQorQzoneCompletelistener() {
                @Override
                public void sendComplete(int result) {
                    ShareResult shareResult = new ShareResult();
                    if (result == QzoneBlog2.SEND_SUCCESS) {// 发送成功
                        shareResult.code = ShareResult.CODE_SUCCESS;
                    } else if (result == QzoneBlog2.SEND_CANCEL) {// 分享取消
                        shareResult.code = ShareResult.CODE_CANCEL;
                    } else if (result == QzoneBlog2.SEND_FAIL) {
                        shareResult.code = ShareResult.CODE_FAIL;
                    }
                    if (completedListener != null) {
                        completedListener.result(shareResult);
                    }
                }
            });
            // Type 2 sends the video path to public Qzone; a false return shows the QQ error and
            // reports CODE_FAIL.
            boolean isSuccess = qzoneBlog.sendToPublicQzone(2, shareBaseData.videoPath);
            if (!isSuccess) {
                showQQErrorMessageToast(context, qzoneBlog.LAST_ERROR);
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_FAIL;
                if (completedListener != null) {
                    completedListener.result(result);
                }
            }
        } else if (shareBaseData instanceof WXShareData) {
            WXShareData wxShareData = (WXShareData) shareBaseData;
            // When shareVideoDirect is true, the file goes to WeChat's share activity by an
            // explicit ACTION_SEND intent. When it is false, WeChat is only opened through the
            // SDK.
            boolean shareVideoDirect = wxShareData.shareVideoDirect;

            if (shareVideoDirect) {
                String path = shareBaseData.videoPath;
                // A null, empty or missing video path does nothing here and calls no listener.
                if (path != null && path.length() > 0) {
                    File ff = new File(path);
                    if (ff.exists() == true) {
                        // Any Throwable from building or starting this intent, such as
                        // ActivityNotFoundException when that WeChat activity is absent, is caught
                        // below. The catch then opens WeChat through the SDK or reports
                        // CODE_NOFUNCTION.
                        try {
                            Intent intent = new Intent();
                            ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
                            intent.setComponent(comp);
                            intent.setAction(Intent.ACTION_SEND);
                            intent.setType("video/*");
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(ff));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ((Activity) context).startActivity(intent);
                            // CODE_SUCCESS is sent as soon as startActivity returns. It means only
                            // that the WeChat share screen was launched, not that anything was
                            // sent.
                            ShareResult result = new ShareResult();
                            result.code = ShareResult.CODE_SUCCESS;
                            if (completedListener != null) {
                                completedListener.result(result);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                            if (weiXinBlog == null) {
                                weiXinBlog = new WeiXinBlog(context);
                            }
                            // After a failed direct share, an installed WeChat is just opened and
                            // no listener is called. Otherwise the not-installed message and
                            // CODE_NOFUNCTION follow.
                            if (weiXinBlog.isWXAppInstalled() == true) {
                                weiXinBlog.openWeiXinWithSDK();
                            } else {
                                showWeiXinErrorMessage(context, 20496, true);
                                ShareResult result = new ShareResult();
                                result.code = ShareResult.CODE_NOFUNCTION;
                                if (completedListener != null) {
                                    completedListener.result(result);
                                }
                            }
                        }
                    }
                }
            } else {
                if (weiXinBlog == null) {
                    weiXinBlog = new WeiXinBlog(context);
                }
                // Opening WeChat reports nothing. Only a missing WeChat app produces a callback,
                // CODE_NOFUNCTION, after the 20496 message.
                if (weiXinBlog.isWXAppInstalled() == true) {
                    weiXinBlog.openWeiXinWithSDK();
                } else {
                    showWeiXinErrorMessage(context, 20496, true);
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_NOFUNCTION;
                    if (completedListener != null) {
                        completedListener.result(result);
                    }
                }
            }
        } else if (shareBaseData instanceof FaceBookShareData) {
            // Facebook takes the video by path, with the same message toast and code mapping as
            // its picture branch.
            if (facebookBlog == null) {
                facebookBlog = new FacebookBlog(context);
            }

            String videoPath = shareBaseData.videoPath;
            if (videoPath == null) {
                return;
            }
            // A false return is handled below with the Facebook error toast and CODE_FAIL.
            boolean isSuccess = facebookBlog.sendVideoToFacebookBySDK(videoPath, new FacebookBlog.FaceBookSendCompleteCallback() {
                @Override
                public void sendComplete(int resultCode, String msg) {
                    if (msg != null && msg.length() > 0) {
                        showToastWithDuration(context, msg, Toast.LENGTH_LONG);
                    }

                    ShareResult result = new ShareResult();
                    switch (resultCode) {
                        case FacebookBlog.RESULT_SUCCESS:
                            // 发送成功
                            result.code = ShareResult.CODE_SUCCESS;
                            break;
                        case FacebookBlog.RESULT_CANCEL:
                            // 发送取消
                            result.code = ShareResult.CODE_CANCEL;
                            break;
                        case FacebookBlog.RESULT_FAIL:
                            // 发送出错
                            result.code = ShareResult.CODE_FAIL;
                            break;
                    }
                    if (completedListener != null) {
                        completedListener.result(result);
                    }
                }
            });
            if (!isSuccess) {
                showFaceBookErrorMessageToast(context, facebookBlog.LAST_ERROR);
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_FAIL;
                    completedListener.result(result);
                }
            }
        } else if (shareBaseData instanceof DouBanShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof InstagramShareData) {
            // InstagramBlog reports the video send on return, and the failure toast follows the
            // listener call.
            if (instagramBlog == null) {
                instagramBlog = new InstagramBlog(context);
            }
            String videoPath = shareBaseData.videoPath;
            if (videoPath == null) {
                return;
            }

            boolean is_success = instagramBlog.sendVideoToInstagram(videoPath);
            if (!is_success) {
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_FAIL;
                    completedListener.result(result);
                }

                instagramBlog.showErrorMessageToast(context, instagramBlog.LAST_ERROR);
            } else {
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_SUCCESS;
                    completedListener.result(result);
                }
            }
        } else if (shareBaseData instanceof PocoShareData) {
            // Poco, RenRen, Tengxun and Tumblr have no video share and answer CODE_NOFUNCTION.
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof RenRenShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof TengXunShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof TumblrShareData) {
            if(completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        } else if (shareBaseData instanceof TwitterShareData) {
            if (twitterBlog == null) {
                twitterBlog = new TwitterBlog(context);
            }
            String videoPath = shareBaseData.videoPath;
            if (videoPath == null) {
                return;
            }

            // The video goes to Twitter with null text; the result is known on return.
            boolean is_success = twitterBlog.sendVideoToTwitter(videoPath, null);
            if (!is_success) {
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_FAIL;
                    completedListener.result(result);
                }

                twitterBlog.showErrorMessageToast(context, twitterBlog.LAST_ERROR);
            } else {
                if (completedListener != null) {
                    ShareResult result = new ShareResult();
                    result.code = ShareResult.CODE_SUCCESS;
                    completedListener.result(result);
                }
            }
        } else {
            // Any other ShareBaseData subtype gets CODE_NOFUNCTION here. The other share methods
            // have no final else and call nothing for an unlisted subtype.
            if (completedListener != null) {
                ShareResult result = new ShareResult();
                result.code = ShareResult.CODE_NOFUNCTION;
                completedListener.result(result);
            }
        }
    }

    /**
     * Short toast, through the same null check as showToastWithDuration.
     */
    private static void showToast(Context context, String msg) {
        showToastWithDuration(context, msg, Toast.LENGTH_SHORT);
    }

    /**
     * A null context shows nothing. The toast is built on the application context rather than the
     * context passed in.
     */
    private static void showToastWithDuration(Context context, String msg, int duration) {
        if (context != null) {
            Toast.makeText(context.getApplicationContext(), msg, duration).show();
        }
    }

    /**
     * Returns the file length in bytes read through a FileChannel. It returns 0 for a null or
     * empty path, a missing path, a directory, or an exception while opening. The channel is
     * closed in finally when one was opened.
     */
    public static long getFileSize3(String path) {
        if(TextUtils.isEmpty(path)) {
            return 0;
        }

        long size = 0;
        File ff = new File(path);
        FileChannel fc = null;
        try {
            if(ff.exists() && ff.isFile()) {
                FileInputStream fis = new FileInputStream(ff);
                fc= fis.getChannel();
                size = fc.size();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        finally {
            try
            {
                if(fc != null) {
                    fc.close();
                }
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        return size;
    }

    /**
     * Returns filePath unchanged when it is empty or missing, or when its size in KB is below
     * maxLen. With maxLen 10 * 1024, an 8 MB file is returned as is and a 12 MB file is scaled,
     * written as a JPEG, and its new path returned.
     */
    public static String scaleImage4WX(String filePath, String cachePath, final int maxLen) {
        if(!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if(file.exists()) {
                // Integer KB: 10,485,759 bytes gives 10239 and is kept; 10,485,760 gives 10240 and
                // is scaled.
                if(getFileSize3(filePath) / 1024 < maxLen) {
                    return filePath;
                }
                int width = 0;
                int height = 0;
                Bitmap bmp = Utils.DecodeFile(true, filePath, null, true);
                if (bmp != null) {
                    width = bmp.getWidth();
                    height = bmp.getHeight();

                    // Both sides are scaled by one factor so the pixel count lands near 4,000,000
                    // with the aspect ratio kept. temp / 4000000 is long division, truncated
                    // before sqrt. 6000x4000 gives 6, factor 2.449, size 2449x1632. 5000x3000
                    // gives 3 rather than 3.75, factor 1.732, size 2886x1732.
                    long temp = width;
                    temp *= height;
                    double scale = Math.sqrt(temp / 4000000);
                    width = (int)(width / scale);
                    height = (int)(height/ scale);
                }
                else {
                    // If DecodeFile returns null, the target falls back to 2000 by 2000.
                    width = 2000;
                    height = 2000;
                }
                // The bitmap is redrawn at the computed width and height in ARGB_8888 before it is
                // written.
                bmp = MakeBmpV2.CreateBitmapV2(bmp, 0, 0, -1, width, height, Bitmap.Config.ARGB_8888);
                String output = null;
                // A non-empty cachePath is used as the output file itself. Otherwise _temp is
                // added to the base name: /sdcard/DCIM/pic.jpg becomes /sdcard/DCIM/pic_temp.jpg,
                // beside the source file.
                if(cachePath != null && cachePath.length() > 0) {
                    output = cachePath;
                }
                else {
                    output = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."));
                    output = filePath.replace(output, output + "_temp");
                }
                // Writes the scaled bitmap as a JPEG to output. The returned path then replaces
                // picPath in the WeChat share.
                ImageUtils2Java.WriteJpgAndCount(bmp, 96, output);
                return output;
            }
        }
        return filePath;
    }




    /**
     * Maps a QzoneBlog2 LAST_ERROR to a string resource and shows it as a long toast. A code with
     * no case leaves the message empty and shows nothing. 20496 is also passed in directly by
     * openQQ after a failed install check.
     */
    public void showQQErrorMessageToast(Context context, int errCode) {
        if (context == null) {
            return;
        }
        String errMsg = "";
        switch (errCode) {
            case 20483:
                errMsg = context.getResources().getString(R.string.share_error_context_is_null);
                break;
            case 20496:
                errMsg = context.getResources().getString(R.string.share_qq_error_clinet_no_install);
                break;
            case 20500:
                errMsg = context.getResources().getString(R.string.share_error_image_is_null);
                break;
            case 20499:
                errMsg = context.getResources().getString(R.string.share_error_thumb);
                break;
            case 20501:
                errMsg = context.getResources().getString(R.string.share_error_url);
                break;
            case 20502:
                errMsg = context.getResources().getString(R.string.share_error_video_is_null);
                break;
        }

        if(errMsg != null && errMsg.length() > 0) {
            showToastWithDuration(context, errMsg, Toast.LENGTH_LONG);
        }
    }

    /**
     * Uses the same scheme for WeChat codes, adding 20503 for a missing file and 20498 for an old
     * client. isShareSession matters only for 20498, where it picks between two low-version texts.
     */
    public void showWeiXinErrorMessage(Context context, int errCode, boolean isShareSession) {
        if (context == null) {
            return;
        }
        String errMsg = "";
        switch (errCode) {
            case 20483:
                errMsg = context.getResources().getString(R.string.share_error_context_is_null);
                break;
            case 20496:
                errMsg = context.getResources().getString(R.string.share_weixin_error_client_no_install);
                break;
            case 20498:
                if (isShareSession) {
                    errMsg = context.getResources().getString(R.string.share_weixin_error_client_version_low1);
                } else {
                    errMsg = context.getResources().getString(R.string.share_weixin_error_client_version_low2);
                }
                break;
            case 20500:
                errMsg = context.getResources().getString(R.string.share_error_image_is_null);
                break;
            case 20503:
                errMsg = context.getResources().getString(R.string.share_error_file_is_null);
                break;
            case 20499:
                errMsg = context.getResources().getString(R.string.share_error_thumb);
                break;
            case 20501:
                errMsg = context.getResources().getString(R.string.share_error_url);
                break;
        }

        if(errMsg != null && errMsg.length() > 0) {
            showToastWithDuration(context, errMsg, Toast.LENGTH_LONG);
        }
    }

    /**
     * Fixed Chinese texts are used for every Facebook code except 20496, which takes its install
     * tip from a resource. Unknown codes show nothing.
     */
    public void showFaceBookErrorMessageToast(Context context, int errCode) {
        if (context == null) {
            return;
        }
        String errMsg = "";
        switch (errCode) {
            case 16386:
                errMsg = "唤起Facebook客户端失败，请确认Facebook处于启动状态后再重试发送。";
                break;
            case 20496:
                errMsg = context.getResources().getString(R.string.installFacebookTips);
                break;
            case 20500:
                errMsg = "图片不存在，请检查图片路径。";
                break;
            case 20499:
                errMsg = "缩略图出现问题。";
                break;
            case 20501:
                errMsg = "URL地址出现问题。";
                break;
            case 20502:
                errMsg = "视频不存在，请检查视频路径。";
                break;
            case 20483:
                errMsg = "内容不能为空。";
                break;
        }

        if(errMsg != null && errMsg.length() > 0) {
            showToastWithDuration(context, errMsg, Toast.LENGTH_LONG);
        }
    }

    /**
     * Set by the Poco branches before their worker starts, and cleared on the main thread by
     * dismissProgressDialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Bound to the main looper, so Runnables posted from worker threads run on the UI thread in
     * the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Checks isShowing on the calling thread, then dismisses and clears the field in a posted
     * Runnable, so it may be called from a worker thread. The Runnable reads progressDialog when
     * it runs, not when it was posted.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            });
        }
    }
}

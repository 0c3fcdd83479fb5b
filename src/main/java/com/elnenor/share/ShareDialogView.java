/*
 * A bottom share sheet that slides up over a dark translucent backdrop, lets the user pick one of
 * five channels, and starts the share by firing an intent whose action is built from the app's
 * package name. setShareInfo must be called before a channel is tapped, since shareToChannel shows
 * a failure toast while shareInfo or its image path is null. Each icon tap runs shareToChannel and
 * then notifyShareListener. Video shares to channels 2, 3 and 4 open a TipDialog instead, and its
 * confirm button starts the intent. show and hide animate the sheet and share the isAnimating
 * flag, so neither starts while an animation is running.
 */
package com.elnenor.share;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.MyApplication;
import com.elnenor.framework.ShareInfoKeys;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.MediaUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * 自定义分享弹窗
 */
public class ShareDialogView extends FrameLayout implements View.OnClickListener {

    /**
     * Sheet inflated from share_layout and pinned to the bottom; it is the only view that is
     * animated, while this view itself supplies the backdrop.
     */
    private View shareLayout;
    private ShareChannelListener shareListener;
    /**
     * Set in an animation's start callback and cleared in its end callback; show and hide return
     * early while it is true, so a backdrop tap during a slide is ignored.
     */
    private boolean isAnimating;
    /**
     * Kept from setShareInfo and changed in place: share_channel and isShareDirect are written on
     * this same object before each intent is sent.
     */
    private ShareInfo shareInfo;
    private ShareDialogListener dialogListener;

    public ShareDialogView(@NonNull Context context, boolean isHideSaveSuccessView) {
        super(context);
        // Alpha 0xbf out of 0xff gives a backdrop about 75% opaque black; the click listener on
        // this view sends backdrop taps to onClick's default branch, which hides the sheet.
        setBackgroundColor(0xbf000000);
        setOnClickListener(this);
        shareLayout = LayoutInflater.from(context).inflate(R.layout.share_layout, this, false);
        // Making the sheet clickable keeps taps on its empty area from reaching the backdrop
        // listener and closing the dialog.
        shareLayout.setOnClickListener(this);
        // The sheet starts invisible and is revealed only when the slide-in animation begins, so
        // it does not flash at its final position first.
        shareLayout.setVisibility(INVISIBLE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        addView(shareLayout, params);
        if (isHideSaveSuccessView) {
            shareLayout.findViewById(R.id.save_success_icon).setVisibility(GONE);
            shareLayout.findViewById(R.id.save_success_txt).setVisibility(GONE);
        }
        shareLayout.findViewById(R.id.share_wxf_icon).setOnClickListener(this);
        shareLayout.findViewById(R.id.share_wx_icon).setOnClickListener(this);
        shareLayout.findViewById(R.id.share_wb_icon).setOnClickListener(this);
        shareLayout.findViewById(R.id.share_qq_zone_icon).setOnClickListener(this);
        shareLayout.findViewById(R.id.share_qq_icon).setOnClickListener(this);
        // save_and_share_ok has no case of its own in onClick, so like the backdrop it falls to
        // default and hides the sheet.
        shareLayout.findViewById(R.id.save_and_share_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each channel icon maps to a fixed code (wxf 2, wx 5, wb 1, qq zone 4, qq 3); the
        // listener is told the code even when shareToChannel stops with a toast or opens a tip
        // dialog instead of sharing.
        switch (v.getId()) {
            case R.id.share_wxf_icon://朋友圈
                shareToChannel(2);
                notifyShareListener(2);
                break;
            case R.id.share_wx_icon://微信好友
                shareToChannel(5);
                notifyShareListener(5);
                break;
            case R.id.share_wb_icon://微博
                shareToChannel(1);
                notifyShareListener(1);
                break;
            case R.id.share_qq_zone_icon://qq空间
                shareToChannel(4);
                notifyShareListener(4);
                break;
            case R.id.share_qq_icon://qq好友
                shareToChannel(3);
                notifyShareListener(3);
                break;
            case R.id.share_layout:

                break;
            default:

                hide();
                break;
        }
    }

    public void setOnClickShare(ShareChannelListener listener) {
        shareListener = listener;
    }

    public void setOnDialogListener(ShareDialogListener listener) {
        dialogListener = listener;
    }

    /**
     * A null info is ignored and keeps the previous shareInfo.
     */
    public void setShareInfo(ShareInfo info) {
        if (info == null) {
            return;
        }
        shareInfo = info;

        // A non-empty share_img that FileUtils2.isFile2 rejects is loaded through Glide as a
        // 240x240 center-cropped bitmap; until the load completes share_img keeps the original
        // string.
        if (!FileUtils2.isFile2(info.share_img) && !TextUtils.isEmpty(info.share_img)) {
            Glide.with(getContext()).asBitmap().centerCrop().override(240, 240).load(info.share_img).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    // Writes through the captured info, which is the same object as shareInfo, so
                    // shares started after the load use the path returned by saveBitmapToCache.
                    info.share_img = MediaUtils.saveBitmapToCache(MyApplication.getInstance(), resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });


        }
    }

    private void notifyShareListener(int channel) {
        if (shareListener != null) {
            shareListener.onChannelSelected(channel);
        }
    }

    /**
     * Makes this view visible at once, then slides the sheet from one sheet height below its place
     * (Y from 1 to 0 of its own height) over 360 ms.
     */
    public void show() {
        if (isAnimating) {
            return;
        }
        setVisibility(VISIBLE);
        shareLayout.setVisibility(INVISIBLE);
        TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        ani.setDuration(360);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
                shareLayout.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareLayout.startAnimation(ani);

    }

    private void notifyDialogListener(boolean isShow) {
        if (dialogListener != null) {
            if (isShow) {
                dialogListener.onShow();
            } else {
                dialogListener.onDismiss();
            }
        }
    }

    /**
     * Reverse of show: the sheet slides down by its own height, and only when the animation ends
     * are the sheet and this view set to GONE, so the backdrop stays until the sheet is
     * off-screen.
     */
    public void hide() {
        if (isAnimating) {
            return;
        }
        TranslateAnimation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        ani.setDuration(360);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;

                shareLayout.setVisibility(GONE);
                setVisibility(GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        shareLayout.startAnimation(ani);
    }

    private void shareToChannel(int shareChannel) {
        // A null image path also fails, which covers a tap before setShareInfo; a pending Glide
        // load does not fail here, because share_img still holds the original string.
        if (shareInfo == null || shareInfo.share_img == null) {
            Toast.makeText(getContext().getApplicationContext(), getContext().getText(R.string.shareFail), Toast.LENGTH_SHORT).show();
            return;
        }
        // For a video on channel 2, 3 or 4 the tip dialog takes over, and the intent is only sent
        // from its confirm button.
        if (showShareTipDialog(shareChannel, shareInfo.isVideo)) {
            return;
        }
        shareInfo.share_channel = shareChannel;
        // Request code 1 is fixed, so the result comes back through the hosting Activity's
        // onActivityResult.
        startShareIntent(getContext(), shareInfo, 1);
    }

    /**
     * 如果是分享视频到微信朋友圈或QQ 弹出视频分享引导弹窗
     *
     * @param shareChannel 分享渠道
     * @param isVideo      是否是视频
     * @return true 显示视频分享引导弹窗
     */
    private boolean showShareTipDialog(int shareChannel, boolean isVideo) {
        if (!isVideo) {
            return false;
        }
        if (shareChannel == 2) {
            final TipDialog tipDialog = TipDialog.create(getContext(), 1);
            tipDialog.setTipText("请打开微信后\n从相册内选择你要分享的视频");
            tipDialog.setListener(new TipDialog.ClickListener() {
                @Override
                public void onConfirm(TipDialog dialog) {
                    // Marks the share as direct, then sends the same intent the non-video path
                    // uses.
                    shareInfo.isShareDirect = true;
                    shareInfo.share_channel = shareChannel;
                    startShareIntent(getContext(), shareInfo, 1);
                }
            });
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Only the tip dialog's show and dismiss reach dialogListener; the sheet's own
                    // show and hide never call it.
                    notifyDialogListener(false);
                }
            });
            tipDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    notifyDialogListener(true);
                }
            });
            tipDialog.show();
            return true;
        } else if (shareChannel == 3 || shareChannel == 4) {
            final TipDialog tipDialog = TipDialog.create(getContext(), 1);
            tipDialog.setTipText("请打开QQ后\n从相册内选择你要分享的视频");
            tipDialog.setListener(new TipDialog.ClickListener() {
                @Override
                public void onConfirm(TipDialog dialog) {
                    shareInfo.isShareDirect = true;
                    shareInfo.share_channel = shareChannel;
                    startShareIntent(getContext(), shareInfo, 1);
                }
            });
            tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    notifyDialogListener(false);
                }
            });
            tipDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    notifyDialogListener(true);
                }
            });
            tipDialog.show();
            return true;
        }
        return false;
    }

    /**
     * 启动分享 并传递参数
     *
     * @param context     context
     * @param share_info  分享参数
     * @param requestCode 请求分享的标志 当使用 有返回参数的时候 会有用处
     * @return 是否启动成功
     */
    public static boolean startShareIntent(Context context, ShareInfo share_info, int requestCode) {
        try {
            Intent intent = new Intent();
            String packageName = context.getApplicationInfo().packageName;
            // The action is the app's package name plus .sociality.action.share, so it only
            // reaches a screen registered for that action; the ShareInfo travels as an extra under
            // SHARE_INFO_EXTRA_KEY.
            intent.setAction(packageName + ".sociality.action.share");
            intent.putExtra(ShareInfoKeys.SHARE_INFO_EXTRA_KEY, share_info);
            ((Activity) context).startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Any exception, such as a ClassCastException when context is not an Activity or a
            // missing matching activity, makes the method return false.
            return false;
        }
        return true;
    }

    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        return false;
    }


    public interface ShareDialogListener {
        void onShow();

        void onDismiss();
    }

    public interface ShareChannelListener {
        void onChannelSelected(int shareChannel);
    }
}

/*
 * Full-screen dialog that shows a result icon and message over a blurred snapshot of the current
 * top page and closes itself after two seconds unless the user taps it first. The static factories
 * construct it and call applyResult, which picks icon and text for a result code and builds or
 * refreshes the layout; show() relies on that layout to post its timeout. dismiss() recycles the
 * blur and falls back to a dark background, and an optional listener hears each show and dismiss.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.tool.AlbumTool;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.image.ImageEffects;
import com.elnenor.utils.SafeDialog;
import com.elnenor.utils.ScreenScaleUtils;

/**
 *
 * 显示 弹窗
 */

public class ResultDialog extends SafeDialog implements View.OnClickListener {
    private String messageText;

    /** 根布局 */
    private RelativeLayout contentLayout;
    private ImageView iconView;
    private TextView messageView;
    /**
     * Stays 0 until applyResult sees a known code; buildLayout only sets the icon when it is
     * nonzero.
     */
    private int iconResId;
    // 2秒后关闭弹窗 如果用户没有关闭
    private boolean closedByUser;
    // 模糊背景图片
    private Bitmap blurBitmap;
    // 遮罩色 白色 90%
    private int scrimColor = ColorUtils.setAlphaComponent(Color.WHITE, 229);

    protected ResultDialogListener listener;

    private ResultDialog(Activity activity) {
        this(activity, ShareData.m_HasNotch ? R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch : R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
    }

    private ResultDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    /**
     * 根据结果类型设置图标和文字
     */
    public void applyResult(Activity activity, int result){
        // Codes outside 1 to 7 change nothing, so the icon and text of an earlier call remain, or
        // stay empty on the first call.
        switch (result) {
            case 1:
                iconResId = R.drawable.ic_share_success;
                messageText = activity.getString(R.string.save_success);
                break;
            case 2:
                iconResId = R.drawable.ic_share_fail;
                messageText = activity.getString(R.string.saveFail);
                break;
            case 3:
                iconResId = R.drawable.ic_share_success;
                messageText = activity.getString(R.string.shareSuccess);
                break;
            case 4:
                iconResId = R.drawable.ic_share_fail;
                messageText = activity.getString(R.string.shareFail);
                break;
            case 5:
                iconResId = R.drawable.ic_share_fail;
                messageText = activity.getString(R.string.shareCancel);
                break;
            case 6:
                iconResId = R.drawable.ic_share_success;
                messageText = activity.getString(R.string.commitSuccess);
                break;
            case 7:
                iconResId = R.drawable.ic_share_fail;
                messageText = activity.getString(R.string.commitFail);
                break;
        }
        // The layout is built on the first call. Later calls update the icon and text and reload
        // the blur if it was released.
        buildLayout(activity);
    }

    public void setMessageColor(int color){
        if(messageView!=null){
            messageView.setTextColor(color);
        }
    }

    public void clearIconFilter(){
        if(iconView!=null){
            iconView.clearColorFilter();
        }
    }

    @Override
    public void show() {
        super.show();
        if(listener!=null){
            listener.onShow();
        }
        // contentLayout exists only after applyResult, which both factories call before returning.
        // After 2000 ms the dialog dismisses itself unless the user already closed it.
        contentLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!closedByUser){
                    dismiss();
                }
                contentLayout.removeCallbacks(this);
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        if(v==contentLayout) {
            // This flag is only ever set, so after one tap the same instance also skips the timed
            // close on later show calls.
            closedByUser = true;
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (blurBitmap != null) {
            if (contentLayout != null) {
                // The background returns to the plain colour before the bitmap is recycled, so the
                // layout no longer draws from a recycled bitmap.
                contentLayout.setBackgroundColor(getContext().getResources().getColor(R.color.black_70));
            }
            blurBitmap.recycle();
            blurBitmap = null;
        }
        if(listener!=null){
            // onDismiss runs on every dismiss, whether from a tap, the timer or a caller.
            listener.onDismiss();
        }
    }

    protected void loadBlurBackground(Activity activity) {
        // A new blur is made only when none is live; dismiss clears the field, so a later
        // applyResult captures again. If the capture gives null, the dark background stays.
        if(blurBitmap==null || blurBitmap.isRecycled()) {
            Bitmap source = AlbumTool.captureViewBitmap(SiteNavigator.getTopPage(activity));
            if (source != null) {
                ImageEffects.applyFakeGlass(source, scrimColor);
                blurBitmap = source;
                BitmapDrawable bd = new BitmapDrawable(blurBitmap);
                if(contentLayout!=null) {
                    contentLayout.setBackground(bd);
                }
            }
        }
    }

    /**
     * 创建弹窗
     * @param scrimColor 遮罩颜色
     */
    public static ResultDialog createResultDialogWithColor(Activity activity, int result, int  scrimColor) {
        ResultDialog dialog = new ResultDialog(activity);
        // The scrim has to be set before applyResult, since that call builds the layout and makes
        // the blur with the current scrimColor.
        dialog.setScrimColor(scrimColor);
        dialog.applyResult(activity, result);
        return dialog;
    }

    /**
     * 默认白色遮罩
     */
    public static ResultDialog showResultDialog(Activity activity, int result) {
        // This only builds the dialog with the default white scrim; the caller still has to call
        // show().
        ResultDialog dialog = new ResultDialog(activity);
        dialog.applyResult(activity, result);
        return dialog;
    }

    public void setListener(ResultDialogListener listener){
        this.listener = listener;
    }

    protected void buildLayout(Activity activity){
        // First call only: the root is clickable so a tap anywhere reaches onClick, and the dark
        // colour fills the window as a fallback under the blur.
        if(contentLayout==null) {
            contentLayout = new RelativeLayout(activity);
            contentLayout.setClickable(true);
            contentLayout.setOnClickListener(this);
            contentLayout.setBackgroundColor(activity.getResources().getColor(R.color.black_70));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1,-1);
            contentLayout.setLayoutParams(params);
            setContentView(contentLayout);

            iconView = new ImageView(activity);
            iconView.setId(R.id.iv_fake_glass);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(774);
            iconView.setLayoutParams(lp);
            contentLayout.addView(iconView);

            messageView = new TextView(activity);
            messageView.setTextColor(Color.parseColor("#ffffff"));
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
            lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.BELOW, R.id.iv_fake_glass);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp.topMargin = ShareData.PxToDpi_xxhdpi(68);
            messageView.setLayoutParams(lp);
            contentLayout.addView(messageView);
            loadBlurBackground(activity);
            // With cancel off, the back key doesn't close it; only a tap, the timer or dismiss()
            // do.
            setCancelable(false);
        }
        // Runs on every call so a blur released by dismiss is captured again; on the first call
        // the capture above already made one, so this does nothing.
        loadBlurBackground(activity);
        if(iconView!=null){
            if(iconResId!=0){
                iconView.setImageResource(iconResId);
                // This tint and the text colour below override the white set at creation on every
                // call, so setMessageColor and clearIconFilter last only until the next
                // applyResult.
                iconView.setColorFilter(0xffb8a5f2);
            }
        }
        if(messageView!=null){
            messageView.setText(messageText);
            messageView.setTextColor(Color.parseColor("#b8a5f2"));
        }
    }

    public void setScrimColor(int color) {
        scrimColor = color;
    }
    /**
     * 监听弹窗事件
     */
    public interface ResultDialogListener {
        void onShow();
        void onDismiss();
    }
}

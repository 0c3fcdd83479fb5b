/*
 * Shows a full-screen error dialog with one of three error messages over a frosted copy of the
 * current top page. create builds the dialog and calls setErrorType, which picks the message and
 * the background flag and then inflates the layout in buildView. The blurred capture is applied
 * last, after setContentView, and is kept in blurBitmap until dismiss recycles it. Tapping the
 * confirm button dismisses the dialog.
 */
package com.elnenor.album.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.tool.AlbumTool;
import com.elnenor.camera21lite.R;
import com.elnenor.framework.SiteNavigator;
import com.elnenor.image.ImageEffects;
import com.elnenor.utils.CompatColorUtils;
import com.elnenor.utils.SafeDialog;

/**
 * 磨砂背景的错误提示弹窗
 */
public class SaveErrorDialog extends SafeDialog implements View.OnClickListener {
    /**
     * Text put into the tip view by buildView; it stays null for an error type with no case.
     */
    private String message;
    private Bitmap blurBitmap;
    /**
     * Each of the three known error types sets this to true. Any other type leaves it false, so no
     * page capture is made.
     */
    private Boolean hasBackground = false;

    private SaveErrorDialog(Activity act) {
        // Devices with a notch get their own transparent full-screen theme.
        this(act, ShareData.m_HasNotch ?
                R.style.Default_MyTheme_Dialog_Transparent_Fullscreen_Notch :
                R.style.Default_MyTheme_Dialog_Transparent_Fullscreen);
    }

    /**
     * This is the only way to obtain an instance because both constructors are private; the layout
     * is already built on return, so callers only need to call show.
     */
    public static SaveErrorDialog create(Activity activity, int errorType) {
        SaveErrorDialog dialog = new SaveErrorDialog(activity);
        dialog.setErrorType(activity, errorType);
        return dialog;
    }


    /**
     * 设置弹窗类型
     * <p>
     * //1->保存失败
     * //2->未知错误
     * //3->网络错误
     */
    protected void setErrorType(Activity act, int errorType) {
        // For example, type 3 loads the no-Internet string, while type 4 falls to default, leaving
        // message null and hasBackground false, but the view is still built.
        switch (errorType) {
            case 1:
                hasBackground = true;
                message = act.getString(R.string.album_save_error_storage);
                break;
            case 2:
                hasBackground = true;
                message = act.getString(R.string.album_save_error_unknow);
                break;
            case 3:
                hasBackground = true;
                message = act.getString(R.string.no_Internet);
                break;
            default:
        }

        // This must come after the switch because buildView reads message and hasBackground.
        buildView(act);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // The bitmap is recycled only after the window is dismissed, and the field is nulled so a
        // second dismiss does not recycle it again.
        if (blurBitmap != null) {
            blurBitmap.recycle();
            blurBitmap = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                dismiss();
                break;
        }
    }

    @Override
    public void show() {
        super.show();
    }


    private SaveErrorDialog(Activity act, int themeResId) {
        super(act, themeResId);
    }


    protected void buildView(Activity act) {
        View contentView = LayoutInflater.from(act).inflate(R.layout.album_save_error_tip, null, false);

        TextView confirm = contentView.findViewById(R.id.tv_confirm);
        confirm.setOnClickListener(this);
        ((TextView) contentView.findViewById(R.id.tv_error_tip)).setText(message);

        View child = contentView.findViewById(R.id.ll_container);

        // A rounded clip is added only when the layout has not already turned clipping on. The
        // outline reads the view's current size each time, with a radius of 30 passed through
        // ShareData.PxToDpi_xxhdpi.
        if (!child.getClipToOutline()) {
            child.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), ShareData.PxToDpi_xxhdpi(30));
                }
            });
            child.setClipToOutline(true);
        }

        setContentView(contentView);
        setCancelable(true);
        // The background goes on contentView after it has become the dialog content.
        if (hasBackground) {
            applyBlurBackground(contentView, act);
        }
    }


    protected void applyBlurBackground(View contentView, Activity act) {
        // If the top page cannot be captured, the layout keeps its own background and blurBitmap
        // stays null.
        Bitmap bg = AlbumTool.captureViewBitmap(SiteNavigator.getTopPage(act));
        if (null == bg) {
            return;
        }
        // bg is passed to applyFakeGlass with the black_70 color and is then kept as the
        // background, so this dialog owns the bitmap until dismiss recycles it.
        ImageEffects.applyFakeGlass(bg, CompatColorUtils.getColor(act, R.color.black_70));
        blurBitmap = bg;
        contentView.setBackground(new BitmapDrawable(blurBitmap));
    }
}

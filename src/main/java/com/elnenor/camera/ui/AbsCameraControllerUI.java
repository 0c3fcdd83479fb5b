/*
 * Abstract FrameLayout base for camera control bars. It holds the state those bars share: aspect
 * tab, preview and frame types, full-ratio flag, camera id, rotation, and top and bottom mask
 * heights. Shows and hides are driven through an IntObservable. setObservable registers this view
 * as an observer, notifyShow and notifyHide post 1 and 0, and update maps a received 1 to onEnter
 * and 0 to onExit. Subclasses supply onEnter and onExit and may override the user-mode and
 * clickability hooks. Nested view classes add an int type tag to image and text views.
 */
package com.elnenor.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.ColorUtils;

import app.camera.ViewHost;
import app.camera.settings.CameraSettings;

import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.AppUserModeListener;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.ScreenScaleUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * CB is the host type stored by setCallback. Subclasses call into it through the callback field.
 */
public abstract class AbsCameraControllerUI<CB extends ViewHost> extends FrameLayout implements Observer, AppUserModeListener
{
    protected int tabType = 1;// 当前比例
    protected int previewType = 1;// 当前界面类型
    protected int frameType = 1;// 边框类型
    protected boolean fullRatio = false;// 拍全屏
    protected boolean topBarVisible = false; // 顶部条状态
    protected int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT; // 镜头类型
    /**
     * setBtnIsClick writes this flag and isBtnClickable reads it. setButtonsClickable is a
     * separate hook that does not touch it.
     */
    protected boolean btnClickable = true;

    // 顶部蒙板高度 | 底部蒙板高度
    private int[] masks = new int[]{0, 0};
    protected int rotation = 0; // 旋转角度
    protected CB callback;
    protected CameraSettings uiConfig;
    protected IntObservable observable;

    public AbsCameraControllerUI(@NonNull Context context)
    {
        super(context);
        SettingStorage.getAppUserMode();
    }

    abstract public void onEnter();

    abstract public void onExit();

    public boolean isTopBarVisible()
    {
        return topBarVisible;
    }

    public boolean isBtnClickable()
    {
        return btnClickable;
    }

    /**
     * 是否为竖排版面
     */
    public boolean isUpright()
    {
        // Example: rotation 0 or 180 gives true, while 90 or 270 gives false.
        return (0 == rotation % 180);
    }

    /**
     * 通知观察者显示状态改变了
     */
    public void notifyShow()
    {
        // Does nothing until setObservable has been given a non-null observable.
        if (observable != null)
            observable.setValue(1);
    }

    public void notifyHide()
    {
        if (observable != null)
            observable.setValue(0);
    }

    /**
     * 断开通知
     */
    public void detachObserver()
    {
        // Only removes this view from the observable currently held, so call it before
        // setObservable replaces that reference.
        if (observable != null)
            observable.deleteObserver(this);
    }

    public void setRotationDegrees(int old_degrees, int new_degrees)
    {
        // Only new_degrees is stored. old_degrees has no effect on state.
        this.rotation = new_degrees;
    }

    public void setMasks(int top, int bottom)
    {
        // Recreates the two-slot array if it was cleared, keeping index 0 for the top height and
        // index 1 for the bottom height.
        if (masks == null) masks = new int[2];
        masks[0] = top;
        masks[1] = bottom;
    }

    public void setPreviewType(int preview_type)
    {
        this.previewType = preview_type;
    }

    public void setFrameType(int frame_type)
    {
        this.frameType = frame_type;
    }

    public int getBottomMaskHeight()
    {
        // Returns 0 when masks is null rather than failing.
        return masks != null ? masks[1] : 0;
    }

    public int getCameraId()
    {
        return cameraId;
    }

    public int getTabType()
    {
        return tabType;
    }

    public int getTopMaskHeight()
    {
        return masks != null ? masks[0] : 0;
    }

    public void setBtnIsClick(boolean btnClickable)
    {
        this.btnClickable = btnClickable;
    }

    public void setCallback(CB cb)
    {
        this.callback = cb;
    }

    public void setCameraId(int new_id)
    {
        this.cameraId = new_id;
    }

    public void setFullRatio(boolean full)
    {
        fullRatio = full;
    }

    public void setTabType(int type)
    {
        tabType = type;
    }

    public void setUIConfig(CameraSettings settings)
    {
        this.uiConfig = settings;
    }

    /**
     * Subclasses overriding this must call super. The base body itself does nothing.
     */
    @CallSuper
    @Override
    public void onAppUserModeChanged(@NonNull AppUserMode mode)
    {
    }

    /**
     * A no-op in the base class. It leaves btnClickable unchanged.
     */
    public void setButtonsClickable(boolean clickable)
    {
    }

    /** The camera bars are shown or hidden together (CameraUiManager.setVisible). */
    public void onVisibilityChanged(boolean visible)
    {
        setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void update(Observable o, Object arg)
    {
        // Non-Integer arguments and integers other than 0 and 1 are ignored.
        if (arg instanceof Integer)
        {
            switch ((int) arg)
            {
                case 0:
                    onExit();
                    break;

                case 1:
                    onEnter();
                    break;
            }
        }
    }

    public void setObservable(IntObservable observable)
    {
        this.observable = observable;
        // A null observable is stored but nothing is registered, so notifyShow and notifyHide do
        // nothing.
        if (observable != null)
            observable.addObserver(this);
    }

    /**
     * Vertical pair of an icon above a small label, carrying an int type read back through
     * getType.
     */
    public static class IconLabelView extends LinearLayout
    {
        public AppCompatImageView icon;
        public AppCompatTextView label;
        private int type;

        public IconLabelView(Context context)
        {
            super(context);

            setOrientation(LinearLayout.VERTICAL);

            icon = new AppCompatImageView(context);
            // The width scales by the 1080-based width and the height by the 1920-based ratio,
            // both from 108.
            LayoutParams params_icon = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(108), ScreenScaleUtils.scaleByWidth1920Ratio(108));
            params_icon.gravity = Gravity.CENTER_HORIZONTAL;
            addView(icon, params_icon);

            label = new AppCompatTextView(context);
            label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11f);
            LayoutParams params_label = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params_label.gravity = Gravity.CENTER_HORIZONTAL;
            params_label.topMargin = ScreenScaleUtils.scaleByHeight1920(2);
            addView(label, params_label);
        }

        public int getType()
        {
            return type;
        }

        public void setImageBitmap(Bitmap bmp)
        {
            icon.setImageBitmap(bmp);
        }

        public void setImageResource(@DrawableRes int id)
        {
            icon.setImageResource(id);
        }

        public void setLabelShadow(boolean show)
        {
            // The shadow is black at alpha 0x7F, offset downward. A radius of 0 removes the shadow
            // layer entirely.
            if (show)
                label.setShadowLayer(ScreenScaleUtils.scaleByWidth1080(5), 0, ScreenScaleUtils.scaleByWidth1920Ratio(3), ColorUtils.setAlphaComponent(0xFF000000, 0x7F));
            else
                label.setShadowLayer(0, 0, 0, 0);
        }

        public void setRotate(int new_degrees)
        {
            // Rotates the whole view, icon and label together, about its center.
            setRotation(new_degrees);
        }

        public void setText(CharSequence text)
        {
            this.label.setText(text);
        }

        public void setTextColor(@ColorInt int color)
        {
            this.label.setTextColor(color);
        }

        public void setType(int type)
        {
            this.type = type;
        }
    }

    /**
     * Image view carrying a public int type tag that callers set and read to tell instances apart.
     */
    public static class MImageView extends AppCompatImageView
    {
        public int type;

        public MImageView(Context context)
        {
            super(context);
        }

        public int getType()
        {
            return type;
        }

        public void setType(int type)
        {
            this.type = type;
        }
    }

    public static class MTextView extends AppCompatTextView
    {
        public int type;

        public MTextView(Context context)
        {
            super(context);
        }

        public int getType()
        {
            return type;
        }

        public void setType(int type)
        {
            this.type = type;
        }
    }

}

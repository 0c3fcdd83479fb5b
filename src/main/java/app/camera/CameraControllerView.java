/*
 * Builds a camera controller overlay in code: a full-size container holds a stretched preview
 * image, a centered guide preview panel and two hidden white text views. A loading mask is added
 * last, directly to this view, so it draws above the container. Closing the guide panel asks the
 * base-class callback to reset the preview. Visibility changes set the panel opposite to this
 * view, and rotation is passed on to the two text views. The lifecycle, page-state and busy hooks
 * do nothing.
 */
package app.camera;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.elnenor.camera.ui.AbsCameraControllerUI;
import com.elnenor.camera.ui.GuidePreviewView;
import com.elnenor.setting.AppUserMode;
import com.elnenor.utils.ScreenScaleUtils;

public class CameraControllerView extends AbsCameraControllerUI<CameraPanel> {

    public GuidePreviewView panel;
    public ImageView previewImage;
    public AppCompatTextView hintText;
    public TextView tipText;
    public FrameLayout container;
    public MaskView loadingView;

    public CameraControllerView(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Children added later draw on top, so the order below sets the stacking: image, panel,
        // hint, tip, and finally the mask outside the container.
        container = new FrameLayout(getContext());
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(container, containerLp);

        previewImage = new ImageView(getContext());
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams imageLp =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container.addView(previewImage, imageLp);


        panel = new GuidePreviewView(getContext());
        panel.setCallback(new GuidePreviewView.CloseListener() {
            @Override
            public void onClose() {
                // The callback may still be unset when the panel closes, hence the null check.
                if (callback != null) {
                    callback.resetPreview();
                }
            }
        });
        FrameLayout.LayoutParams lp2 =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp2.gravity = Gravity.CENTER;
        container.addView(panel, lp2);

        hintText = new AppCompatTextView(getContext());
        hintText.setVisibility(View.GONE);
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25f);
        FrameLayout.LayoutParams lp3 =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp3.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
        // The 40 margin goes through scaleByWidth1080 rather than being used as raw pixels.
        lp3.leftMargin = ScreenScaleUtils.scaleByWidth1080(40);
        container.addView(hintText, lp3);

        tipText = new TextView(getContext());
        tipText.setVisibility(View.GONE);
        tipText.setTextColor(Color.WHITE);
        tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40f);
        FrameLayout.LayoutParams lp5 =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        lp5.gravity = Gravity.CENTER;
        container.addView(tipText, lp5);

        loadingView = new MaskView(getContext());
        FrameLayout.LayoutParams lp4 =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(loadingView, lp4);
    }


    @Override
    public void onEnter() {

    }

    @Override
    public void onExit() {

    }

    public void onShow() {

    }

    public void onHide() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // The guide panel is hidden while this view is visible and shown when it is not.
        if (visible) {
            panel.setVisibility(View.GONE);
        } else {
            panel.setVisibility(View.VISIBLE);
        }
    }

    public void setPageState(int pageState) {

    }

    @Override
    public void onAppUserModeChanged(@NonNull AppUserMode mode) {
        super.onAppUserModeChanged(mode);
    }

    public void setBusy(boolean busy) {

    }

    @Override
    public void setRotationDegrees(int orientation, int state) {
        super.setRotationDegrees(orientation, state);
        // Only the two text views are rotated here; the image, panel and mask keep whatever the
        // base class does with them.
        hintText.setRotation(orientation);
        tipText.setRotation(orientation);
    }
}

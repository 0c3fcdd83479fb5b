/*
 * Builds one page for the album pager as a FrameLayout with three stacked children: a centered
 * spinner, a watermark-capable photo view and a black overlay with a photo-not-found message. The
 * base page's decode-state hooks switch between them by setting only the visibility of the spinner
 * and the overlay; the photo view is never hidden. The watermark setters and the rect and matrix
 * getters forward to the photo view. They therefore only take effect once initPhotoView has
 * created it.
 */
package com.elnenor.album.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.garmevio.photoview.AbsLocalPhotoPage;
import cn.garmevio.photoview.OnWaterClickListener;
import cn.garmevio.photoview.PhotoView;
import cn.garmevio.photoview.WaterPhotoView;

import com.elnenor.camera21lite.R;

public class PreviewPhotoPage extends AbsLocalPhotoPage {
    /**
     * Stays null until initPhotoView runs, which is why every state hook checks for null.
     */
    private ProgressBar progressBar;
    private TextView notFoundView;

    public PreviewPhotoPage(@NonNull Context context) {
        super(context);
    }

    /**
     * A missing file and a failed decode produce the same state: the overlay is shown and the
     * spinner is hidden.
     */
    @Override
    protected void fileNotExists() {
        if (notFoundView != null)
            notFoundView.setVisibility(View.VISIBLE);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void decodeBitmapFailed() {
        if (notFoundView != null)
            notFoundView.setVisibility(View.VISIBLE);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * On success both the spinner and the overlay are hidden, leaving only the photo view visible.
     */
    @Override
    protected void decodeBitmapSucceed() {
        if (notFoundView != null)
            notFoundView.setVisibility(View.GONE);
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * While decoding, only the spinner is shown.
     */
    @Override
    protected void decodingBitmap() {
        if (notFoundView != null)
            notFoundView.setVisibility(View.GONE);
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initPhotoView() {
        progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        params.gravity = Gravity.CENTER;
        addView(progressBar, params);

        mPhotoView = new WaterPhotoView(getContext());
        mPhotoView.setIsResetMatrix(false);
        // FIT_CENTER scales the whole image to fit inside the view and keeps its aspect ratio.
        mPhotoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        addView(mPhotoView, params);

        // The overlay is added last, so in the FrameLayout it draws above the spinner and the
        // photo view.
        notFoundView = new TextView(getContext());
        notFoundView.setVisibility(View.GONE);
        // A clickable, long-clickable view consumes touches, so gestures don't reach the photo
        // view beneath while the overlay is visible.
        notFoundView.setClickable(true);
        notFoundView.setLongClickable(true);
        notFoundView.setBackgroundColor(0xff000000);
        notFoundView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        notFoundView.setTextColor(0xffffffff);
        notFoundView.setText(getResources().getString(R.string.PhotoNotExist));
        notFoundView.setGravity(Gravity.CENTER);
        params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        addView(notFoundView, params);
    }

    public void setWaterBitmap(Bitmap waterBitmap) {
        // The instanceof test is also false when mPhotoView is null, so a call made before
        // initPhotoView does nothing.
        if (mPhotoView instanceof WaterPhotoView) {
            ((WaterPhotoView) mPhotoView).setWaterBitmap(waterBitmap);
        }
    }

    public void setWaterParams(FrameLayout.LayoutParams waterParams) {
        if (mPhotoView instanceof WaterPhotoView) {
            ((WaterPhotoView) mPhotoView).setWaterParams(waterParams);
        }
    }

    public void setOnWaterClickListener(OnWaterClickListener listener) {
        if (mPhotoView instanceof WaterPhotoView) {
            ((WaterPhotoView) mPhotoView).setWaterClickListener(listener);
        }
    }

    /**
     * Both getters return null until the photo view exists.
     */
    public RectF getCacheShowRect() {
        return mPhotoView != null ? mPhotoView.getDisplayRect() : null;
    }

    public Matrix getGlassBitmapMatrix() {
        return mPhotoView != null ? mPhotoView.getImageMatrix() : null;
    }
}

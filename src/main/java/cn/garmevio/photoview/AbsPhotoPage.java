/*
 * Frame layout hosting one full-size PhotoView created in its constructor and exposing it and its
 * display rectangle to adapters. When its page is unselected, it animates back to the minimum
 * scale, so a page swiped back to starts unzoomed.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public abstract class AbsPhotoPage extends FrameLayout implements IPhotoPage {

    protected PhotoView mPhotoView;

    public AbsPhotoPage(@NonNull Context context) {
        super(context);
        initPhotoView();
    }

    public RectF getDisplayRect() {
        return mPhotoView.getDisplayRect();
    }

    public PhotoView getPhotoView() {
        return mPhotoView;
    }

    @Override
    public void onPageUnSelected() {
        if (mPhotoView != null) {
            mPhotoView.setScale(mPhotoView.getMinimumScale(), true);
        }
    }

    @Override
    public void onPageSelected() {
    }

    /**
     * Runs from the constructor, so an override executes before any subclass fields are
     * initialised.
     */
    protected void initPhotoView() {
        mPhotoView = new PhotoView(getContext());
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mPhotoView, layoutParams);
    }
}

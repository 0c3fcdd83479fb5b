/*
 * Full-size overlay with a centered icon that spins while loading and fades out when done. show
 * makes the view visible and restarts the icon rotation. hide stops the rotation and fades the
 * whole view; when the fade ends, it sets the view GONE and notifies the finish listener. The
 * background and icon follow one of two styles.
 */
package com.elnenor.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elnenor.camera21lite.R;

public class DefaultLoadingView extends RelativeLayout {
    private ImageView loadingIcon;
    /**
     * 0 is a white background with the gray icon, 1 is light gray with the album icon; any other
     * value leaves the current look unchanged.
     */
    private int loadingStyle = 0;
    OnFinishListener finishListener;

    public interface OnFinishListener {
        void onFinish();
    }

    public DefaultLoadingView(Context context) {
        this(context, null);
    }

    public DefaultLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // initView must run before applyStyle, because applyStyle sets the image on the icon it
        // creates.
        initView(context);
        applyStyle();
    }


    private void initView(Context context) {
        loadingIcon = new ImageView(context);
        loadingIcon.setImageResource(R.drawable.gray_loading_icon);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(loadingIcon, lp);
    }

    private void applyStyle() {
        if (loadingStyle == 0) {
            // 灰色主题
            setBackgroundColor(Color.WHITE);
            loadingIcon.setImageResource(R.drawable.gray_loading_icon);
        } else if (loadingStyle == 1) {
            setBackgroundColor(0xffD7D7D7);
            loadingIcon.setImageResource(R.drawable.album_loading_icon);
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        // 启动动画
        loadingIcon.clearAnimation();
        RotateAnimation rotateAnimation = MediaUtils.createRotateAnimation();
        loadingIcon.startAnimation(rotateAnimation);
    }

    public void hide() {
        loadingIcon.clearAnimation();
        clearAnimation();
        AlphaAnimation alphaAnimation = MediaUtils.createAlphaAnimation(1.0f, 0.0f, 300);
        startAnimation(alphaAnimation);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility switches to GONE only after the fade finishes, and the finish
                // listener, if set, is called after that.
                setVisibility(GONE);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    public void setLoadingStyle(int loadingStyle) {
        this.loadingStyle = loadingStyle;
        // Applies the new style at once, so the style can change after construction, as
        // WebViewActivity does with style 1.
        applyStyle();
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }
}

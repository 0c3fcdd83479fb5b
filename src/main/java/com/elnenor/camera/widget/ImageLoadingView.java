/*
 * Builds a square image cell half the screen width wide, with an overlay that stays hidden until a
 * caller shows it. initViews adds the main image first and the overlay second, so the overlay
 * draws above the image. The overlay holds a full-size mark image and a delete icon. Callers reach
 * these children through the getters, both to load pictures and to toggle the overlay.
 */
package com.elnenor.camera.widget;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;

public class ImageLoadingView extends RelativeLayout {
    private ImageView img;
    private ImageView iv_Mark;
    private ImageView iv_delete;
    private RelativeLayout rl_Mark;
    private CircularProgressDrawable progressDrawable;
    private final Context context;

    public ImageLoadingView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Width and height both use half the screen width, and FIT_XY stretches any image to fill
        // this square.
        RelativeLayout.LayoutParams img_params = new RelativeLayout.LayoutParams(ShareData.getScreenW() / 2, ShareData.getScreenW() / 2);
        this.img = new ImageView(context);
        this.img.setScaleType(ImageView.ScaleType.FIT_XY);
        this.img.setLayoutParams(img_params);
        this.addView(this.img);

        RelativeLayout.LayoutParams rl_Params = new RelativeLayout.LayoutParams(ShareData.getScreenW() / 2, ShareData.getScreenW() / 2);
        this.rl_Mark = new RelativeLayout(context);
        // GONE keeps the overlay out of layout and drawing until a caller makes it visible through
        // getRl_Mark.
        this.rl_Mark.setVisibility(GONE);
        this.rl_Mark.setLayoutParams(rl_Params);
        addView(this.rl_Mark);

        // The -1 sizes match the parent, so the mark image covers the whole overlay.
        RelativeLayout.LayoutParams iv_Params = new RelativeLayout.LayoutParams(-1, -1);
        this.iv_Mark = new ImageView(context);
        this.iv_Mark.setScaleType(ImageView.ScaleType.FIT_XY);
        this.iv_Mark.setLayoutParams(iv_Params);
        this.rl_Mark.addView(this.iv_Mark);

        // The delete icon keeps its own size and sits on top of the mark image, because it is
        // added to the overlay after it.
        RelativeLayout.LayoutParams iv_delete_params = new RelativeLayout.LayoutParams(-2, -2);
        iv_delete_params.addRule(13);
        this.iv_delete = new ImageView(context);
        this.iv_delete.setImageResource(R.drawable.ic_belrinor_long_delete);
        this.iv_delete.setLayoutParams(iv_delete_params);
        this.rl_Mark.addView(this.iv_delete);
    }

    public ImageView getImg() {
        return this.img;
    }

    public ImageView getIv_Mark() {
        return this.iv_Mark;
    }

    public ImageView getIv_delete() {
        return this.iv_delete;
    }

    public CircularProgressDrawable getProgressDrawable() {
        return this.progressDrawable;
    }

    public RelativeLayout getRl_Mark() {
        return this.rl_Mark;
    }

    public void setImg(ImageView img) {
        this.img = img;
    }
}

/*
 * Cell view with a StyleCircleView icon at the top and a single-line label under it. setData
 * records spec.kind as viewType and loads the icon with Glide, cropped to a circle when a
 * transformation is set. showSelected and showUnselected then toggle the ring, the bold label and
 * the colors. Only viewType 1 tints the icon; other kinds clear any filter. Colors depend on the
 * StyleConfig selected flag.
 */
package com.elnenor.camera.beautyShape.recycler;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import app.theme.ThemeColors;

import com.elnenor.utils.ImageUtils2;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;

import app.beauty.shape.ShapeContainer;

public class StyleItemView extends FrameLayout {
    /**
     * 3 until setData replaces it with the spec's kind.
     */
    public int viewType = 3;
    private StyleConfig config;
    private CropCircleTransformation transformation;
    private StyleCircleView circleView;
    private TextView label;

    public StyleItemView(@NonNull Context context, StyleConfig config) {
        super(context);
        this.config = config;

        circleView = new StyleCircleView(getContext());
        circleView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Only the ring is drawn, with no inner disc.
        circleView.setDrawInnerMask(false);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(108),
                ScreenScaleUtils.scaleByWidth1920Ratio(108)

        );
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        addView(circleView, params);

        label = new TextView(getContext());
        label.setId(View.generateViewId());
        label.setTextColor(textColor(false));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        label.setSingleLine();
        params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // A top margin of 128 places the label below the 108-high icon.
        params.topMargin = ScreenScaleUtils.scaleByWidth1920Ratio(128);
        addView(label, params);
    }

    @ColorInt
    private int textColor(boolean isSelected) {
        if (config != null) {
            if (isSelected) {
                return ThemeColors.getSoftGray();
            } else {
                return config.isSelected() ? Color.WHITE : Color.BLACK;
            }
        } else {
            return Color.WHITE;
        }
    }

    /**
     * Later setData calls load the icon uncropped until setTransformation is called again.
     */
    public void clearTransformation() {
        transformation = null;
    }

    public void showSelected() {
        if (viewType == 1) {
            ImageUtils2.setImageColorFilter(getContext(), circleView, circleColor(true));
        } else {
            circleView.clearColorFilter();
        }

        circleView.select();
        circleView.setDrawInnerMask(false);
        circleView.invalidate();

        label.setTextColor(textColor(true));
        label.getPaint().setFakeBoldText(true);
    }

    public void showUnselected() {
        if (viewType == 1) {
            ImageUtils2.setImageColorFilter(getContext(), circleView, circleColor(false));
        } else {
            circleView.clearColorFilter();
        }

        circleView.deselect();
        circleView.setDrawInnerMask(false);
        circleView.invalidate();


        label.setTextColor(textColor(false));
        label.getPaint().setFakeBoldText(false);
    }

    public void setData(ShapeContainer.ShapeSpec spec) {
        if (spec != null) {
            viewType = spec.kind;

            if (spec.id == 16) {

            } else {

            }

            // asBitmap is needed because the transformation works on Bitmap resources.
            if (transformation != null) {
                Glide.with(getContext())
                        .asBitmap()
                        .load(spec.icon)
                        .transform(transformation)
                        .into(circleView);
            } else {
                Glide.with(getContext())
                        .load(spec.icon)
                        .into(circleView);
            }

            label.setText(spec.label);
        }
    }

    public void setTransformation(CropCircleTransformation transformation) {
        this.transformation = transformation;
    }

    public void onRecycle() {

    }

    @ColorInt
    private int circleColor(boolean isSelected) {
        if (config != null) {
            if (isSelected) {
                return ThemeColors.getMidGray();
            } else {
                return config.isSelected() ? Color.WHITE : Color.BLACK;
            }
        } else {
            return Color.WHITE;
        }
    }
}

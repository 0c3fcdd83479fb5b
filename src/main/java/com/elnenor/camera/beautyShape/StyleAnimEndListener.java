/*
 * Finishes the slider's slide-in: when the open animation ends, it writes the saved values into
 * the slider and dispatches them as a finished change for the selected item.
 */
package com.elnenor.camera.beautyShape;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import app.beauty.shape.ShapeContainer.ShapeSpec;

/** seek bar 进入动画结束后回填值与回调的监听。 */
class StyleAnimEndListener extends AnimatorListenerAdapter {
	final StylePager outerPager;
	/**
	 * Same layout as getStyleUIValue: index 0 is the progress value and index 1 is the slider
	 * value.
	 */
	final float[] values;

	StyleAnimEndListener(StylePager pager, float[] values) {
		this.outerPager = pager;
		this.values = values;
	}

	@Override
	public void onAnimationEnd(Animator anim) {
		outerPager.applySeekBarValue(values[1], values[0]);
		ShapeSpec spec = outerPager.adapter.getItem(outerPager.adapter.getSelectedPosition());
		outerPager.dispatchStyleChange(spec, values[1], true);
	}
}

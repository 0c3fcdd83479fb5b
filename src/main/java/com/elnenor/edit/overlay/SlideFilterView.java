/*
 * Shows an original bitmap with a filtered bitmap blended over it at an adjustable alpha, both
 * fitted and centred by the scale and offsets fitToView works out at measure time. Touch handling
 * tells a long press from a horizontal slide. A long press reports press and release to a
 * LongPressListener. A horizontal move past the slop reports one slide direction to a
 * SlideListener. The alpha can be set from a 0–100 range or animated down to zero with
 * fadeFilterOut.
 */
package com.elnenor.edit.overlay;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntRange;

import cn.garmevio.tianutils.ImageUtils;

import com.elnenor.utils.ScreenScaleUtils;

/**
 * 渐隐渐现滤镜控件．
 *
 */
public class SlideFilterView extends View {
	private Bitmap oldBmp;
	private Bitmap filterBmp;
	private boolean filterShown;//true 只显示旧的bitmap，false 在旧的bitmap上叠加显示染色后的bitmap
	private int filterAlpha;//染色后bitmap绘制时的透明度（0-255）
	private Matrix matrix;
	private Paint paint;

	private float scale;
	private float offsetX;
	private float offsetY;

	private boolean touchDisabled;
	//长按相关
	private boolean moved;
	private long longPressDelay;
	private boolean longPressTriggered;
	private Runnable longPressRunnable;
	private float slop;
	private float downX;
	private float downY;

	private LongPressListener longPressListener;
	private SlideListener slideListener;

	public interface LongPressListener {
		void onLongPress(SlideFilterView view);
		void onLongPressRelease(SlideFilterView view);
	}

	public interface SlideListener {
		void onSlide(boolean toRight);
	}

	public SlideFilterView(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.filterShown = true;
		this.filterAlpha = 255;
		this.scale = 1.0f;
		this.longPressDelay = 600;
		// Slop is the travel in pixels past which a move cancels the pending long press or counts
		// as a slide.
		this.slop = ImageUtils.Spacing(ScreenScaleUtils.scaleByWidth1080(40), 0);
		this.paint = new Paint();
		this.matrix = new Matrix();
		// The flag is set before the listener runs, so later moves no longer report slides and
		// ACTION_UP sends onLongPressRelease.
		this.longPressRunnable = () -> {
			longPressTriggered = true;
			if (longPressListener != null) {
				longPressListener.onLongPress(SlideFilterView.this);
			}
		};
	}

	public void refresh() {
		invalidate();
	}

	public Bitmap getFilterBmp() {
		return filterBmp;
	}

	public Bitmap getOldBmp() {
		return oldBmp;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate(offsetX, offsetY);
		if (filterShown) {
			if (oldBmp != null && !oldBmp.isRecycled()) {
				canvas.drawBitmap(oldBmp, matrix, paint);
			}
		} else {
			if (oldBmp != null && !oldBmp.isRecycled()) {
				canvas.drawBitmap(oldBmp, matrix, paint);
			}
			paint.setAlpha(filterAlpha);
			if (filterBmp != null && !filterBmp.isRecycled()) {
				canvas.drawBitmap(filterBmp, matrix, paint);
			}
		}
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		fitToView(w, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchDisabled) {
			//多指操作取消长按事件
			if (event.getPointerCount() > 1) {
				removeCallbacks(longPressRunnable);
				return true;
			}
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					moved = false;
					downX = event.getX();
					downY = event.getY();
					postDelayed(longPressRunnable, longPressDelay);
				}
				break;
				case MotionEvent.ACTION_MOVE: {
					// The first decisive move sets moved, so each gesture is sorted once into
					// vertical or horizontal and then ignored.
					if (!moved && !longPressTriggered) {
						float dx = Math.abs(event.getX() - downX);
						float dy = Math.abs(event.getY() - downY);
						// Even a small vertical jitter ends the gesture's slide detection. The
						// long press is cancelled only when the distance exceeds the slop, so
						// within the slop it can still fire.
						if (dy > dx) {// 说明此时不是水平滑动
							moved = true;
							float distance = ImageUtils.Spacing(dx, dy);
							if (!longPressTriggered && distance > slop) {// 移动后需要取消长按的事件
								removeCallbacks(longPressRunnable);
							}
							return true;
						}
						//水平滑动要判断horizontalDistance
						float horizontalDistance = ImageUtils.Spacing(dx, 0);
						// With a down at x=500 and a move to x=380, sliderX is -120, so
						// onSlide(true) fires once and the long press is cancelled.
						if (!longPressTriggered && horizontalDistance > slop) {// 移动后需要取消长按的事件
							moved = true;
							removeCallbacks(longPressRunnable);
							if (slideListener != null && !longPressTriggered) {
								float sliderX = event.getX() - downX;
								slideListener.onSlide(sliderX < 0);
							}
						}
					}
				}
				break;
				case MotionEvent.ACTION_UP: {
					if (!longPressTriggered) {
						removeCallbacks(longPressRunnable);
					} else {
						longPressTriggered = false;
						if (longPressListener != null) {
							longPressListener.onLongPressRelease(SlideFilterView.this);
						}
					}
				}
				break;
			}
			return true;
		}
		return true;
	}

	/**
	 * Reuses the current filter bitmap, so this also switches to blended drawing whenever that
	 * bitmap is live.
	 */
	public void setFilterBmpAlpha(@IntRange(from = 0, to = 100) int alpha) {
		setFilterBitmap(this.filterBmp, alpha);
	}

	public void setOldBmp(Bitmap oldBmp) {
		this.oldBmp = oldBmp;
	}

	public void setOnLongPressListener(LongPressListener listener) {
		this.longPressListener = listener;
	}

	public void setOnSlideListener(SlideListener listener) {
		this.slideListener = listener;
	}

	@Override
	public void setLongClickable(boolean longClickable) {
		//长按由本控件自行处理，忽略外部设置
	}

	/** 只切换显示，不做刷新界面的操作，告诉调用者自行决定刷新操作*/
	public void setFilterBitmap(Bitmap bitmap, @IntRange(from = 0, to = 100) int alpha) {
		// Maps 0–100 to 0–255 with truncation, e.g. 50 gives 127.
		this.filterAlpha = (int) (alpha * 255f / 100f);
		this.filterBmp = bitmap;
		//设置过滤器bitmap后，在旧的图像上叠加显示
		setFilterShown(false);
	}

	/**
	 * The requested state is kept only while a live filter bitmap exists; otherwise it is forced
	 * to false, and onDraw then draws just the old bitmap.
	 */
	public void setFilterShown(boolean shown){
		this.filterShown = false;
		if(filterBmp != null && !filterBmp.isRecycled()){
			//有过滤器采取传过来的状态
			this.filterShown = shown;
		}

	}


	/**
	 * Animates from the current 0–255 alpha to 0 and redraws each frame; filterShown is left as it
	 * is, and the alpha stays at 0 until it is set again.
	 */
	public void fadeFilterOut(long duration) {
		ValueAnimator va = ValueAnimator.ofInt(filterAlpha, 0);
		va.setDuration(duration);
		va.addUpdateListener(animation -> {
			filterAlpha = (int) animation.getAnimatedValue();
			refresh();
		});
		va.start();
	}

	/**
	 * Leaves the previous scale and offsets unchanged when the view has no size yet or the old
	 * bitmap is missing or recycled.
	 */
	private void fitToView(int viewWidth, int viewHeight) {
		if (viewWidth <= 0 || viewHeight <= 0) {
			return;
		}
		if (oldBmp == null || oldBmp.isRecycled()){
			return;
		}
		int width = oldBmp.getWidth();
		int height = oldBmp.getHeight();
		float scaleX = (1.0f * viewWidth) / width;
		float scaleY = (1.0f * viewHeight) / height;
		this.scale = Math.min(scaleX, scaleY);
		this.offsetX = (viewWidth - width * scale) / 2F;
		this.offsetY = (viewHeight - height * scale) / 2F;
	}

}

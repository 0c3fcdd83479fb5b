/*
 * Custom view that paints solid bars outside a preview rectangle and an optional coloured overlay
 * inside it. maskRect starts as the full real screen. animateToRatio moves it toward the rectangle
 * from ScreenRatio.getMaskRect and notifies the ratio listener when done. fadeAlpha doubles as a
 * switch: -1 hides the overlay, and 0 to 255 draws it at that alpha. showMask sets an opaque black
 * overlay, fadeOut and flashColor animate the alpha down to 0, and onDraw turns 0 back into -1.
 */
package app.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import cn.garmevio.tianutils.ShareData;

public class MaskView extends View
{
	private Paint maskPaint;
	private int maskColor;
	private int fadeColor;
	/**
	 * -1 means no overlay; 0 to 255 is the overlay alpha.
	 */
	private int fadeAlpha;
	/**
	 * Preview area in view pixels; everything outside it is covered with maskColor.
	 */
	private Rect maskRect;
	private Rect startRect;

	/**
	 * Set in onSizeChanged; both are 0 until the first layout.
	 */
	private int viewWidth;
	private int viewHeight;

	public interface OnRatioChangeListener
	{
		void onRatioChanged(float ratio);
	}
	private OnRatioChangeListener ratioListener;

	public MaskView(Context context)
	{
		this(context, null, 0);
	}

	public MaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	private void initPaint()
	{
		maskPaint = new Paint();
		maskColor = Color.WHITE;
		fadeColor = Color.WHITE;
		fadeAlpha = -1;
		maskRect = new Rect(0, 0, ShareData.m_screenRealWidth, ShareData.m_screenRealHeight);
		startRect = new Rect();
	}

	/**
	 * 显示黑色遮挡
	 */
	public void showMask()
	{
		fadeColor = Color.BLACK;
		fadeAlpha = 255;
		invalidate();
	}

	/**
	 * 遮挡淡出效果
	 */
	public void fadeOut()
	{
		// Does nothing while no overlay shows; it fades whatever fadeColor holds, which is black
		// after showMask.
		if(fadeAlpha < 0) return;
		final ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				fadeAlpha = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		valueAnimator.setDuration(200L);
		valueAnimator.start();
	}

	/**
	 * 选中比例的动画效果
	 */
	public void animateToRatio(float ratio)
	{
		// Kept in a field so the end listener reports the most recent target.
		targetRatio = ratio;
		startRect = maskRect;

		// The end rectangle depends on ScreenRatio's current rotation, layout mode and mirroring.
		final Rect rect = ScreenRatio.getMaskRect(ratio);

		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				float value = (Float) animation.getAnimatedValue();
				maskRect.left = (int)(startRect.left + (rect.left - startRect.left) * value);
				maskRect.top = (int)(startRect.top + (rect.top - startRect.top) * value);
				maskRect.right = (int)(startRect.right + (rect.right - startRect.right) * value);
				maskRect.bottom = (int)(startRect.bottom + (rect.bottom - startRect.bottom) * value);
				invalidate();
			}
		});
		valueAnimator.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				// Finishing a ratio change also removes any overlay, so a mask shown before
				// switching hides the preview until the new frame is reached.
				if(fadeAlpha >= 0)
				{
					fadeAlpha = -1;
					invalidate();
				}
				if (ratioListener != null)
				{
					ratioListener.onRatioChanged(targetRatio);
				}
			}
		});
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.setDuration(250);
		valueAnimator.start();
	}

	/**
	 * 设置选中比例回调方法
	 */
	public void setOnRatioChangeListener(OnRatioChangeListener ratioListener)
	{
		this.ratioListener = ratioListener;
	}

	private float targetRatio;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.save();

		//绘制上下左右的遮罩
		if(maskRect.left > 0)
		{
			// The paint is reset before each bar because the overlay step changes its alpha. Side
			// bars span the full height and the top and bottom bars the full width.
			maskPaint.reset();
			maskPaint.setColor(maskColor);
			canvas.drawRect(0, 0, maskRect.left, viewHeight, maskPaint);
		}
		if(maskRect.top > 0)
		{
			maskPaint.reset();
			maskPaint.setColor(maskColor);
			canvas.drawRect(0, 0, viewWidth, maskRect.top, maskPaint);
		}
		if(maskRect.right < viewWidth)
		{
			maskPaint.reset();
			maskPaint.setColor(maskColor);
			canvas.drawRect(maskRect.right, 0, viewWidth, viewHeight, maskPaint);
		}
		if(maskRect.bottom < viewHeight)
		{
			maskPaint.reset();
			maskPaint.setColor(maskColor);
			canvas.drawRect(0, maskRect.bottom, viewWidth, viewHeight, maskPaint);
		}

		if(fadeAlpha >= 0)
		{
			maskPaint.reset();
			maskPaint.setColor(fadeColor);
			maskPaint.setAlpha(fadeAlpha);
			canvas.drawRect(maskRect, maskPaint);
			// A finished fade leaves alpha 0; changing it to -1 stops the overlay from being drawn
			// on later frames.
			if(fadeAlpha == 0)
			{
				fadeAlpha = -1;
			}
		}

		canvas.restore();
	}

	/**
	 * Example: a height of 2000 and maskRect.bottom of 1700 give a 300 px bottom bar.
	 */
	public int getBottomMaskHeight()
	{
		return viewHeight - maskRect.bottom;
	}

	public int getBottomMaskTop()
	{
		return maskRect.bottom;
	}

	/**
	 * Returns the live rectangle, so a caller's changes alter what is drawn.
	 */
	public Rect getMask()
	{
		return maskRect;
	}

	/**
	 * The top bar starts at y = 0, so its bottom and its height are both maskRect.top.
	 */
	public int getTopMaskBottom()
	{
		return maskRect.top;
	}

	public int getTopMaskHeight()
	{
		return maskRect.top;
	}

	/**
	 * 闪光灯效果
	 */
	public void flashColor(int color, long delay, long fadeOut)
	{
		// The overlay takes this colour at full alpha at once and stays until the animator starts
		// after delay ms. It then fades to 0 over fadeOut ms.
		this.fadeColor = color;
		this.fadeAlpha = 255;
		final ValueAnimator valueAnimator = ValueAnimator.ofInt(255, 0);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.setStartDelay(delay);
		valueAnimator.setDuration(fadeOut);
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				fadeAlpha = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		valueAnimator.start();
	}
}

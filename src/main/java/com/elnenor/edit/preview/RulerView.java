/*
 * Horizontal angle ruler. It draws fading tick marks around a current value, a degree label above
 * them and a dot indicator below, and it lets the user drag to change the value. The value runs
 * from 0 to maxValue, and the angle shown is the value minus maxValue/2, so the middle of the
 * range reads 0°. computeLayout runs from onSizeChanged and derives bounds, pixelsPerUnit and the
 * text paint from tickCount, textSize and textColor, so those should be set before the view is
 * sized. onDraw reads bounds, which exists only once computeLayout has run with a nonzero size.
 * Drags turn pixel distance into value through pixelsPerUnit, report each change to the listener,
 * and round to a whole value on release.
 */
package com.elnenor.edit.preview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.tianutils.ShareData;

import app.theme.ThemeColors;

public class RulerView extends View
{
	/**
	 * Called after each drag step, each layout pass and each setValue, with the raw value rather
	 * than the degree shown.
	 */
	public interface ValueChangeListener
	{
		/**
		 * 数据变化时的通知
		 *
		 * @param value    当前值
		 * @param maxValue 最大值
		 */
		void onValueChanged(float value, int maxValue);
	}

	/**
	 * Drags and computeLayout clamp this to the range 0..maxValue; setValue stores it unchecked.
	 */
	protected float currentValue;

	/**
	 * Set by computeLayout as a strip centred horizontally, so bounds.left is the x where the
	 * current value is drawn.
	 */
	protected RectF bounds;

	protected Paint tickPaint;

	protected Paint textPaint;

	protected int maxValue;

	protected int minValue;

	/**
	 * Pixels per value unit: the content width divided by tickCount.
	 */
	protected float pixelsPerUnit;

	protected int scrollState;

	protected Bitmap longTickBitmap;

	protected Bitmap shortTickBitmap;

	protected Bitmap originLineBitmap;

	/**
	 * touchStartX and dragStartValue are fixed at ACTION_DOWN, so each move is measured from the
	 * press point rather than added step by step.
	 */
	protected float touchStartX;
	protected float deltaX;
	protected float dragStartValue;

	protected ValueChangeListener listener;

	/**
	 * 显示的单位个数
	 */
	protected int tickCount;

	protected Matrix matrix;

	protected float textSize;

	protected int textColor;

	/**
	 * Created at full height in initBitmaps, then replaced by every tick drawn. computeLayout
	 * takes the size of bounds from whichever bitmap this holds at that moment.
	 */
	private Bitmap engravedBitmap;


	protected int indicatorGap;
	protected int indicatorSize;
	private int otherLinesColor = Color.BLACK;
	/**
	 * Color of the tick at the middle of the range, the 0° mark; all other ticks use
	 * otherLinesColor.
	 */
	private int originLineColor = ThemeColors.getSoftGray();

	protected int topSpacing;

	/**
	 * 大刻度线的最大高度
	 */
	protected int lineHeight;

	public RulerView(Context context)
	{
		super(context);
		this.initBitmaps();
	}

	/**
	 * Synchronized. Stores the value without clamping or redrawing, then notifies the listener.
	 */
	public synchronized void setValue(float value)
	{
		this.currentValue = value;

		if (listener != null)
		{
			listener.onValueChanged(currentValue, maxValue);
		}
	}

	protected void initBitmaps()
	{
		this.longTickBitmap = Bitmap.createBitmap(ShareData.PxToDpi_xxhdpi(5), ShareData.PxToDpi_xxhdpi(20), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(this.longTickBitmap);
		canvas.drawColor(Color.parseColor("#999999"));
		this.shortTickBitmap = Bitmap.createBitmap(ShareData.PxToDpi_xxhdpi(2), ShareData.PxToDpi_xxhdpi(10), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(this.shortTickBitmap);
		canvas.drawColor(Color.parseColor("#999999"));

		this.engravedBitmap = Bitmap.createBitmap(ShareData.PxToDpi_xxhdpi(2), ShareData.PxToDpi_xxhdpi(54), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(this.engravedBitmap);
		canvas.drawColor(Color.parseColor("#999999"));

		// This matches the 54 height of the engraved strip, so the tallest tick is as tall as the
		// strip.
		lineHeight = ShareData.PxToDpi_xxhdpi(54);
		indicatorSize = ShareData.PxToDpi_xxhdpi(4);
		indicatorGap = ShareData.PxToDpi_xxhdpi(21);

		this.originLineBitmap = Bitmap.createBitmap(ShareData.PxToDpi_xxhdpi(2), ShareData.PxToDpi_xxhdpi(54), Bitmap.Config.ARGB_8888);
		canvas = new Canvas(this.originLineBitmap);
		canvas.drawColor(ThemeColors.getSoftGray());

		this.tickPaint = new Paint();
		this.textPaint = new Paint();
		this.matrix = new Matrix();
	}

	/**
	 * Must be positive before the first draw. onDraw divides 350 by it in integer arithmetic, and
	 * computeLayout divides the width by it.
	 */
	public void setTickCount(int tickCount)
	{
		this.tickCount = tickCount;
	}

	public void setTopSpacing(int topSpacing)
	{
		this.topSpacing = topSpacing;
	}

	/**
	 * With maxValue of 1 or less the ruler is static and events get the default handling.
	 * Otherwise every event is consumed so the gesture stays with this view, and only down, move
	 * and up trigger any action.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		//小于一个角度表示没得旋转了
		if (maxValue <= 1)
		{
			return super.dispatchTouchEvent(ev);
		}

		switch (ev.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				onTouchDown(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(ev);
				break;
			case MotionEvent.ACTION_UP:
				snapToValue();
				break;
		}

		//永远来处理
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// Baseline for the degree text: the top padding plus one line of text height.
		float y = getPaddingTop() + textPaint.descent() - textPaint.ascent();

		this.tickPaint.reset();
		this.tickPaint.setAntiAlias(true);
		float left = this.bounds.left;
		float top = this.bounds.top;
		int middle = (int) (top + (this.bounds.bottom - top) / 2.0F + 0.5F);

		// Rounds to the nearest whole value, e.g. 44.6 gives 45. Ticks are drawn outward from it,
		// tickCount/2 units on each side, clamped to 0 and maxValue.
		int val = (int) (currentValue + 0.5);
		int startVal = val - (this.tickCount / 2);
		int endVal = val + (this.tickCount / 2);
		if (startVal < 0)
			startVal = 0;//每个数反向算透明度
		// The integer division happens before widening to float. With tickCount 30 this is 11, so
		// alpha runs from (15-0)*11+80 = 245 at the centre down to 80 at the edge.
		float alphaUnit = 350 / tickCount;
		for (int i = val; i >= startVal; i--)
		{
			int alphaDRatio = val - i;
			int alpha = (int) ((this.tickCount / 2 - alphaDRatio) * alphaUnit + 80);
			tickPaint.setAlpha(alpha);
			// Only every fifth unit gets a tick. The one at maxValue/2, which reads 0°, is drawn
			// as the origin line instead.
			if (i % 5 == 0)
			{
				// 大刻度
				if (i - maxValue / 2 == 0)
				{
					// 零刻度线
					int degree = (i - maxValue / 2) / 10;
					this.textPaint.setAlpha(alpha);
					// x is offset from bounds.left by the pixel distance to the fractional
					// currentValue, so ticks glide during a drag. For example, currentValue 44.5,
					// i 45 and 18 px per unit give left + 9.
					drawOriginLine(canvas, (int) (left - pixelsPerUnit * (currentValue - i) + 0.5F), middle, alphaDRatio);
				}
				else
				{
					drawTick(canvas, (int) (left - pixelsPerUnit * (currentValue - i) + 0.5F), middle, alphaDRatio);
				}
			}
		}
		if (endVal > maxValue)
		{
			endVal = maxValue;
		}
		// Starts one past val so that the centre tick is drawn only by the loop above.
		for (int i = val + 1; i <= endVal; i++)
		{
			int alphaDRatio = i - val;
			int alpha = (int) ((this.tickCount / 2 - alphaDRatio) * alphaUnit + 80);
			tickPaint.setAlpha(alpha);

			if (i % 5 == 0)
			{
				// 大刻度
				if (i - maxValue / 2 == 0)
				{
					// 零刻度线
					int degree = (i - maxValue / 2) / 10;
					this.textPaint.setAlpha(alpha);
					drawOriginLine(canvas, (int) (left - pixelsPerUnit * (currentValue - i) + 0.5F), middle, alphaDRatio);
				}
				else
				{
					drawTick(canvas, (int) (left - pixelsPerUnit * (currentValue - i) + 0.5F), middle, alphaDRatio);
				}
			}
		}
		textPaint.setAlpha(255);
		// The angle shown is the value minus half the range: with maxValue 90, a value of 45 reads
		// 0° and a value of 50 reads 5°.
		canvas.drawText(val - maxValue / 2 + "°", left, y, this.textPaint);

		// Indicator dot below the ticks, drawn with the text paint's color at full alpha.
		canvas.drawCircle(left + indicatorSize / 2, y + lineHeight + topSpacing + indicatorGap + indicatorSize / 2, indicatorSize, textPaint);

		this.tickPaint.setAlpha(255);
		this.matrix.reset();
		this.matrix.setTranslate(this.bounds.left, this.bounds.top);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		tickPaint.reset();
		tickPaint.setTextSize(textSize);
		// Adds the width of "0" to the line height as extra room.
		float textHeight = tickPaint.descent() - tickPaint.ascent() + tickPaint.measureText("0");

		//大刻度的线高度+角度的文字高度+精度调节点的高度
		int height = (int) (lineHeight + topSpacing + topSpacing + indicatorGap + indicatorSize + textHeight + 0.5F);
		// Only the height is forced; the width spec passes through unchanged.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Values that depend on the layout are rebuilt whenever the size changes.
		computeLayout();
	}

	public void setOriginLineColor(int color)
	{
		originLineColor = color;
	}

	public void setOtherEngravedLinesColor(int color)
	{
		otherLinesColor = color;
	}

	public void setTextColor(int textColor)
	{
		// Reaches textPaint only in computeLayout, so it takes effect at the next size change.
		this.textColor = textColor;
	}

	public void setTextSize(int size)
	{
		// Converted from dip to pixels. textPaint picks up the new size at the next computeLayout,
		// and onMeasure at the next measure.
		this.applyTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}

	protected void computeLayout()
	{
		int width = getWidth();
		int height = getHeight();
		// When the view is not yet sized, the old bounds are kept and neither currentValue nor the
		// listener is touched.
		if (width == 0 || height == 0)
			return;

		tickPaint.reset();
		tickPaint.setTextSize(textSize);
		float textHeight = tickPaint.descent() - tickPaint.ascent();

		// Centres the strip; e.g. a width of 1080 and a 6-pixel strip give left 537.
		float left = (width - engravedBitmap.getWidth()) / 2.0f;
		float top = topSpacing + textHeight + getPaddingTop();
		this.bounds = new RectF(left, top, left + engravedBitmap.getWidth(), top + engravedBitmap.getHeight());

		// For example, width 1080, no padding and tickCount 60 give 18 px per unit.
		this.pixelsPerUnit = (float) (width - getPaddingLeft() - getPaddingRight()) / (float) this.tickCount;
		this.scrollState = 0;

		this.textPaint.reset();
		this.textPaint.setTextSize(this.textSize);
		this.textPaint.setTextAlign(Paint.Align.CENTER);
		this.textPaint.setColor(textColor);
		this.textPaint.setAntiAlias(true);

		//重设当前值
		if (this.currentValue <= 0)
		{
			// A value set before layout is clamped here into the range 0..maxValue.
			this.currentValue = 0;
		}
		else if (this.currentValue > this.maxValue)
		{
			this.currentValue = this.maxValue;
		}
		// The clamped value is reported on each layout pass that gets this far.
		if (listener != null)
		{
			listener.onValueChanged(currentValue, maxValue);
		}
	}

	public void setMinValue(int min)
	{
		this.minValue = min;
	}

	public void applyTextSize(int unit, int size)
	{
		Context context = getContext();
		Resources r = null;
		// Without a context, the display metrics of the system resources are used for the
		// conversion.
		if (context == null)
		{
			r = Resources.getSystem();
		}
		else
		{
			r = context.getResources();
		}
		this.textSize = TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
	}

	public void setValueListener(ValueChangeListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Tick height shrinks by one step for each whole five units of distance: alphaRatio 10 gives
	 * lineHeight minus two steps. Ticks that would reach zero height are skipped.
	 */
	protected void drawTick(Canvas canvas, int x, int y, int alphaRatio)
	{
		//根据刻度的距离定长度
		int height = lineHeight - alphaRatio / 5 * ShareData.PxToDpi_xxhdpi(6);
		if (height <= 0)
			return;
		// Each call allocates a new bitmap of this height, fills it with otherLinesColor and
		// stores it in engravedBitmap.
		engravedBitmap = Bitmap.createBitmap(ShareData.PxToDpi_xxhdpi(2), height, Bitmap.Config.ARGB_8888);
		Canvas tickCanvas = new Canvas(engravedBitmap);
		tickCanvas.drawColor(otherLinesColor);
		if (engravedBitmap != null && !engravedBitmap.isRecycled())
		{
			matrix.reset();
			// Centres the tick vertically on y, rounding half of its height.
			matrix.postTranslate(x, y - (int) (engravedBitmap.getHeight() / 2.0f + 0.5f));
			canvas.drawBitmap(engravedBitmap, this.matrix, this.tickPaint);
		}
	}

	protected void onTouchDown(MotionEvent ev)
	{
		this.touchStartX = ev.getX();
		this.deltaX = 0.0F;
		this.dragStartValue = currentValue;
	}

	public void setMaxValue(int max)
	{
		this.maxValue = max;
	}

	/**
	 * Sizes the line exactly as drawTick does, but fills it with originLineColor.
	 */
	protected void drawOriginLine(Canvas canvas, int x, int y, int alphaRatio)
	{
		int height = lineHeight - alphaRatio / 5 * ShareData.PxToDpi_xxhdpi(6);
		if (height <= 0)
			return;
		engravedBitmap = Bitmap.createBitmap(ShareData.PxToDpi_xxhdpi(2), height, Bitmap.Config.ARGB_8888);
		Canvas tickCanvas = new Canvas(engravedBitmap);
		tickCanvas.drawColor(originLineColor);
		if (engravedBitmap != null && !engravedBitmap.isRecycled())
		{
			matrix.reset();
			matrix.postTranslate(x, y - (int) (engravedBitmap.getHeight() / 2.0f + 0.5f));
			canvas.drawBitmap(engravedBitmap, this.matrix, this.tickPaint);
		}
	}

	/**
	 * Moving the finger left gives a positive delta and raises the value: 36 px left at 18 px per
	 * unit adds 2 to dragStartValue.
	 */
	protected void onTouchMove(MotionEvent event)
	{
		float currentX = event.getX();
		this.deltaX = this.touchStartX - currentX;
		float deltaValue = this.deltaX / this.pixelsPerUnit;
		// When the finger is back at its starting point, nothing is reported, but the view still
		// redraws.
		if (deltaValue != 0.0f)
		{
			this.currentValue = this.dragStartValue + deltaValue;
			if (this.currentValue <= 0)
			{
				this.currentValue = 0;
			}
			if (this.currentValue >= this.maxValue)
			{
				this.currentValue = this.maxValue;
			}
			if (listener != null)
			{
				listener.onValueChanged(currentValue, maxValue);
			}
		}

		invalidate();
	}

	protected void snapToValue()
	{
		// Rounds half up to the nearest whole value on release, so 44.5 becomes 45. The listener
		// is not called with the rounded value.
		this.currentValue = (int) (currentValue + 0.5F);
		postInvalidate();
	}
}

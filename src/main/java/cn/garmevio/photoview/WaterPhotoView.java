/*
 * Draws an overlay bitmap on top of the zoomable photo and keeps it pinned to a chosen edge or
 * corner of the fitted image as the user zooms and pans. upDateBaseMatrix places the bitmap from
 * the view size, the drawable's aspect ratio and the layout params' gravity and margins. The
 * attacher's change callback copies its zoom and pan matrix, so onDraw and getDisplayRect apply
 * the base placement and then the zoom. Taps inside the overlay's mapped rect go to the water
 * click listener, and other taps go to the outer tap listener.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class WaterPhotoView extends PhotoView
{
	/**
	 * Holds only a translation that places the overlay over the fitted image at zoom 1;
	 * upDateBaseMatrix rebuilds it.
	 */
	private final Matrix baseMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	/**
	 * Copy of the attacher's zoom and pan matrix, refreshed on each matrix change.
	 */
	private final Matrix suppMatrix = new Matrix();
	/**
	 * The same instance is reused by every getDisplayRect call, so a caller that keeps the
	 * returned rect will see it change later.
	 */
	private final RectF displayRect = new RectF();

	/**
	 * Outer listeners are kept here rather than on the attacher, because init fills the attacher's
	 * slots with wrappers that forward to these.
	 */
	private OnMatrixChangedListener       matrixChangedListener;
	private OnViewTapListener             viewTapListener;
	private Bitmap                        waterBitmap;
	private FrameLayout.LayoutParams      waterParams;
	private OnWaterClickListener          waterClickListener;

	public WaterPhotoView(Context context)
	{
		this(context, null);
	}

	public WaterPhotoView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}

	private Matrix getDrawMatrix()
	{
		// The base is applied first and the zoom second, so the margin offsets scale and move with
		// the photo.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		return drawMatrix;
	}

	private int getImageViewHeight()
	{
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private int getImageViewWidth()
	{
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	// Get the rect the Bitmap is
	@Override
	public RectF getDisplayRect()
	{
		// Returns the overlay's on-screen rect, not the photo's; with no overlay the empty rect
		// makes contains false for every tap.
		if(waterBitmap != null)
		{
			displayRect.set(0, 0, waterBitmap.getWidth(), waterBitmap.getHeight());
			getDrawMatrix().mapRect(displayRect);
		}
		else
		{
			displayRect.set(0, 0, 0, 0);
		}
		return displayRect;
	}

	@Override
	protected void init()
	{
		super.init();
		attacher.setOnMatrixChangeListener(new OnMatrixChangedListener()
		{

			@Override
			public void onMatrixChanged(RectF rect)
			{
				if(matrixChangedListener != null)
				{
					matrixChangedListener.onMatrixChanged(rect);
				}
				// The matrix is copied after the outer listener is notified, then the view is
				// redrawn so the overlay tracks the new zoom.
				attacher.getSuppMatrix(suppMatrix);
				invalidate();
			}
		});
		attacher.setOnViewTapListener(new OnViewTapListener()
		{

			@Override
			public boolean onViewTap(View view, float x, float y)
			{
				RectF rectF = getDisplayRect();
				// A tap on the overlay is consumed only when a water click listener is set;
				// otherwise it falls through to the outer tap listener.
				if(getDisplayRect().contains(x, y) && waterClickListener != null)
				{
					waterClickListener.onClick(rectF);
					return true;
				}
				else if(viewTapListener != null)
				{
					return viewTapListener.onViewTap(view, x, y);
				}
				return false;
			}
		});
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// draw water
		if(waterBitmap != null)
		{
			canvas.drawBitmap(waterBitmap, getDrawMatrix(), null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Recomputed after each layout because the fitted image's position depends on the view
		// size.
		upDateBaseMatrix();
	}

	@Override
	public void setOnMatrixChangeListener(OnMatrixChangedListener listener)
	{
		matrixChangedListener = listener;
	}

	@Override
	public void setOnViewTapListener(OnViewTapListener listener)
	{
		viewTapListener = listener;
	}

	public void setWaterBitmap(Bitmap value)
	{
		waterBitmap = value;
		upDateBaseMatrix();
		invalidate();
	}

	public void setWaterClickListener(OnWaterClickListener waterClickListener)
	{
		this.waterClickListener = waterClickListener;
	}

	public void setWaterParams(FrameLayout.LayoutParams params)
	{
		waterParams = params;
		upDateBaseMatrix();
		invalidate();
	}

	@Override
	protected void upDateAttacher()
	{
		super.upDateAttacher();
		upDateBaseMatrix();
	}

	protected void upDateBaseMatrix()
	{
		// Does nothing until the view has a size and an overlay exists.
		if(getImageViewWidth() <= 0 && getImageViewHeight() <= 0) {return;}
		if(waterBitmap == null) {return;}

		if(waterParams == null)
		{
			// Default params use the bitmap's own size, bottom-start gravity and no margins.
			waterParams = new FrameLayout.LayoutParams(waterBitmap.getWidth(), waterBitmap.getHeight());
			waterParams.gravity = Gravity.START | Gravity.BOTTOM;
		}

		float viewRatio = (1.0f * getImageViewWidth()) / getImageViewHeight();
		float drawableRatio = viewRatio;

		if(getDrawable() != null)
		{
			// The drawable's minimum width and height give the fitted aspect ratio; with no
			// drawable the ratios are equal and the image fills the width.
			drawableRatio = (1.0f * getDrawable().getMinimumWidth()) / getDrawable().getMinimumHeight();
		}

		// size of the image fitted inside the view
		int availW, availH;
		// Fits like centre-inside, where a wider view is limited by height. Example: a 1000x800
		// view (ratio 1.25) with a 2:1 drawable takes the else branch and gets availW 1000 and
		// availH 500.
		if(viewRatio > drawableRatio)
		{
			availH = getImageViewHeight();
			availW = (int)(availH * drawableRatio + 0.5f);
		}
		else
		{
			availW = getImageViewWidth();
			availH = (int)(availW / drawableRatio + 0.5f);
		}
		int offsetX = getImageViewWidth() - availW; // 左右多余
		// Takes half the spare space, rounding odd values up: 300 gives 150, and 301 gives 151.
		offsetX = (offsetX + (offsetX & 1)) / 2;

		int offsetY = getImageViewHeight() - availH; // 上下多余
		offsetY = (offsetY + (offsetY & 1)) / 2;

		int tempX, tempY;
		// -1 is FrameLayout's unspecified gravity and is treated as bottom-start.
		int gravity = (waterParams.gravity == -1) ? Gravity.START | Gravity.BOTTOM : waterParams.gravity;

		// Horizontal
		gravity = Gravity.getAbsoluteGravity(gravity, 0);
		// Layout direction 0 is left-to-right, so START becomes LEFT before masking; LEFT and
		// unset both take the default branch.
		switch(gravity & Gravity.HORIZONTAL_GRAVITY_MASK)
		{
			case Gravity.CENTER_HORIZONTAL:
				// When centring, the difference between the left and right margins shifts the
				// overlay.
				tempX = offsetX + (availW - waterBitmap.getWidth()) / 2 + waterParams.leftMargin - waterParams.rightMargin;
				break;
			case Gravity.RIGHT:
				tempX = offsetX + availW - waterBitmap.getWidth() - waterParams.rightMargin;
				break;
			default:
				tempX = offsetX + waterParams.leftMargin;
				break;
		}

		// Vertical
		switch(gravity & Gravity.VERTICAL_GRAVITY_MASK)
		{
			case Gravity.CENTER_VERTICAL:
				tempY = offsetY + (availH - waterBitmap.getHeight()) / 2 + waterParams.topMargin - waterParams.bottomMargin;
				break;
			case Gravity.BOTTOM:
				// Example with the 1000x800 view above, a 100x50 overlay and bottomMargin 10:
				// tempY = 150 + 500 - 50 - 10 = 590.
				tempY = offsetY + availH - waterBitmap.getHeight() - waterParams.bottomMargin;
				break;
			default:
				tempY = offsetY + waterParams.topMargin;
				break;
		}

		// Reset first so that repeated calls replace the translation instead of adding to it.
		baseMatrix.reset();
		baseMatrix.postTranslate(tempX, tempY);
	}
}

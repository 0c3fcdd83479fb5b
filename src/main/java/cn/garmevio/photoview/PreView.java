/*
 * Draws one Bitmap through a composed matrix and lets the user pinch-zoom, double-tap zoom, drag
 * and fling it. mBaseMatrix fits the bitmap into the view, mSuppMatrix holds the user's zoom and
 * pan in view pixels, and getDrawMatrix joins them for drawing and for the on-screen rectangle.
 * Touch events feed a ScaleGestureDetector and a GestureDetector whose callbacks edit mSuppMatrix,
 * after which checkMatrixBounds recenters or pins the image and records which horizontal edge is
 * reached so a parent may take over swipes. Animated zooms and flings are Runnables posted to the
 * view, stepping every 16 ms and sharing mSuppMatrix and mIsZooming with the gesture callbacks.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.OverScroller;

@Deprecated
public class PreView extends View
{
	protected Bitmap mBitmap;
	protected OnScaleChangedListener mScaleChangeListener;
	protected View.OnLongClickListener mLongClickListener;
	protected View.OnClickListener mOnClickListener;
	protected FlingRunnable mCurrentFlingRunnable;
	/**
	 * Focus of the latest applied pinch step, reused as the focal point when ACTION_UP or
	 * ACTION_CANCEL animates an out-of-range scale back; it stays 0 until a pinch happens.
	 */
	protected float mLastScaleFocusX;
	protected float mLastScaleFocusY;
	protected int mZoomDuration = DEFAULT_ZOOM_DURATION;
	/**
	 * Scale limits are relative to the base fit, since getScale reads only mSuppMatrix, so 1.0
	 * means the fitted size.
	 */
	protected static float DEFAULT_MIN_SCALE = 1.0f;
	protected static float DEFAULT_MID_SCALE = 2.0f;
	protected static float DEFAULT_MAX_SCALE = 4.0f;
	/**
	 * Caps how far updateBaseMatrix enlarges a bitmap smaller than the view when fit-center is
	 * off.
	 */
	protected static float DEFAULT_MAX_BASE_SCALE = 3.0f;

	/**
	 * Pinching may overshoot mMinScale and mMaxScale only as far as these bounds; onScale refuses
	 * further steps past them, and the finger lift animates back into range.
	 */
	protected static float DEFAULT_MAX_REBOUND_SCALE = 8.0f;
	protected static float DEFAULT_MIN_REBOUND_SCALE = 0.5f;
	protected static int DEFAULT_ZOOM_DURATION = 150;
	/**
	 * Values of mScrollEdge, set by checkMatrixBounds to tell which horizontal edge of the image
	 * meets the view's edge.
	 */
	protected static final int EDGE_NONE = -1;
	protected static final int EDGE_LEFT = 0;
	protected static final int EDGE_RIGHT = 1;
	protected static final int EDGE_BOTH = 2;
	protected float mMinScale = DEFAULT_MIN_SCALE;
	protected float mMidScale = DEFAULT_MID_SCALE;
	protected float mMaxScale = DEFAULT_MAX_SCALE;
	protected float mBaseMaxScale = DEFAULT_MAX_BASE_SCALE;
	protected final Matrix mBaseMatrix = new Matrix();
	protected final Matrix mDrawMatrix = new Matrix();
	protected final Matrix mSuppMatrix = new Matrix();
	protected final RectF mDisplayRect = new RectF();
	/**
	 * Scratch array filled by getScale and the zoom runnable; the runnable's constructor relies on
	 * nothing refilling it between its getValues and setValues.
	 */
	protected final float[] mMatrixValues = new float[9];
	protected int mScrollEdge = EDGE_BOTH;
	protected boolean mAllowParentInterceptOnEdge = true;
	/**
	 * When true, onScroll keeps the parent from intercepting for the rest of the gesture.
	 */
	protected boolean mBlockParentIntercept = false;
	protected boolean mIsZooming = false;
	protected boolean mZoomEnabled = true;
	protected boolean mIsFitCenter = false;
	protected ScaleGestureDetector mScaleGestureDetector;
	protected GestureDetector mGestureDetector;
	protected View mInstant = this;

	public PreView(Context context)
	{
		super(context);
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener()
		{
			@Override
			public boolean onScale(ScaleGestureDetector detector)
			{
				// While an animated zoom runs, pinch steps are dropped so the animation and the
				// fingers don't both drive mSuppMatrix.
				if(!mIsZooming)
				{
					float scaleFactor = detector.getScaleFactor();
					float focusX = detector.getFocusX();
					float focusY = detector.getFocusY();

					PreView.this.onScale(scaleFactor, focusX, focusY, true);
				}

				return true;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector)
			{
				ViewParent parent = getParent();
				if(parent != null)
				{
					// Once a pinch starts, the parent may not steal the gesture, and the flag
					// keeps onScroll from releasing it later.
					parent.requestDisallowInterceptTouchEvent(true);
				}
				mBlockParentIntercept = true;
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector)
			{
			}
		});
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTap(MotionEvent event)
			{
				try
				{
					// Double-tap cycles the zoom: below mid goes to mid, from mid up to max goes
					// to max, at or above max returns to min; with defaults 1.0 becomes 2.0, 2.0
					// becomes 4.0, 4.0 becomes 1.0.
					float scale = getScale();
					float x = event.getX();
					float y = event.getY();

					if(scale < getMediumScale())
					{
						setScale(getMediumScale(), x, y, true);
					}
					else if(scale >= getMediumScale() && scale < getMaximumScale())
					{
						setScale(getMaximumScale(), x, y, true);
					}
					else
					{
						setScale(getMinimumScale(), x, y, true);
					}
				}
				catch(ArrayIndexOutOfBoundsException e)
				{
				}

				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				if(!mIsZooming)
				{
					// Velocities are negated because the scroller tracks how far the image is
					// scrolled (-rect.left), the opposite of finger direction; the stored runnable
					// lets the next ACTION_DOWN stop it.
					mCurrentFlingRunnable = new FlingRunnable(getContext());
					mCurrentFlingRunnable.fling(getWidth(), getHeight(), (int)(-velocityX), (int)(-velocityY));
					post(mCurrentFlingRunnable);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e)
			{
				super.onLongPress(e);
				if(mLongClickListener != null)
				{
					mLongClickListener.onLongClick(mInstant);
				}
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
			{
				if(!mScaleGestureDetector.isInProgress() && !mIsZooming)
				{
					// onScroll reports previous minus current position, so the negation moves the
					// image with the finger.
					mSuppMatrix.postTranslate(-distanceX, -distanceY);
					checkMatrixBounds();

					invalidate();

					ViewParent parent = getParent();
					if(parent != null)
					{
						// Hands the gesture back to the parent when the image fits horizontally,
						// or sits at its left edge while the finger moves right by at least 1 px,
						// or at its right edge while moving left; otherwise the disallow from
						// ACTION_DOWN stays.
						if(!mAllowParentInterceptOnEdge || mBlockParentIntercept)
						{
							parent.requestDisallowInterceptTouchEvent(true);
						}
						else if(mScrollEdge == EDGE_BOTH || ((mScrollEdge == EDGE_LEFT) && (distanceX <= -1f)) || ((mScrollEdge == EDGE_RIGHT) && (distanceX >= 1f)))
						{
							parent.requestDisallowInterceptTouchEvent(false);
						}
					}
					return true;
				}
				else
				{
					// Drags are ignored during a pinch or an animated zoom.
					return false;
				}
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e)
			{
				if(mOnClickListener != null)
				{
					mOnClickListener.onClick(mInstant);
				}
				return super.onSingleTapConfirmed(e);
			}
		});
	}

	public void onClose()
	{
		// With no bitmap, onDraw draws nothing and getDisplayRect returns null, so bounds checks,
		// flings and rebound animations are skipped.
		mBitmap = null;
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(mBitmap != null)
		{
			canvas.drawBitmap(mBitmap, getDrawMatrix(), null);
		}
	}

	protected void onScale(float scaleFactor, float focusX, float focusY, boolean checkMatrixBounds)
	{
		float scale = getScale();
		// A step is allowed below the rebound maximum or when shrinking, and above the rebound
		// minimum or when enlarging; at scale 8.2 a factor of 1.1 is skipped but 0.9 is applied.
		// The listener gets the scale from before this step.
		if((scale < DEFAULT_MAX_REBOUND_SCALE || scaleFactor < 1f) && (scale > DEFAULT_MIN_REBOUND_SCALE || scaleFactor > 1f))
		{
			mLastScaleFocusX = focusX;
			mLastScaleFocusY = focusY;

			mSuppMatrix.postScale(scaleFactor, scaleFactor, focusX, focusY);

			if(mScaleChangeListener != null)
			{
				mScaleChangeListener.onScale(scale);
			}

			// The zoom animation passes false because it sets the translation itself right after
			// scaling.
			if(checkMatrixBounds)
			{
				checkMatrixBounds();
			}

			invalidate();
		}
	}

	@Override
	protected void onSizeChanged(int left, int top, int right, int bottom)
	{
		super.onSizeChanged(left, top, right, bottom);

		// The base fit depends on the view size, so it is rebuilt whenever the size changes.
		updateBaseMatrix(mBitmap);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean handled = false;

		if(mZoomEnabled)
		{
			switch(event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_DOWN:
					ViewParent parent = getParent();
					if(parent != null)
					{
						// Every touch begins by claiming the gesture; if the image is scrolled
						// away from both edges, the block also covers the scrolls that follow.
						parent.requestDisallowInterceptTouchEvent(true);
						if(mScrollEdge != EDGE_NONE)
						{
							mBlockParentIntercept = false;
						}
						else
						{
							mBlockParentIntercept = true;
						}
					}
					// A new touch stops any running fling so the finger takes over at once.
					cancelFling();
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					// If a pinch left the scale outside the range, it animates back to the nearest
					// limit about the last pinch focus.
					if(getScale() < mMinScale)
					{
						RectF rect = getDisplayRect();
						if(null != rect)
						{
							post(new AnimatedZoomRunnable(getScale(), mMinScale, mLastScaleFocusX, mLastScaleFocusY));
							handled = true;
						}
					}
					else if(getScale() > mMaxScale)
					{
						RectF rect = getDisplayRect();
						if(null != rect)
						{
							post(new AnimatedZoomRunnable(getScale(), mMaxScale, mLastScaleFocusX, mLastScaleFocusY));
							handled = true;
						}
					}
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger means a pinch, so the parent stays blocked.
					mBlockParentIntercept = true;
					break;
				default:
					break;
			}

			// Both detectors see each event and either can mark it handled; with zoom disabled
			// nothing is handled, not even taps or long presses.
			if(mScaleGestureDetector.onTouchEvent(event))
			{
				handled = true;
			}

			if(mGestureDetector.onTouchEvent(event))
			{
				handled = true;
			}
		}

		return handled;
	}

	public float getMaxScale()
	{
		return mMaxScale;
	}

	public float getMaximumScale()
	{
		return mMaxScale;
	}

	public float getMediumScale()
	{
		return mMidScale;
	}

	public float getMidScale()
	{
		return mMidScale;
	}

	public float getMinimumScale()
	{
		return mMinScale;
	}

	public float getScale()
	{
		// Only MSCALE_X is read; this holds because only uniform scales and translations go into
		// mSuppMatrix.
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public float getmBaseMaxScale()
	{
		return mBaseMaxScale;
	}

	public float getmMinScale()
	{
		return mMinScale;
	}

	public void resetAll()
	{
		resetMatrix();
		invalidate();
	}

	public void setAllowParentInterceptOnEdge(boolean allowParentIntercept)
	{
		mAllowParentInterceptOnEdge = allowParentIntercept;
	}

	public void setBaseMaxScale(float baseMaxScale)
	{
		mBaseMaxScale = baseMaxScale;
	}

	public void setBitmap(Bitmap bitmap)
	{
		mBitmap = bitmap;

		// updateBaseMatrix does nothing while the view has zero size, and onSizeChanged fills it
		// in later; mSuppMatrix is not reset, so the current zoom carries over to the new bitmap.
		updateBaseMatrix(mBitmap);
		invalidate();
	}

	public void setIsFitCenter(boolean isFitCenter)
	{
		mIsFitCenter = isFitCenter;
		if(mBitmap != null)
		{
			updateBaseMatrix(mBitmap);
			// Changing the fit mode also drops the user's zoom and pan, since the old ones were
			// relative to the old base.
			resetMatrix();
			invalidate();
		}
	}

	public void setLongClickListener(View.OnLongClickListener listener)
	{
		mLongClickListener = listener;
	}

	public void setOnClickListener(View.OnClickListener listener)
	{
		// Kept in its own field and fired only from onSingleTapConfirmed, so it waits out the
		// double-tap timeout.
		mOnClickListener = listener;
	}

	public void setScale(float scale)
	{
		setScale(scale, false);
	}

	public void setScaleChangeListener(OnScaleChangedListener listener)
	{
		mScaleChangeListener = listener;
	}

	public void setZoomEnabled(boolean zoomEnabled)
	{
		mZoomEnabled = zoomEnabled;
	}

	protected void cancelFling()
	{
		if(mCurrentFlingRunnable != null)
		{
			// After forceFinished, a pending run of the old runnable takes its finished branch and
			// only snaps edges.
			mCurrentFlingRunnable.cancelFling();
			mCurrentFlingRunnable = null;
		}
	}

	protected boolean checkMatrixBounds()
	{
		// Vertically, an image shorter than the view is centered, else a gap at top or bottom is
		// closed; with view height 1000 and image height 600 at top 100, deltaY = (1000-600)/2 -
		// 100 = 100, moving the top to 200. Horizontally the same, plus mScrollEdge is recorded.
		RectF rect = getDisplayRect(getDrawMatrix());
		if(null == rect)
		{
			return false;
		}

		float height = rect.height(), width = rect.width();
		float deltaX = 0, deltaY = 0;

		final float viewHeight = getHeight();
		if(height <= viewHeight)
		{
			deltaY = (viewHeight - height) / 2 - rect.top;
		}
		else if(rect.top > 0)
		{
			deltaY = -rect.top;
		}
		else if(rect.bottom < viewHeight)
		{
			deltaY = viewHeight - rect.bottom;
		}

		final float viewWidth = getWidth();
		if(width <= viewWidth)
		{
			deltaX = (viewWidth - width) / 2 - rect.left;
			mScrollEdge = EDGE_BOTH;
		}
		else if(rect.left >= 0)
		{
			mScrollEdge = EDGE_LEFT;
			deltaX = -rect.left;
		}
		else if(rect.right <= viewWidth)
		{
			deltaX = viewWidth - rect.right;
			mScrollEdge = EDGE_RIGHT;
		}
		else
		{
			// Wider than the view with both edges off-screen: neither edge is reached, so the
			// parent is blocked.
			mScrollEdge = EDGE_NONE;
			mBlockParentIntercept = true;
		}

		mSuppMatrix.postTranslate(deltaX, deltaY);
		return true;
	}

	protected RectF getDisplayRect(Matrix matrix)
	{
		if(mBitmap != null)
		{
			// The returned rect is the shared field, overwritten by the next call, so callers
			// should read it before calling again.
			mDisplayRect.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
			matrix.mapRect(mDisplayRect);
			return mDisplayRect;
		}
		return null;
	}

	protected Matrix getDrawMatrix()
	{
		mDrawMatrix.set(mBaseMatrix);
		// Base is applied first, then supp, so supp translations are in view pixels.
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	protected void resetMatrix()
	{
		mSuppMatrix.reset();
		checkMatrixBounds();
	}

	protected void updateBaseMatrix(Bitmap d)
	{
		if(null != d)
		{
			if(0 != getWidth() && 0 != getHeight())
			{
				final float viewWidth = (float)getWidth();
				final float viewHeight = (float)getHeight();
				final int drawableWidth = d.getWidth();
				final int drawableHeight = d.getHeight();

				mBaseMatrix.reset();
				float widthScale = viewWidth / (float)drawableWidth;
				float heightScale = viewHeight / (float)drawableHeight;
				float scale;

				// A bitmap larger than the view in either dimension is shrunk to fit, never
				// enlarged; otherwise it is enlarged to fit, capped at mBaseMaxScale unless
				// fit-center is set. View 1080x1920 with bitmap 300x400 gives scales 3.6 and 4.8,
				// min 3.6, capped to 3.0, a 900x1200 image placed at (90, 360).
				if(widthScale < 1.0f || heightScale < 1.0f)
				{
					scale = Math.min(1.0f, Math.min(widthScale, heightScale));
				}
				else
				{
					if(mIsFitCenter)
					{
						scale = Math.min(widthScale, heightScale);
					}
					else
					{
						scale = Math.min(mBaseMaxScale, Math.min(widthScale, heightScale));
					}
				}

				mBaseMatrix.postScale(scale, scale);
				mBaseMatrix.postTranslate((viewWidth - ((float)drawableWidth * scale)) / 2.0F, (viewHeight - ((float)drawableHeight * scale)) / 2.0F);
			}
		}
	}

	public void setScale(float scale, boolean animate)
	{
		// Zooms about the view center, rounded down to whole pixels.
		setScale(scale, getWidth() / 2, getHeight() / 2, animate);
	}

	public void setScale(float scale, float focalX, float focalY, boolean animate)
	{
		// A request equal to the current scale does nothing, even with a different focal point;
		// others are clamped into [mMinScale, mMaxScale].
		if(scale != getScale())
		{
			if(scale < mMinScale)
			{
				scale = mMinScale;
			}
			if(scale > mMaxScale)
			{
				scale = mMaxScale;
			}

			if(animate)
			{
				if(!mIsZooming)
				{
					// A new animated zoom is dropped while another one runs.
					post(new AnimatedZoomRunnable(getScale(), scale, focalX, focalY));
				}
			}
			else
			{
				// setScale replaces the whole supp matrix, so any pan is discarded before bounds
				// are re-applied.
				mSuppMatrix.setScale(scale, scale, focalX, focalY);
				checkMatrixBounds();
				invalidate();
			}
		}
	}

	public RectF getDisplayRect()
	{
		return getDisplayRect(getDrawMatrix());
	}

	public static interface OnScaleChangedListener
	{
		void onScale(float factor);
	}

	protected class AnimatedZoomRunnable implements Runnable
	{
		private final float targetScale;
		private final float startScale;
		private final float targetX;
		private final float targetY;
		private final float startX;
		private final float startY;
		private final long startTime;
		private Interpolator interpolator;

		public AnimatedZoomRunnable(final float currentScale, final float targetScale, final float focalX, final float focalY)
		{
			interpolator = new LinearInterpolator();
			// Set at construction rather than at the first run, so pinches, drags and flings stop
			// from the moment the zoom is posted until its final frame.
			mIsZooming = true;
			startTime = System.currentTimeMillis();

			this.startScale = currentScale;
			this.targetScale = targetScale;

			mSuppMatrix.getValues(mMatrixValues);
			this.startX = mMatrixValues[Matrix.MTRANS_X];
			this.startY = mMatrixValues[Matrix.MTRANS_Y];
			// Apply the target scale temporarily to find the bounded end translation, then restore.
			float scale = (targetScale / currentScale);
			mSuppMatrix.postScale(scale, scale, focalX, focalY);
			checkMatrixBounds();
			float[] values = new float[9];
			mSuppMatrix.getValues(values);
			this.targetX = values[Matrix.MTRANS_X];
			this.targetY = values[Matrix.MTRANS_Y];
			mSuppMatrix.setValues(mMatrixValues);
		}

		private float computeProgress()
		{
			long currentTime = System.currentTimeMillis();
			// Linear progress from 0 to 1 over mZoomDuration ms; with 150 ms, 75 ms elapsed gives
			// 0.5.
			float progress = Math.min(1f, ((float)(currentTime - startTime) * 1.0f) / mZoomDuration);
			return interpolator.getInterpolation(progress);
		}

		public boolean isEqualOfFloat(float a, float b)
		{
			return Math.abs(a - b) < 1e-05;
		}

		public void run()
		{
			float t = computeProgress();

			mSuppMatrix.getValues(mMatrixValues);

			// The factor takes the current scale to the interpolated one; from 1 to 2 at t = 0.5
			// the target is 1.5. Scaling about the current translation point leaves that
			// translation unchanged, so the next step can set it directly.
			onScale((startScale + t * (targetScale - startScale)) / getScale(), mMatrixValues[Matrix.MTRANS_X], mMatrixValues[Matrix.MTRANS_Y], false);

			float tx = startX + t * (targetX - startX);
			float ty = startY + t * (targetY - startY);

			// Moves the translation to the value interpolated between the start and the bounded
			// target.
			mSuppMatrix.postTranslate(tx - mMatrixValues[Matrix.MTRANS_X], ty - mMatrixValues[Matrix.MTRANS_Y]);
			if(t < 1f)
			{
				mInstant.postDelayed(this, 16);
			}
			else
			{
				// The final frame writes the exact scale and translation so per-frame rounding
				// doesn't accumulate, then clears mIsZooming and re-checks bounds.
				mSuppMatrix.setScale(targetScale, targetScale);
				mSuppMatrix.postTranslate(targetX, targetY);
				mIsZooming = false;
				checkMatrixBounds();

				if(mScaleChangeListener != null)
				{
					mScaleChangeListener.onScale(targetScale);
				}
			}
			invalidate();
		}
	}

	protected class FlingRunnable implements Runnable
	{
		private final OverScroller scroller;
		private int lastX;
		private int lastY;

		public FlingRunnable(Context context)
		{
			OverScroller scroller = new OverScroller(context);
			this.scroller = scroller;
		}

		public void cancelFling()
		{
			scroller.forceFinished(true);
		}

		public void fling(int width, int height, int velocityX, int velocityY)
		{
			RectF rect = getDisplayRect();
			if(null == rect)
			{
				return;
			}

			// Scroller coordinates are how far the image's left and top lie past the view's; with
			// rect.left = -200 the start is 200.
			int startX = Math.round(-rect.left);
			int minX;
			int maxX;
			int minY;
			int maxY;

			// An image wider than the view may scroll from 0 to its excess width, so 1500 in a
			// 1000-wide view gives 0 to 500; otherwise the range is pinned at the start.
			if(width < rect.width())
			{
				minX = 0;
				maxX = Math.round(rect.width() - width);
			}
			else
			{
				maxX = minX = startX;
			}

			int startY = Math.round(-rect.top);
			if(height < rect.height())
			{
				minY = 0;
				maxY = Math.round(rect.height() - height);
			}
			else
			{
				maxY = minY = startY;
			}

			lastX = startX;
			lastY = startY;

			// When the start already equals the maximum on both axes the scroller is not started,
			// so the first run takes the finished branch.
			if(startX != maxX || startY != maxY)
			{
				scroller.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY, 0, 0);
			}
		}

		@Override
		public void run()
		{
			if(scroller.isFinished())
			{
				// Snap to an edge that is within one pixel.
				RectF rect = getDisplayRect();
				if(null != rect)
				{
					float targetX = 0.0f;
					float curX = rect.left;
					if(curX > -1f && curX < 1f)
					{
						targetX = -curX;
					}
					else if(rect.right > getWidth() - 1 && rect.right < getWidth() + 1)
					{
						targetX = getWidth() - rect.right;
					}
					mSuppMatrix.postTranslate(targetX, 0f);
					checkMatrixBounds();
					invalidate();
				}
			}
			else if(scroller.computeScrollOffset())
			{
				int newX = scroller.getCurrX();
				int newY = scroller.getCurrY();

				// The image moves opposite to the scroller's position change; the scroller's
				// limits keep it in range, so bounds are checked only when it finishes.
				mSuppMatrix.postTranslate(lastX - newX, lastY - newY);
				invalidate();

				lastX = newX;
				lastY = newY;

				// Re-posted every 16 ms until the scroller finishes or a new touch forces it to
				// stop.
				postDelayed(this, 16);
			}
		}
	}
}

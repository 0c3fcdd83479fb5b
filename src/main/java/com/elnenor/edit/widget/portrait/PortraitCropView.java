/*
 * Adds face-frame selection and double-tap zoom to the zoomable image view. Face rects come from
 * FaceCache.rectExtras; updateCropRects maps them into cropRects, and drawCropFrames draws them
 * over a dimmed layer while mode is 2. A single tap inside a frame in mode 2 reports its index
 * through CropCallback.onRectTapped. A double tap, zoomIn and zoomToSelection set targetScale and
 * focus or offset fields, then run focusRunnable or centerRunnable; each reposts itself every 1 ms
 * until tween finishes, then calls onAnimationEnd and finishRunnable.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.elnenor.camera21lite.R;
import com.elnenor.edit.facecache.FaceCache;

import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.TweenLite;

import java.util.ArrayList;

public class PortraitCropView extends ZoomImageView
{
	/**
	 * Pixel radius for a tap: moving farther from the down point cancels the tap, and a second tap
	 * must land within it to count as a double tap.
	 */
	protected int tapSlop;
	private CropCallback callback;
	/**
	 * Time of the first tap of a possible double tap; 0 means no first tap is pending, since the
	 * 800 ms window can never match against it.
	 */
	protected long lastTapTime = 0;
	protected float lastTapX = 0;
	protected float lastTapY = 0;
	/**
	 * Point the focus animation scales about and pulls toward the view center; set by
	 * handleDoubleTap or zoomToSelection.
	 */
	protected float focusX, focusY;
	/**
	 * Extra translation computed by clampToBounds so the zoomed image stays inside its bounds;
	 * applied in proportion to tween progress and zeroed by finishRunnable.
	 */
	protected float offsetX, offsetY;
	protected float doubleTapScale = 2.0f;
	/**
	 * Cleared by finger movement past tapSlop or by a second pointer, so only a still,
	 * single-finger press is treated as a tap.
	 */
	protected boolean isTapCandidate = true;

	// Image bounds in the first 4 entries, then 4 entries (left, top, right, bottom) per face rect
	protected float[] rawPoints;
	/**
	 * rawPoints after mapping through baseState and imageState matrices, in the same layout;
	 * drawCropFrames reads face corners from it directly.
	 */
	protected float[] mappedPoints;

	/**
	 * One frame of the center animation; animateToCenter reposts this until the tween finishes.
	 */
	protected Runnable centerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			animateToCenter();
		}
	};

	protected Runnable focusRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			animateFocusTo(focusX, focusY);
		}
	};

	/**
	 * Runs once after the last animation frame; setting animationDone lets onActionUp accept taps
	 * again.
	 */
	protected Runnable finishRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			animationDone = true;
			focusY = 0;
			focusY = 0;
			offsetX = 0;
			offsetY = 0;
		}
	};

	/**
	 * 2 turns on frame drawing and rect tapping; tapping a frame sets it back to -1.
	 */
	protected int mode = -1;
	protected int frameColor;
	/**
	 * Index into cropRects of the frame drawn in frameColor; -1 highlights none.
	 */
	public int selectedIndex = -1;
	public boolean isSelectionVisible = true;
	/**
	 * Dash pattern of 12 px drawn, 6 px gap, for the frame outlines.
	 */
	protected PathEffect dashEffect = new DashPathEffect(new float[]{12, 6}, 1);
	/**
	 * With a fully transparent paint, SRC_IN gives result alpha source alpha times destination
	 * alpha, which is 0, so drawing clears pixels in the saved layer.
	 */
	protected PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
	/**
	 * Face rects in mapped view space, rebuilt by updateCropRects and hit-tested by indexAt.
	 */
	protected ArrayList<RectF> cropRects = new ArrayList<RectF>();

	public PortraitCropView(Context context)
	{
		super(context);
	}

	@Override
	protected void setupDefaults()
	{

		super.setupDefaults();

		tapSlop = ShareData.PxToDpi_xhdpi(20);

		// Double tap uses (maxScale + 1) / 2, which is 8 here, as the line between zooming in
		// further and zooming back out.
		maxScale = 15;
		minScale = 0.5f;

		frameColor = getResources().getColor(R.color.camera_21_main_color);
	}

	/**
	 * Each frame rebuilds animState.matrix from startMatrix, so frames don't accumulate; the scale
	 * factor runs from 1 when M1GetPos() is 0 to targetScale when it is 1, e.g. targetScale 2 at
	 * position 0.5 gives 1.5.
	 */
	protected void animateFocusTo(float x, float y)
	{
		if(animState != null)
		{
			animState.matrix.set(startMatrix);
			PointF p1 = new PointF(x, y);
			PointF pivot = new PointF();
			Matrix[] matrices = {baseState.matrix};
			mapPoint(pivot, p1, matrices);
			animState.matrix.postScale(1 + (targetScale - 1) * tween.M1GetPos(), 1 + (targetScale - 1) * tween.M1GetPos(), pivot.x, pivot.y);
			PointF p2 = new PointF(getWidth() / 2f, getHeight() / 2f);
			// The view center is inverted and both points are mapped with baseState only, so dx
			// and dy measure the focus-to-center distance in one space, unaffected by the scale
			// above.
			invertPoint(p2, p2);
			mapPoint(p2, p2, matrices);
			mapPoint(p1, p1, matrices);
			float dx = p2.x - p1.x;
			float dy = p2.y - p1.y;
			animState.matrix.postTranslate(dx * tween.M1GetPos(), dy * tween.M1GetPos());

			animState.matrix.postTranslate(offsetX * tween.M1GetPos(), offsetY * tween.M1GetPos());

			invalidate();
			// Reposting with 1 ms delay drives the animation; the finish branch resets startMatrix
			// before notifying the callback.
			if(!tween.M1IsFinish())
			{
				postDelayed(focusRunnable, 1);
			}
			else
			{
				startMatrix.reset();
				if(callback != null) callback.onAnimationEnd();
				postDelayed(finishRunnable, 1);
			}
		}
	}

	/**
	 * Applies the full targetScale and centering to imageState.matrix, then compares the resulting
	 * image rect with the allowed bounds and stores the correction in offsetX and offsetY for
	 * animateFocusTo to blend in.
	 */
	protected void clampToBounds(float x, float y)
	{
		PointF p1 = new PointF(x, y);
		PointF pivot = new PointF();
		Matrix[] matrices = {baseState.matrix};
		mapPoint(pivot, p1, matrices);
		imageState.matrix.postScale(targetScale, targetScale, pivot.x, pivot.y);
		PointF p2 = new PointF(getWidth() / 2f, getHeight() / 2f);
		invertPoint(p2, p2);
		mapPoint(p2, p2, matrices);
		mapPoint(p1, p1, matrices);
		float dx = p2.x - p1.x;
		float dy = p2.y - p1.y;
		imageState.matrix.postTranslate(dx, dy);
		RectF imgRect = getCurImgLogicRect();

		RectF boundRect = new RectF();
		// When the image is smaller than the view in both directions no branch matches, boundRect
		// stays empty and the offsets keep their previous values.
		if(imgRect.width() >= getWidth() * 1.0f && imgRect.height() >= getHeight() * 1.0f)
		{
			boundRect.set(0, 0, getWidth(), getHeight());
		}
		else if(imgRect.width() < getWidth() * 1.0f && imgRect.height() >= getHeight() * 1.0f)
		{
			RectF rect = cropRectForScale(imgRect.width() / imageState.bitmap.getWidth());
			boundRect.set(rect.left, 0, rect.left + rect.width(), getHeight());
		}
		else if(imgRect.width() >= getWidth() * 1.0f && imgRect.height() < getHeight() * 1.0f)
		{
			RectF rect = cropRectForScale(imgRect.width() / imageState.bitmap.getWidth());
			boundRect.set(0, rect.top, getWidth(), rect.top + rect.height());
		}
		toViewRect(boundRect, boundRect);

		mapRect(imgRect, imgRect, matrices);
		mapRect(boundRect, boundRect, matrices);

		// The first image corner found inside the bounds is pulled to the matching bound edge;
		// e.g. bounds (0,0,1080,1920) and image left 50, top -100 matches no corner, then matches
		// (50, 0) on the top edge, giving offsetX -50, offsetY 0.
		if(!boundRect.isEmpty())
		{
			if(boundRect.contains(imgRect.left, imgRect.top))
			{
				offsetX = boundRect.left - imgRect.left;
				offsetY = boundRect.top - imgRect.top;
			}
			else if(boundRect.contains(imgRect.left, imgRect.bottom))
			{
				offsetX = boundRect.left - imgRect.left;
				offsetY = boundRect.bottom - imgRect.bottom;
			}
			else if(boundRect.contains(imgRect.right, imgRect.top))
			{
				offsetX = boundRect.right - imgRect.right;
				offsetY = boundRect.top - imgRect.top;
			}
			else if(boundRect.contains(imgRect.right, imgRect.bottom))
			{
				offsetX = boundRect.right - imgRect.right;
				offsetY = boundRect.bottom - imgRect.bottom;
			}
			else if(boundRect.contains(imgRect.left, boundRect.top))
			{
				offsetX = boundRect.left - imgRect.left;
				offsetY = 0;
			}
			else if(boundRect.contains(imgRect.right, boundRect.top))
			{
				offsetX = boundRect.right - imgRect.right;
				offsetY = 0;
			}
			else if(boundRect.contains(boundRect.left, imgRect.top))
			{
				offsetX = 0;
				offsetY = boundRect.top - imgRect.top;
			}
			else if(boundRect.contains(boundRect.left, imgRect.bottom))
			{
				offsetX = 0;
				offsetY = boundRect.bottom - imgRect.bottom;
			}
		}
	}

	@Override
	protected void onActionDown(MotionEvent ev)
	{
		// Set before the base class handles the event so it works on savedState.
		activeState = savedState;
		super.onActionDown(ev);

		isTapCandidate = true;
	}

	@Override
	protected void onActionMove(MotionEvent ev)
	{
		super.onActionMove(ev);

		if(ImageUtils.Spacing(downX - ev.getX(), downY - ev.getY()) > tapSlop)
		{
			isTapCandidate = false;
		}
	}

	@Override
	protected void onActionUp(MotionEvent ev)
	{
		// Taps are ignored while an animation is still running.
		if(isTapCandidate && animationDone)
		{
			if(mode == 2)
			{
				final int index = indexAt(downX, downY);
				if(index != -1)
				{
					// Leaving mode 2 before reporting the frame; with no callback the event falls
					// through to the base class.
					mode = -1;
					if(callback != null)
					{
						callback.onRectTapped(index);
						return;
					}
				}
				else
				{
					handleDoubleTap(ev);
				}
			}
			else
			{
				handleDoubleTap(ev);
			}
		}
		else
		{
			// Any drag or multi-finger gesture discards a pending first tap.
			lastTapTime = 0;
		}
		super.onActionUp(ev);
	}

	/**
	 * A second tap within 800 ms and tapSlop of the first toggles zoom; otherwise the tap is
	 * stored as the first of a pair.
	 */
	private void handleDoubleTap(final MotionEvent ev)
	{
		long now = System.currentTimeMillis();
		if(Math.abs(now - lastTapTime) < 800 && ImageUtils.Spacing(lastTapX - ev.getX(), lastTapY - ev.getY()) <= tapSlop)
		{
			lastTapTime = 0;

			Matrix matrix = new Matrix();
			matrix.set(imageState.matrix);

			RectF curRect = getCurImgShowRect();
			RectF orgRect = getOrgImgShowRect();
			float w = curRect.width();
			float originW = orgRect.width();
			// Zoom ratio of the shown image against its original shown width.
			float sc = w / originW;
			if(tween == null) tween = new TweenLite();
			if(sc >= 1.0f && sc < (maxScale + 1.0f) * 0.5f)
			{
				targetScale = doubleTapScale;
				matrix.postScale(targetScale, targetScale);

				RectF rr = new RectF(0, 0, imageState.bitmap.getWidth(), imageState.bitmap.getHeight());
				Matrix[] mm = {baseState.matrix, matrix};
				mapRectInto(rr, rr, mm);
				// Caps the zoom; e.g. sc 7.6 doubled would reach 15.2, so targetScale becomes 15 /
				// 7.6, about 1.97.
				if(rr.width() / orgRect.width() >= maxScale)
				{
					targetScale = maxScale / sc;
				}
				animateState(imageState, 0.0f, 1.0f, 500, 258);

				PointF pp = new PointF(lastTapX, lastTapY);
				invertPoint(pp, pp);
				focusX = pp.x;
				focusY = pp.y;
				clampToBounds(focusX, focusY);
				animateFocusTo(focusX, focusY);
			}
			else if(sc >= (maxScale + 1.0f) * 0.5f)
			{
				targetScale = 1.0f / sc;
				animateState(imageState, 0.0f, 1.0f, 500, 258);

				animateToCenter();
			}
		}
		else
		{
			lastTapTime = now;
			lastTapX = downX;
			lastTapY = downY;
		}
	}

	public int getMode()
	{
		return mode;
	}

	public void zoomToSelection()
	{
		// Cancelling pending frames stops a running focus or center animation from reposting
		// alongside the new one.
		removeCallbacks(focusRunnable);
		removeCallbacks(centerRunnable);

		if(tween == null) tween = new TweenLite();

		updateCropRects();
		refreshSize();

		if(cropRects != null && selectedIndex >= 0 && selectedIndex < cropRects.size())
		{
			RectF rect = cropRects.get(selectedIndex);

			Matrix matrix = new Matrix();
			matrix.set(imageState.matrix);
			float sc = Math.min(getWidth() / rect.width(), getHeight() / rect.height());
			Matrix[] mm = {baseState.matrix};
			PointF pp = new PointF(rect.left + rect.width() / 2f, rect.top + rect.height() / 2f);
			mapPoint(pp, pp, mm);
			float s = getScaleByW();
			sc = s > sc ? 1.0f / s : sc;
			// This trial scale only feeds getScaleByW() below; the copy restores imageState.matrix
			// afterwards.
			imageState.matrix.postScale(sc, sc, pp.x, pp.y);
			targetScale = getScaleByW();
			if(targetScale >= maxScale)
			{
				targetScale = maxScale / s;
			}
			imageState.matrix.set(matrix);

			// Focus is the selected rect's center in cropRects space.
			focusX = rect.left + rect.width() / 2f;
			focusY = rect.top + rect.height() / 2f;
			animateState(imageState, 0.0f, 1.0f, 500, 258);
			clampToBounds(focusX, focusY);

			post(focusRunnable);
		}
	}

	/**
	 * Fills rawPoints with the bitmap bounds followed by each face rect, maps them, and rebuilds
	 * cropRects; does nothing while imageState or its bitmap is null, leaving the old rects.
	 */
	public void updateCropRects()
	{
		int n = 4;
		if(FaceCache.rectExtras != null && FaceCache.rectExtras.length > 0) n += (FaceCache.rectExtras.length << 2);
		if(imageState != null && imageState.bitmap != null)
		{
			// Arrays grow only when too small, so they may be longer than the face count needs.
			if(rawPoints == null || rawPoints.length < n)
			{
				rawPoints = new float[n];
				mappedPoints = new float[n];
			}
			rawPoints[0] = 0;
			rawPoints[1] = 0;
			rawPoints[2] = imageState.bitmap.getWidth();
			rawPoints[3] = imageState.bitmap.getHeight();

			if(FaceCache.rectExtras != null && FaceCache.rectExtras.length > 0)
			{
				for(int i = 0; i < FaceCache.rectExtras.length; i++)
				{
					int start = 4 + (i << 2);
					// Row entries 6 to 9 are fractions of the bitmap size: left, top, width,
					// height; e.g. a 1000x800 bitmap with 0.2, 0.25, 0.3, 0.5 gives 200, 200, 500,
					// 600.
					rawPoints[start] = rawPoints[2] * FaceCache.rectExtras[i][6];
					rawPoints[start + 1] = rawPoints[3] * FaceCache.rectExtras[i][7];
					rawPoints[start + 2] = rawPoints[start] + rawPoints[2] * FaceCache.rectExtras[i][8];
					rawPoints[start + 3] = rawPoints[start + 1] + rawPoints[3] * FaceCache.rectExtras[i][9];
				}
			}

			Matrix[] matrices = new Matrix[]{baseState.matrix, imageState.matrix};
			mapFloats(mappedPoints, rawPoints, matrices);

			cropRects.clear();
			if(FaceCache.rectExtras != null && FaceCache.rectExtras.length > 0)
			{
				for(int i = 0; i < FaceCache.rectExtras.length; i++)
				{
					int start = 4 + (i << 2);
					RectF cropRect = new RectF(mappedPoints[start], mappedPoints[start + 1], mappedPoints[start + 2], mappedPoints[start + 3]);
					cropRects.add(cropRect);
				}
			}
		}
	}

	/**
	 * Per frame, scales about the image center by the interpolated factor, recomputes that center
	 * after scaling, and moves it the same fraction toward the view center, so it ends centered.
	 */
	protected void animateToCenter()
	{
		if(animState != null)
		{
			animState.matrix.set(startMatrix);
			RectF boundRect = new RectF(0, 0, imageState.bitmap.getWidth(), imageState.bitmap.getHeight());
			RectF mappedRect = new RectF();
			Matrix[] matrices = {baseState.matrix, animState.matrix};
			mapRectInto(mappedRect, boundRect, matrices);
			PointF center = new PointF(mappedRect.left + mappedRect.width() / 2f, mappedRect.top + mappedRect.height() / 2f);
			PointF pivot = new PointF();
			PointF p2 = new PointF(getWidth() / 2f, getHeight() / 2f);
			invertPoint(p2, p2);
			Matrix[] mm = {baseState.matrix};
			mapPoint(pivot, center, mm);
			animState.matrix.postScale(1 + (targetScale - 1) * tween.M1GetPos(), 1 + (targetScale - 1) * tween.M1GetPos(), pivot.x, pivot.y);
			matrices[1] = animState.matrix;
			mapRectInto(mappedRect, boundRect, matrices);
			center.set(mappedRect.left + mappedRect.width() / 2f, mappedRect.top + mappedRect.height() / 2f);

			mapPoint(p2, p2, mm);
			mapPoint(center, center, mm);
			float dx = p2.x - center.x;
			float dy = p2.y - center.y;
			animState.matrix.postTranslate(dx * tween.M1GetPos(), dy * tween.M1GetPos());

			invalidate();
			if(!tween.M1IsFinish())
			{
				postDelayed(centerRunnable, 1);
			}
			else
			{
				startMatrix.reset();
				if(callback != null) callback.onAnimationEnd();
				postDelayed(finishRunnable, 1);
			}
		}
	}

	public void zoomIn()
	{
		removeCallbacks(focusRunnable);
		removeCallbacks(centerRunnable);

		if(tween == null) tween = new TweenLite();
		// Entering mode 2 makes onDraw show the frames; targetScale aims at 1 / getScaleByW().
		this.mode = 2;
		this.targetScale = 1.0f / getScaleByW();
		animateState(imageState, 0.0f, 1.0f, 500, 258);
		post(centerRunnable);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if(mode == 2 && imageState != null)
		{
			drawCropFrames(canvas);
		}
	}

	@Override
	public void setControlCallback(TouchCallback callback)
	{
		super.setControlCallback(callback);

		// A callback that does not implement CropCallback, or null, leaves the previous
		// CropCallback in place.
		if(callback != null && callback instanceof CropCallback)
		{
			this.callback = (CropCallback) callback;
		}
	}

	public void setMode(int mode)
	{
		this.mode = mode;
		// Redraw so the frame overlay appears or disappears at once.
		invalidate();
	}

	/**
	 * Inverts the touch point and returns the first rect containing it, so with overlapping frames
	 * the lower index wins; -1 when none.
	 */
	private int indexAt(float x, float y)
	{
		if(cropRects != null && cropRects.size() > 0)
		{
			final int n = cropRects.size();
			for(int i = 0; i < n; i++)
			{
				RectF rect = cropRects.get(i);
				PointF p1 = new PointF(x, y);
				invertPoint(p1, p1);
				if(rect.contains(p1.x, p1.y))
				{
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	protected void onPointerDown(MotionEvent ev)
	{
		activeState = savedState;
		super.onPointerDown(ev);
		// A second finger means the gesture is a pinch, not a tap.
		isTapCandidate = false;
	}

	protected void drawCropFrames(Canvas canvas)
	{
		// Rebuilt each draw so frames follow the current matrices.
		updateCropRects();
		// The offscreen layer lets the clear-mode rects cut holes in the dim without erasing the
		// image beneath; restoreToCount composites it back.
		int n = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
		canvas.translate(translateX, translateY);
		canvas.drawColor(0x8c000000);
		if(FaceCache.rectExtras != null && FaceCache.rectExtras.length > 0)
		{
			// Punch the face rects out of the dimmed layer
			for(int i = 0; i < FaceCache.rectExtras.length; i++)
			{
				int start = 4 + (i << 2);
				paint.reset();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				paint.setColor(0x00000000);
				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(0);
				paint.setXfermode(xfermode);
				canvas.drawRect(mappedPoints[start], mappedPoints[start + 1], mappedPoints[start + 2], mappedPoints[start + 3], paint);
			}

			// Outlines come after every hole is cut so a later hole can't erase an earlier
			// outline.
			for(int i = 0; i < FaceCache.rectExtras.length; i++)
			{
				int start = 4 + (i << 2);
				paint.reset();
				paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
				paint.setColor(0xffffffff);
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);
				paint.setPathEffect(dashEffect);
				if(i == selectedIndex && isSelectionVisible)
				{
					paint.setColor(frameColor);
				}
				canvas.drawRect(mappedPoints[start], mappedPoints[start + 1], mappedPoints[start + 2], mappedPoints[start + 3], paint);
			}
		}
		canvas.restoreToCount(n);
	}

	/**
	 * onAnimationEnd fires when a focus or center animation finishes; onRectTapped receives the
	 * cropRects index of a tapped frame in mode 2.
	 */
	public interface CropCallback extends TouchCallback
	{

		void onAnimationEnd();

		void onRectTapped(int index);
	}
}

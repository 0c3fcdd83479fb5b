package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.transitions.TweenLite;

/**
 * The zoomable image of the portrait retouch views. The bitmap is fitted into the view
 * (imageState.matrix, applied before baseState.matrix) and drawn shifted by translateX/Y; one
 * finger drags the active state, two fingers zoom the image, and animateState runs a tween that
 * subclasses read while they move animState. It also converts points between the bitmap
 * (pixels or 0..1), the inner space (after the image matrix) and the screen.
 */
public abstract class ZoomImageView extends ImageTouchView
{
	protected TweenLite tween = new TweenLite();
	protected float targetScale = 1;
	protected ImageState animState;
	protected Matrix startMatrix = new Matrix();
	protected boolean animationDone = true;
	protected float translateX;
	protected float translateY;
	protected float scale = 1;
	protected boolean mCanPick = true;

	private final Matrix fitMatrix = new Matrix();
	private int fitWidth;
	private int fitHeight;
	private int fitBitmapWidth;
	private int fitBitmapHeight;

	public ZoomImageView(Context context)
	{
		super(context);
		setupDefaults();
		initData();
	}

	/**
	 * Default limits; subclasses set their own after calling this.
	 */
	protected void setupDefaults()
	{
		maxScale = 2.5f;
		minScale = 0.5f;
	}

	/**
	 * Sizes that depend on the screen; subclasses set theirs after calling this.
	 */
	protected void initData()
	{
	}

	@Override
	protected void onBoundsSet(int width, int height)
	{
		if (imageState == null || imageState.bitmap == null || width <= 0 || height <= 0)
			return;
		int bw = imageState.bitmap.getWidth(), bh = imageState.bitmap.getHeight();
		if (width == fitWidth && height == fitHeight && bw == fitBitmapWidth && bh == fitBitmapHeight)
			return;
		fitWidth = width;
		fitHeight = height;
		fitBitmapWidth = bw;
		fitBitmapHeight = bh;
		fitMatrix.setRectToRect(new RectF(0, 0, bw, bh), new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		imageState.matrix.set(fitMatrix);
		baseState.matrix.reset();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (imageState != null && imageState.bitmap != null && !imageState.bitmap.isRecycled())
		{
			onBoundsSet(getWidth(), getHeight());
			canvas.save();
			canvas.translate(translateX, translateY);
			canvas.concat(baseState.matrix);
			canvas.drawBitmap(imageState.bitmap, imageState.matrix, paint);
			canvas.restore();
		}
	}

	// ---- touch: one finger drags the active state, two fingers zoom the image ----

	@Override
	protected void onTouchDown(MotionEvent event)
	{
		onActionDown(event);
	}

	@Override
	protected void onTouchMove(MotionEvent event)
	{
		onActionMove(event);
	}

	@Override
	protected void onTouchUp(MotionEvent event)
	{
		if (event.getActionMasked() == MotionEvent.ACTION_CANCEL)
			onActionCancel(event);
		else
			onActionUp(event);
	}

	protected void onActionDown(MotionEvent event)
	{
		if (activeState != null)
			beginTranslate(activeState, event.getX(), event.getY());
	}

	protected void onActionMove(MotionEvent event)
	{
		if (activeState != null && activeState != savedState)
		{
			translateState(activeState, event.getX(), event.getY());
			invalidate();
		}
	}

	protected void onActionUp(MotionEvent event)
	{
		activeState = savedState;
	}

	protected void onActionCancel(MotionEvent event)
	{
		onActionUp(event);
	}

	@Override
	protected void onPointerDown(MotionEvent event)
	{
		if (event.getPointerCount() > 1 && imageState != null)
			beginRotate(imageState, event.getX(0), event.getY(0), event.getX(1), event.getY(1));
	}

	@Override
	protected void onPointerMove(MotionEvent event)
	{
		if (event.getPointerCount() < 2 || imageState == null || imageState.bitmap == null || spacing <= 0)
			return;
		float newSpacing = ImageUtils.Spacing(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
		float s = newSpacing / spacing;
		imageState.matrix.set(baseMatrix);
		imageState.matrix.postScale(s, s, anchorX, anchorY);
		float zoom = getScaleByW();
		if (zoom > maxScale)
			imageState.matrix.postScale(maxScale / zoom, maxScale / zoom, anchorX, anchorY);
		else if (zoom < minScale)
			imageState.matrix.postScale(minScale / zoom, minScale / zoom, anchorX, anchorY);
		invalidate();
	}

	@Override
	protected void onPointerUp(MotionEvent event)
	{
		activeState = savedState;
	}

	// ---- states and animation ----

	protected void beginDrag(ImageState state, float x, float y)
	{
		beginTranslate(state, x, y);
	}

	protected void moveImage(ImageState state, float x, float y)
	{
		translateState(state, x, y);
		invalidate();
	}

	protected void recordImageState(ImageState state, float x, float y)
	{
		beginTranslate(state, x, y);
	}

	protected void recordImageState(ImageState state, float x0, float y0, float x1, float y1)
	{
		beginRotate(state, x0, y0, x1, y1);
	}

	protected void resetRotationAndScale()
	{
		angle = 0;
		spacing = 0;
	}

	protected void clearTouchState()
	{
		activeState = savedState;
		setAnchor(0, 0);
	}

	/**
	 * The image under the view point, else the idle state.
	 */
	protected ImageState findItemAt(float... pos)
	{
		if (pos != null && pos.length >= 2 && getCurImgShowRect().contains(pos[0], pos[1]))
			return imageState;
		return savedState;
	}

	/**
	 * Starts the tween (begin to end over duration ms); subclasses move animState from
	 * startMatrix by the tween's position on each frame.
	 */
	protected void animateState(ImageState state, float begin, float end, int duration, int type)
	{
		if (tween == null)
			tween = new TweenLite();
		tween.Init(begin, end, duration);
		tween.M1Start(type);
		animState = state;
		startMatrix.set(state.matrix);
		animationDone = false;
	}

	protected void animateState(ImageState state, int begin, int end, int duration, int type)
	{
		animateState(state, (float) begin, (float) end, duration, type);
	}

	// ---- rects ----

	private RectF bitmapRect()
	{
		return imageState != null && imageState.bitmap != null
				? new RectF(0, 0, imageState.bitmap.getWidth(), imageState.bitmap.getHeight()) : new RectF();
	}

	/**
	 * The image's rect on screen.
	 */
	protected RectF getCurImgShowRect()
	{
		RectF rect = bitmapRect();
		mapRect(rect, rect, new Matrix[]{baseState.matrix, imageState.matrix});
		rect.offset(translateX, translateY);
		return rect;
	}

	/**
	 * The image's rect on screen as first fitted, before any zoom.
	 */
	protected RectF getOrgImgShowRect()
	{
		RectF rect = bitmapRect();
		mapRect(rect, rect, new Matrix[]{baseState.matrix, fitMatrix});
		rect.offset(translateX, translateY);
		return rect;
	}

	/**
	 * The image's rect in the inner space (after the image matrix only).
	 */
	protected RectF getCurImgLogicRect()
	{
		RectF rect = bitmapRect();
		imageState.matrix.mapRect(rect);
		return rect;
	}

	/**
	 * The zoom: shown width over fitted width.
	 */
	protected float getScaleByW()
	{
		float org = getOrgImgShowRect().width();
		return org > 0 ? getCurImgShowRect().width() / org : 1;
	}

	/**
	 * The rect the image takes, centred in the view, when shown at s view pixels per bitmap pixel.
	 */
	protected RectF cropRectForScale(float s)
	{
		RectF bmp = bitmapRect();
		float w = bmp.width() * s, h = bmp.height() * s;
		float left = (getWidth() - w) / 2f, top = (getHeight() - h) / 2f;
		return new RectF(left, top, left + w, top + h);
	}

	protected void toViewRect(RectF dst, RectF src)
	{
		dst.set(src);
		dst.offset(translateX, translateY);
	}

	// ---- point mappings: matrices {m0, m1, ...} map a point through the last one first ----

	private static Matrix concat(Matrix[] matrices)
	{
		Matrix m = new Matrix();
		if (matrices != null)
			for (Matrix item : matrices)
				if (item != null)
					m.preConcat(item);
		return m;
	}

	private static Matrix inverse(Matrix[] matrices)
	{
		Matrix inv = new Matrix();
		concat(matrices).invert(inv);
		return inv;
	}

	protected void mapPoint(PointF dst, PointF src, Matrix[] matrices)
	{
		float[] p = {src.x, src.y};
		concat(matrices).mapPoints(p);
		dst.set(p[0], p[1]);
	}

	protected void mapPoints(float[] dst, float[] src, Matrix[] matrices)
	{
		concat(matrices).mapPoints(dst, src);
	}

	protected void mapFloats(float[] dst, float[] src, Matrix[] matrices)
	{
		mapPoints(dst, src, matrices);
	}

	protected void mapRect(RectF dst, RectF src, Matrix[] matrices)
	{
		concat(matrices).mapRect(dst, src);
	}

	protected void mapRectInto(RectF dst, RectF src, Matrix[] matrices)
	{
		mapRect(dst, src, matrices);
	}

	/**
	 * A view point into the drawing space (undoes the drawing shift).
	 */
	protected void invertPoint(PointF dst, PointF src)
	{
		dst.set(src.x - translateX, src.y - translateY);
	}

	/**
	 * Offsets (vectors) through the inverse of the matrices.
	 */
	protected void toInnerOffset(float[] dst, float[] src, Matrix[] matrices)
	{
		inverse(matrices).mapVectors(dst, src);
	}

	protected void toInnerOffset(PointF dst, PointF src, Matrix[] matrices)
	{
		float[] v = {src.x, src.y};
		inverse(matrices).mapVectors(v);
		dst.set(v[0], v[1]);
	}

	protected void toScreenOffset(float[] dst, float[] src, Matrix[] matrices)
	{
		concat(matrices).mapVectors(dst, src);
	}

	/**
	 * A view point into the inner space.
	 */
	protected void toInnerPosition(PointF dst, PointF src)
	{
		float[] p = {src.x - translateX, src.y - translateY};
		inverse(new Matrix[]{baseState.matrix}).mapPoints(p);
		dst.set(p[0], p[1]);
	}

	/**
	 * Bitmap pixels to view points, x,y pairs.
	 */
	protected void toScreenPosition(float[] dst, float[] src)
	{
		concat(new Matrix[]{baseState.matrix, imageState.matrix}).mapPoints(dst, src);
		for (int i = 0; i + 1 < dst.length; i += 2)
		{
			dst[i] += translateX;
			dst[i + 1] += translateY;
		}
	}

	protected void toScreenPosition(PointF dst, PointF src)
	{
		float[] p = {src.x, src.y};
		toScreenPosition(p, p);
		dst.set(p[0], p[1]);
	}

	/**
	 * View points to bitmap pixels, x,y pairs.
	 */
	protected void toImagePosition(float[] dst, float[] src)
	{
		for (int i = 0; i + 1 < src.length && i + 1 < dst.length; i += 2)
		{
			dst[i] = src[i] - translateX;
			dst[i + 1] = src[i + 1] - translateY;
		}
		inverse(new Matrix[]{baseState.matrix, imageState.matrix}).mapPoints(dst);
	}

	protected void toImagePosition(PointF dst, PointF src)
	{
		float[] p = {src.x, src.y};
		toImagePosition(p, p);
		dst.set(p[0], p[1]);
	}

	protected void toImage(PointF dst, PointF src)
	{
		toImagePosition(dst, src);
	}

	protected void toImagePoint(PointF dst, PointF src)
	{
		toImagePosition(dst, src);
	}

	/**
	 * Points of the bitmap in 0..1 to view points, x,y pairs.
	 */
	protected void toDisplay(float[] dst, float[] src)
	{
		RectF bmp = bitmapRect();
		for (int i = 0; i + 1 < src.length && i + 1 < dst.length; i += 2)
		{
			dst[i] = src[i] * bmp.width();
			dst[i + 1] = src[i + 1] * bmp.height();
		}
		toScreenPosition(dst, dst);
	}

	protected void toDisplay(PointF dst, PointF src)
	{
		float[] p = {src.x, src.y};
		toDisplay(p, p);
		dst.set(p[0], p[1]);
	}

	/**
	 * View points to points of the bitmap in 0..1, x,y pairs.
	 */
	protected void toNormalized(float[] dst, float[] src)
	{
		toImagePosition(dst, src);
		RectF bmp = bitmapRect();
		if (bmp.isEmpty())
			return;
		for (int i = 0; i + 1 < dst.length; i += 2)
		{
			dst[i] /= bmp.width();
			dst[i + 1] /= bmp.height();
		}
	}
}

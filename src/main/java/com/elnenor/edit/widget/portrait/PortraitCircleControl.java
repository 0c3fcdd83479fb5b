/*
 * Adds two touch modes, 18 and 20, to CircleTouchView and hands every other mode to the parent. In
 * mode 18 a drag keeps a press point and a current point, both clamped to the image. While
 * pressing, onDraw draws two rings joined by a dashed line and rebuilds a preview bitmap for the
 * callback; release reports both points in image coordinates. In mode 20, transformState describes
 * a circle that is dragged, or rotated and scaled, through three handle bitmaps that placeHandles
 * repositions on every draw. Release then reports move or radius values through
 * CircleControlCallback. The down, move and up handlers share activeState and the start values
 * recorded on down, so each move depends on the down before it.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.ShareData;

public class PortraitCircleControl extends CircleTouchView
{
	/**
	 * Listener that is fired only on touch release. onMoveChanged comes from the mirror or rotate
	 * handle, onRadiusChanged from the scale handle or the circle body (mode 20), and
	 * onRotateChanged from a mode 18 drag.
	 */
	public static interface CircleControlCallback extends CircleTouchView.CenterPickListener
	{
		void onMoveChanged(float srcX, float srcY, float distX, float distY, float scale);

		void onRadiusChanged(float scale);

		void onRotateChanged(float srcX, float srcY, float distX, float distY, float scale);
	}

	/**
	 * Handle states whose matrices placeHandles rewrites on every mode 20 draw, so any matrix set
	 * elsewhere is overwritten.
	 */
	protected ImageTouchView.ImageState rotateItem;
	protected ImageTouchView.ImageState scaleItem;
	protected ImageTouchView.ImageState mirrorItem;

	public PortraitCircleControl(Context context)
	{
		super(context);
	}

	/**
	 * circleSize is baseCircleSize times a factor from setManualCircleSize or pulse, and never
	 * goes below 1.
	 */
	protected float baseCircleSize;
	protected float touchRadius;
	protected float circleSize;
	private float pivotX, pivotY;

	/**
	 * Press and current drag points in view coordinates, each clamped to the image before being
	 * stored.
	 */
	protected float pressX, pressY;
	protected float lastX, lastY;

	private boolean moved = false;
	private boolean pressing = false;
	/**
	 * Wall-clock time in milliseconds until which the idle ring stays visible in mode 18.
	 */
	protected long circleVisibleUntil;

	private Path dashPath;

	@Override
	protected void setupDefaults()
	{
		super.setupDefaults();

		// With a 1080 px wide screen this gives 162, which also sets the rotate icon size (half of
		// it) and the pivot shift in onActionMove.
		touchRadius = (int)(0.15f * ShareData.m_screenWidth); // 触摸点半径
		baseCircleSize = ShareData.PxToDpi_xhdpi(48);
		circleSize = baseCircleSize;
		maxScale = 15;
		dashPath = new Path();
	}

	protected ZoomState transformState;
	protected float touchDownX, touchDownY;
	protected float itemOriginX, itemOriginY;

	@Override
	protected void onActionDown(MotionEvent e)
	{
		// Set on every down and cleared only by onActionCancel, so a release that follows a down
		// without a cancel always reports.
		moved = true;
		tween.M1End();
		activeState = findItemAt(new float[]{downX, downY});

		switch (mode)
		{
		case 18:
			// Press and last start at the same clamped point, so the first frame draws two
			// overlapping rings.
			float pos[] = new float[]{downX, downY};
			clampToImage(pos, 0, 0);
			pressX = pos[0];
			pressY = pos[1];

			lastX = pressX;
			lastY = pressY;
			pressing = true;
			recordImageState(activeState, downX, downY);
			invalidate();
			break;

		case 20:
			// A drag on the circle body or on the bare image moves the circle, so the touch and
			// the item's current pivot are recorded for moveItemTo.
			if (activeState == transformState || activeState == imageState)
			{
				recordTouch(transformState, downX, downY);
			}
			if (activeState == scaleItem)
			{
				// The pivot is the circle center in inner coordinates, and it stays fixed for the
				// rest of this gesture's rotate and scale.
				PointF point = getCenterPoint();
				toInnerPosition(point, point);
				pivotX = point.x;
				pivotY = point.y;
				beginTransform(transformState, downX, downY, pivotX, pivotY);
			}
			recordImageState(activeState, downX, downY);
			invalidate();
			break;

		default:
			super.onActionDown(e);
			break;
		}
	}

	/**
	 * Needs recordTouch first. The current and down points are both converted through the base and
	 * image matrices, and their difference is added to the recorded origin, so the drag is applied
	 * in the image's own frame and not in screen pixels.
	 */
	protected void moveItemTo(final ZoomState item, final float x, final float y)
	{
		float oldPos[] = new float[]{x, y, touchDownX, touchDownY};
		toInnerOffset(oldPos, oldPos, new Matrix[]{baseState.matrix, imageState.matrix});
		final float dx = oldPos[0] - oldPos[2];
		final float dy = oldPos[1] - oldPos[3];
		item.pivotX = dx + itemOriginX;
		item.pivotY = dy + itemOriginY;
	}

	protected float startSpacing, startScaleX, startScaleY, startAngle;

	protected void recordScaleStart(final ZoomState item, final float scaleX, final float scaleY, final float pivotX, final float pivotY)
	{
		// Start distance from pivot to finger; clampScale divides later distances by it.
		startSpacing = ImageUtils.Spacing(scaleX - pivotX, scaleY - pivotY);
		startScaleX = item.scaleX;
		startScaleY = item.scaleY;
	}

	protected void beginTransform(final ZoomState item, final float scaleX, final float scaleY, final float pivotX, final float pivotY)
	{
		computeRotationAngle(item, scaleX, scaleY, pivotX, pivotY);
		recordScaleStart(item, scaleX, scaleY, pivotX, pivotY);
	}

	protected void updateRotationAndScale(final ZoomState item, final float scaleX, final float scaleY, final float pivotX, final float pivotY)
	{
		updateRotation(item, scaleX, scaleY, pivotX, pivotY);
		clampScale(item, scaleX, scaleY, pivotX, pivotY);
	}

	/**
	 * Scales the recorded start scale by current distance over start distance. Example: start
	 * distance 100, now 250, start scale 2 gives 5; with maxScale 4, nx becomes 4 and ny keeps the
	 * same ratio to startScaleY. Touches within 10 px of the pivot leave the scale unchanged.
	 */
	protected void clampScale(ZoomState item, float scaleX, float scaleY, float pivotX, float pivotY)
	{
		float sp = ImageUtils.Spacing(scaleX - pivotX, scaleY - pivotY);
		if(sp > 10f)
		{
			float nx = startScaleX * (sp / startSpacing);
			float ny = startScaleY * (sp / startSpacing);
			if(nx > item.maxScale)
			{
				nx = item.maxScale;
				ny = nx / startScaleX * startScaleY;
			}
			if(ny > item.maxScale)
			{
				ny = item.maxScale;
				nx = startScaleX * (ny / startScaleY);
			}
			if(nx < item.minScale)
			{
				nx = item.minScale;
				ny = nx / startScaleX * startScaleY;
			}
			if(ny < item.minScale)
			{
				ny = item.minScale;
				nx = startScaleX * (ny / startScaleY);
			}
			item.setScale(nx, ny);
		}
	}

	/**
	 * Angle in degrees of the pivot-to-touch vector. atan only covers -90 to 90, so 180 is added
	 * when the touch is left of the pivot: dx -10, dy 10 gives -45 + 180 = 135. The result goes
	 * into the shared angle field as the gesture's reference, with the item's angle saved beside
	 * it.
	 */
	protected void computeRotationAngle(ZoomState item, float scaleX, float scaleY, float pivotX, float pivotY)
	{
		float dx = scaleX - pivotX;
		if(dx == 0)
		{
			if(scaleY >= pivotY)
			{
				angle = 90;
			}
			else
			{
				angle = -90;
			}
		}
		else
		{
			float dy = scaleY - pivotY;
			if(dy != 0)
			{
				angle = (float)Math.toDegrees(Math.atan((double)dy / dx));

				if(scaleX < pivotX)
				{
					angle += 180;
				}
			}
			else
			{
				if(scaleX >= pivotX)
				{
					angle = 0;
				}
				else
				{
					angle = 180;
				}
			}
		}
		startAngle = item.angle;
	}

	/**
	 * Uses the same angle computation. The item turns by the difference from the reference: with
	 * the reference at 30, the item at 10 and the finger now at 75, the item angle becomes 55.
	 */
	protected void updateRotation(ZoomState item, float scaleX, float scaleY, float pivotX, float pivotY)
	{
		float dx = scaleX - pivotX;

		float angle;
		if(dx == 0)
		{
			if(scaleY >= pivotY)
			{
				angle = 90;
			}
			else
			{
				angle = -90;
			}
		}
		else
		{
			float dy = scaleY - pivotY;
			if(dy != 0)
			{
				angle = (float)Math.toDegrees(Math.atan((double)dy / dx));

				if(scaleX < pivotX)
				{
					angle += 180;
				}
			}
			else
			{
				if(scaleX >= pivotX)
				{
					angle = 0;
				}
				else
				{
					angle = 180;
				}
			}
		}
		item.angle = startAngle + angle - this.angle;
	}

	protected void recordTouch(ZoomState item, float touchX, float touchY)
	{
		this.touchDownX = touchX;
		this.touchDownY = touchY;
		this.itemOriginX = item.pivotX;
		this.itemOriginY = item.pivotY;

	}

	@Override
	protected void onActionMove(MotionEvent e)
	{
		switch (mode)
		{
		case 20:
			// After the move, the center is clamped to the image in inner coordinates and sent
			// back through screen into offset space, so the circle cannot be dragged off the
			// image.
			if (activeState == transformState)
			{
				moveItemTo(transformState, e.getX(), e.getY());
				PointF point = getCenterPoint();
				toInnerPosition(point, point);
				float[] pos = new float[]{point.x, point.y};
				clampToImage(pos, 0, 0);
				point.set(pos[0], pos[1]);
				toScreenPosition(point, point);
				toInnerOffset(point, point, new Matrix[]{baseState.matrix, imageState.matrix});
				// The pivot is stored as the clamped center shifted back by touchRadius on both
				// axes.
				transformState.pivotX = point.x - touchRadius;
				transformState.pivotY = point.y - touchRadius;
			}
			if (activeState == scaleItem)
			{
				updateRotationAndScale(transformState, e.getX(), e.getY(), pivotX, pivotY);
			}
			invalidate();
			break;

		case 18:
			// Mode 18 never selects an item; the drag only updates the current point and the
			// parent's center.
			activeState = savedState;

			float touchPoint[] = new float[]{e.getX(), e.getY()};
			clampToImage(touchPoint, 0, 0);
			lastX = touchPoint[0];
			lastY = touchPoint[1];

			setCenter(e.getX(), e.getY());
			invalidate();
			break;

		default:
			super.onActionMove(e);

		}

	}

	@Override
	protected void onActionUp(MotionEvent e)
	{
		switch (mode)
		{
		case 20:
			// Scale values below are divided by the width of this rectangle, e.g. a drawn radius
			// of 60 over a width of 600 gives 0.1.
			RectF rectF = getCurImgShowRect();
			if(activeState == mirrorItem && circleCallback != null && transformState != null)
			{
				float[] pos = new float[4];
				// Mirror handle: the center and a point half the drawn radius to the left, in the
				// circle's rotated frame, are converted to image coordinates for the callback.
				float[] points = new float[]{0, 0, -(transformState.panX * transformState.scaleX) / 2f, 0};
				transformPoints(pos, points);
				PointF centerPoint = getCenterPoint();
				pos[0] = centerPoint.x;
				pos[1] = centerPoint.y;
				toScreenPosition(pos, pos);
				toImagePosition(points, pos);
				circleCallback.onMoveChanged(points[0], points[1], points[2], points[3], transformState.panX * transformState.scaleX / rectF.width());
			}
			else if(activeState == rotateItem && circleCallback != null && transformState != null)
			{
				float[] pos = new float[4];
				// Rotate handle: same as the mirror case but with the point half the drawn radius
				// to the right.
				float[] points = new float[]{0, 0, (transformState.panX * transformState.scaleX) / 2f, 0};
				transformPoints(pos, points);
				PointF centerPoint = getCenterPoint();
				pos[0] = centerPoint.x;
				pos[1] = centerPoint.y;
				toScreenPosition(pos, pos);
				toImagePosition(points, pos);
				circleCallback.onMoveChanged(points[0], points[1], points[2], points[3], transformState.panX * transformState.scaleX / rectF.width());
			}
			else if((activeState == scaleItem || activeState == transformState) && circleCallback != null && transformState != null)
			{
				circleCallback.onRadiusChanged(transformState.viewWidth * transformState.scaleX / rectF.width());
			}
			// Runs on every mode 20 release, whichever item was touched.
			resetRotationAndScale();

			recordImageState(activeState, upX, upY);
			invalidate();
			break;

		case 18:
			activeState = savedState;
			pressing = false;
			if (circleCallback != null)
			{
				if(moved)
				{
					RectF bounds = getCurImgShowRect();
					PointF startPoi = new PointF(pressX, pressY);
					PointF endPoi = new PointF(lastX, lastY);
					toImagePosition(startPoi, startPoi);
					toImagePosition(endPoi, endPoi);
					circleCallback.onRotateChanged(startPoi.x, startPoi.y, endPoi.x, endPoi.y, circleSize / bounds.width());
				}
				// The preview offsets are zeroed and a null bitmap is sent so the listener can
				// drop the preview made while pressing.
				this.mShowOffsetX = 0;
				this.mShowOffsetY = 0;
				circleCallback.onBitmapUpdated(null, mShowOffsetX, mShowOffsetY);
			}

			recordImageState(activeState, upX, upY);
			invalidate();
			break;

		default:
			super.onActionUp(e);
			break;
		}
	}

	@Override
	protected void onActionCancel(MotionEvent e)
	{
		moved = false;
		tween.M1End();
		switch(mode)
		{
		// Mode 18 clears the preview first and then falls through, so both modes return to
		// imageState with pressing cleared.
		case 18:
			if (circleCallback != null)
			{
				this.mShowOffsetX = 0;
				this.mShowOffsetY = 0;
				circleCallback.onBitmapUpdated(null, mShowOffsetX, mShowOffsetY);
			}
			// fall through
		case 20:
			activeState = imageState;
			recordImageState(activeState, pointer0X, pointer0Y, pointer1X, pointer1Y);

			pressing = false;
			invalidate();
			break;

		default:
			super.onActionCancel(e);

		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawControls(canvas);
	}

	@Override
	protected void onBoundsSet(int width, int height)
	{
		super.onBoundsSet(width, height);
		// A bounds change ends any press in progress, so no stale preview or ring pair is drawn
		// with the new size.
		if (mode == 18 || mode == 20)
		{
			pressing = false;
			activeState = savedState;
		}
	}

	@Override
	protected ImageTouchView.ImageState findItemAt(float... pos)
	{
		ImageTouchView.ImageState specified = savedState;

		switch(mode)
		{
		case 18:
			return savedState;

		case 20:
			// The circle body wins over the handles. It is tested at the stored down point, not at
			// pos.
			if(transformState != null && isSelectedAt(downX, downY))
			{
				return transformState;
			}
			if (pos.length % 2 != 0)
			{
				break;
			}
			// pos is shifted into the frame that drawItem uses, which removes offsetX and offsetY.
			// This changes the caller's array.
			Matrix m = new Matrix();
			m.postTranslate(-offsetX, -offsetY);
			m.mapPoints(pos);
			// Handles are tried in the order mirror, rotate, scale; if none is hit, specified ends
			// as savedState.
			specified = hitTest(mirrorItem, pos);
			if (specified == mirrorItem)
			{
				break;
			}
			specified = hitTest(rotateItem, pos);
			if (specified == rotateItem)
			{
				break;
			}
			specified = hitTest(scaleItem, pos);
			if (specified == scaleItem)
			{
				break;
			}
			break;

		default:
			return super.findItemAt(pos);
		}
		return specified;
	}

	// Returns the item if the point lies inside its bitmap, otherwise the empty state.
	private ImageTouchView.ImageState hitTest(ImageTouchView.ImageState specified, float[] pos)
	{
		// A null item also yields savedState. The point is mapped through the inverse of the item
		// matrix and compared with the bitmap bounds.
		if (specified != null)
		{
			float[] x = new float[pos.length];
			Matrix m = new Matrix();
			specified.matrix.invert(m);
			m.mapPoints(x, pos);
			if (0 <= x[0] && x[0] <= specified.bitmap.getWidth() && 0 <= x[1] && x[1] <= specified.bitmap.getHeight())
			{
				return specified;
			}
		}
		return savedState;
	}

	@Override
	public float getImgHeight()
	{
		RectF rectF = getCurImgShowRect();
		return rectF.height();
	}

	/**
	 * Builds the preview in mCacheBitmap. Step one paints an opaque rounded-rect mask. Step two
	 * draws the image with SRC_IN, so it shows only inside that mask, shifted so the press point
	 * lands at the bitmap center. Step three draws the rings in the same frame. mCacheBitmap is
	 * created once at mPreviewRadius * 2.
	 */
	private void drawCircleMask()
	{
		int size = mPreviewRadius * 2;
		if (mCacheBitmap == null)
		{
			mCacheBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		}
		Canvas canvas = new Canvas(mCacheBitmap);
		canvas.setDrawFilter(mDrawFilter);
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		paint.reset();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xff000000);
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		RectF rectF = new RectF(mInnerMargin, mInnerMargin, size - mInnerMargin, size - mInnerMargin);
		canvas.drawRoundRect(rectF, mSmallMargin << 1, mSmallMargin << 1, paint);

		canvas.save();
		canvas.translate(offsetX, offsetY);
		canvas.concat(baseState.matrix);
		paint.reset();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		Matrix m = new Matrix();
		// The offset from the press point to the bitmap center is taken through baseState.matrix,
		// because the canvas already concatenates that matrix, and the result is added to the
		// image matrix as a translation.
		float[] oldPos = new float[]{size / 2, size / 2, pressX, pressY};
		float[] newPos = new float[oldPos.length];
		toInnerOffset(newPos, oldPos, new Matrix[]{baseState.matrix});
		m.set(imageState.matrix);
		m.postTranslate(newPos[0] - newPos[2], newPos[1] - newPos[3]);
		canvas.drawBitmap(imageState.bitmap, m, paint);
		canvas.restore();

		canvas.save();
		float[] cosOld = new float[]{pressX, pressY, lastX, lastY};
		float[] cosNew = new float[cosOld.length];
		m.reset();
		// The rings are drawn after restore, without the base matrix, so the same center shift is
		// applied in plain view pixels.
		m.postTranslate(size / 2 - cosOld[0], size / 2 - cosOld[1]);
		m.mapPoints(cosNew, cosOld);
		drawCircleLine(canvas, ringColor, cosNew[0], cosNew[1], cosNew[2], cosNew[3], circleSize, true);
		canvas.restore();
		if (circleCallback != null)
		{
			circleCallback.onBitmapUpdated(mCacheBitmap, mShowOffsetX, mShowOffsetY);
		}
		// Detaches the canvas from mCacheBitmap.
		canvas.setBitmap(null);
	}

	/**
	 * Both rings are stroked before the dash effect is set, so only the joining line is dashed (15
	 * on, 8 off). The end dots are filled after the reset. With isCircleMask, SRC_IN keeps every
	 * stroke inside the opaque mask already in the bitmap.
	 */
	protected void drawCircleLine(Canvas canvas, int color, float startX, float startY, float endX, float endY, float circleRadius, boolean isCircleMask)
	{
		canvas.save();
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		paint.setStrokeWidth(ringStrokeWidth);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeMiter(ringStrokeWidth * 2);

		if (isCircleMask)
		{
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}

		canvas.drawCircle(startX, startY, circleRadius, paint);
		canvas.drawCircle(endX, endY, circleRadius, paint);

		paint.setPathEffect(new DashPathEffect(new float[]{15, 8}, 0));
		dashPath.reset();
		dashPath.moveTo(startX, startY);
		dashPath.lineTo(endX, endY);
		canvas.drawPath(dashPath, paint);
		int circleOriginRadius = ShareData.PxToDpi_xhdpi(3);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);

		if (isCircleMask)
		{
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		}
		canvas.drawCircle(startX, startY, circleOriginRadius, paint);
		canvas.drawCircle(endX, endY, circleOriginRadius, paint);

		canvas.restore();
	}

	/**
	 * Draws at the circle center, rotated with the circle: a ring of radius w, a diameter along
	 * the local y axis, two outward chevrons at plus and minus size/3 and a filled center dot.
	 * With size 81 the chevron tips sit 27 px from the center.
	 */
	protected void drawRotateIcon(Canvas canvas, int color, float size, float dx, float dy, float w, float angle)
	{
		canvas.save();
		canvas.translate(offsetX, offsetY);
		canvas.translate(dx, dy);
		canvas.rotate(angle);
		paint.reset();
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ringStrokeWidth);
		paint.setStrokeJoin(Paint.Join.MITER);
		paint.setStrokeMiter(ringStrokeWidth * 2);
		canvas.drawCircle(0, 0, w, paint);
		canvas.drawLine(0, -w, 0, w, paint);
		canvas.drawLine(-size / 3, 0, -size / 7, -size / 8, paint);
		canvas.drawLine(-size / 3, 0, -size / 7, size / 8, paint);
		canvas.drawLine(size / 3, 0, size / 7, -size / 8, paint);
		canvas.drawLine(size / 3, 0, size / 7, size / 8, paint);
		paint.setStyle(Paint.Style.FILL);
		int circleOriginRadius = ShareData.PxToDpi_xhdpi(4);
		canvas.drawCircle(0, 0, circleOriginRadius, paint);
		canvas.restore();
	}

	/**
	 * The circle center in view coordinates is pivot plus pan, taken through the base and image
	 * matrices. Most mode 20 geometry derives from this point.
	 */
	private PointF getCenterPoint()
	{
		float[] pos = new float[2];
		pos[0] = this.transformState.pivotX + this.transformState.panX;
		pos[1] = this.transformState.pivotY + this.transformState.panY;
		toScreenOffset(pos, pos, new Matrix[]{baseState.matrix, imageState.matrix});
		return new PointF(pos[0], pos[1]);
	}

	/**
	 * The canvas is shifted by offsetX and offsetY, which matches the shift that findItemAt
	 * removes before hit testing.
	 */
	protected void drawItem(Canvas canvas, ImageTouchView.ImageState item)
	{
		if (item != null)
		{
			canvas.save();

			canvas.translate(offsetX, offsetY);
			paint.reset();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			canvas.drawBitmap(item.bitmap, item.matrix, paint);
			canvas.restore();
		}
	}

	private void drawControls(Canvas canvas)
	{
		switch (this.mode)
		{
		case 18:
			// While pressing, both the on-screen rings and the preview bitmap are rebuilt on every
			// frame.
			if (pressing)
			{
				drawCircleLine(canvas, ringColor, pressX, pressY, lastX, lastY, circleSize, false);
				drawCircleMask();
			}
			else
			{
				if (imageState != null && circleVisibleUntil > System.currentTimeMillis())
				{
					canvas.save();
					paint.reset();
					paint.setAntiAlias(true);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(ringColor);
					paint.setStrokeWidth(ringStrokeWidth);
					canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, circleSize, paint);
					canvas.restore();
					// Keeps requesting frames until circleVisibleUntil passes, so the ring
					// disappears after the next draw once time is up.
					invalidate();
				}
			}
			break;

		case 20:
			// Needs transformState, mirrorItem, rotateItem and scaleItem to be non-null, since
			// placeHandles dereferences all of them.
			PointF center = getCenterPoint();
			drawRotateIcon(canvas, ringColor, touchRadius / 2f, center.x,
				center.y, transformState.panX * transformState.scaleX,
				transformState.angle);
			placeHandles();
			if (mirrorItem != null)
			{
				drawItem(canvas, mirrorItem);
			}
			if (rotateItem != null)
			{
				drawItem(canvas, rotateItem);
			}
			if (scaleItem != null)
			{
				drawItem(canvas, scaleItem);
			}
			break;
		}
	}

	/**
	 * Positions are given relative to the circle center in its unrotated frame: left and right at
	 * the drawn radius plus half the mirror width, and below at the radius plus half the scale
	 * bitmap height. transformPoints then rotates and places them. The mirror bitmap is flipped
	 * horizontally and rotated; the rotate handle is only rotated; the scale handle is never
	 * rotated.
	 */
	protected void placeHandles()
	{
		float offset = transformState.panX * transformState.scaleX + mirrorItem.bitmap.getWidth() / 2f;
		float sy = transformState.panX * transformState.scaleX + scaleItem.bitmap.getHeight() / 2f;

		float[] oldPos = new float[6];
		float[] newPos = new float[6];
		oldPos[0] = -offset;
		oldPos[1] = 0;
		oldPos[2] = offset;
		oldPos[3] = 0;
		oldPos[4] = 0;
		oldPos[5] = sy;
		transformPoints(newPos, oldPos);

		float mirrorHalfW = mirrorItem.bitmap.getWidth() / 2f;
		float mirrorHalfH = mirrorItem.bitmap.getHeight() / 2f;
		mirrorItem.matrix.reset();
		mirrorItem.matrix.postScale(-1, 1, mirrorHalfW, mirrorHalfH);
		mirrorItem.matrix.postRotate(transformState.angle, mirrorHalfW, mirrorHalfH);
		mirrorItem.matrix.postTranslate(newPos[0] - mirrorHalfW, newPos[1] - mirrorHalfH);
		float rotateHalfW = rotateItem.bitmap.getWidth() / 2f;
		float rotateHalfH = rotateItem.bitmap.getHeight() / 2f;
		rotateItem.matrix.reset();
		rotateItem.matrix.postRotate(transformState.angle, rotateHalfW, rotateHalfH);
		rotateItem.matrix.postTranslate(newPos[2] - rotateHalfW, newPos[3] - rotateHalfH);
		float scaleHalfW = scaleItem.bitmap.getWidth() / 2f;
		float scaleHalfH = scaleItem.bitmap.getHeight() / 2f;
		scaleItem.matrix.reset();
		scaleItem.matrix.postTranslate(newPos[4] - scaleHalfW, newPos[5] - scaleHalfH);
	}

	/**
	 * Rotates src about the origin and then translates it to the circle center, so inputs are
	 * offsets from the center.
	 */
	protected void transformPoints(float[] dst, float[] src)
	{
		PointF point = getCenterPoint();
		Matrix matrix = new Matrix();
		matrix.postRotate(transformState.angle);
		matrix.postTranslate(point.x, point.y);
		matrix.mapPoints(dst, src);
	}

	/**
	 * The touch is converted to screen position and tested with ProcessorV2.IsSelectTarget against
	 * the circle's viewWidth and viewHeight under the matrix from buildMatrix.
	 */
	protected boolean isSelectedAt(float touchX, float touchY)
	{
		float[] m = new float[9];
		Matrix curImageMatrix = new Matrix();
		buildMatrix(curImageMatrix, transformState);
		curImageMatrix.getValues(m);
		PointF point = new PointF(touchX, touchY);
		toScreenPosition(point, point);
		return ProcessorV2.IsSelectTarget(curImageMatrix, transformState.viewWidth, transformState.viewHeight, point.x, point.y);
	}

	/**
	 * Places the item so the center sits at its pan offset, then scales and rotates about the
	 * center point.
	 */
	protected void buildMatrix(Matrix matrix, ZoomState item)
	{
		PointF point = getCenterPoint();
		matrix.reset();
		matrix.postTranslate(point.x - item.panX, point.y - item.panY);
		matrix.postScale(item.scaleX, item.scaleY, point.x, point.y);
		matrix.postRotate(item.angle, point.x, point.y);
	}

	@Override
	public void setControlCallback(TouchCallback callback)
	{
		super.setControlCallback(callback);
		// A null callback, or one that is not a CircleControlCallback, leaves the previous
		// circleCallback in place.
		if (callback != null)
		{
			if (callback instanceof CircleControlCallback)
			{
				this.circleCallback = (CircleControlCallback)callback;
			}
		}
	}

	public void setManualCircleSize(float size)
	{
		// Size 40 gives (100 + 20) / 100 = 1.2. The factor is held between 1 and 1.5, so negative
		// sizes give 1 and sizes above 100 give 1.5.
		float scale = (100 + size / 2) / 100;
		if (scale < 1)
		{
			scale = 1;
		}
		else if (scale > 1.5)
		{
			scale = 1.5f;
		}
		circleSize = baseCircleSize * scale;
		if (circleSize < 1)
		{
			circleSize = 1;
		}
	}

	@Override
	public void setMode(int mode)
	{
		switch (mode)
		{
		default:
			super.setMode(mode);
			return;

		// Both modes refresh the size, drop any press and reset activeState before redrawing;
		// other modes are left to the parent.
		case 20:
		case 18:
			refreshSize();
			this.mode = mode;
			this.pressing = false;
			this.activeState = savedState;
			invalidate();
			return;
		}
	}

	private PortraitCircleControl.CircleControlCallback circleCallback;

	/**
	 * Also sets circleVisibleUntil 500 ms ahead, so the ring shows at the view center for about
	 * half a second when mode 18 is not pressing.
	 */
	public void pulse(float scale)
	{
		circleSize = baseCircleSize * scale;
		if (circleSize < 1)
		{
			circleSize = 1;
		}
		circleVisibleUntil = System.currentTimeMillis() + 500;
		invalidate();
	}
}

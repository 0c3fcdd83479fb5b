/*
 * When mode is 16, a single finger places a ring center that is clamped to the shown image
 * rectangle. While the finger is down, onDraw strokes the ring at that center, and drawMagnifier
 * renders a preview bitmap that it passes to the listener. On lift, the clamped point is converted
 * with toImagePoint and reported with the ring radius as a fraction of the shown image width, and
 * the preview is cleared with a null bitmap. A second finger sets released, so later moves are
 * ignored and the final lift only resets flags instead of picking. pulseRing separately shows a
 * ring at the view center for half a second, and in every other mode each touch hook delegates to
 * the parent unchanged.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import cn.garmevio.tianutils.ShareData;

/**
 * In mode 16 a single finger drags a ring over the image and a magnified preview is shown. The
 * lift reports the picked center to the listener.
 */
public class CircleTouchView extends PortraitMakeupView
{

    /**
     * True from a mode-16 finger down until the lift, a second finger or a bounds change; onDraw
     * draws the ring and the magnifier only while it is set.
     */
    private boolean dragging = false;

    /**
     * Ring radius in view pixels, set by pulseRing; onTouchUp divides it by the shown image width
     * to get the reported radius.
     */
    protected float ringRadius;
    /**
     * System time in milliseconds until which onDraw strokes the idle ring at the view center.
     */
    protected long ringExpireTime;
    /**
     * Set when a second finger lands in mode 16; it makes onTouchMove return early and turns the
     * next lift into a plain reset, after which it is cleared.
     */
    protected boolean released = false;
    public int ringStrokeWidth;
    public int ringColor;
    /**
     * Assigned only in setControlCallback, when the callback also implements CenterPickListener.
     */
    private CenterPickListener listener;
    /**
     * Last clamped single-finger position in view coordinates; drawMagnifier uses it to choose
     * which part of the image to move to the middle of the preview.
     */
    private float touchX;
    private float touchY;
    /**
     * Holds the ring center in view coordinates; it is created in initState, and setCenter writes
     * into it without a null check.
     */
    private CenterState centerState;

    public interface CenterPickListener extends MakeupListener
    {
        /**
         * stdX and stdY are the lift point after toImagePoint; radius is ringRadius over the shown
         * image width, so a 60 px ring over a 600 px wide image gives 0.1.
         */
        void onCenterPicked(float stdX, float stdY, float radius);
    }

    /**
     * Redraws the reused preview bitmap, whose side is twice mPreviewRadius: it clears it, paints
     * an opaque black square inset by mInnerMargin as a mask, draws the image with SRC_IN so
     * pixels land only inside that square, then strokes the ring at the preview center. The bitmap
     * is allocated only on the first call, so its size follows mPreviewRadius at that time.
     */
    private void drawMagnifier()
    {
        int size = mPreviewRadius * 2;
        if (mCacheBitmap == null)
        {
            mCacheBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(mCacheBitmap);
        canvas.setDrawFilter(mDrawFilter);
        // The bitmap is reused between frames, so CLEAR wipes the previous preview, alpha
        // included, before the mask is drawn.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        paint.reset();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        canvas.drawRect(new RectF(mInnerMargin, mInnerMargin, size - mInnerMargin, size - mInnerMargin), paint);
        canvas.save();
        canvas.translate(offsetX, offsetY);
        canvas.concat(baseState.matrix);
        paint.reset();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        Matrix matrix = new Matrix();
        // Pairs the preview center with the finger point; after both go through mapPoints with
        // baseState.matrix, the image is shifted by their difference so the area under the finger
        // moves toward the middle of the preview.
        float[] src = {size / 2.0f, size / 2.0f, touchX, touchY};
        float[] dst = new float[src.length];
        mapPoints(dst, src, new Matrix[]{baseState.matrix});
        matrix.set(imageState.matrix);
        matrix.postTranslate(dst[0] - dst[2], dst[1] - dst[3]);
        canvas.drawBitmap(imageState.bitmap, matrix, paint);
        canvas.restore();
        canvas.save();
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(ringColor);
        paint.setStrokeWidth(ringStrokeWidth);
        canvas.drawCircle(size / 2.0f, size / 2.0f, ringRadius, paint);
        canvas.restore();
        if (listener != null)
        {
            // The listener receives the same bitmap object on every call, redrawn in place.
            listener.onBitmapUpdated(mCacheBitmap, mShowOffsetX, mShowOffsetY);
        }
    }


    public CircleTouchView(Context context)
    {
        super(context);
    }

    /**
     * Extends the parent's setup; centerState must exist before the first mode-16 touch, because
     * setCenter writes into it.
     */
    @Override
    protected void initState()
    {
        super.initState();
        centerState = new CenterState();
        ringStrokeWidth = ShareData.PxToDpi_xhdpi(2);
        ringColor = Color.WHITE;
    }

    /**
     * Stores 1.5 times the given radius, floored at 1, and keeps the idle ring visible for 500 ms:
     * 40 gives 60, and 0.4 gives 0.6, which is raised to 1. The invalidate starts the redraw loop
     * in onDraw that runs until the expiry time.
     */
    public void pulseRing(float radius)
    {
        ringRadius = radius;
        ringRadius = ringRadius * 1.5f;
        if (ringRadius < 1)
        {
            ringRadius = 1;
        }
        ringExpireTime = System.currentTimeMillis() + 500;
        invalidate();
    }

    /**
     * Clamps interleaved x, y pairs in place to the shown image rectangle shifted by minus dx and
     * minus dy; with a rectangle from left 100 to right 500 and dx 0, x 50 becomes 100 and x 520
     * becomes 500. The array length must be even, or reading points[i + 1] goes out of bounds.
     */
    protected void clampToImage(float[] points, float dx, float dy)
    {
        RectF show = getCurImgShowRect();
        float left = show.left - dx;
        float top = show.top - dy;
        float right = show.right - dx;
        float bottom = show.bottom - dy;
        for (int i = 0, n = points.length; i < n; i += 2)
        {
            if (points[i] < left)
            {
                points[i] = left;
            }
            else if (points[i] > right)
            {
                points[i] = right;
            }
            if (points[i + 1] < top)
            {
                points[i + 1] = top;
            }
            else if (points[i + 1] > bottom)
            {
                points[i + 1] = bottom;
            }
        }
    }

    // In mode 16 a single touch picks a circle center instead of the parent's handling
    @Override
    protected void onPointerUp(MotionEvent event)
    {
        if (mode != 16)
        {
            super.onPointerUp(event);
        }
        else
        {
            // Ends the drag before the parent handles the lifted finger, so onDraw stops drawing
            // the ring and the preview.
            dragging = false;
            super.onPointerUp(event);
        }
    }

    @Override
    protected void onTouchDown(MotionEvent event)
    {
        if (mode != 16)
        {
            super.onTouchDown(event);
        }
        else
        {
            dragging = true;
            // Like setFrozen and onBoundsSet, this points activeState at savedState, here at the
            // start of each mode-16 gesture.
            activeState = savedState;
            // touchX and touchY briefly hold the raw down point; the clamped values from the next
            // lines replace them.
            float[] back = new float[]{touchX = downX, touchY = downY};
            clampToImage(back, 0, 0);
            touchX = back[0];
            touchY = back[1];
            setCenter(touchX, touchY);
            // indexAt gets the raw, unclamped down point, while the center uses the clamped one.
            indexAt(downX, downY);
            invalidate();
        }
    }

    protected void setCenter(float x, float y)
    {
        centerState.center.set(x, y);
    }

    @Override
    protected void onTouchMove(MotionEvent event)
    {
        if (mode != 16)
        {
            super.onTouchMove(event);
        }
        else
        {
            // After a second finger, the rest of the gesture leaves the center where it was.
            if (released)
            {
                return;
            }
            float[] back = new float[]{event.getX(), event.getY()};
            clampToImage(back, 0, 0);
            touchX = back[0];
            touchY = back[1];
            setCenter(touchX, touchY);
            indexAt(event.getX(), event.getY());
            invalidate();
        }
    }

    @Override
    protected void onTouchUp(MotionEvent event)
    {
        if (mode != 16)
        {
            super.onTouchUp(event);
        }
        else
        {
            if (released)
            {
                released = false;
                dragging = false;
                invalidate();
                return;
            }
            // The lift point is clamped into the image like a move and becomes the picked center.
            float[] up = new float[]{upX, upY};
            clampToImage(up, 0, 0);
            setCenter(up[0], up[1]);
            // Without mCanPick the center still moves to the lift point, but nothing is reported.
            if (mCanPick)
            {
                if (listener != null)
                {
                    // Works on a copy, so the conversion written back into this PointF leaves
                    // centerState.center in view coordinates.
                    PointF center = new PointF(centerState.center.x, centerState.center.y);
                    toImagePoint(center, center);
                    RectF back = getCurImgShowRect();
                    float effectRadius = ringRadius / back.width();
                    listener.onCenterPicked(center.x,center.y,effectRadius);
                }
            }
            // Runs after every single-finger lift, picked or not, and sends a null bitmap with
            // zeroed offsets in place of the preview.
            if (listener != null)
            {
                mShowOffsetX = 0;
                mShowOffsetY = 0;
                listener.onBitmapUpdated(null, mShowOffsetX, mShowOffsetY);
            }
            dragging = false;
            invalidate();
        }
    }
    @Override
    protected void onDraw(Canvas canvas)
    {
        // The parent draws first, so the ring and the preview are layered on top.
        super.onDraw(canvas);
        if (mode == 16)
        {
            if (dragging)
            {
                canvas.save();
                paint.reset();
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                paint.setColor(ringColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(ringStrokeWidth);
                canvas.drawCircle(centerState.center.x, centerState.center.y, ringRadius, paint);
                canvas.restore();
                // The preview is regenerated on every frame while dragging, and onTouchMove
                // invalidates on each move.
                drawMagnifier();
            }
            if (imageState != null)
            {
                // The pulse ring is centered on the view, not on the picked center; calling
                // invalidate from onDraw requests another frame, which keeps the ring drawn until
                // ringExpireTime passes.
                if (!dragging && ringExpireTime > System.currentTimeMillis())
                {
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(ringColor);
                    paint.setStrokeWidth(ringStrokeWidth);
                    canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, ringRadius, paint);
                    invalidate();
                }
            }
        }
    }
    @Override
    public void setControlCallback(TouchCallback callback)
    {
        super.setControlCallback(callback);
        // A callback that is not a CenterPickListener leaves any earlier listener in place; the
        // instanceof test is already false for null.
        if (callback != null && callback instanceof CenterPickListener)
        {
            listener = (CenterPickListener) callback;
        }
    }

    @Override
    protected void onBoundsSet(int width, int height)
    {
        super.onBoundsSet(width, height);
        // A size change in mode 16 cancels any drag in progress.
        if (mode == 16)
        {
            activeState = savedState;
            dragging = false;
        }
    }

    public static class CenterState extends ImageState
    {
        /**
         * Written by setCenter with view coordinates from the touch handlers.
         */
        private PointF center = new PointF();
    }

    @Override
    protected void onPointerDown(MotionEvent event)
    {
        if (mode != 16)
        {
            super.onPointerDown(event);
        }
        else
        {
            // Marks the gesture so later moves and the final lift no longer pick, and hides the
            // preview before the parent handles the second finger.
            released = true;
            dragging = false;
            super.onPointerDown(event);
            if (listener != null)
            {
                mShowOffsetX = 0;
                mShowOffsetY = 0;
                listener.onBitmapUpdated(null, mShowOffsetX, mShowOffsetY);
            }
        }
    }
}

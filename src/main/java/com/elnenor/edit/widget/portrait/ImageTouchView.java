/*
 * An abstract View that turns raw MotionEvents into template hooks. onTouchEvent records the down
 * and up points and the first two pointer positions, calls the matching abstract onTouch or
 * onPointer method, and notifies a TouchCallback at the start and end of touches. Subclasses build
 * gestures from beginTranslate with translateState, and from beginRotate with updateAngle and
 * updateSpacing, which share a baseline matrix and an anchor across one gesture. Several
 * ImageState slots hold bitmap and matrix pairs, and setFrozen stops all touch handling. onMeasure
 * reports the size and passes it on to onBoundsSet.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.tianutils.SimpleHorizontalListView;

public abstract class ImageTouchView extends View
{
    /**
     * Set to true by refreshSize and by down events; only refreshSize reads it here.
     */
    protected boolean initialized = false;
    /**
     * While true, onTouchEvent skips every hook and callback but still consumes the event.
     */
    protected boolean frozen = false;

    protected int viewWidth;
    protected int viewHeight;

    public static class ImageState
    {
        public Bitmap bitmap;
        public Matrix matrix = new Matrix();
        public Object tag;
    }

    protected float maxScale = 2.5f;
    protected float minScale = 0.5f;

    /**
     * imageState holds the displayed bitmap and its matrix; refreshSize copies baseState's matrix
     * into tempMatrix, and setFrozen points activeState at savedState.
     */
    protected ImageState imageState;
    protected ImageState savedState;
    protected ImageState baseState;
    protected ImageState activeState;
    /**
     * Snapshot of a state's matrix at gesture start; translateState rebuilds from it on each move,
     * so offsets do not accumulate.
     */
    protected Matrix baseMatrix = new Matrix();
    protected Matrix tempMatrix = new Matrix();
    protected Paint paint;

    protected float downX;
    protected float downY;
    protected float upX;
    protected float upY;

    /**
     * Positions of pointers 0 and 1, captured when a further finger goes down.
     */
    protected float pointer0X;
    protected float pointer0Y;
    protected float pointer1X;
    protected float pointer1Y;

    /**
     * Gesture reference point: the touch point for a translate, or the midpoint of two fingers for
     * a rotate.
     */
    protected float anchorX;
    protected float anchorY;
    protected float spacing;
    protected float angle;

    private TouchCallback callback;

    public interface TouchCallback
    {
        void onTouchStart(int pointerCount);

        void onTouchEnd(int pointerCount);
    }

    public ImageTouchView(Context context)
    {
        super(context);
        ShareData.InitData(context);
        initState();
    }

    /**
     * Called from the constructor, so an override runs before the overriding class's own field
     * initializers; it creates the state slots and the shared paint.
     */
    protected void initState()
    {
        baseState = new ImageState();
        imageState = new ImageState();
        new ImageState();
        activeState = new ImageState();
        savedState = new ImageState();
        paint = new Paint();
    }

    /**
     * Called after every unfrozen touch event, so the size fields track the view's current size.
     */
    protected void refreshSize()
    {
        if (!initialized)
        {
            initialized = true;
        }
        viewWidth = getWidth();
        viewHeight = getHeight();
        // The flag is already true by this check, so every call copies baseState.matrix into
        // tempMatrix.
        if (initialized)
        {
            tempMatrix.set(baseState.matrix);
        }
    }

    /**
     * Displayed height is the bitmap height times the matrix's MSCALE_Y entry, so a 1000 px tall
     * bitmap at scale 0.5 gives 500; a bitmap must be set first.
     */
    public float getImgHeight()
    {
        float[] val = new float[9];
        imageState.matrix.getValues(val);
        return imageState.bitmap.getHeight() * val[Matrix.MSCALE_Y];
    }

    public Bitmap getImage()
    {
        return imageState.bitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        widthMeasureSpec = SimpleHorizontalListView.GetMyMeasureSpec(0, widthMeasureSpec);
        heightMeasureSpec = SimpleHorizontalListView.GetMyMeasureSpec(0, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // onBoundsSet runs on every measure pass, which can happen several times per layout, so
        // subclasses must handle repeated calls.
        setMeasuredDimension(width, height);
        onBoundsSet(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The method returns true even when frozen, so the view keeps receiving the whole gesture
        // either way.
        if (!frozen)
        {
            // Masking with ACTION_MASK drops the pointer-index bits, so POINTER_DOWN/UP match for any
            // finger index.
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
                case MotionEvent.ACTION_DOWN:
                    // The down point is stored before onTouchDown, so the hook can read it.
                    downX = event.getX();
                    downY = event.getY();
                    initialized = true;
                    onTouchDown(event);
                    if (callback != null)
                        callback.onTouchStart(event.getPointerCount());
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A pointer-down event always carries at least two pointers, so index 1
                    // exists; these are the first two pointers, whichever finger just landed.
                    pointer0X = event.getX(0);
                    pointer0Y = event.getY(0);
                    pointer1X = event.getX(1);
                    pointer1Y = event.getY(1);
                    initialized = true;
                    onPointerDown(event);
                    if (callback != null)
                        callback.onTouchStart(event.getPointerCount());
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Moves with several fingers go to onPointerMove, single-finger moves to
                    // onTouchMove.
                    if (event.getPointerCount() > 1)
                        onPointerMove(event);
                    else
                    {
                        event.getX();
                        event.getY();
                        onTouchMove(event);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one of several fingers does not notify the callback.
                    onPointerUp(event);
                    break;

                case MotionEvent.ACTION_UP:
                    // The lift point is stored before onTouchUp, so the hook can read it.
                    upX = event.getX();
                    upY = event.getY();
                    onTouchUp(event);
                    if (callback != null)
                        callback.onTouchEnd(event.getPointerCount());
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // Cancel and outside events are routed to the up hooks by pointer count, but
                    // upX and upY are not updated, so onTouchUp sees the previous lift point.
                    if (event.getPointerCount() >= 2)
                    {
                        onPointerUp(event);
                        if (callback != null)
                            callback.onTouchEnd(event.getPointerCount());
                    }
                    else if (event.getPointerCount() == 1)
                    {
                        onTouchUp(event);
                        if (callback != null)
                            callback.onTouchEnd(event.getPointerCount());
                    }
                    break;
            }
            // Runs after every unfrozen event, whatever its action.
            refreshSize();
        }
        return true;
    }

    /**
     * Ignores its arguments and returns imageState.
     */
    protected ImageState getImageState(float... params)
    {
        return imageState;
    }

    protected abstract void onBoundsSet(int width, int height);

    protected abstract void onTouchMove(MotionEvent event);

    protected abstract void onTouchDown(MotionEvent event);

    protected abstract void onTouchUp(MotionEvent event);

    protected abstract void onPointerDown(MotionEvent event);

    protected abstract void onPointerMove(MotionEvent event);

    protected abstract void onPointerUp(MotionEvent event);

    protected void updateSpacing(float x0, float y0, float x1, float y1)
    {
        spacing = ImageUtils.Spacing(x0 - x1, y0 - y1);
    }

    /**
     * Snapshots the matrix and sets the anchor; translateState then rebuilds from that snapshot
     * moved by the current point minus the anchor, so an anchor of (100, 200) and a finger at
     * (130, 190) shift the image by (30, -10).
     */
    protected void beginTranslate(ImageState state, float x, float y)
    {
        baseMatrix.set(state.matrix);
        setAnchor(x, y);
    }

    /**
     * Snapshots the matrix and records angle, spacing and an anchor at the midpoint, so fingers at
     * (0, 0) and (100, 40) anchor at (50, 20).
     */
    protected void beginRotate(ImageState state, float x0, float y0, float x1, float y1)
    {
        baseMatrix.set(state.matrix);
        updateAngle(x0, y0, x1, y1);
        updateSpacing(x0, y0, x1, y1);
        setAnchor((x0 + x1) / 2, (y0 + y1) / 2);
    }

    protected void translateState(ImageState state, float dx, float dy)
    {
        state.matrix.set(baseMatrix);
        translateMatrix(state.matrix, dx, dy);
    }

    protected void translateMatrix(Matrix matrix, float dx, float dy)
    {
        matrix.postTranslate(dx - anchorX, dy - anchorY);
    }

    /**
     * Angle in degrees of the vector from point 1 to point 0, from -90 up to but not including
     * 270; axis-aligned cases are handled first, so atan never divides by zero. (10, 10) from (0,
     * 0) gives 45, and (0, 0) from (10, 10) gives atan(1) = 45 plus 180 = 225.
     */
    protected void updateAngle(float x0, float y0, float x1, float y1)
    {
        float dx = x0 - x1;
        if (dx == 0)
        {
            if (y0 >= y1)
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
            float dy = y0 - y1;
            if (dy == 0)
            {
                if (x0 >= x1)
                {
                    angle = 0;
                }
                else
                {
                    angle = 180;
                }
            }
            else
            {
                angle = (float) Math.toDegrees(Math.atan((double) dy / dx));
                if (x0 < x1)
                {
                    // atan only covers -90 to 90, so adding 180 moves leftward vectors into the
                    // opposite half-plane.
                    angle += 180;
                }
            }
        }
    }

    protected void setAnchor(float x, float y)
    {
        anchorX = x;
        anchorY = y;
    }

    /**
     * Holds one callback; a new call replaces the previous one, and null stops notifications.
     */
    public void setControlCallback(TouchCallback callback)
    {
        this.callback = callback;
    }

    /**
     * A null or recycled bitmap keeps the previous image, but the view is redrawn either way.
     */
    public void setImage(Bitmap bitmap)
    {
        if (bitmap != null && !bitmap.isRecycled())
        {
            imageState.bitmap = bitmap;
        }
        invalidate();
    }

    public void setFrozen(boolean frozen)
    {
        // Freezing points activeState at savedState; unfreezing leaves activeState unchanged.
        if (frozen)
        {
            activeState = savedState;
            this.frozen = true;
        }
        else
        {
            this.frozen = false;
        }
    }
}

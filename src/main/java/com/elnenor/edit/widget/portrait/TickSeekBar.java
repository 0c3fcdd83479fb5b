/*
 * Draws a horizontal row of tick images with one selected position shown as a larger thumb, and
 * lets the user drag or tap to pick a tick. Tick i's left edge sits at startOffset + (tickSize +
 * tickSpacing) × i, a layout shared by onDraw, moveThumb, getTickX, getTickCenter and isZeroHit.
 * While no finger is down thumbX is -1 and the thumb is drawn over the selected tick. During a
 * drag moveThumb makes thumbX follow the finger and picks the nearest tick as selectedIndex. On
 * release or cancel thumbX returns to -1 and the listener hears either a tap on the selected thumb
 * or the confirmed index.
 */
package com.elnenor.edit.widget.portrait;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.ScreenScaleUtils;

import java.util.ArrayList;

public class TickSeekBar extends View {
    /**
     * Receives every touch action, the index chosen when a gesture ends, and taps on the already
     * selected thumb made without dragging.
     */
    public interface OnTickChangeListener {
        void onTouchAction(TickSeekBar bar, int action);
        void onIndexConfirmed(TickSeekBar bar, int index);
        void onItemClicked(TickSeekBar bar, int index);
    }
    private int total;
    /**
     * Index drawn with the separate zero bitmap instead of the normal tick bitmap.
     */
    private int zeroIndex;
    private int selectedIndex;
    private int startOffset;
    private int endPadding;
    private int topOffset;
    private int thumbSize;
    private int tickSize;
    private int tickSpacing;
    private boolean enabled;
    private Bitmap zeroBitmap;
    private Bitmap normalBitmap;
    private Bitmap selectedBitmap;
    private Bitmap logoBitmap;
    private Paint paint;
    private Matrix matrix;
    private OnTickChangeListener listener;
    /**
     * Left edge of the thumb while a finger is down; -1 means idle, and the thumb is then drawn on
     * selectedIndex instead.
     */
    private float thumbX;
    private int paintFlags;
    private ArrayList<ColorFilter> colorFilters;
    private int viewWidth;
    private int viewHeight;
    /**
     * downX, moved and pressedIndex together tell a tap from a drag within one gesture.
     */
    private float downX;
    private boolean moved;
    private int pressedIndex;

    public TickSeekBar(Context context) {
        super(context);
        enabled = true;
        thumbX = -1.0f;
        pressedIndex = -1;
        zeroBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rate_nor_original);
        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rate_nor);
        selectedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_rate_sel);
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_adjust_sel_logo);
        matrix = new Matrix();
        paint = new Paint();
        paintFlags = Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG;
        new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        colorFilters = new ArrayList<>();
        initDefaults();
    }

    private void initDefaults() {
        // With these values ticks repeat every 22 + 98 = 120 pixels at 1080 width, starting with a
        // left edge at 49, under a 66-pixel thumb.
        total = 9;
        zeroIndex = 0;
        selectedIndex = 0;
        startOffset = ScreenScaleUtils.scaleByWidth1080(49);
        endPadding = ScreenScaleUtils.scaleByWidth1080(49);
        tickSize = ScreenScaleUtils.scaleByWidth1080(22);
        thumbSize = ScreenScaleUtils.scaleByWidth1080(66);
        tickSpacing = ScreenScaleUtils.scaleByWidth1080(98);
    }

    public void setParams(int total, int zeroIndex, int selectedIndex, int startOffset, int endPadding, int topOffset) {
        // Passing -1 for thumb size, tick size and spacing leaves them unchanged under the checks
        // in applyParams.
        this.applyParams(total, zeroIndex, selectedIndex, startOffset, endPadding, topOffset, -1, -1, -1);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public int getTotal() {
        return this.total;
    }

    public int getZeroIndex() {
        return this.zeroIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // All drawing goes into one offscreen layer that restoreToCount composites at the end.
        int sc = canvas.saveLayer(null, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        for (int i = 0; i < this.total; i++) {
            float y = (float) this.viewHeight * 1.0f / 2.0f + this.topOffset;
            Bitmap bmp;
            float x, scale;
            // Idle: the selected tick is replaced by the thumb. Dragging: every tick is drawn
            // plain and the thumb is drawn afterwards at thumbX.
            if (this.thumbX < 0.0f) {
                if (i != this.selectedIndex) {
                    scale = tickSize * 1.0f / normalBitmap.getWidth();
                    x = startOffset + (tickSize + tickSpacing) * 1.0f * i;
                    // The vertical place is the view's middle plus topOffset, less half the image
                    // height, so ticks and thumb share one centre line.
                    y -= tickSize * 1.0f / 2.0f;
                    bmp = this.normalBitmap;
                    if (i == this.zeroIndex) {
                        bmp = this.zeroBitmap;
                    }
                } else {
                    scale = thumbSize * 1.0f / selectedBitmap.getWidth();
                    // The thumb stays centred on the tick it replaces: its left edge moves back by
                    // (thumbSize - tickSize) / 2, which is 22 with defaults, so index 2 draws at
                    // 289 - 22 = 267.
                    x = startOffset + (tickSize + tickSpacing) * 1.0f * i - (thumbSize - tickSize) * 1.0f / 2.0f;
                    y -= thumbSize * 1.0f / 2.0f;
                    bmp = selectedBitmap;
                }
            } else {
                scale = tickSize * 1.0f / normalBitmap.getWidth();
                x = startOffset + (tickSize + tickSpacing) * 1.0f * i;
                y -= tickSize * 1.0f / 2.0f;
                bmp = this.normalBitmap;
                if (i == this.zeroIndex) {
                    bmp = this.zeroBitmap;
                }
            }
            if (bmp != null && !bmp.isRecycled()) {
                paint.reset();
                paint.setFlags(paintFlags);
                // Tints apply only when there is exactly one filter per tick; a list of any other
                // length is ignored.
                if (colorFilters != null && colorFilters.size() == total && i < colorFilters.size()) {
                    ColorFilter cf = colorFilters.get(i);
                    if (cf != null) {
                        paint.setColorFilter(cf);
                    }
                }
                matrix.reset();
                matrix.postScale(scale, scale);
                matrix.postTranslate(x, y);
                canvas.drawBitmap(bmp, matrix, paint);
                // 盖logo
                if (bmp == selectedBitmap) {
                    // The logo is laid over the thumb for every index above 0, never at index 0.
                    if (logoBitmap != null && selectedIndex > 0) {
                        paint.reset();
                        paint.setFlags(paintFlags);
                        float logoScale = thumbSize * 1.0f / logoBitmap.getWidth();
                        matrix.reset();
                        matrix.postScale(logoScale, logoScale);
                        matrix.postTranslate(x, y);
                        canvas.drawBitmap(logoBitmap, matrix, paint);
                    }
                }
            }
        }
        // The dragged thumb is drawn after the ticks so it sits on top, tinted with the filter of
        // the tick it currently points at.
        if (this.thumbX >= 0.0f) {
            paint.reset();
            paint.setFlags(paintFlags);
            if (colorFilters != null && colorFilters.size() == total) {
                if (selectedIndex >= 0) {
                    ColorFilter cf = colorFilters.get(selectedIndex);
                    if (cf != null) {
                        paint.setColorFilter(cf);
                    }
                }
            }
            float scale = thumbSize * 1.0f / selectedBitmap.getWidth();
            float x = thumbX;
            float y = (float) this.viewHeight / 2.0f + this.topOffset - thumbSize * 1.0f / 2.0f;
            if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                matrix.reset();
                matrix.postScale(scale, scale);
                matrix.postTranslate(x, y);
                canvas.drawBitmap(selectedBitmap, matrix, paint);
                // 盖logo
                if (logoBitmap != null && selectedIndex > 0) {
                    paint.reset();
                    paint.setFlags(paintFlags);
                    float logoScale = thumbSize * 1.0f / logoBitmap.getWidth();
                    matrix.reset();
                    matrix.postScale(logoScale, logoScale);
                    matrix.postTranslate(x, y);
                    canvas.drawBitmap(logoBitmap, matrix, paint);
                }
            }
        }
        canvas.restoreToCount(sc);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Used for drawing and for the right-hand limit in moveThumb; both stay 0 until the first
        // layout.
        this.viewWidth = width;
        this.viewHeight = height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only single-finger events are handled, and only while enabled, but the method returns
        // true either way, so the view keeps consuming touches even when disabled.
        if (enabled && event.getPointerCount() <= 1) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    downX = event.getX();
                    pressedIndex = -1;
                    // pressedIndex takes the selected index before moveThumb changes it, so a tap
                    // on the current thumb can be reported as a click on that index.
                    if (isZeroHit(event.getX(), event.getY())) {
                        pressedIndex = selectedIndex;
                    }

                    moveThumb(event.getX());
                    if (listener != null)
                        listener.onTouchAction(this, event.getAction());
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A gesture becomes a drag once the finger is more than half a tick spacing
                    // from where it went down, 49 pixels with defaults; smaller wobbles still
                    // count as a tap.
                    if (Math.abs(event.getX() - downX) > tickSpacing / 2.0f) {
                        moved = true;
                    }
                    moveThumb(event.getX());
                    if (listener != null)
                        listener.onTouchAction(this, event.getAction());
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    moveThumb(event.getX());
                    // Resetting thumbX after the last move snaps the thumb back onto the chosen
                    // tick in the next draw.
                    thumbX = -1.0f;
                    if (listener != null) {
                        listener.onIndexConfirmed(this, selectedIndex);
                        listener.onTouchAction(this, event.getAction());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    moveThumb(event.getX());
                    thumbX = -1.0f;
                    if (listener != null) {
                        // A tap on the selected thumb reports onItemClicked instead of
                        // onIndexConfirmed; a drag, or a press that began outside that area,
                        // confirms the index reached.
                        if (!moved && pressedIndex >= 0) {
                            listener.onItemClicked(this, pressedIndex);
                        } else {
                            listener.onIndexConfirmed(this, selectedIndex);
                        }
                        listener.onTouchAction(this, event.getAction());
                    }
                    break;
            }
            // Redraws after every handled event so the thumb follows the finger.
            refresh();
        }
        return true;
    }


    public void setColorList(int[] list) {
        if (list != null && colorFilters != null) {
            colorFilters.clear();
            for (int color : list) {
                // Each color becomes an SRC_IN filter, which repaints a bitmap's opaque pixels in
                // that color while keeping its shape. A null list leaves the current filters in
                // place, and no redraw is requested here.
                PorterDuffColorFilter cf = new PorterDuffColorFilter(MediaUtils.parseColor(Integer.toHexString(color)), PorterDuff.Mode.SRC_IN);
                colorFilters.add(cf);
            }
        }
    }

    public void setSeekBarChangeListener(OnTickChangeListener listener) {
        this.listener = listener;
    }

    public void setUiEnable(boolean enable) {
        this.enabled = enable;
    }

    public void applyParams(int total, int zeroIndex, int selectedIndex, int startOffset, int endPadding, int topOffset, int thumbSize, int tickSize, int tickSpacing) {
        // Each argument is applied only when it passes its check, so -1 keeps the current value.
        // The index checks use the total passed in, and nothing is redrawn until refresh is
        // called.
        if (total >= 1) {
            this.total = total;
        }
        if (zeroIndex >= 0 && zeroIndex < total) {
            this.zeroIndex = zeroIndex;
        }
        if (selectedIndex >= 0 && selectedIndex < total) {
            this.selectedIndex = selectedIndex;
        }
        if (startOffset >= 0) {
            this.startOffset = startOffset;
        }
        if (endPadding >= 0) {
            this.endPadding = endPadding;
        }
        // A topOffset of 0 is ignored, so once it is set to another value this method cannot set
        // it back to 0.
        if (topOffset != 0) {
            this.topOffset = topOffset;
        }
        if (thumbSize > 0) {
            this.thumbSize = thumbSize;
        }
        if (tickSize > 0) {
            this.tickSize = tickSize;
        }
        if (tickSpacing >= 0) {
            this.tickSpacing = tickSpacing;
        }
    }

    private float getTickCenter(int index) {
        // With defaults, index 0 is centred at 49 + 11 = 60 and index 2 at 289 + 11 = 300.
        return startOffset + (tickSize + tickSpacing) * index + tickSize / 2.0f;
    }

    public void refresh() {
        invalidate();
    }

    private void moveThumb(float x) {
        // The finger position is first clamped between the first tick's centre and a point
        // endPadding plus half a tick in from the view's right edge.
        if (x < startOffset + tickSize / 2.0f) {
            x = startOffset + tickSize / 2.0f;
        } else if (x > viewWidth - endPadding - tickSize / 2.0f) {
            x = viewWidth - endPadding - tickSize / 2.0f;
        }
        // The thumb is then kept between the first and last tick centres, and thumbX holds its
        // left edge, half a thumb width left of the finger.
        if (x < getTickCenter(0)) {
            thumbX = getTickCenter(0) - thumbSize / 2.0f;
        } else if (x > getTickCenter(total - 1)) {
            thumbX = getTickCenter(total - 1) - thumbSize / 2.0f;
        } else {
            thumbX = x - thumbSize / 2.0f;
        }
        // Picks the first tick whose threshold, the middle of the gap after it, lies right of x,
        // which is the nearest tick. With defaults the thresholds are 120, 240, 360 and so on, so
        // x = 330 selects index 2. If x lies past every threshold, selectedIndex keeps its
        // previous value.
        for (int i = 0; i < total; i++) {
            if (x < getTickX(i) + tickSize + tickSpacing / 2.0f) {
                selectedIndex = i;
                break;
            }
        }
    }

    private float getTickX(int index) {
        return startOffset + (tickSize + tickSpacing) * index;
    }

    private boolean isZeroHit(float x, float y) {
        // Reports no hit while the selection is on zeroIndex, and tests a box only when zeroIndex
        // is 0.
        if (selectedIndex == zeroIndex) {
            return false;
        }
        if (zeroIndex == 0) {
            // itemX is the selected tick's left edge minus one spacing; adding half a spacing
            // gives a box from the middle of the gap before that tick to the middle of the gap
            // after it. With defaults and selectedIndex 2 this spans 240 to 360, the same range
            // moveThumb maps to index 2.
            float itemX = startOffset + tickSize * selectedIndex + (selectedIndex - 1) * tickSpacing;
            float areaX = itemX + tickSpacing / 2.0f;
            // Vertically the box runs from 10 height-scaled pixels above the thumb's top down to
            // the thumb's bottom, both shifted by topOffset.
            float areaY = (float) viewHeight * 1.0f / 2.0f - thumbSize * 1.0f / 2.0f - ScreenScaleUtils.scaleByHeight1920(10) + topOffset;
            float areaRight = areaX + tickSize + tickSpacing;
            float areaBottom = areaY + thumbSize + ScreenScaleUtils.scaleByHeight1920(10);
            return (new RectF(areaX, areaY, areaRight, areaBottom)).contains(x, y);
        }
        return false;
    }
}

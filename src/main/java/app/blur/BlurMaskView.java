/*
 * Shows a bitmap fitted inside the view, blurred everywhere except a focus region: a circle in
 * mode 0, a straight band in mode 1, and no blur in mode 2. setBitmap starts a background job that
 * blurs a copy of the source and builds the first composite from the settings saved in
 * BlurEffects. onDraw fits the image, fills in the view-pixel geometry on its first pass, and
 * paints a fading white gradient that previews the region. Touches drag or pinch that geometry; on
 * release it is scaled to bitmap pixels and handed to applyRadialMask or applyLinearMask, which
 * save the settings back to BlurEffects and rebuild resultBitmap. The bitmap methods are all
 * synchronized on the view, so no two of them run at the same time.
 */
package app.blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.blur.GaussBlur2019;

public class BlurMaskView extends View {
    /**
     * Reference point for the tap threshold and for drag deltas, in view pixels; it is reset on
     * down, on release, on drag start and whenever the pointer count changes.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;

    /**
     * Circle center in view coordinates, so it includes offsetX/offsetY.
     */
    private int centerX = 0;
    private int centerY = 0;

    /**
     * Circle sizes in view pixels; a pinch sets both to the same value.
     */
    private int innerRadius = 0;
    private int feather = 0;

    /**
     * Point the band passes through, in view coordinates; it is derived from the handle by
     * projection, so it can differ from handleX/handleY.
     */
    private int lineX = 0;
    private int lineY = 0;

    private int handleX = 0;
    private int handleY = 0;

    /**
     * In the overlay, bandFeather is the clear middle of the band and bandWidth is the ramp on
     * each side, both in view pixels.
     */
    private int bandFeather = 0;
    private int bandWidth = 0;

    /**
     * Band rotation in radians, as fed to Math.sin/cos/tan; after a pinch it lies strictly between
     * -2π and 2π.
     */
    private float angle = 0;

    /**
     * Size and top-left of the image as drawn in the view; only onDraw sets them, so they stay 0
     * until the first draw.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;

    private int offsetX = 0;
    private int offsetY = 0;

    /**
     * Source bitmap size, used with imageWidth/imageHeight to scale view pixels to bitmap pixels.
     */
    private int bitmapWidth = 0;
    private int bitmapHeight = 0;

    /**
     * A quarter of the smaller displayed side, set on the first draw; it is the unit for
     * getOuterVal and setOuterVal.
     */
    private int baseSize = 0;

    /**
     * Values captured on the first two-finger move of a gesture; later moves measure their change
     * from these.
     */
    private int pinchStartSpan = 0;
    private int pinchStartBand = 0;
    private int pinchStartRadius = 0;

    private boolean isPinching = false;
    private boolean isDragging = false;

    /**
     * Overlay alpha: 230 when shown and 0 when hidden. animId -1 means no fade is scheduled.
     */
    private int handleAlpha = 230;
    private int animId = -1;

    /**
     * 0 radial, 1 linear, 2 no effect; in mode 2 touches go straight to the superclass.
     */
    private int mode = 2;

    private float pinchStartAngle = 0;
    private float pinchStartRotation = 0;

    /**
     * False until the first onDraw after setBitmap has set up the geometry; touch handling and
     * setBlurVal wait for it.
     */
    private boolean initialized = false;

    /**
     * sourceBitmap is the original, blurredBitmap a fully blurred copy, and resultBitmap the
     * composite that onDraw shows.
     */
    private Bitmap sourceBitmap = null;
    private Bitmap blurredBitmap = null;
    private Bitmap resultBitmap = null;

    private int blurRadius = 3;



    private ZoomListener zoomListener;

    /**
     * Called only on the first draw after a bitmap is set, with the same ratio that getOuterVal
     * returns.
     */
    public interface ZoomListener {
        void onZoomChanged(int mode, float zoom);
    }

    public void setOnZoomChangeListener(ZoomListener listener) {
        this.zoomListener = listener;
    }


    private StatusListener statusListener;

    /**
     * onStart is called before background bitmap work, and onEnd is posted to the handler after
     * that work ends.
     */
    public interface StatusListener {
        void onStart();
        void onEnd();
    }

    public void setStatusListener(StatusListener listener) {
        this.statusListener = listener;
    }

    public BlurMaskView(Context context) {
        super(context);
        initDefaults();
    }

    /**
     * Loads blur strength, band angle and mode from the static settings in BlurEffects.
     */
    private void initDefaults() {
        blurRadius = BlurEffects.blurScale;
        angle = BlurEffects.linearAngle;
        mode = BlurEffects.blurMode;
        setClickable(true);
    }

    /**
     * Gives the diagonal of a box through the image center whose half-extents come from
     * tan(angle), clipped to the image. Example: width 1000, height 600, angle π/4 gives sideRange
     * 300 and topRange about 500, so x spans 200 to 800 and y spans 0 to 600 after clamping;
     * dx=600, dy=600 and the result is 848.
     */
    private int getRange() {
        int sideRange = (int) (imageHeight / 2.0 * java.lang.Math.tan(angle));
        int topRange = (int) (imageWidth / 2.0 * java.lang.Math.tan(1.5707963 - angle));

        // A negative angle makes sideRange negative, so dx turns negative too; squaring it below
        // keeps the length positive.
        int left = imageWidth / 2 - sideRange;
        left = (left >= 0) ? left : 0;
        int right = imageWidth;
        int trueRight = imageWidth / 2 + sideRange;
        trueRight = trueRight <= right ? trueRight : right;

        int trueLeft = left;
        int topY = imageHeight / 2 - topRange;
        topY = (topY >= 0) ? topY : 0;
        int bottomY = imageHeight;
        int trueBottom = imageHeight / 2 + topRange;
        trueBottom = trueBottom <= bottomY ? trueBottom : bottomY;

        int dx = trueRight - trueLeft;
        int dy = trueBottom - topY;
        return (int) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Runs the gesture state machine: a short touch moves the region to the tap point, a
     * one-finger drag moves it, and a two-finger move resizes it and, in mode 1, rotates it. The
     * mask is rebuilt only when the last finger lifts; moves change only the overlay.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Touches are ignored until onDraw has set up the geometry, because every position below
        // relies on imageWidth and the offsets.
        if (!initialized || mode == 2) {
            return super.dispatchTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_DOWN) {
            touchDownX = (int) ev.getX();
            touchDownY = (int) ev.getY();
            isPinching = false;
            isDragging = false;
            isTap = true;
        }
        // getX/getY without an index read pointer 0.
        int fingerCount = ev.getPointerCount();
        int curX = (int) ev.getX();
        int curY = (int) ev.getY();
        // Release restarts the one-second wait before the overlay fades.
        if (action == MotionEvent.ACTION_UP && fingerCount == 1) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 1000L);
            if (mode == 0) {
                if (isTap) {
                    handleAlpha = 230;
                    centerX = curX;
                    centerY = curY;
                    TickScheduler.cancel(animId);
                    animId = -1;
                }
                invalidate();
                // Converts the view-pixel center to a 0..1 fraction of the drawn image and scales
                // the radii by bitmapWidth/imageWidth. Example: imageWidth 1080, bitmapWidth 2160
                // and innerRadius 100 give r = 200.
                double nx = (double)(centerX - offsetX) / imageWidth;
                double ny = (double)(centerY - offsetY) / imageHeight;
                // This call runs on the UI thread and waits while a background job holds the
                // view's monitor.
                int r = innerRadius * bitmapWidth / imageWidth;
                int f = feather * bitmapWidth / imageWidth;
                applyRadialMask(nx, ny, r, f);
            } else if (mode == 1) {
                if (isTap) {
                    handleAlpha = 230;
                    int cx = curX;
                    int cy = curY;
                    lineX = cx;
                    lineY = cy;
                    handleX = cx;
                    handleY = cy;
                    TickScheduler.cancel(animId);
                    animId = -1;
                }
                invalidate();
                float nx = (float)(lineX - offsetX) / imageWidth;
                float ny = (float)(lineY - offsetY) / imageHeight;
                // The band width scales by height and the feather by width; with the
                // aspect-preserving fit these ratios agree apart from rounding.
                int r = bandWidth * bitmapHeight / imageHeight;
                int f = bandFeather * bitmapWidth / imageWidth;
                applyLinearMask(nx, ny, angle, r, f);
            }
            // Resets the reference so the next gesture starts fresh.
            touchDownX = (int) ev.getX();
            touchDownY = (int) ev.getY();
            isPinching = false;
            isDragging = false;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            // When a finger is added or lifted, pointer 0 may now be a different finger, so the
            // reference is moved to it to stop the drag from jumping.
            if (lastPointerCount != fingerCount) {
                touchDownX = (int) ev.getX();
                touchDownY = (int) ev.getY();
            }
            lastPointerCount = fingerCount;
            if (fingerCount == 1) {
                // Moving past the ShareData.PxToDpi_xxhdpi(5) threshold on either axis turns a tap
                // into a drag.
                if (Math.abs(curX - touchDownX) > ShareData.PxToDpi_xxhdpi(5)
                        || Math.abs(curY - touchDownY) > ShareData.PxToDpi_xxhdpi(5)) {
                    isTap = false;
                    // On drag start, the fade is stopped and the current handle and circle center
                    // are saved as anchors, so later moves add a delta to them.
                    if (!isDragging) {
                        isDragging = true;
                        handleAlpha = 230;
                        handler.removeCallbacks(hideRunnable);
                        TickScheduler.cancel(animId);
                        animId = -1;
                        touchDownX = curX;
                        touchDownY = curY;
                        handleAnchorX = handleX;
                        handleAnchorY = handleY;
                        anchorX = centerX;
                        anchorY = centerY;
                    }
                }
                if (isDragging && mode == 0) {
                    dragCenter(curX, curY);
                } else if (isDragging && mode == 1) {
                    // In mode 1, a one-finger drag moves the handle, and the band line follows it
                    // through moveRadialHandle.
                    moveRadialHandle(curX, curY);
                }
            } else {
                // Two fingers never count as a tap. The span is the larger of the horizontal and
                // vertical distances between pointers 0 and 1.
                isTap = false;
                int x0 = (int) ev.getX(0);
                int y0 = (int) ev.getY(0);
                int x1 = (int) ev.getX(1);
                int y1 = (int) ev.getY(1);

                int dx = Math.abs(x0 - x1);
                int dy = Math.abs(y0 - y1);
                int span = (dx > dy) ? dx : dy;
                float twoFingerAngle = computeAngle(x0, y0, x1, y1);
                // The first two-finger move only records the start values below, so the size
                // changes from the second move on.
                if (isPinching) {
                    if (mode == 0) {
                        // The start value is inner + 2×feather, so dividing by 3 maps it back to
                        // one radius, and feather is then set equal to it. Example: inner 60,
                        // feather 60 gives a start of 180; if the span grows by 90, innerRadius =
                        // (180 + 90) / 3 = 90. The upper clamp comes first, so the result is 20 if
                        // half the larger side is below 20.
                        innerRadius = (pinchStartRadius + (span - pinchStartSpan)) / 3;
                        int maxVal = (imageWidth > imageHeight) ? (imageWidth / 2) : (imageHeight / 2);
                        innerRadius = (innerRadius <= maxVal) ? innerRadius : maxVal;
                        innerRadius = (innerRadius >= 20) ? innerRadius : 20;
                        feather = innerRadius;
                    } else if (mode == 1) {
                        // Same rule for the band, capped by getRange() and then floored at 20. The
                        // angle adds the change in finger angle to the angle at pinch start;
                        // Java's % keeps the sign of the dividend.
                        bandFeather = (pinchStartBand + (span - pinchStartSpan)) / 3;
                        int maxR = getRange();
                        bandFeather = (bandFeather <= maxR) ? bandFeather : maxR;
                        bandFeather = (bandFeather >= 20) ? bandFeather : 20;
                        angle = (float)((pinchStartRotation + (twoFingerAngle - pinchStartAngle))
                                % 6.283185307179586D);
                        bandWidth = bandFeather;
                    }
                }
                if (!isPinching) {
                    isPinching = true;
                    handleAlpha = 230;
                    handler.removeCallbacks(hideRunnable);
                    TickScheduler.cancel(animId);
                    animId = -1;
                    // Saves the combined sizes that the /3 rule above divides back.
                    pinchStartRadius = innerRadius + feather * 2;
                    pinchStartSpan = span;
                    pinchStartAngle = twoFingerAngle;
                    pinchStartRotation = angle;
                    pinchStartBand = bandFeather + bandWidth * 2;
                }
            }
            invalidate();
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Screen coordinates have y growing downward: 1 is right and above, 2 left and above, 3 left
     * and below, 4 right and below. Points on an axis match the first test that includes them, so
     * the midpoint itself gives 1.
     */
    int quadrantOf(int x, int y, int midX, int midY) {
        if (x >= midX && y <= midY) {
            return 1;
        }
        if (x <= midX && y <= midY) {
            return 2;
        }
        if (x <= midX && y >= midY) {
            return 3;
        }
        if (x >= midX && y >= midY) {
            return 4;
        }
        return -1;
    }

    public int getBlurVal() {
        return blurRadius;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Inverse of setOuterVal. Before the first draw baseSize is 0, and the float division then
     * gives infinity or NaN instead of throwing.
     */
    public float getOuterVal() {
        float ratio;
        if (mode == 0) {
            ratio = (float) feather / baseSize;
        } else if (mode == 1) {
            ratio = (float) bandWidth / baseSize;
        } else {
            ratio = 0;
        }
        return ratio;
    }

    /**
     * Fits the bitmap inside the view, keeping its aspect ratio and centering it. Example: a
     * 1000×500 bitmap in a 1080×1920 view has ratio 2 ≥ 0.5625, so it draws 1080×540 at offsetY
     * (1920−540)/2 = 690.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (resultBitmap == null || blurredBitmap == null) {
            return;
        }
        Paint paint = new Paint();
        int viewW = getMeasuredWidth();
        int viewH = getMeasuredHeight();
        int bmpW = resultBitmap.getWidth();
        int bmpH = resultBitmap.getHeight();
        double bmpRatio = (double) bmpW / bmpH;
        double viewRatio = (double) viewW / viewH;
        int drawW = bmpW;
        int drawH = bmpH;

        if (bmpRatio < viewRatio) {
            drawH = viewH;
            drawW = (int) (bmpRatio * viewH);
        } else {
            drawW = viewW;
            drawH = (int) ((double) viewW / bmpRatio);
        }
        imageWidth = drawW;
        imageHeight = drawH;

        offsetX = (viewW - drawW) / 2;
        offsetY = (viewH - drawH) / 2;

        // Turns on bitmap filtering and anti-aliasing for the scaled draw.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // During a gesture the unblurred source is shown, because the mask is stale until release.
        // resultBitmap is the same size as the source, so both use the same source rect.
        if (isDragging || isPinching) {
            canvas.drawBitmap(sourceBitmap, new Rect(0, 0, bmpW, bmpH),
                    new Rect(offsetX, offsetY, offsetX + drawW, offsetY + drawH), paint);
        } else {
            canvas.drawBitmap(resultBitmap, new Rect(0, 0, bmpW, bmpH),
                    new Rect(offsetX, offsetY, offsetX + drawW, offsetY + drawH), paint);
        }
        // Runs once per bitmap, since it needs the drawn size. Fractions saved in BlurEffects
        // become view pixels: circle sizes relative to the smaller side, band sizes relative to
        // the height. Example: 1080×540 drawn gives minDim 540 and baseSize 135.
        if (!initialized) {
            initialized = true;
            int minDim = (drawH < drawW) ? drawH : drawW;
            baseSize = minDim / 4;
            innerRadius = (int) (BlurEffects.s_CircleRadius * minDim);
            feather = (int) (BlurEffects.s_CircleFeather * minDim);
            centerX = offsetX + (int) (BlurEffects.s_CircleCenterX * drawW);
            centerY = offsetY + (int) (BlurEffects.s_CircleCenterY * drawH);

            lineX = offsetX + (int) (BlurEffects.linearCenterX * drawW);
            lineY = offsetY + (int) (BlurEffects.linearCenterY * drawH);
            handleX = lineX;
            handleY = lineY;
            bandWidth = (int) (BlurEffects.linearInnerRadius * drawH);
            bandFeather = (int) (BlurEffects.linearOuterRadius * drawH);

            if (zoomListener != null) {
                if (mode == 0) {
                    zoomListener.onZoomChanged(mode, (float) feather / baseSize);
                } else if (mode == 1) {
                    zoomListener.onZoomChanged(mode, (float) bandWidth / baseSize);
                }
            }
        }

        // The paint alpha set here also scales the shader, so the fade in handleAlpha fades the
        // whole overlay.
        if (handleAlpha > 0) {
            paint.setColor(Color.LTGRAY);
            paint.setAlpha(handleAlpha);
            if (mode == 0) {
                // Clear white inside the inner radius, ramping to opaque at inner + feather and
                // staying opaque beyond it. Example: inner 60, feather 60 puts the ramp start at
                // 0.5.
                int[] colors = new int[]{0x00FFFFFF, 0xFFFFFFFF};
                float inner = innerRadius;
                float gradRadius = inner + feather;
                float[] stops = new float[]{inner / gradRadius, 1.0f};
                paint.setShader(new RadialGradient(centerX, centerY, gradRadius,
                        colors, stops, Shader.TileMode.CLAMP));
                canvas.drawRect(new Rect(offsetX, offsetY, offsetX + drawW, offsetY + drawH), paint);
            } else if (1 == mode) {
                drawLinearMask(canvas, paint, offsetX, offsetY, drawW, drawH);
            }
        }
    }

    /**
     * Pointer count seen on the previous move, used to detect fingers being added or lifted.
     */
    private int lastPointerCount = 0;
    /**
     * True from down until movement passes the threshold or a second finger appears.
     */
    private boolean isTap = false;
    /**
     * Handle position and circle center at drag start; drags add the finger delta to these.
     */
    private int handleAnchorX;
    private int handleAnchorY;
    private int anchorX;
    private int anchorY;

    /**
     * Reloads settings from BlurEffects, so a blur strength set earlier survives only if a mask
     * call has stored it there through setBlurScale.
     */
    public void setBitmap(Bitmap bitmap) {
        blurRadius = BlurEffects.blurScale;
        angle = BlurEffects.linearAngle;
        mode = BlurEffects.blurMode;

        sourceBitmap = bitmap;
        if (sourceBitmap == null) {
            return;
        }
        bitmapWidth = sourceBitmap.getWidth();
        bitmapHeight = sourceBitmap.getHeight();
        // Forces onDraw to rebuild the geometry for the new image.
        initialized = false;
        if (mode == 0 || mode == 1) {
            if (statusListener != null) {
                statusListener.onStart();
            }
        }

        // Blurring is slow, so it runs on a new thread; the callback is posted through the handler
        // so the listener and fade timer run on the handler's thread.
        new Thread(new Runnable() {
            public void run() {
                applyBlur();
                handler.post(new Runnable() {
                    public void run() {
                        if ((mode == 0 || mode == 1) && statusListener != null) {
                            statusListener.onEnd();
                        }
                        if (handleAlpha > 0) {
                            handler.removeCallbacks(hideRunnable);
                            handler.postDelayed(hideRunnable, 1000L);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The value is stored right away, but the image is re-blurred only after the first draw;
     * before that, applyBlur from setBitmap still uses the value it reads from BlurEffects.
     */
    public void setBlurVal(int value) {
        blurRadius = value;
        if (!initialized || sourceBitmap == null) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                reapplyBlur();
            }
        }).start();
    }

    /**
     * The overlay is shown again and its fade timer restarted even if no bitmap is set.
     */
    public void setMode(int m) {
        handleAlpha = 230;
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 1000L);

        mode = m;

        if (sourceBitmap == null) {
            return;
        }
        // Mode 2 clears the saved settings and shows the original at once, with no background
        // work.
        if (mode == 2) {
            BlurEffects.reset();
            resultBitmap = sourceBitmap;
            postInvalidate();
        } else if (mode == 0) {
            if (statusListener != null) {
                statusListener.onStart();
            }
            new Thread(new Runnable() {
                public void run() {
                    clearMask();
                    // The size check skips the mask when no draw has happened yet, since the
                    // conversion divides by imageWidth and imageHeight.
                    if (imageWidth != 0 && imageHeight != 0) {
                        double nx = (double)(centerX - offsetX) / imageWidth;
                        double ny = (double)(centerY - offsetY) / imageHeight;
                        int r = innerRadius * bitmapWidth / imageWidth;
                        int f = feather * bitmapWidth / imageWidth;
                        applyRadialMask(nx, ny, r, f);
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            if (statusListener != null) {
                                statusListener.onEnd();
                            }
                        }
                    });
                }
            }).start();
        } else if (mode == 1) {
            if (statusListener != null) {
                statusListener.onStart();
            }
            new Thread(new Runnable() {
                public void run() {
                    clearMask();
                    if (imageWidth != 0 && imageHeight != 0) {
                        float nx = (float)(lineX - offsetX) / imageWidth;
                        float ny = (float)(lineY - offsetY) / imageHeight;
                        int r = bandWidth * bitmapHeight / imageHeight;
                        int f = bandFeather * bitmapWidth / imageWidth;
                        applyLinearMask(nx, ny, angle, r, f);
                    }
                    handler.post(new Runnable() {
                        public void run() {
                            if (statusListener != null) {
                                statusListener.onEnd();
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Converts a normalized value to pixels using baseSize: 0.8 with baseSize 135 gives 108. It
     * changes only the overlay; the bitmap is rebuilt on the next release or mode change.
     */
    public void setOuterVal(float normalized) {
        int pixels = (int) (baseSize * normalized);
        if (mode == 0) {
            feather = pixels;
        } else if (mode == 1) {
            bandWidth = pixels;
        }
        handleAlpha = 230;
        invalidate();
    }

    /**
     * Tells whether the band's middle lies fully outside the drawn image; moveRadialHandle uses it
     * to refuse such moves. The two thresholds split near-horizontal and near-vertical bands from
     * tilted ones.
     */
    private boolean isMaskOutOfBounds() {
        boolean outside = false;
        double angleDeg = Math.abs(angle);

        // For a horizontal band, only the vertical extent lineY ± bandFeather/2 is tested against
        // the image.
        if (angleDeg < 0.005D) {
            int signedFeather = bandFeather / 2 + lineY;
            outside = (signedFeather < offsetY || lineY - bandFeather / 2 > offsetY + imageHeight);
        } else if (angleDeg > 1.56576D) {
            int signedFeather = bandFeather / 2 + lineX;
            outside = (signedFeather < offsetX || lineX - bandFeather / 2 > offsetX + imageWidth);
        } else {
            // The clipped box is built as in getRange, then shifted into view coordinates so it
            // can be compared with lineX/lineY.
            int clipLeft = (int) (imageHeight / 2.0D * java.lang.Math.tan(angleDeg));
            int clipTop = (int) (imageWidth / 2.0D * java.lang.Math.tan((float) (1.5707963267948966D - angleDeg)));

            int minX;
            int maxX;
            int minY;
            int maxY;

            if (angle < 0.0F) {
                int rightEdge = imageWidth / 2 + clipLeft;
                int leftEdge = imageWidth / 2 - clipLeft;
                int topEdge = imageHeight / 2 - clipTop;
                int bottomEdge = imageHeight / 2 + clipTop;

                // for a negative angle the first x bound is the right edge and the second the left one
                minX = (rightEdge <= imageWidth) ? rightEdge : imageWidth;
                maxX = (leftEdge >= 0) ? leftEdge : 0;
                minY = (topEdge >= 0) ? topEdge : 0;
                maxY = (bottomEdge <= imageHeight) ? bottomEdge : imageHeight;
            } else {
                int leftEdge = imageWidth / 2 - clipLeft;
                int rightEdge = imageWidth / 2 + clipLeft;
                int topEdge = imageHeight / 2 - clipTop;
                int bottomEdge = imageHeight / 2 + clipTop;

                minX = (leftEdge >= 0) ? leftEdge : 0;
                maxX = (rightEdge <= imageWidth) ? rightEdge : imageWidth;
                minY = (topEdge >= 0) ? topEdge : 0;
                maxY = (bottomEdge <= imageHeight) ? bottomEdge : imageHeight;
            }

            minX += offsetX;
            maxX += offsetX;
            minY += offsetY;
            maxY += offsetY;

            // The band's half-width is stepped along (sin, cos) of the angle from the line point;
            // for a negative angle the x tests are flipped to match the swapped bounds.
            int halfBand = bandFeather / 2;
            int dx1 = (int) (halfBand * java.lang.Math.sin(angle));
            int dy1 = (int) (halfBand * java.lang.Math.cos(angleDeg));

            int innerX1 = lineX - dx1;
            int innerX2 = lineX + dx1;
            int innerY1 = lineY - dy1;
            int innerY2 = lineY + dy1;

            if (angle >= 0.0F) {
                outside = (innerX2 < minX || innerY2 < minY || innerX1 > maxX || innerY1 > maxY);
            } else {
                outside = (innerX2 > minX || innerY2 < minY || innerX1 < maxX || innerY1 > maxY);
            }
        }
        return outside;
    }

    /**
     * Blurs a full copy of the source, then applies the region saved in BlurEffects straight in
     * bitmap pixels, because view geometry may not exist yet.
     */
    private synchronized void applyBlur() {
        if (sourceBitmap == null) {
            return;
        }
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        int refDim = (w >= h) ? h : w;
        int radius = (int) (BlurEffects.s_CircleRadius * refDim);
        int feath = (int) (BlurEffects.s_CircleFeather * refDim);

        Bitmap temp = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // The radius grows with the bitmap's larger side: 3 on a 1920-pixel side gives 3×1920/480
        // = 12. Integer division drops the fraction, so 3 on 400 pixels gives 2.
        int bigger = (bitmapWidth > bitmapHeight) ? bitmapWidth : bitmapHeight;
        int blurRadiusScaled = blurRadius * bigger / 480;
        GaussBlur2019.blur(temp, 5.0D, blurRadiusScaled);
        blurredBitmap = temp;

        if (mode == 0) {
            applyRadialMask((double) BlurEffects.s_CircleCenterX,
                    (double) BlurEffects.s_CircleCenterY, radius, feath);
        } else if (mode == 1) {
            applyLinearMask(BlurEffects.linearCenterX, BlurEffects.linearCenterY,
                    angle, (int) (BlurEffects.linearInnerRadius * h),
                    (int) (BlurEffects.linearOuterRadius * h));
        } else {
            resultBitmap = sourceBitmap;
            postInvalidate();
        }
    }

    /**
     * Re-blurs with the current blurRadius, then reapplies the region from the on-screen geometry.
     * Both band sizes scale by h/imageHeight here.
     */
    private synchronized void reapplyBlur() {
        if (mode == 2) {
            return;
        }
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        Bitmap temp = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        int bigger = (bitmapWidth > bitmapHeight) ? bitmapWidth : bitmapHeight;
        int blurRadiusScaled = blurRadius * bigger / 480;
        GaussBlur2019.blur(temp, 5.0D, blurRadiusScaled);
        blurredBitmap = temp;

        if (mode == 0) {
            double nx = (double) (centerX - offsetX) / imageWidth;
            double ny = (double) (centerY - offsetY) / imageHeight;
            int r = innerRadius * w / imageWidth;
            int f = feather * w / imageWidth;
            applyRadialMask(nx, ny, r, f);
        } else if (mode == 1) {
            float nx = (float)(lineX - offsetX) / imageWidth;
            float ny = (float)(lineY - offsetY) / imageHeight;
            int r = bandWidth * h / imageHeight;
            int f = bandFeather * h / imageHeight;
            applyLinearMask(nx, ny, angle, r, f);
        }
    }

    /**
     * Takes the center as 0..1 fractions and the radii in bitmap pixels. It stores normalized
     * settings in BlurEffects, so the next setBitmap restores the same circle.
     */
    private synchronized void applyRadialMask(double nx, double ny, int radius, int feath) {
        if (sourceBitmap == null) {
            return;
        }
        int bw = blurredBitmap.getWidth();
        int bh = blurredBitmap.getHeight();
        Bitmap mask = blurredBitmap.copy(Bitmap.Config.ARGB_8888, true);

        BlurEffects.setBlurMode(0);
        BlurEffects.setBlurScale(blurRadius);

        // The radii are saved as fractions of the smaller bitmap side, which matches how applyBlur
        // and onDraw read them back.
        int refDim = (bw < bh) ? bw : bh;
        BlurEffects.setCircleBlur((float) nx, (float) ny,
                radius / (float) refDim, feath / (float) refDim);

        // The outer radius passed is radius + feath, and the center is converted back to bitmap
        // pixels.
        GaussBlur2019.circleMask(mask, radius, radius + feath,
                (int) (bw * nx), (int) (bh * ny));

        // The processed blurred copy is drawn over the original into a new bitmap that replaces
        // resultBitmap.
        resultBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(resultBitmap);
        Paint p = new Paint();
        c.drawBitmap(sourceBitmap, 0.0F, 0.0F, p);
        c.drawBitmap(mask, 0.0F, 0.0F, p);

        postInvalidate();
    }

    /**
     * Moves the circle center by the finger delta from its drag-start anchor, clamped to the drawn
     * image rectangle, edges included.
     */
    private void dragCenter(int curX, int curY) {
        centerX = anchorX + (curX - touchDownX);
        centerY = anchorY + (curY - touchDownY);
        if(centerX < offsetX) centerX = offsetX;
        if(centerX > offsetX + imageWidth) centerX = offsetX + imageWidth;
        if(centerY < offsetY) centerY = offsetY;
        if(centerY > offsetY +imageHeight) centerY = offsetY + imageHeight;
    }

    /**
     * Moves the handle by the finger delta, then puts the band line at the handle's projection
     * onto the band's normal through the image center. The sign of the offset follows the handle's
     * quadrant. If the result leaves the band outside the image, handle and line are restored.
     */
    private void moveRadialHandle(int curX, int curY) {
        int prevHandleX = handleX;
        int prevHandleY = handleY;
        int prevLineX = lineX;
        int prevLineY = lineY;

        handleX = handleAnchorX + (curX - touchDownX);
        handleY = handleAnchorY + (curY - touchDownY);

        int centerHX = offsetX + imageWidth / 2;
        int centerHY = offsetY + imageHeight / 2;
        int quad = quadrantOf(handleX, handleY, centerHX, centerHY);

        int dx = Math.abs(handleX - offsetX - imageWidth / 2);
        int dy = Math.abs(handleY - offsetY - imageHeight / 2);
        int handleDist = (int) Math.sqrt(dx * dx + dy * dy);
        // A distance of 0 would make dy/radiusNorm undefined when the handle sits on the center.
        if (handleDist == 0) {
            handleDist = 1;
        }
        double radiusNorm = handleDist;
        float baseAngle = (float)(3.141592653589793D - angle);
        float rotated = 0;
        if (quad == 2) rotated = angle - (float)(java.lang.Math.acos(dy / radiusNorm));
        else if (quad == 1) rotated = baseAngle - (float)(java.lang.Math.acos(dy / radiusNorm));
        else if (quad == 3) rotated = baseAngle - (float)(java.lang.Math.acos(dy / radiusNorm));
        else if (quad == 4) rotated = angle - (float)(java.lang.Math.acos(dy / radiusNorm));
        // projDist is the distance of the line from the image center along the normal direction
        // (sin angle, cos angle).
        int projDist = (int) (handleDist * java.lang.Math.cos(rotated));

        if (quad == 1) {
            lineY = (int)(offsetY + imageHeight / 2 + projDist * java.lang.Math.cos(angle));
            lineX = (int)(offsetX + imageWidth / 2 + projDist * java.lang.Math.sin(angle));
        } else if (quad == 2) {
            lineY = (int)(offsetY + imageHeight / 2 - projDist * java.lang.Math.cos(angle));
            lineX = (int)(offsetX + imageWidth / 2 - projDist * java.lang.Math.sin(angle));
        } else if (quad == 3) {
            lineY = (int)(offsetY + imageHeight / 2 - projDist * java.lang.Math.cos(angle));
            lineX = (int)(offsetX + imageWidth / 2 - projDist * java.lang.Math.sin(angle));
        } else if (quad == 4) {
            lineY = (int)(offsetY + imageHeight / 2 + projDist * java.lang.Math.cos(angle));
            lineX = (int)(offsetX + imageWidth / 2 + projDist * java.lang.Math.sin(angle));
        }

        if (isMaskOutOfBounds()) {
            handleX = prevHandleX;
            handleY = prevHandleY;
            lineX = prevLineX;
            lineY = prevLineY;
        }
    }

    /**
     * Same composite as applyRadialMask, for the band. Every caller passes the angle field as
     * rotAngle, so the stored angle and the drawn one match. linearMask takes the feather before
     * the width.
     */
    private synchronized void applyLinearMask(float nx, float ny, float rotAngle, int bandW, int bandF) {
        if (sourceBitmap == null) {
            return;
        }
        int bw = blurredBitmap.getWidth();
        int bh = blurredBitmap.getHeight();
        Bitmap mask = blurredBitmap.copy(Bitmap.Config.ARGB_8888, true);

        BlurEffects.setBlurMode(1);
        BlurEffects.setBlurScale(blurRadius);
        // Band sizes are saved as fractions of the bitmap height, matching how applyBlur and
        // onDraw read them.
        BlurEffects.setLinearBlur(nx, ny, bandW / (float) bh,
                bandF / (float) bh, this.angle);

        GaussBlur2019.linearMask(mask, bandF, bandW, rotAngle,
                (int) (bw * nx), (int) (bh * ny));

        resultBitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(resultBitmap);
        Paint p = new Paint();
        c.drawBitmap(sourceBitmap, 0.0F, 0.0F, p);
        c.drawBitmap(mask, 0.0F, 0.0F, p);

        postInvalidate();
    }

    /**
     * Gives an angle for the line between two touch points; the pinch uses only its change from
     * the start. Example: (0,0) and (100,100): dx = dy = 100, dist 141, leftY 0 < rightY 100, so
     * the result is acos(0.709) + π/2, about 2.35, and y1 < y0 is false.
     */
    private float computeAngle(int x0, int y0, int x1, int y1) {
        int dx = Math.abs(x0 - x1);
        int dy = Math.abs(y0 - y1);
        int dist = (int) Math.sqrt(dx * dx + dy * dy);
        int leftY = (x0 < x1) ? y0 : y1;
        int rightY = (x0 < x1) ? y1 : y0;
        float result = (leftY < rightY) ?
                (float)((Math.acos((double) dy / dist)) + 1.5707963267948966D):
                (float)((Math.acos((double) dx / dist)));
        // If pointer 1 is above pointer 0, the result is turned by half a turn.
        if(y1 < y0){
            result += Math.PI;
        }
        return result;
    }

    /**
     * Replaces the composite with a plain copy of the source and marks BlurEffects as having no
     * effect.
     */
    private synchronized void clearMask() {
        if (sourceBitmap == null) {
            return;
        }
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        int[] pix = new int[w * h];
        sourceBitmap.getPixels(pix, 0, w, 0, 0, w, h);
        BlurEffects.setBlurMode(2);
        resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(resultBitmap);
        Paint p = new Paint();
        c.drawBitmap(sourceBitmap, 0.0F, 0.0F, p);
        postInvalidate();
    }

    /**
     * Cancels any fade in progress and starts a new one through TickScheduler, so repeated posts
     * never run two fades at once.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            TickScheduler.cancel(animId);
            animId = TickScheduler.schedule(animListener, 5);
        }
    };
    /**
     * The no-argument Handler uses the looper of the thread that builds the view; background jobs
     * post callbacks through it.
     */
    private Handler handler = new Handler();

    /**
     * Each tick lowers the alpha by 3 and redraws; from 230 it takes 77 ticks to reach 0, and then
     * the fade cancels itself.
     */
    TickScheduler.TickListener animListener = new TickScheduler.TickListener() {
        public void onTick() {
            handleAlpha -= 3;
            if (handleAlpha < 0) {
                handleAlpha = 0;
            }
            invalidate();
            if (handleAlpha <= 0) {
                TickScheduler.cancel(animId);
                animId = -1;
            }
        }
    };

    /**
     * Draws the band overlay as a gradient across the band: opaque white at both ends, clear in
     * the middle, and clamped white beyond.
     */
    private void drawLinearMask(Canvas canvas, Paint paint, int ox, int oy, int width, int height) {
        // The gradient runs from lineX−d to lineX+d along (sin, cos) of the angle, so angle 0
        // gives a vertical gradient and a horizontal band.
        int halfTotal = bandFeather / 2 + bandWidth;
        int dx = (int)(halfTotal * java.lang.Math.sin(angle));
        int dy = (int)(halfTotal * java.lang.Math.cos(angle));

        int startX = lineX - dx;
        int startY = lineY - dy;
        int endX = lineX + dx;
        int endY = lineY + dy;

        int[] grad = new int[] { Color.WHITE, 0x00FFFFFF, 0x00FFFFFF, Color.WHITE };

        // The gradient length is bandFeather + 2×bandWidth, so edge is the share of one ramp.
        // Example: feather 100 and width 50 give edge 50/200 = 0.25, leaving the middle 50% clear.
        float edge = (float)bandWidth / (bandFeather + bandWidth * 2);
        float[] pos = new float[] { 0.0F, edge, 1.0F - edge, 1.0F };

        paint.setShader(new LinearGradient(startX, startY, endX, endY,
                grad, pos, Shader.TileMode.CLAMP));
        canvas.drawRect(new Rect(ox, oy, ox + width, oy + height), paint);
    }
}

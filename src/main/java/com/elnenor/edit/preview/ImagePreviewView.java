/*
 * Shows one bitmap with an optional watermark icon and text bitmap on top, lets the user pan and
 * pinch-zoom the image, and animates it back into the view after a gesture. For every drawn layer,
 * onDraw builds the final matrix with concat in the order displayMatrix (the fit layout), then
 * transformMatrix (the user's pan and zoom, shared by all layers), then that layer's touchMatrix,
 * and stores it in the holder's tempMatrix. hitTest and setWaterMarkTranslationY read those stored
 * matrices, so they see the last drawn frame. onTouchEvent rewrites transformMatrix from a
 * snapshot kept in savedMatrix, and animateToBounds or animateCenter then animate it from
 * startMatrix. While a gesture runs, the view switches parent touch interception on and off, so an
 * enclosing scrolling container can take over when the image is at its fit size.
 */
package com.elnenor.edit.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.ImageUtils;

import com.elnenor.album.tool.WatermarkUtils;
import com.elnenor.setting.WatermarkManager;
import com.elnenor.setting.WatermarkType;
import com.elnenor.utils.ScreenScaleUtils;

public class ImagePreviewView extends View {
    private Bitmap image;
    private Watermark watermark;
    /**
     * needsLayout lets layoutImage compute the fit layout only once, on the first size change that
     * finds a live image. animating is set and cleared by the animator listeners; while it is
     * true, animateToBounds returns at once and a touch on the watermark is ignored.
     */
    private boolean needsLayout = true, animating;
    /**
     * When true, onTouchEvent skips all handling and returns false; the zoom animation sets it for
     * as long as it runs.
     */
    private boolean eventLocked;

    /**
     * position is the point that images are centred on; ensureConfig fills it with the view centre
     * unless setConfig has supplied a holder first.
     */
    private PointHolder config;
    /**
     * One holder per drawn layer: displayMatrix places the bitmap at fit size, touchMatrix adds
     * that layer's own offset, and tempMatrix caches the combined matrix from the last draw.
     */
    private MatrixHolder imageHolder, textHolder, watermarkHolder;
    /**
     * tempMatrix is scratch space that many methods overwrite. transformMatrix is the user
     * transform shared by all layers. startMatrix is the state an animation starts from.
     * savedMatrix is the snapshot each gesture step is applied to, so moves are absolute from the
     * gesture start and never pile up.
     */
    private Matrix tempMatrix, transformMatrix, startMatrix, savedMatrix;

    private ValueAnimator zoomAnimator, moveAnimator;
    private Paint paint;
    private RulerListener listener;

    /**
     * Position of the pointer a one-finger pan is measured from: the first pointer at down, or the
     * remaining pointer after a second one lifts.
     */
    private float downX;
    private float downY;
    /**
     * Positions of the first two pointers when a pinch starts or its pointer set changes; the
     * pinch scale and shift are measured against them.
     */
    private float pointer0X;
    private float pointer0Y;
    private float pointer1X;
    private float pointer1Y;

    /**
     * Time of the last single tap on the image; a second tap within 1000 ms of it triggers
     * animateCenter. Any drag, pinch or cancel resets it to 0.
     */
    private long lastTapTime;

    /**
     * Set when a multi-touch gesture drops to one pointer, so the following one-finger moves pan
     * the image even at fit size.
     */
    private boolean pointerLifted;

    /**
     * dragging becomes true once a watermark touch moves past the threshold, or as soon as a
     * second pointer goes down, and it blocks the watermark tap action. moved marks the same
     * distance check for image touches.
     */
    private boolean dragging;
    private boolean moved;
    /**
     * Bounds for the image width divided by its fit width, as enforced by limitScale and used by
     * animateCenter.
     */
    private float minScale = 1.0f;
    private float maxScale = 2.0f;

    /**
     * Target of the current gesture as returned by hitTest: 0 for nothing, 1 for the image, 2 for
     * the watermark icon or text.
     */
    private int touchMode = 0;
    private int bgColor = Color.BLACK;
    /**
     * Once set, requestParentIntercept does nothing until the next ACTION_DOWN clears it, so the
     * intercept decision is made once per gesture.
     */
    private boolean parentReleased;


    /**
     * Builds the matrices, paint and animators before the first draw or touch, and leaves events
     * unlocked.
     */
    public ImagePreviewView(Context context) {
        super(context);
        initViews();
        setEventLock(false);
    }

    /**
     * Runs from onSizeChanged, where the measured size is known; for a 1080x1920 view the centre
     * is (540, 960). A config set earlier through setConfig is kept.
     */
    private void ensureConfig() {
        if (config == null) {
            config = new PointHolder();
            config.position = new Point();
            config.position.x = getMeasuredWidth() / 2;
            config.position.y = getMeasuredHeight() / 2;
        }
    }

    /**
     * 是否有水印的文字
     */
    private boolean hasWaterText() {
        return getDrawWaterText() != null;
    }

    private String getDrawWaterText() {
        return null;
    }

    /**
     * 初始加载时图片的显示位置和大小
     */
    @Nullable
    private RectF getInitImageRect() {
        // The result uses displayMatrix only, so it is the image rectangle at fit size with no
        // user transform. Scale ratios compare against its width: a 2000x1000 image fitted at 0.5
        // gives a 1000x500 rectangle. It overwrites tempMatrix, so callers must map their own
        // rectangle before calling it.
        if (isAlive(image) && tempMatrix != null) {
            RectF rect = new RectF();
            RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
            concat(tempMatrix, imageHolder.displayMatrix);
            tempMatrix.mapRect(rect, imageRect);
            return rect;
        }
        return null;
    }

    /**
     * Copies the matrix into savedMatrix; restoreStatus later copies it back.
     */
    private void saveStatus(@Nullable Matrix matrix) {
        if (matrix != null && savedMatrix != null) {
            savedMatrix.reset();
            savedMatrix.set(matrix);
        }
    }

    /**
     * After clear, or when no watermark item is set, this returns WatermarkType.normal.
     */
    public WatermarkType getWaterMarkType() {
        return watermark.type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The layer has null bounds, so it covers the whole canvas; restoreToCount pops it after
        // all the bitmaps are drawn.
        int saved = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawColor(bgColor);
        if (isAlive(image)) {
            // postConcat order means displayMatrix is applied to the bitmap points first, then the
            // user transform, then the layer's own offset. The result stays in
            // imageHolder.tempMatrix for hitTest.
            concat(imageHolder.tempMatrix, imageHolder.displayMatrix, transformMatrix, imageHolder.touchMatrix);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawBitmap(image, imageHolder.tempMatrix, paint);

//            绘制水印图标
            if (isAlive(watermark.icon)) {
                // The watermark is drawn only inside the image check. It shares transformMatrix,
                // so it pans and zooms with the image, plus its own touchMatrix offset.
                concat(watermarkHolder.tempMatrix, watermarkHolder.displayMatrix, transformMatrix, watermarkHolder.touchMatrix);
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(watermark.icon, watermarkHolder.tempMatrix, paint);
            }

//            绘制文字
            if (isAlive(watermark.text)) {
                // The text bitmap is composed the same way, with its own display and touch
                // matrices.
                concat(textHolder.tempMatrix, textHolder.displayMatrix, transformMatrix, textHolder.touchMatrix);
                paint.reset();
                paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                paint.setAntiAlias(true);
                paint.setFilterBitmap(true);
                canvas.drawBitmap(watermark.text, textHolder.tempMatrix, paint);
            }
        }
        canvas.restoreToCount(saved);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The size is passed on to layoutImage, which needs config from ensureConfig.
        super.onSizeChanged(w, h, oldw, oldh);

        ensureConfig();
        layoutImage(w, h, oldw, oldh);
    }


    /**
     * Maps each bitmap's bounds through the tempMatrix cached by the last onDraw, so results lag
     * by one frame. The icon and text are checked before the image, so they win where they overlap
     * it. The text is checked only when the icon is alive.
     */
    private int hitTest(float x, float y) {
        if (isAlive(watermark.icon)) {
            RectF watermarkRect = new RectF(0, 0, watermark.icon.getWidth(), watermark.icon
                    .getHeight());
            RectF temp = new RectF();
            watermarkHolder.tempMatrix.mapRect(temp, watermarkRect);
            if (temp.contains(x, y)) {
                return 2;
            } else if (isAlive(watermark.text)) {
                RectF textRect = new RectF(0, 0, watermark.text.getWidth(), watermark.text
                        .getHeight());
                RectF tempText = new RectF();
                textHolder.tempMatrix.mapRect(tempText, textRect);
                if (tempText.contains(x, y)) {
                    return 2;
                }
            }
        }
        if (isAlive(image)) {
            RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
            RectF temp = new RectF();
            imageHolder.tempMatrix.mapRect(temp, imageRect);
            if (temp.contains(x, y)) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Measures the scale of displayMatrix plus the given matrix against the fit width and posts a
     * correcting scale around the same centre. Example: with minScale 1 and maxScale 2, a pinch
     * reaching 2.5 gives validScale 0.8, which brings the width back to 2.0 times the fit width.
     * touchMatrix is not part of this measure.
     */
    private void limitScale(float centerX, float centerY, Matrix matrix) {
        if (isAlive(image) && tempMatrix != null && matrix != null) {
            tempMatrix.reset();
            concat(tempMatrix, imageHolder.displayMatrix, matrix);
            RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
            RectF temp = new RectF();
            tempMatrix.mapRect(temp, imageRect);
            RectF inti = getInitImageRect();
            if (inti != null) {
                float newScale = temp.width() / inti.width();
                float validScale = 1f;
                if (newScale < minScale) {
                    validScale = minScale / newScale;
                } else if (newScale > maxScale) {
                    validScale = maxScale / newScale;
                }
                if (validScale != 1f) {
                    matrix.postScale(validScale, validScale, centerX, centerY);
                }
            }
        }
    }

    /**
     * Acts only for image touches. When the drawn width rounds to the fit width, the parent may
     * intercept, for example to scroll. Otherwise the parent is kept out so the image can pan.
     * Either way parentReleased is set, so later calls in the same gesture do nothing.
     */
    private void requestParentIntercept(int mode) {
        if (parentReleased) {
            return;
        }
        if (mode == 1) {
            concat(tempMatrix, imageHolder.displayMatrix, transformMatrix, imageHolder.touchMatrix);
            if (tempMatrix != null) {
                RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
                RectF temp = new RectF();
                tempMatrix.mapRect(temp, imageRect);
                RectF init = getInitImageRect();
                if (init != null) {
                    if (Math.round(temp.width()) == Math.round(init.width())) {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(false);
                            parentReleased = true;
                        }
                    } else {
                        ViewParent parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                            parentReleased = true;
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        // Events are handled only when unlocked and an image is live, but the return value depends
        // only on the lock, so an unlocked view without an image still consumes the stream.
        if (!eventLocked && isAlive(image)) {
            // The mask strips the pointer index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
            // match for any pointer.
            int op = me.getAction() & MotionEvent.ACTION_MASK;
            switch (op) {
                case MotionEvent.ACTION_DOWN:
                    // Parent interception is blocked first so this view receives the moves; each
                    // branch below may release it again once the touch target is known.
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }

                    // Resets all per-gesture flags, so no state from the previous gesture leaks
                    // into this one.
                    dragging = false;
                    parentReleased = false;
                    moved = false;
                    pointerLifted = false;
                    downX = me.getX(0);
                    downY = me.getY(0);
                    touchMode = hitTest(me.getX(), me.getY());
                    if (touchMode == 1) {
                        if (listener != null) {
                            listener.onStart();
                        }
                        // A running spring-back is cancelled before the snapshot, so its update
                        // listener cannot overwrite transformMatrix during the drag.
                        cancelAnimations();
                        saveStatus(transformMatrix);
                        refresh();
                    } else if (touchMode == 2) {
                        // A watermark touch during an animation is turned into mode 0, so the
                        // move, up and pointer branches do nothing for it.
                        if (animating) {
                            touchMode = 0;
                        } else {
                            if (parent != null) {
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                            parentReleased = true;
                            if (listener != null) {
                                listener.onStart();
                            }
                        }
                    } else if (touchMode == 0) {
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                        parentReleased = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // moved compares the value ImageUtils.Spacing returns for the offset from the
                    // down point with a threshold of 40 passed through
                    // ScreenScaleUtils.scaleByWidth1080.
                    moved = ImageUtils.Spacing(me.getX(0) - downX, me.getY(0) - downY) > ScreenScaleUtils.scaleByWidth1080(40);
                    if (me.getPointerCount() >= 2) {
                        if (touchMode == 1) {
                            // Each pinch frame restores the snapshot, scales by the ratio of the
                            // current pointer distance to the starting distance around the
                            // starting midpoint, clamps the scale, then shifts by how far the
                            // midpoint moved. Example: distance 200 growing to 300 gives sc 1.5,
                            // and a midpoint moving from (500, 800) to (520, 790) adds a shift of
                            // (20, -10).
                            restoreStatus(transformMatrix);
                            float midX = (pointer0X + pointer1X) / 2;
                            float midY = (pointer0Y + pointer1Y) / 2;
                            float newMidX = (me.getX(0) + me.getX(1)) / 2;
                            float newMidY = (me.getY(0) + me.getY(1)) / 2;
                            float d = ImageUtils.Spacing(pointer0X - pointer1X, pointer0Y - pointer1Y);
                            float sc = ImageUtils.Spacing(me.getX(0) - me.getX(1), me.getY(0) - me.getY
                                    (1)) / d;
                            transformMatrix.postScale(sc, sc, midX, midY);
                            limitScale(midX, midY, transformMatrix);
                            transformMatrix.postTranslate(newMidX - midX, newMidY - midY);
                            refresh();
                        }
                    } else {
                        if (touchMode == 1) {
                            // With one pointer at fit width and no earlier pinch, the parent is
                            // released and the image does not pan. Otherwise, when the image is
                            // zoomed or a pinch just ended, needSwitch makes it pan.
                            boolean needSwitch = pointerLifted;
                            concat(tempMatrix, imageHolder.displayMatrix, transformMatrix, imageHolder.touchMatrix);
                            if (tempMatrix != null) {
                                RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
                                RectF temp = new RectF();
                                tempMatrix.mapRect(temp, imageRect);
                                RectF init = getInitImageRect();
                                if (init != null && Math.round(temp.width()) == Math.round(init.width())) {
                                    if (!parentReleased) {
                                        parent = getParent();
                                        if (parent != null) {
                                            parent.requestDisallowInterceptTouchEvent(false);
                                            parentReleased = true;
                                        }
                                    }
                                } else {
                                    needSwitch = true;
                                }
                            } else {
                                needSwitch = true;
                            }
                            if (needSwitch) {
                                // The pan is the offset from downX and downY, applied to the
                                // restored snapshot, so it tracks the finger without drift.
                                float dx = me.getX(0) - downX;
                                float dy = me.getY(0) - downY;
                                requestParentIntercept(touchMode);
                                restoreStatus(transformMatrix);
                                transformMatrix.postTranslate(dx, dy);
                                refresh();
                            }
                        }
                        // A watermark touch becomes a drag once it passes the same distance
                        // threshold; after that, lifting the finger does not count as a tap.
                        if (!dragging) {
                            if (touchMode == 2) {
                                dragging = ImageUtils.Spacing(me.getX(0) - downX, me.getY(0) - downY) > ScreenScaleUtils.scaleByWidth1080(40);
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    // A cancelled image gesture reports onStop, forgets the pending tap and
                    // bounces the image back into bounds.
                    if (touchMode == 1) {
                        if (listener != null) {
                            listener.onStop();
                        }
                        lastTapTime = 0;

                        cancelAnimations();
                        animateToBounds();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (touchMode == 1) {
                        // A lift without movement is a tap. A tap within 1000 ms of the previous
                        // one zooms around the tap point; any other tap bounces the image and
                        // records its time for a possible double tap.
                        if (!moved) {
                            if (listener != null) {
                                listener.onFinish();
                            }
                            if (System.currentTimeMillis() - lastTapTime <= 1000) {
                                lastTapTime = 0;
                                animateCenter(me.getX(), me.getY());
                            } else {
                                animateToBounds();
                                lastTapTime = System.currentTimeMillis();
                            }
                        } else {
                            lastTapTime = 0;
                            if (listener != null) {
                                listener.onFinish();
                            }
                            animateToBounds();
                        }
                    } else {
                        // A watermark tap fires onReset only if it did not drag and the lift point
                        // still hits the icon or text.
                        if (!dragging) {
                            if (touchMode == 2) {
                                touchMode = hitTest(me.getX(), me.getY());
                                if (touchMode == 2) {
                                    if (listener != null) {
                                        listener.onReset();
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger on the image keeps the parent out for the rest of the
                    // gesture. The first two pointers and the current transform become the pinch
                    // base. A third finger, with more than two pointers down, leaves the base
                    // unchanged.
                    if (touchMode == 1) {
                        parent = getParent();
                        if (parent != null) {
                            parent.requestDisallowInterceptTouchEvent(true);
                        }
                        parentReleased = true;
                        if (me.getPointerCount() <= 2) {
                            pointer0X = me.getX(0);
                            pointer0Y = me.getY(0);
                            pointer1X = me.getX(1);
                            pointer1Y = me.getY(1);
                            if (touchMode == 1) {
                                saveStatus(transformMatrix);
                            }
                        }
                    }
                    // Set for every touch mode, so a multi-touch gesture never counts as a tap and
                    // never starts a double tap.
                    dragging = true;
                    moved = true;
                    lastTapTime = 0;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // count is the number of pointers left after this one lifts. Example: with
                    // pointers 0, 1 and 2 down and index 1 lifting, pointers 0 and 2 become the
                    // new pinch base.
                    int count = me.getPointerCount() - 1;
                    int index = me.getActionIndex();
                    if (count >= 2) {
                        int lastIndex = 0;
                        for (int i = 0; i < me.getPointerCount(); i++) {
                            if (i != index) {
                                if (lastIndex <= 0) {
                                    pointer0X = me.getX(i);
                                    pointer0Y = me.getY(i);
                                } else {
                                    pointer1X = me.getX(i);
                                    pointer1Y = me.getY(i);
                                }
                                lastIndex++;
                                if (lastIndex >= 2) {
                                    break;
                                }
                            }
                        }
                        if (touchMode == 1) {
                            saveStatus(transformMatrix);
                        }
                    } else {
                        // With one pointer left, it becomes the new pan origin and pointerLifted
                        // keeps the one-finger branch panning; the fresh snapshot stops the image
                        // from jumping at the switch.
                        pointerLifted = true;
                        for (int i = 0; i < me.getPointerCount(); i++) {
                            if (i != index) {
                                downX = me.getX(i);
                                downY = me.getY(i);
                                break;
                            }
                        }
                        if (touchMode == 1) {
                            saveStatus(transformMatrix);
                        }
                    }
                    refresh();
                    break;
            }
        }
        return !eventLocked;
    }

    /**
     * 设置，以中心点为返回的动画效果
     */
    protected void animateCenter(final float pivotX, final float pivotY) {
        if (isAlive(image)) {
//            中心点回弹
            concat(tempMatrix, imageHolder.displayMatrix, transformMatrix, imageHolder.touchMatrix);
            final RectF viewRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            final RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
            RectF temp = new RectF();
            tempMatrix.mapRect(temp, imageRect);
            RectF initRect = getInitImageRect();

            if (initRect != null) {
                float offsetX = 0, offsetY = 0;
                float scale = 1.0f;
                // Only a scale exactly equal to minScale zooms in; any other scale zooms back out.
                // Example: at curScale 1 with maxScale 2, scale is 2, and 1 times 2 reaches
                // maxScale, so scale becomes 2 divided by 1, which is 2. With maxScale 1.5 it
                // would be 1.5.
                float curScale = temp.width() / initRect.width();
                if (curScale == minScale) {
                    scale = 2.0f;
                    if (curScale * scale >= maxScale) {
                        scale = maxScale / curScale;
                    }
                    // The zoom is tried on a copy first, so the offsets below can be measured on
                    // the zoomed rectangle without changing transformMatrix.
                    Matrix matrix = new Matrix();
                    matrix.set(transformMatrix);
                    matrix.postScale(scale, scale, pivotX, pivotY);
                    concat(tempMatrix, imageHolder.displayMatrix, matrix, imageHolder.touchMatrix);
                    tempMatrix.mapRect(temp, imageRect);
                    PointF newCenter = new PointF();
                    newCenter.x = temp.left + temp.width() / 2;
                    newCenter.y = temp.top + temp.height() / 2;

                    if (temp.width() >= getMeasuredWidth()) {
//                        图片宽度 >= 屏幕宽度，尝试把pivotX移到中心点
                        offsetX = config.position.x - Float.valueOf(pivotX);
                        if (temp.left + offsetX >= viewRect.left) {
                            offsetX = viewRect.left - temp.left;
                        } else if (temp.right + offsetX <= viewRect.right) {
                            offsetX = viewRect.right - temp.right;
                        }
                    } else {
//                        图片宽度 < 屏幕宽度，尝试让图片中心X居中
                        offsetX = config.position.x - newCenter.x;

                        if (temp.left + offsetX < viewRect.left) {
                            offsetX = viewRect.left - temp.left;
                        } else if (temp.right + offsetX > viewRect.right) {
                            offsetX = viewRect.right - temp.right;
                        }
                    }

                    if (temp.height() >= getMeasuredHeight()) {
//                        图片高度 >= 屏幕高度，尝试把pivotY移到中心点
                        offsetY = config.position.y - Float.valueOf(pivotY);
                        if (temp.top + offsetY >= viewRect.top) {
                            offsetY = viewRect.top - temp.top;
                        } else if (temp.bottom + offsetY <= viewRect.bottom) {
                            offsetY = viewRect.bottom - temp.bottom;
                        }
                    } else {
//                       图片高度 < 屏幕高度，尝试让图片中心Y居中
                        offsetY = config.position.y - newCenter.y;
                        if (temp.top + offsetY < viewRect.top) {
                            offsetY = viewRect.top - temp.top;
                        } else if (temp.bottom + offsetY > viewRect.bottom) {
                            offsetX = viewRect.bottom - temp.bottom;
                        }
                    }
                } else {
//                    缩放回最小尺寸
                    scale = minScale / curScale;
                    Matrix matrix = new Matrix();
                    matrix.set(transformMatrix);
                    matrix.postScale(scale, scale, pivotX, pivotY);
                    concat(tempMatrix, imageHolder.displayMatrix, matrix, imageHolder.touchMatrix);
                    tempMatrix.mapRect(temp, imageRect);
                    offsetX = config.position.x - (temp.left + temp.width() / 2);
                    offsetY = config.position.y - (temp.top + temp.height() / 2);
                }
                // Each frame rebuilds from startMatrix: the scale runs from 1 to final_scale
                // around the pivot, then the shift is applied in proportion to the fraction. At
                // fraction 0.5 with final_scale 2 the frame scale is 1.5. This matches the order
                // used when the offsets were measured.
                startMatrix.reset();
                startMatrix.set(transformMatrix);
                zoomAnimator.setFloatValues(0, 1.0f);
                final float dx = offsetX;
                final float dy = offsetY;
                final float final_scale = scale;
                zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (animating) {
                            float fraction = (float) animation.getAnimatedValue();
                            transformMatrix.reset();
                            transformMatrix.set(startMatrix);
                            float value = 1.0f + (final_scale - 1.0f) * fraction;
                            transformMatrix.postScale(value, value, pivotX, pivotY);
                            transformMatrix.postTranslate(dx * fraction, dy * fraction);
                            refresh();
                        }
                    }
                });
                // Both listeners are removed at end or cancel, because the same ValueAnimator is
                // reused and listeners would otherwise stack up on each run. Events stay locked
                // while the zoom runs.
                zoomAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                        eventLocked = false;
                        zoomAnimator.removeAllUpdateListeners();
                        zoomAnimator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        eventLocked = false;
                        zoomAnimator.removeAllUpdateListeners();
                        zoomAnimator.removeAllListeners();
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        animating = true;
                        eventLocked = true;
                    }
                });
                zoomAnimator.setDuration(300);
                zoomAnimator.start();
            }
        }
    }

    /**
     * Only translates, never scales; limitScale has already clamped the scale during the pinch. A
     * call made while any animation runs is dropped.
     */
    protected void animateToBounds() {
        if (animating) {
            return;
        }
        if (isAlive(image) && tempMatrix != null && config != null) {
            concat(tempMatrix, imageHolder.displayMatrix, transformMatrix, imageHolder.touchMatrix);
            final RectF viewRect = new RectF(0, 0, getMeasuredWidth(), getMeasuredHeight());
            final RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
            RectF temp = new RectF();
            tempMatrix.mapRect(temp, imageRect);
            PointF newCenter = new PointF();
            newCenter.x = temp.left + temp.width() / 2;
            newCenter.y = temp.top + temp.height() / 2;
            float offsetX = 0, offsetY = 0;

            // Sizes are rounded to whole pixels, so a width that is off only by float error still
            // counts as filling the view.
            int wPixel = Math.round(temp.width());
            int hPixel = Math.round(temp.height());
            // An image at least as wide as the view has its edge pushed back to the view edge
            // wherever a gap has opened. Example: a 1500-wide image with its left edge at 100 gets
            // offsetX -100.
            if (wPixel >= getMeasuredWidth()) {
                if (temp.left >= viewRect.left) {
                    offsetX = viewRect.left - temp.left;
                } else if (temp.right <= viewRect.right) {
                    offsetX = viewRect.right - temp.right;
                }
            } else {
                // A narrower image is centred on position.x. The clamp expressions reduce to the
                // distance from the edge to the view edge. Example: a 600-wide image in a 1080
                // view with its centre at 400 gets offsetX 140.
                offsetX = config.position.x - newCenter.x;
                if (temp.left + offsetX < viewRect.left) {
                    offsetX = viewRect.left + offsetX - (temp.left + offsetX);
                } else if (temp.right + offsetX > viewRect.right) {
                    offsetX = viewRect.right + offsetX - (temp.right + offsetX);
                }
            }
            // The vertical axis follows the same rules, using the height and position.y.
            if (hPixel >= getMeasuredHeight()) {
                if (temp.top >= viewRect.top) {
                    offsetY = viewRect.top - temp.top;
                } else if (temp.bottom <= viewRect.bottom) {
                    offsetY = viewRect.bottom - temp.bottom;
                }
            } else {
                offsetY = config.position.y - newCenter.y;
                if (temp.top + offsetY < viewRect.top) {
                    offsetY = viewRect.top + offsetY - (temp.top + offsetY);
                } else if (temp.bottom + offsetY > viewRect.bottom) {
                    offsetX = viewRect.bottom + offsetY - (temp.bottom + offsetY);
                }
            }

            // The start state is captured once; each frame sets transformMatrix to it plus a
            // fraction of the total shift. The interpolator is set on every call because the
            // animator instance is shared.
            startMatrix.reset();
            startMatrix.set(transformMatrix);
            moveAnimator.setFloatValues(0, 1.0f);
            ElasticOutInterpolator ei = new ElasticOutInterpolator();
            ei.setPeriod(0.8f);
            moveAnimator.setInterpolator(ei);

            final float dx = offsetX;
            final float dy = offsetY;
            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (animating) {
                        float fraction = (float) animator.getAnimatedValue();
                        transformMatrix.reset();
                        transformMatrix.set(startMatrix);
                        transformMatrix.postTranslate(dx * fraction, dy * fraction);
                        refresh();
                    }
                }
            });
            // Unlike the zoom, this animation does not lock events; a new ACTION_DOWN cancels it
            // through cancelAnimations.
            moveAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animator) {
                    animating = false;
                    moveAnimator.removeAllUpdateListeners();
                    moveAnimator.removeAllListeners();
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    animating = false;
                    moveAnimator.removeAllUpdateListeners();
                    moveAnimator.removeAllListeners();
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    animating = true;
                }
            });
            moveAnimator.setDuration(500);
            moveAnimator.start();
        }
    }

    /**
     * Fits the whole image inside w by h and centres it on config.position. Example: a 4000x3000
     * image in a 1080x1920 view gives scale min(0.27, 0.64), which is 0.27, a 1080x810 image, tx 0
     * and ty 555. It does nothing when the image is set only after the first size change, until
     * the view's size changes again.
     */
    private void layoutImage(int w, int h, int oldw, int oldh) {
        if (needsLayout && isAlive(image)) {
            needsLayout = false;
            float scale = Math.min(w / Float.valueOf(image.getWidth()), h / Float.valueOf(image.getHeight()));
            float tx = config.position.x - image.getWidth() * scale / 2;
            float ty = config.position.y - image.getHeight() * scale / 2;
            imageHolder.displayMatrix.reset();
            imageHolder.displayMatrix.postScale(scale, scale);
            imageHolder.displayMatrix.postTranslate(tx, ty);

            if (isAlive(watermark.icon)) {
                boolean hasWaterText = hasWaterText();
                watermarkHolder.displayMatrix.reset();

                // The icon is sized and placed from the shorter side of the fitted image. Its
                // width becomes WatermarkUtils.scale470 of that side, and its bottom sits startY
                // above the image's bottom edge at x = startX.
                float minWidth = Math.min(image.getWidth() * scale, image.getHeight() * scale);
                float startX = WatermarkUtils.scale67(minWidth);
                float startY;

                if (hasWaterText) {
                    startY = WatermarkUtils.calcBlockSize(minWidth);
                } else {
                    startY = WatermarkUtils.calcOffset(minWidth, false);
                }
                float iconScale = WatermarkUtils.scale470(minWidth) / watermark.icon.getWidth();
                watermarkHolder.displayMatrix.postScale(iconScale, iconScale);
                watermarkHolder.displayMatrix.postTranslate(startX, ty + (image.getHeight() * scale - startY - watermark.icon.getHeight() * iconScale));
            }
        }
    }

    /**
     * Only schedules a redraw; all matrices are rebuilt in onDraw.
     */
    public void refresh() {
        invalidate();
    }


    /**
     * Resets out, then postConcats each non-null matrix in argument order, so the first one listed
     * is applied to points first: concat(t, A, B) yields t = B times A. With a null out nothing
     * happens.
     */
    private void concat(Matrix out, Matrix... code) {
        if (out != null) {
            out.reset();
            for (Matrix it : code) {
                if (it != null) {
                    out.postConcat(it);
                }
            }
        }
    }

    /**
     * Creates every matrix and animator once; the rest of the class reuses them instead of
     * allocating per frame.
     */
    private void initViews() {
        imageHolder = new MatrixHolder();
        watermarkHolder = new MatrixHolder();
        textHolder = new MatrixHolder();
        tempMatrix = new Matrix();
        transformMatrix = new Matrix();
        startMatrix = new Matrix();
        savedMatrix = new Matrix();
        paint = new Paint();

        // Both animators start with no values or listeners; animateToBounds and animateCenter set
        // those on every run.
        moveAnimator = new ValueAnimator();
        zoomAnimator = new ValueAnimator();
        watermark = new Watermark(getContext());
        watermark.clear();
    }

    /**
     * Acts only while animating. Cancelling fires onAnimationCancel, which clears animating and
     * removes the listeners, so the next run starts from a bare animator.
     */
    private void cancelAnimations() {
        if (animating) {
            if (moveAnimator != null && (moveAnimator.isStarted() || moveAnimator.isRunning())) {
                moveAnimator.cancel();
            }
            if (zoomAnimator != null && (zoomAnimator.isRunning() || zoomAnimator.isStarted())) {
                zoomAnimator.cancel();
            }
        }
    }

    /**
     * Overwrites the matrix with the last snapshot from saveStatus.
     */
    private void restoreStatus(@Nullable Matrix matrix) {
        if (matrix != null && savedMatrix != null) {
            matrix.reset();
            matrix.set(savedMatrix);
        }
    }

    /**
     * A bitmap counts as usable only if it is present and not recycled; every draw and hit test
     * checks this first.
     */
    private boolean isAlive(@Nullable Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled();
    }

    /**
     * Stores the bitmap without a redraw or layout; layout happens in onSizeChanged, and only
     * while needsLayout is still true.
     */
    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /**
     * A holder set here before the first size change replaces the view-centre default from
     * ensureConfig.
     */
    public void setConfig(PointHolder holder) {
        config = holder;
    }

    public void setEventLock(boolean lock) {
        eventLocked = lock;
    }

    public void setListener(RulerListener listener) {
        this.listener = listener;
    }

    public void setBgColor(@ColorInt int color) {
        bgColor = color;
    }


    /**
     * A null item, or one without bigIcon, just clears the watermark. Otherwise the icon is
     * decoded at once, but it is placed only when the view is measured and both bitmaps are live.
     * Until then placement is left to layoutImage. No redraw is requested here.
     */
    public void setWaterMark(WatermarkManager.WatermarkItem item) {
        if (item == null || item.bigIcon == null) {
            watermark.clear();
            return;
        }

        watermark.clear();
        watermark.type = item.type;
        watermark.icon = Utils.DecodeImage(getContext(), item.bigIcon, 0, -1, -1, -1);

        if (getMeasuredWidth() == 0 || getMeasuredHeight() == 0) {
            return;
        }

//        没图或者没有水印时不显示
        if (!isAlive(image) || !isAlive(image) || !isAlive(watermark.icon)) {
            return;
        }

        String drawWaterFaceStr = getDrawWaterText();
        boolean hasWaterFace = drawWaterFaceStr != null;

        // The icon placement repeats the steps of layoutImage, with the measured size in place of
        // onSizeChanged's width and height, so the icon lands in the same spot whichever of the
        // two runs last.
        float minScale = Math.min(getMeasuredWidth() / Float.valueOf(image.getWidth())
                , getMeasuredHeight() / Float.valueOf(image.getHeight()));
        float ty = config.position.y - image.getHeight() * minScale / 2;

        watermarkHolder.displayMatrix.reset();
        float minWidth = Math.min(image.getWidth() * minScale, image.getHeight() * minScale);
        float startX = WatermarkUtils.scale67(minWidth);
        float startY;

        if (hasWaterFace) {
            startY = WatermarkUtils.calcBlockSize(minWidth);
        } else {
            startY = WatermarkUtils.calcOffset(minWidth, false);
        }
        float iconScale = WatermarkUtils.scale470(minWidth) / watermark.icon.getWidth();

        watermarkHolder.displayMatrix.postScale(iconScale, iconScale);
        watermarkHolder.displayMatrix.postTranslate(startX, image.getHeight() * minScale + ty - startY - watermark.icon.getHeight() * iconScale);


        if (hasWaterFace) {
            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setAntiAlias(true);
            float textSize = WatermarkUtils.calcPaddingSize(minWidth);
            paint.setTextSize(textSize);
//            文字框宽度
            int textWidth = (int) (paint.measureText(drawWaterFaceStr) + 0.5f);
            int textHeight = (int) (WatermarkUtils.scale67(minWidth) + textSize);
            Bitmap textBmp = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888);
            Canvas textCanvas = new Canvas(textBmp);

            paint.reset();
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.LEFT);

            paint.setTextSize(textSize);
            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            startX = WatermarkUtils.scale28(minWidth);
            startY = textBmp.getHeight() - fontMetrics.descent + (textHeight - textSize);
            paint.setShadowLayer(textSize * 0.1f, textSize * 0.1f, textSize * 0.05f, ColorUtils
                    .setAlphaComponent(Color.BLACK, 51));

            textCanvas.drawText(drawWaterFaceStr, startX, startY, paint);
            watermark.text = textBmp;


            textHolder.displayMatrix.reset();
            float scale = textWidth * 1.0f / watermark.text.getWidth();
            textHolder.displayMatrix.postScale(scale, scale);
            startX = WatermarkUtils.scale67(minWidth);
            startY = ty + image.getHeight() * minScale - WatermarkUtils.calcOffset(minWidth, false) - watermark.text.getHeight() * scale;
            textHolder.displayMatrix.postTranslate(startX, startY);
        }

    }

    /**
     * 水印在底部时需要往上整体移动的距离
     */
    public void setWaterMarkTranslationY(int offset) {
        if (isAlive(watermark.icon)) {
            RectF watermarkRect = new RectF(0, 0, watermark.icon.getWidth(), watermark.icon
                    .getHeight());
            RectF temp = new RectF();
            watermarkHolder.tempMatrix.mapRect(temp, watermarkRect);
//            需要上移
            if (offset > 0) {
                float currBottom = temp.bottom;
                if (isAlive(watermark.text)) {
                    RectF textRect = new RectF(0, 0, watermark.text.getWidth(), watermark.text
                            .getHeight());
                    RectF tempText = new RectF();
                    textHolder.tempMatrix.mapRect(tempText, textRect);
                    currBottom = tempText.bottom;
                }
//                超出底部
                if (currBottom >= getMeasuredHeight() - offset) {
                    // The animated value is written straight into both touchMatrix objects, so
                    // icon and text move together on top of the shared user transform.
                    ValueAnimator va = ValueAnimator.ofFloat(0, getMeasuredHeight() - offset - currBottom);
                    va.setDuration(200);
                    va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            watermarkHolder.touchMatrix.reset();
                            watermarkHolder.touchMatrix.postTranslate(0, value);

                            textHolder.touchMatrix.reset();
                            textHolder.touchMatrix.postTranslate(0, value);
                            invalidate();
                        }
                    });
                    va.start();
                }

            } else if (offset == 0) {
                // touchMatrix is reset first, so the bottom is measured without the current lift.
                // The animated value then runs down to 0 and is applied negated, easing the layers
                // back to their resting place.
                tempMatrix.reset();
                watermarkHolder.touchMatrix.reset();
                concat(tempMatrix, watermarkHolder.displayMatrix, transformMatrix, watermarkHolder.touchMatrix);

                RectF watermarkTempRect = new RectF();
                tempMatrix.mapRect(watermarkTempRect, watermarkRect);
                float currBottom = watermarkTempRect.bottom;
                float textOffset = 0;
                if (isAlive(watermark.text)) {
                    tempMatrix.reset();
                    textHolder.touchMatrix.reset();
                    concat(tempMatrix, textHolder.displayMatrix, transformMatrix, textHolder.touchMatrix);
                    RectF waterfaceRect = new RectF();
                    RectF textRect = new RectF(0, 0, watermark.text.getWidth(), watermark.text
                            .getHeight());
                    tempMatrix.mapRect(waterfaceRect, textRect);
                    currBottom = waterfaceRect.bottom;
                    textOffset = currBottom - temp.bottom;
                }

                ValueAnimator va = ValueAnimator.ofFloat(currBottom - temp.bottom - textOffset, 0);
                va.setDuration(200);
                va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float value = (float) animation.getAnimatedValue();
                        watermarkHolder.touchMatrix.reset();
                        watermarkHolder.touchMatrix.postTranslate(0, -value);
                        textHolder.touchMatrix.reset();
                        textHolder.touchMatrix.postTranslate(0, -value);
                        invalidate();
                    }
                });
                va.start();
            }
        }
    }

    /**
     * Holds the watermark's icon bitmap, text bitmap and type; clear drops both bitmap references
     * without recycling them and resets the type to normal.
     */
    private static class Watermark {
        Bitmap icon;
        Bitmap text;
        WatermarkType type;

        Watermark(Context context) {
        }

        public void clear() {
            type = WatermarkType.normal;
            text = null;
            icon = null;
        }
    }
}

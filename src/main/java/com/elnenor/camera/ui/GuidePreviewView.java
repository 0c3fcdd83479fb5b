/*
 * Shows a guide image over the camera preview as a draggable thumbnail that can be expanded to a
 * translucent full-width view, together with a full-size mask image and buttons to mirror, shrink
 * back and close. setGuideRes and setMaskRes load bitmaps with Glide. When a guide arrives, it is
 * handed to the inner ZoomDragView, mirroring is reset and the flip and close buttons appear; only
 * after that do taps on the thumbnail, shrink button and flip button have any effect. ZoomDragView
 * keeps the thumbnail's base bounds plus a drag offset, draws through a Matrix, and on release
 * animates the offset so the thumbnail settles at a screen edge. reset() clears the images, state
 * flags and buttons.
 */
package com.elnenor.camera.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.resource.ResListUtils;
import com.elnenor.utils.ScreenScaleUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

/**
 * 参考线预览层
 */
public class GuidePreviewView extends FrameLayout implements View.OnClickListener {
    private ZoomDragView zoomView;
    private ImageView zoomOutButton;
    private ImageView closeButton;

    // 镜面翻转按钮
    private ImageView flipButton;
    // 是否已镜面翻转
    private boolean flipped;

    // 遮罩层视图
    private ImageView maskView;

    /**
     * Receives the close button tap; while null, taps on close do nothing.
     */
    private CloseListener callback;

    // 是否已加载参考线
    private boolean guideLoaded;

    /**
     * Only a code constructor exists; every child view is built in code by initViews.
     */
    public GuidePreviewView(@NonNull Context context) {
        super(context);
        initViews();
    }

    /**
     * Routes clicks from the child views. Close works at any time, but the other actions are
     * ignored until a guide bitmap has arrived, so flip or a thumbnail tap cannot act on an empty
     * view. The zoomView click comes from ZoomDragView calling callOnClick on a short tap, not
     * from the framework.
     */
    @Override
    public void onClick(View v) {
        if (v == closeButton) {
            if (callback != null) {
                callback.onClose();
            }
        } else if (guideLoaded) {
            if (v == zoomView) {
                // 展示全部
                zoomView.setInteractive(false);
                zoomOutButton.setVisibility(VISIBLE);
            } else if (v == zoomOutButton) {
                // 缩放展示位置
                zoomView.setInteractive(true);
                zoomOutButton.setVisibility(GONE);
            } else if (v == flipButton) {
                // 镜面翻转
                flipped = !flipped;
                // The mask is mirrored by view scale, while the guide is mirrored inside
                // ZoomDragView's drawing matrix; both follow the same flipped flag.
                maskView.setScaleX(flipped ? -1f : 1f);
                zoomView.setMirrored(flipped);
            }
        }
    }

    public void setCallback(CloseListener l) {
        callback = l;
    }

    /**
     * 设置参考线资源
     */
    public void setGuideRes(String res) {
        loadImage(res, false);
    }

    /**
     * 设置遮罩层资源
     */
    public void setMaskRes(String res) {
        loadImage(res, true);
    }

    /**
     * Loads res with Glide as a bitmap; null or empty strings are ignored and leave the current
     * image in place. The mask flag picks which view receives the bitmap when it arrives.
     */
    private void loadImage(String res, final boolean mask) {
        if (!TextUtils.isEmpty(res)) {
            // 如果是assets资源，使用Uri加载
            Object data = res;
            // Asset paths are passed to Glide as a Uri; other strings are handed over as they are.
            if (ResListUtils.isAssetPath(res)) {
                data = Uri.parse(res);
            }

            Glide.with(getContext())
                    .asBitmap()
                    .load(data)
                    .into(new CustomTarget<Bitmap>() {
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            // A new mask also cancels mirroring on both layers, so the mask and
                            // guide stay in step at unflipped.
                            if (mask) {
                                if (maskView != null) {
                                    flipped = false;
                                    maskView.setScaleX(1f);
                                    if (zoomView != null) {
                                        zoomView.setMirrored(false);
                                    }
                                    maskView.setImageBitmap(bitmap);
                                }
                            } else if (zoomView != null) {
                                // setImage also clears mirroring, offsets and expanded mode inside
                                // the thumbnail view.
                                zoomView.setImage(bitmap);
                                // The new guide is unmirrored, so the mask returns to unflipped too.
                                flipped = false;
                                if (maskView != null) {
                                    maskView.setScaleX(1f);
                                }
                                // Only now do the flip and close buttons appear and the guard in
                                // onClick open.
                                flipButton.setVisibility(VISIBLE);
                                closeButton.setVisibility(VISIBLE);
                                guideLoaded = true;
                            }
                        }

                        // Nothing is done when Glide clears the target; the bitmap stays set on
                        // the views.
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    /**
     * Stacks children in add order: mask at the bottom, the thumbnail layer above it, then the
     * three buttons on top, each hidden until a guide loads.
     */
    private void initViews() {
        // 添加遮罩层图层
        maskView = new ImageView(getContext());
        // FIT_XY stretches the mask to fill the whole overlay regardless of the bitmap's aspect
        // ratio.
        maskView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(maskView, flp);

        // 添加预览图层
        zoomView = new ZoomDragView(getContext());
        zoomView.setOnClickListener(this);
        // setOnClickListener on the line above makes the view clickable; turning that off means
        // the framework's onTouchEvent does not consume touches outside the thumbnail, so they
        // pass to views beneath, while taps still reach onClick through callOnClick.
        zoomView.setClickable(false);
        flp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(zoomView, flp);

        int padding = ScreenScaleUtils.scaleByWidth720(6);
        // 添加取消放大查看按钮
        zoomOutButton = new ImageView(getContext());
        zoomOutButton.setImageResource(R.drawable.ic_camera_line_zoom_out);
        zoomOutButton.setPadding(padding, padding, padding, padding);
        zoomOutButton.setVisibility(GONE);
        zoomOutButton.setOnClickListener(this);
        flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.BOTTOM | Gravity.LEFT;
        addView(zoomOutButton, flp);

        // 添加翻转按钮
        flipButton = new ImageView(getContext());
        flipButton.setImageResource(R.drawable.ic_camera_line_flip);
        flipButton.setPadding(padding, padding, padding, padding);
        flipButton.setVisibility(GONE);
        flipButton.setOnClickListener(this);
        flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        flp.bottomMargin = ScreenScaleUtils.scaleByWidth720(6);
        addView(flipButton, flp);

        // 添加关闭按钮
        closeButton = new ImageView(getContext());
        closeButton.setImageResource(R.drawable.ic_camera_line_close);
        closeButton.setPadding(padding, padding, padding, padding);
        closeButton.setVisibility(GONE);
        closeButton.setOnClickListener(this);
        flp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        // Close shares the bottom-right corner with flip but is lifted by a larger bottom margin
        // so the two do not overlap.
        flp.bottomMargin = ScreenScaleUtils.scaleByHeight1920(160);
        addView(closeButton, flp);
    }

    /**
     * Clears both images, the loaded and flipped flags, returns the thumbnail to interactive mode
     * and hides all three buttons; clear() also stops running animations.
     */
    public void reset() {
        guideLoaded = false;
        flipped = false;
        if (maskView != null) {
            maskView.setImageDrawable(null);
        }
        if (zoomView != null) {
            zoomView.clear();
            zoomView.setInteractive(true);
        }
        if (zoomOutButton != null) {
            zoomOutButton.setVisibility(GONE);
        }
        if (flipButton != null) {
            flipButton.setVisibility(GONE);
        }
        if (closeButton != null) {
            closeButton.setVisibility(GONE);
        }
    }

    /**
     * Draws the guide either as a draggable thumbnail with a zoom icon (interactive) or stretched
     * to the full width at reduced opacity, applying horizontal mirroring in both modes.
     */
    private static class ZoomDragView extends View {
        private Bitmap image;
        private Bitmap zoomInIcon;
        /**
         * Base rectangle of the thumbnail in view coordinates, fixed at layout; the visible
         * position is bounds shifted by offsetX and offsetY.
         */
        private RectF bounds;
        private float margin;
        /**
         * Fraction of the view width used as the thumbnail width, set in init.
         */
        private float scale;
        private Matrix matrix;
        private Paint paint;
        /**
         * Time of the last press on the thumbnail; set to 0 once the finger moves, which rules out
         * a tap.
         */
        private long lastTapTime;

        private float lastX;
        private float lastY;
        private float deltaX;
        private float deltaY;
        private float offsetX;
        private float offsetY;
        private boolean dragging;
        /**
         * 0 when idle, 1 while the snap animation runs; a new drag can start only at 0.
         */
        private int snapState;
        private ValueAnimator animator;
        private AnimatorSet snapAnimator;

        // 是否可交互
        private boolean interactive;
        // 是否已镜面翻转
        private boolean mirrored;
        // 是否需要重置显示区域布局
        private boolean needsLayout;

        public ZoomDragView(Context context) {
            super(context);
            init();
        }

        /**
         * 将参考线预览的位移值吸附到屏幕边沿
         */
        private void snapToEdge() {
            // Compares the thumbnail's current centre with the view's centre to pick the nearer
            // horizontal and vertical edge. Offset 0 keeps the base position (left edge at margin,
            // bottom at height minus margin); the other targets put the right edge at width minus
            // margin or the top at margin.
            float centerX = (bounds.left + bounds.right) * 0.5f + offsetX;
            float centerY = (bounds.top + bounds.bottom) * 0.5f + offsetY;

            float targetOffsetX = 0;
            float targetOffsetY = 0;
            if (centerX > getWidth() * 0.5f) {
                targetOffsetX = getWidth() - margin - bounds.right;
            }
            if (centerY <= getHeight() * 0.5f) {
                targetOffsetY = margin - bounds.top;
            }

            // An axis is forced to animate when its offset lies outside the range that keeps the
            // thumbnail within the margins, e.g. offsetX above width - margin - bounds.right.
            boolean animateX = false;
            boolean animateY = false;
            // 如果已超出屏幕边沿，则执行吸附动作
            if (offsetX < 0 || offsetX > getWidth() - margin - bounds.right) {
                animateX = true;
            }
            if (offsetY < margin - bounds.top || offsetY > getHeight() - margin - bounds.bottom) {
                animateY = true;
            }

            // 同一个方向上只做一遍滑动，优先吸附较短的方向
            if (Math.abs(targetOffsetX - offsetX) < Math.abs(targetOffsetY - offsetY)) {
                // At least one axis always moves: X if its target is nearer, otherwise Y. Example:
                // width 720, margin 6, bounds 6..236, offsetX 400 gives centre 521, right of 360,
                // so the X target is 478, 78 away; if Y is 200 away and within range, only X
                // slides.
                animateX = true;
            } else if (!animateY) {
                animateY = true;
            }

            ArrayList<Animator> animatorList = new ArrayList<>(2);
            if (animateX) {
                ValueAnimator animator = ValueAnimator.ofFloat(offsetX, targetOffsetX);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        offsetX = (float) animation.getAnimatedValue();
                        postInvalidate();
                    }
                });
                animatorList.add(animator);
            }
            if (animateY) {
                ValueAnimator animator = ValueAnimator.ofFloat(offsetY, targetOffsetY);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                        offsetY = (float) animation.getAnimatedValue();
                        postInvalidate();
                    }
                });
                animatorList.add(animator);
            }

            // Cancels a snap still running before starting the new one, so two sets never write
            // the offsets at once.
            if (snapAnimator != null) {
                snapAnimator.cancel();
            }
            snapAnimator = new AnimatorSet();
            snapAnimator.setDuration(200);
            snapAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(@NonNull Animator animation) {
                }

                // Clearing snapState here lets ACTION_DOWN start a drag again.
                public void onAnimationEnd(@NonNull Animator animation) {
                    snapState = 0;
                }

                public void onAnimationCancel(@NonNull Animator animation) {
                }

                public void onAnimationRepeat(@NonNull Animator animation) {
                }
            });
            snapAnimator.playTogether(animatorList);
            snapAnimator.start();
        }

        protected void onDraw(@NonNull Canvas canvas) {
            super.onDraw(canvas);
            // Drawing is skipped until the view has a size and a live bitmap, so after clear() the
            // layer is blank.
            if (getWidth() > 0 && getHeight() > 0 && image != null && !image.isRecycled()) {
                float drawWidth = getWidth() * scale;
                float imageScale;
                float dx;
                float dy;
                if (interactive) {
                    // Thumbnail mode scales the bitmap so its width equals drawWidth; e.g.
                    // drawWidth 240 and a 1080×1920 bitmap give imageScale 2/9 and a drawn height
                    // of about 427.
                    imageScale = drawWidth / image.getWidth();
                    // First draw after setImage fixes bounds at the bottom-left corner inside the
                    // margin; setImage zeroed the offsets, so this frame needs none.
                    if (needsLayout) {
                        needsLayout = false;
                        dx = margin;
                        dy = getHeight() - image.getHeight() * imageScale - margin;
                        bounds.set(dx, dy, image.getWidth() * imageScale + dx, image.getHeight() * imageScale + dy);
                    } else {
                        dx = bounds.left + offsetX;
                        dy = bounds.top + offsetY;
                        // A negative x scale draws the bitmap leftward from dx, so dx moves right
                        // by the thumbnail width to keep the image over the same bounds.
                        if (mirrored) {
                            dx += bounds.right - bounds.left;
                        }
                    }
                    paint.setAlpha(255);
                } else {
                    // Expanded mode fills the full width from the top, ignoring bounds and
                    // offsets, at alpha 153 of 255 so the preview shows through.
                    imageScale = getWidth() * 1f / image.getWidth();
                    dx = mirrored ? getWidth() : 0f;
                    dy = 0f;
                    paint.setAlpha(153);
                }
                // 缩放图片
                matrix.reset();
                matrix.setScale(mirrored ? -imageScale : imageScale, imageScale);
                matrix.postTranslate(dx, dy);
                canvas.drawBitmap(image, matrix, paint);

                // 绘制模式提示图标
                if (interactive && zoomInIcon != null && !zoomInIcon.isRecycled()) {
                    float iconScale = drawWidth / zoomInIcon.getWidth();
                    // The icon is drawn unmirrored, so the mirror shift added to dx is taken back
                    // to start it at the thumbnail's left edge.
                    if (mirrored) {
                        dx -= bounds.right - bounds.left;
                    }
                    // The icon is as wide as the thumbnail and aligned to its bottom edge.
                    float iconY = bounds.bottom + offsetY - zoomInIcon.getHeight() * iconScale;
                    // 缩放图片
                    matrix.reset();
                    matrix.setScale(iconScale, iconScale);
                    matrix.postTranslate(dx, iconY);
                    canvas.drawBitmap(zoomInIcon, matrix, paint);
                }
            }
        }

        /**
         * While expanded, every touch is consumed so nothing behind reacts; thumbnail mode returns
         * only through the shrink button.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (interactive) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // 获取按下点坐标
                        if (snapState == 0 && bounds.contains(event.getX() - offsetX, event.getY() - offsetY)) {
                            // A press counts only inside the thumbnail's shifted bounds and not
                            // during a snap; returning true keeps the following MOVE and UP events
                            // coming here.
                            lastTapTime = System.currentTimeMillis();
                            dragging = true;
                            lastX = event.getX();
                            lastY = event.getY();
                            return true;
                        }
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        // 正在拖拽
                        if (dragging) {
                            deltaX = event.getX() - lastX;
                            deltaY = event.getY() - lastY;
                            lastX = event.getX();
                            lastY = event.getY();
                            // Any real movement zeroes lastTapTime, so the later 200 ms tap test
                            // fails.
                            if (deltaX != 0 || deltaY != 0) {
                                lastTapTime = 0;
                                translate(deltaX, deltaY);
                                invalidate();
                            }
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        dragging = false;
                        // Releases outside the shifted bounds fall through to the superclass and
                        // trigger no snap.
                        if (bounds.contains(event.getX() - offsetX, event.getY() - offsetY)) {
                            // 是点击事件
                            if (System.currentTimeMillis() - lastTapTime < 200) {
                                // A release within 200 ms of the press, with no movement, counts
                                // as a tap and reaches the outer onClick, which switches to
                                // expanded mode.
                                lastTapTime = 0;
                                callOnClick();
                            }
                            // 执行拖拽位置吸附到屏幕边沿动画
                            snapState = 1;
                            // The snap runs after taps too; in expanded mode the offsets it
                            // animates are not used when drawing.
                            snapToEdge();
                            return true;
                        }
                    }
                    break;
                }
                // Events not handled above, including moves, also go to the framework handler;
                // with the view not clickable it does not consume them.
                return super.onTouchEvent(event);
            }
            return true;
        }

        private void init() {
            interactive = true;
            zoomInIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_camera_line_zoom_in);
            margin = ScreenScaleUtils.scaleByWidth720(6);
            // Thumbnail width ratio: a width scaled from a design value of 230 divided by the
            // screen's real width; drawWidth is the view width times this ratio.
            scale = ScreenScaleUtils.scaleByWidth720(230) * 1f / ShareData.m_screenRealWidth;
            bounds = new RectF();
            matrix = new Matrix();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }

        /**
         * 设置镜面翻转效果
         */
        public void setMirrored(boolean mirrored) {
            this.mirrored = mirrored;
            invalidate();
        }

        /**
         * A new bitmap resets mode, mirroring and offsets, and asks onDraw to place bounds afresh.
         */
        public void setImage(Bitmap bitmap) {
            image = bitmap;
            interactive = true;
            mirrored = false;
            needsLayout = true;
            offsetX = 0;
            offsetY = 0;
            invalidate();
        }

        public void setInteractive(boolean interactive) {
            this.interactive = interactive;
            invalidate();
        }

        /**
         * Drops the bitmap and cancels running animations, so the next draw shows nothing.
         */
        public void clear() {
            image = null;
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
            if (snapAnimator != null) {
                snapAnimator.cancel();
                snapAnimator = null;
            }
            invalidate();
        }

        /**
         * 移动view
         */
        private void translate(float x, float y) {
            // Accumulates drag deltas into the offsets without clamping; snapToEdge brings the
            // thumbnail back inside the margins on release.
            offsetX += x;
            offsetY += y;
        }
    }

    /**
     * Called when the close button is tapped.
     */
    public interface CloseListener {
        void onClose();
    }
}

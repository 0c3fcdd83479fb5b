/*
 * Draws a camera shutter button that switches between a photo-shutter bitmap and a recording look
 * made of a ring, a red centre circle, a segmented progress arc and a pause icon. The int type
 * holds the settled state (0 shutter, 1 ring with red circle, 2 start/recording, 3 paused), and
 * animType holds the transition in flight. onDraw runs four draw methods in a fixed order, and
 * each one reads these two fields to decide whether to paint. startAnimation drives a
 * ValueAnimator whose update callback rewrites arcRect, the radii and alpha. Its end callback
 * commits animType into type, or falls back to state 1 after reverseAnimation. Callers feed clip
 * lengths, as fractions of a full turn, through updateProgress or setProgress.
 */
package com.elnenor.camera.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

import app.camera.settings.SettingsBase;

import java.util.ArrayList;

public class RecordShutterView extends View {
    private SettingsBase config;
    private ValueAnimator progressAnimator; // 动画
    /**
     * Compared by the colour helpers against the space left between this view's bottom and the
     * real screen height.
     */
    private int bottomMaskHeight;
    /**
     * Recorded segment lengths as fractions of a full turn, oldest first; drawProgress lays them
     * out clockwise from the top.
     */
    private ArrayList<Float> progressList;
    /**
     * 进度环宽度;
     */
    private float strokeWidth;
    /**
     * 中间圆环半径;
     */
    private float innerRadius;
    /**
     * 中间圆环大小;
     */
    private float innerSize = ScreenScaleUtils.scaleByWidth720(132);
    /**
     * 外部圆环直径;
     */
    private int outerSize = ScreenScaleUtils.scaleByWidth720(136);
    /**
     * 中间暂停icon;
     */
    private Bitmap pauseBitmap;
    private boolean pauseIconVisible = false;
    /**
     * 进度环边框距离;
     */
    private float innerPadding;
    /**
     * 外部圆环半径;
     */
    private float outerRadius;
    /**
     * 进度环的矩阵;
     */
    private RectF arcRect;
    /**
     * 画笔;
     */
    private Paint paint;
    /**
     * 动画时长;
     */
    private int animDuration = 400;
    /**
     * 动画状态标示;
     */
    private boolean animating = false;
    /**
     * Set by reverseAnimation so that onAnimationEnd resets to state 1 instead of committing
     * animType.
     */
    private boolean cancelPending;
    /**
     * 动画类型;一般动画(-1)，开始(2)，暂停(3)；
     */
    private int animType = -1;
    /**
     * 动画开始时爱view的位置矩阵;
     */
    private RectF animStartRect;
    private int viewWidth;
    private int viewHeight;
    private float baseRadius; // 动画半径
    private float currentRadius; // 动画当前半径
    /**
     * Also the pause icon's alpha, written by both animators that startAnimation creates.
     */
    private int alpha = 255; // 动画透明度
    private int innerAlpha = 255;
    private RectF pauseRect;// 暂停图标显示位置
    /**
     * 已录制的总进度;
     */
    private float progressSum = 0.0f;
    /**
     * 进度环间距;
     */
    private float progressGap = 4;
    /**
     * 最新一段进度在列表中的下标;
     */
    private int lastProgressIndex = -1;
    /**
     * While true, state 0 shows progressBitmap instead of shutterBitmap.
     */
    private boolean savingPicture;
    protected Bitmap shutterBitmap;
    protected Bitmap progressBitmap;
    protected Bitmap baseBitmap;
    /**
     * Fraction of a turn drawn as one arc in the paused state; it is reset on a type change, on
     * animation start and when progress is cleared.
     */
    private float singleProgress = 0;
    private boolean recordActive = false;
    /**
     * Delay in milliseconds before the pause icon starts fading in after a start animation begins.
     */
    private int minRecordTime = 500;
    /**
     * 按钮状态，取值同动画类型
     **/
    private int type = 0;

    /**
     * The given width and height fix the measured size and must be stored before initView, which
     * lays out every rect from them.
     */
    public RecordShutterView(Context context, int v_width, int v_height) {
        super(context);
        this.viewWidth = v_width;
        this.viewHeight = v_height;
        initView();
    }

    /**
     * Uses translucent black (alpha 63 of 255, about 25%) when the space below the view is at
     * least bottomMaskHeight; otherwise it uses opaque light grey.
     */
    private int getBgColor() {
        if (ShareData.m_screenRealHeight - getBottom() >= bottomMaskHeight) {
            return ColorUtils.setAlphaComponent(Color.BLACK, 63); //25%不透明Color.BLACK
        }
        return 0xffe9e9e9; //颜色值 #E9E9E9
    }

    /**
     * 获取圆的颜色
     *
     * @return
     */
    @ColorInt
    private int getInnerCircleColor() {
        return Color.parseColor("#fe3b56");
    }

    /**
     * 获取录制的进度条颜色
     *
     * @return
     */
    @ColorInt
    private int getProgressColor() {
        // Uses the same mask test as getBgColor: with enough room below the view the arc is white
        // whatever recordActive is; otherwise it is red while recording is active and grey when it
        // is not.
        boolean bottomMask = ShareData.m_screenRealHeight - getBottom() >= bottomMaskHeight;
        if (recordActive) {
            return !bottomMask ? Color.parseColor("#FE3B56") : Color.WHITE;//recordActive=true且不在遮罩上方时为红色
        } else {
            return !bottomMask ? Color.parseColor("#E9E9E9") : Color.WHITE;//recordActive=false且不在遮罩上方时为灰色
        }
    }

    /**
     * 获取界面动画时长
     *
     * @return
     */
    public int getAnimTime() {
        return animDuration;
    }

    /**
     * 配置
     *
     * @return
     */
    public SettingsBase getConfig() {
        return config;
    }

    /**
     * 获取是否在动画中
     *
     * @return
     */
    public boolean getIsInAnm() {
        return animating;
    }

    /**
     * 按钮状态
     *
     * @return
     */
    public int getType() {
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything is drawn into one offscreen layer and composited on restore; the call order
        // matters because later calls paint over the background circle and the shutter.
        int layer = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
        drawRecordBackground(canvas);
        drawShutter(canvas);
        drawProgress(canvas);
        drawPauseIcon(canvas);
        canvas.restoreToCount(layer);
    }

    /**
     * 暂停的icon;
     *
     * @param canvas
     */
    private void drawPauseIcon(Canvas canvas) {
        // The icon shows only in the recording state or while animating into it, and its alpha is
        // the shared field.
        if (pauseIconVisible && (type == 2 || animType == 2)) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setAlpha(alpha);
            canvas.drawBitmap(pauseBitmap, pauseRect.left, pauseRect.top, paint);
        }
    }

    /**
     * 录制的进度;
     *
     * @param canvas
     */
    private void drawProgress(Canvas canvas) {
        // Progress is hidden in the settled states 0 and 1 but shown in 2 and 3, and in any state
        // during an animation.
        if (type != 0 && type != 1 || animating) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setColor(getProgressColor());
            float currentSween = -90;
            float thisSween = 0.0f;
            // progressSum is rebuilt from the list on every draw.
            progressSum = 0.0f;
            // In the paused state only singleProgress is drawn, as one arc clockwise from the top
            // (-90 degrees); a value of 0.5 gives a half ring.
            if (type == 3 || animType == 3) {
                float fillSweep = singleProgress * 360;
                canvas.drawArc(arcRect, currentSween, fillSweep, false, paint);

            } else {
                final int size = progressList.size();
                // 总进度计算
                if (size > 1) {
                    //  录制的时候分成多段进度
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setColor(getProgressColor());
                    // Each entry is laid out clockwise, with progressGap degrees left blank after
                    // every segment but the last. The first and last segments are drawn as two
                    // halves so that only the outer ends of the whole run get a round cap; a round
                    // cap on an inner end is hidden under the neighbouring half of the same
                    // colour.
                    for (int angelSum = 0; angelSum < progressList.size(); angelSum++) {
                        progressSum += progressList.get(angelSum);
                        if (angelSum == 0) {
                            // 当第一段的时候，改第一段的他尾部有圆点，绘制的是前半部分
                            paint.setStrokeJoin(Paint.Join.ROUND);
                            paint.setStrokeCap(Paint.Cap.ROUND);
                            thisSween = 360 * progressList.get(angelSum);
                            // Example with 0.25 and a 4-degree gap: 90 minus 4 is 86, so each half
                            // spans 43. The halves cover -90 to -47 and -47 to -4, and adding the
                            // gap moves the start to 0, exactly a quarter turn from the top.
                            thisSween = (thisSween - progressGap) / 2;
                            canvas.drawArc(arcRect, currentSween, thisSween, false, paint);// 绘制第一段的前半部分
                            currentSween += thisSween;

                            // 改第一段下半部分,该部分首尾都为直线;
                            paint.setStrokeJoin(Paint.Join.MITER);
                            paint.setStrokeCap(Paint.Cap.BUTT);
                            canvas.drawArc(arcRect, currentSween, thisSween, false, paint);
                            currentSween += thisSween + progressGap;
                        } else {
                            if (angelSum == progressList.size() - 1) {
                                // 当前进度是最后一段，此时它的头部是直线尾部圆点
                                // 第一部分，首尾都是直线;
                                paint.setStrokeJoin(Paint.Join.MITER);
                                paint.setStrokeCap(Paint.Cap.BUTT);
                                thisSween = 360 * progressList.get(angelSum);
                                // The last segment gives up no gap, so its two halves together
                                // span its full share, and the round cap shows only at the run's
                                // free end.
                                thisSween = thisSween / 2;
                                canvas.drawArc(arcRect, currentSween, thisSween, false, paint);
                                currentSween += thisSween;

                                // 第二部分，首尾都为圆点;
                                paint.setStrokeJoin(Paint.Join.ROUND);
                                paint.setStrokeCap(Paint.Cap.ROUND);
                                canvas.drawArc(arcRect, currentSween, thisSween, false, paint);
                            } else {
                                // 其他段，首尾间都是直线；
                                paint.setStrokeJoin(Paint.Join.MITER);
                                paint.setStrokeCap(Paint.Cap.BUTT);
                                // 当进度不是第一部分和最后部分时，绘制的是中间部分，两头都是直线;
                                thisSween = 360 * progressList.get(angelSum) - progressGap;
                                canvas.drawArc(arcRect, currentSween, thisSween, false, paint);
                                currentSween += thisSween + progressGap;
                            }
                        }
                    }
                } else if (size == 1) {
                    paint.reset();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(strokeWidth);
                    paint.setStrokeJoin(Paint.Join.ROUND);
                    paint.setStrokeCap(Paint.Cap.ROUND);
                    paint.setColor(getProgressColor());
                    // A lone segment is one arc with round caps at both ends and no gap.
                    progressSum += progressList.get(0);
                    thisSween = 360 * progressList.get(0);
                    canvas.drawArc(arcRect, currentSween, thisSween, false, paint);
                }
            }
        }
    }

    /**
     * 绘制录制按钮的背景色;
     *
     * @param canvas
     */
    private void drawRecordBackground(Canvas canvas) {
        // The filled circle appears only in the recording state or while animating into it; the
        // start animation grows its radius, innerRadius.
        if (type != 2 && animType != 2) {
            return;
        }
        paint.reset();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getBgColor());
        canvas.drawCircle(viewWidth / 2.0f, viewHeight / 2.0f, innerRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is fixed by the constructor arguments and ignores the parent's measure specs.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    //  记录按肖未距底边的高度,判断icon的展现样式;
    public void setBottomMaskH(int h) {
        // postInvalidate repaints so that getBgColor and getProgressColor re-evaluate against the
        // new height.
        this.bottomMaskHeight = h;
        postInvalidate();
    }

    public void setConfig(SettingsBase config) {
        this.config = config;
    }

    public void setMinRecordTime(int time) {
        this.minRecordTime = time;
    }

    /**
     * 设置整体进度数据列表
     * @param process
     */
    public void setProgress(ArrayList<Float> process) {
        // The values are copied into the existing list, so later changes to the caller's list do
        // not reach this view; the newest entry becomes the one removeLastProgress deletes.
        if (progressList != null) {
            progressList.clear();
            progressList.addAll(process);
            lastProgressIndex = progressList.size() - 1;
            invalidate();
        }
    }

    /** The shutter shows as recording (red) or idle (grey). */
    public void setRecordable(boolean recordable) {
        recordActive = recordable;
        invalidate();
    }

    /** Free-length video: the shutter shows the pause mark between clips. */
    public void setAutoClick(boolean autoClick) {
        pauseIconVisible = autoClick;
        invalidate();
    }

    public void setSavingPicture(boolean savingPicture) {
        this.savingPicture = savingPicture;
        invalidate();
    }

    public void setType(int type) {
        // singleProgress resets only on an actual change, so setting the same state again keeps
        // the paused arc.
        if (type != this.type) {
            this.type = type;
            singleProgress = 0f;
            invalidate();
        }
    }

    private void initView() {
        paint = new Paint();
        // The background circle starts at half the outer size; the start animation later rewrites
        // it from baseRadius upward.
        innerRadius = outerSize * 1.0f / 2.0f;
        new PorterDuffXfermode(PorterDuff.Mode.SRC);
        strokeWidth = ScreenScaleUtils.scaleByWidth1080(12);
        // innerPadding centres a square of side innerSize across the view width, and arcRect is
        // inset a further half stroke so the stroke's outer edge lies on that square.
        innerPadding = (viewWidth - innerSize) * 1.0f / 2.0f;
        // Only the difference outerRadius minus innerPadding, a scaled 2, is used: it is how far
        // the ring grows outward at the end of an animation.
        outerRadius = (viewWidth - innerSize) * 1.0f / 2.0f + ScreenScaleUtils.scaleByWidth720(2);
        arcRect = new RectF(innerPadding + strokeWidth / 2, innerPadding + strokeWidth / 2, viewWidth - innerPadding - strokeWidth / 2, viewHeight - innerPadding - strokeWidth / 2);
        animStartRect = new RectF();

        // Resting radius of the red circle, from which both animation branches start.
        baseRadius = ScreenScaleUtils.scaleByWidth720(57);
        currentRadius = baseRadius;
        pauseBitmap = Utils.DecodeImage(getContext(), R.drawable.ic_record_pause_red, 0, -1, -1, -1);
        // pauseRect only supplies the top-left corner that centres the icon in the view.
        float left = (viewWidth - pauseBitmap.getWidth()) / 2.0f;
        float top = (viewHeight - pauseBitmap.getHeight()) / 2.0f;
        float right = left + pauseBitmap.getWidth();
        float bottom = top + pauseBitmap.getHeight();
        pauseRect = new RectF(left, top, right, bottom);
        // 录制的进度集合
        progressList = new ArrayList<>();
        // 图片
        shutterBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shutter);
        // Both shutter bitmaps are stretched to the same 138-unit square, so swapping them while a
        // picture is saved keeps the button at one size.
        shutterBitmap = MakeBmp.CreateTensileBitmap(shutterBitmap, ScreenScaleUtils.scaleByWidth720(138), ScreenScaleUtils.scaleByWidth720(138), 0, Bitmap.Config.ARGB_8888);
        progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_shutter_progress);
        progressBitmap = MakeBmp.CreateTensileBitmap(progressBitmap, ScreenScaleUtils.scaleByWidth720(138), ScreenScaleUtils.scaleByWidth720(138), 0, Bitmap.Config.ARGB_8888);
    }

    /**
     * 获取对应段数的进度;
     * @param index
     * @return
     */
    public float getProgressAt(int index) {
        // Indexes past the end read as 0; a negative index is not caught here, and ArrayList.get
        // throws IndexOutOfBoundsException.
        if (index < progressList.size()) {
            return progressList.get(index);
        }
        return 0;
    }

    /**
     * 更新进度数据
     *
     * @param index:
     * @param process：当前
     * @param flush:true更新，false不更新
     */
    public void updateProgress(int index, int animType, float process, boolean flush) {
        // In the paused mode the value goes to singleProgress alone and the list is untouched.
        if (animType == 3)
            singleProgress = process;
        else {
            //  index=-1,录制或点击前往下一步
            if (index == -1 || index >= progressList.size()) {
                // Index -1, or any index at or past the end, appends a new segment and makes it
                // the newest; a smaller index overwrites that segment, so index 0 with 0.3
                // replaces the first clip's share.
                progressList.add(process);
                lastProgressIndex = progressList.size() - 1;
                //  暂停或点击返回录制页
            } else {
                progressList.set(index, process);
            }
        }
        // Without flush the data changes, but the ring is repainted only by the next invalidate
        // from elsewhere.
        if (flush) {
            invalidate();
        }
    }

    /**
     * 清除所有列表;
     * @param flush
     */
    public void clearProgress(boolean flush) {
        // Also clears singleProgress, so both the segmented arc and the paused arc go empty.
        if (progressList != null) {
            progressList.clear();
            lastProgressIndex = -1;
            singleProgress = 0f;
            if (flush) {
                invalidate();
            }
        }
    }

    /**
     * 点击开始录制或暂停录制时，执行的动画;
     * @param t
     * @param start
     * @param end
     */
    public void startAnimation(final int t, float start, float end) {
        // A call made while an animation runs is dropped, not queued; animating is set in
        // onAnimationStart and cleared in onAnimationEnd.
        if (animating) {
            return;
        }
        singleProgress = 0f;
        animType = t;
        // The snapshot lets each frame rebuild arcRect from the starting rect instead of
        // compounding insets.
        animStartRect.set(arcRect);
        // The animated value is used directly as the fraction in the update formulas, so start and
        // end set how much of the transition runs.
        progressAnimator = ValueAnimator.ofFloat(start, end);
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // A pending cancel comes from reverseAnimation, because the reversed run also ends
                // here; the view then drops back to state 1 with recording and the pause icon
                // switched off.
                if (cancelPending) {
                    cancelPending = false;
                    pauseIconVisible = false;
                    recordActive = false;
                    animType = -1;
                    type = 1;
                } else {
                    // Otherwise the transition's target becomes the settled state, and animType
                    // keeps its value, which drawShutter still reads afterwards.
                    type = animType;
                    alpha = 255;
                }
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                //  进度环的中心点位子不动，只向四周伸缩;
                float dis = -(outerRadius - innerPadding) * fraction;
                arcRect.set(animStartRect);
                arcRect.inset(dis, dis);

                //  开始录制时背景圆增大、中间红色圆缩小
                if (animType == 2) {
                    // The background circle grows from baseRadius to half of outerSize, and
                    // currentRadius shrinks to three quarters of the pause bitmap width (w/2 + w/4
                    // in integer division). Alpha rises to 255 and is 127 at fraction 0.5.
                    innerRadius = (outerSize * 1.0f / 2.0f - baseRadius) * fraction + baseRadius;
                    currentRadius = baseRadius - (baseRadius - pauseBitmap.getWidth() / 2 - pauseBitmap.getWidth() / 4) * fraction;
                    alpha = (int) (255 * fraction);
                    innerAlpha = alpha;
                    //  暂停录制时中间红色圆半径变化、圆中的暂停icon消失;
                } else if (animType == 3) {
                    // The red circle grows from baseRadius to just inside the ring, half of
                    // outerSize less one stroke width, while alpha falls from 255 to 0.
                    currentRadius = baseRadius + (outerSize * 1.0f / 2.0f - strokeWidth - baseRadius) * fraction;
                    alpha = (int) ((1 - fraction) * 255);
                }
                invalidate();
            }
        });
        progressAnimator.setDuration(animDuration);
        progressAnimator.start();
        // recordActive flips as soon as the animation starts, so when the view is not above the
        // mask the ring turns red before the transition finishes.
        if (animType == 2 || animType == 3) {
            recordActive = true;
        }
        // 开始录制后延时淡入暂停icon
        if (animType == 2) {
            // This second animator fades the pause icon in over 400 ms after minRecordTime and
            // writes the same alpha field; with the default 500 ms delay it starts after the 400
            // ms main animation has finished.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float fraction = (float) animation.getAnimatedValue();
                    pauseIconVisible = true;
                    alpha = (int) (255 * fraction);
                }
            });
            animator.setStartDelay(minRecordTime);
            animator.setDuration(400);
            animator.start();
        }
    }

    /**
     * 绘制快拍按钮
     */
    private void drawShutter(final Canvas canvas) {
        //  不是录制状态;
        if (type == 0) {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // While a picture is being saved, the progress bitmap replaces the shutter bitmap,
            // each centred by its own size.
            float left = savingPicture ? (viewWidth - progressBitmap.getWidth()) / 2.0f : (viewWidth - shutterBitmap.getWidth()) / 2.0f;
            float top = savingPicture ? (viewHeight - progressBitmap.getHeight()) / 2.0f : (viewHeight - shutterBitmap.getHeight()) / 2.0f;
            Bitmap bitmap = savingPicture ? progressBitmap : shutterBitmap;
            canvas.drawBitmap(bitmap, left, top, paint);
        } else if ((type == 3 || type == 2) && !animating) {
            // 录制或暂停状态且不在动画中时不绘制外环;
        } else {
            // The ring is drawn in state 1, and in any non-zero state while animating.
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(getProgressColor());
            // Starting to record fades the ring out as alpha rises, and pausing fades it out as
            // alpha falls; when settled, the ring is fully opaque.
            if (animating) {
                if (animating && animType == 2) {
                    paint.setAlpha(255 - alpha);
                } else if (animating && animType == 3) {
                    paint.setAlpha(alpha);
                }
            } else {
                paint.setAlpha(255);
            }
            canvas.drawArc(arcRect, 0, 360, false, paint);
            paint.setShadowLayer(0, 0, 0, 0);
        }
        // The red circle is drawn in states 1 and 2, and during any animation.
        if ((type == 0 || type == 3) && !animating) {
            // 录屏按钮当是当前不是快拍,也不是停止;也不是点击以后的动画;
        } else {
            paint.reset();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(getInnerCircleColor());
            if (animating && animType == 3) {
                paint.setAlpha(alpha);
            }
            // This check does not require animating: after a start animation that runs to 1,
            // animType stays 2 and innerAlpha stays 255, so the circle is painted fully
            // transparent.
            if (animType == 2) {
                paint.setAlpha(255 - innerAlpha);
            }
            //  绘制中间的红色圆
            canvas.drawCircle(viewWidth / 2.0f, viewHeight / 2.0f, currentRadius, paint);
        }
    }

    public void reverseAnimation() {
        // The call acts once per animation, because cancelPending blocks repeat calls until
        // onAnimationEnd clears it; animType -1 means no transition is set since construction or
        // the last reversal.
        if (progressAnimator != null && animType != -1) {
            if (!cancelPending) {
                animating = true;
                cancelPending = true;
                // reverse plays back from the current value to the start, so the ring and circles
                // retrace their path before the end handler resets the state.
                progressAnimator.reverse();
            }
        }
    }

    /**
     * 删除最新的录制进度
     * @param flush
     */
    public void removeLastProgress(boolean flush) {
        // lastProgressIndex moves back one per call, so repeated calls delete segments newest
        // first until it reaches -1; the size check skips removal if the list has shrunk below the
        // index.
        if (lastProgressIndex != -1 && progressList.size() > lastProgressIndex) {
            progressList.remove(lastProgressIndex);
            lastProgressIndex--;
            singleProgress = 0f;
            if (flush) {
                invalidate();
            }
        }
    }
}

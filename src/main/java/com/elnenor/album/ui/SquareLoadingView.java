/*
 * Progress indicator drawn as a circle or square outline: a faint track path is always stroked,
 * and PathMeasure cuts the share of it matching progress to stroke on top. When progress reaches 1
 * a tinted finish icon fades in over 300 ms and the FinishListener is called, unless centre-text
 * mode is on, which draws text instead of the icon. Paths, paints and the animator are built in
 * onSizeChanged, so mode, border width and text colour set afterwards take effect only at the next
 * size change.
 */
package com.elnenor.album.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import cn.garmevio.imagecore.Utils;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

import app.theme.ThemeColors;

/**
 * 方形 loading 进度条
 */

public class SquareLoadingView extends View {

    /**
     * 当前进度  取值  0~1.f
     */
    private float progress = 0.f;

    /**
     * 控件的宽高
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * 支持指定半径
     */
    private float radius = ScreenScaleUtils.scaleByWidth1080(78);

    private Context context;

    private Path borderPath;

    private PathMeasure pathMeasure;
    private Path segmentPath;

    private static final int DEFAULT_BORDER_WIDTH = ScreenScaleUtils.scaleByWidth1080(5); // 进度圈宽度

    private Paint trackPaint;
    private Paint progressPaint;

    private Paint finishPaint;
    private ValueAnimator finishAnimator;
    private Bitmap finishBitmap;

    /**
     * Set when the fade starts and never cleared, so the fade and listener call happen at most
     * once per view, even after progress drops and returns to 1 or the animator is rebuilt.
     */
    private boolean finishStarted = false;

    private FinishListener listener;

    /**
     * 中心位置显示文字相关属性，不显示中心图片
     */
    private String centerText;
    private int centerTextColor = Color.WHITE;
    /**
     * Assigned only from the XML attribute; without it the text paint's size is 0.
     */
    private int centerTextSize;
    //中心位置绘制文字笔
    private Paint textPaint;
    //中心位置绘制文字度量
    private Paint.FontMetrics fontMetrics;

    /**
     * 是否绘制中心文字
     */
    private boolean drawCenterText = false;
    /**
     * 是不是需要 绘制正方形的进度
     */
    private boolean squareMode = false;

    /**
     * Read only in initPaints, so setLoadingBorderWidth shows at the next size change.
     */
    private int borderWidth = DEFAULT_BORDER_WIDTH;

    public SquareLoadingView(Context context) {
        this(context, null);
    }

    public SquareLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 获取自定义属性数组
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SquareLoadingView, defStyleAttr, 0);
        int typedCount = typedArray.length(); // 得到自定义属性的数量
        for (int i = 0; i < typedCount; i++) {
            // 根据每个属性的编号，从数组中获取自定义属性
            int typedIndex = typedArray.getIndex(i);
            // 接下来根据名称进行各自的设置
            switch (typedIndex) {
                // The cases 0 to 6 follow the order of R.styleable.SquareLoadingView. Reordering
                // that array changes which field each value lands in.
                case 0:
                    centerText = typedArray.getString(typedIndex);
                    break;
                case 1:
                    centerTextColor = typedArray.getColor(typedIndex, Color.WHITE);
                    break;
                case 2: // 温馨提示 文字，尺寸本身的dp值也是要做适配的
                    centerTextSize = typedArray.getDimensionPixelSize(typedIndex, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            ScreenScaleUtils.scaleByWidth1080(12), getResources().getDisplayMetrics()));
                    break;
                case 3: // 正圆的半径
                    // COMPLEX_UNIT_PX makes applyDimension return the value unchanged, so this
                    // fallback equals the field default of scaleByWidth1080(78) pixels.
                    radius = (float) typedArray.getDimensionPixelSize(typedIndex, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
                            ScreenScaleUtils.scaleByWidth1080(78), getResources().getDisplayMetrics()));
                    break;
                case 4:
                    drawCenterText = typedArray.getBoolean(typedIndex, false);
                    break;
                case 5:
                    squareMode = typedArray.getBoolean(typedIndex, false);
                    break;
                case 6: // 圈的宽度
                    borderWidth = typedArray.getDimensionPixelSize(typedIndex, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                            ScreenScaleUtils.scaleByWidth1080(7), getResources().getDisplayMetrics()));
                    break;
                default:
                    break;
            }
        }
        // 最后记得将TypedArray对象回收
        typedArray.recycle();
    }

    public void setLoadingBorderWidth(int width) {
        this.borderWidth = width;
    }

    private int resolveMeasuredSize(int mSize, int measureSpec) {
        // EXACTLY takes the spec size; AT_MOST and UNSPECIFIED take the smaller of default and
        // spec, so a 180 px default against AT_MOST 120 gives 120. Under UNSPECIFIED the spec size
        // still caps the result.
        int result = mSize;

        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (View.MeasureSpec.getMode(measureSpec)) {
            case View.MeasureSpec.EXACTLY:
                result = specSize;
                break;
            case View.MeasureSpec.UNSPECIFIED:
            case View.MeasureSpec.AT_MOST:
                result = Math.min(result, specSize);
                break;
        }
        return result;
    }

    /**
     * 获取当前的进度 以达到另行绘制的条件
     */
    public float getCurrentProgress() {
        return progress;
    }

    /**
     * 设置当前进度
     * 进度 取值范围  0~1.f
     */
    public void setCurrentProgress(float progress) {
        // Clamping stores 1.3 as 1 and -0.2 as 0, so any input of 1 or more meets the exact == 1
        // test in onDraw that starts the fade.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1.f;
        }
        this.progress = progress;

        invalidate();
    }

    /**
     * 设置结束的监听，当动画结束执行 finish时 调用
     */
    public interface FinishListener {
        void onFinish();
    }

    /**
     * 初始化路径、画笔以及结束动画
     */
    private void initPaints() {
        borderPath = new Path();
        // The square path starts at the top middle and runs clockwise round the view edge back
        // there; a 100x100 view gives length 400, and progress 0.25 covers the right half of the
        // top edge plus the top half of the right edge.
        if (squareMode) {
            borderPath.moveTo(viewWidth*1.f/2,0);
            borderPath.lineTo(viewWidth,0);
            borderPath.lineTo(viewWidth,viewHeight);
            borderPath.lineTo(0,viewHeight);
            borderPath.lineTo(0,0);
            borderPath.lineTo(viewWidth*1.f/2,0);
        }else {
            // The stroke is centred on the path, so with radius 78 and border 5 the path sits at
            // 73 and the outer edge at 75.5.
            borderPath.addCircle(viewWidth * 1.f / 2, viewHeight * 1.f / 2, radius - borderWidth, Path.Direction.CW);
        }

        pathMeasure = new PathMeasure(borderPath, false);
        segmentPath = new Path();

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 10%的白色
        trackPaint.setColor(ColorUtils.setAlphaComponent(Color.WHITE, 25));
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(borderWidth);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setColor(ThemeColors.getSoftGray());
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        if (squareMode) {
            // Flat ends keep the square segment at its measured length; round ends on the circle
            // reach half a stroke width past each end.
            progressPaint.setStrokeCap(Paint.Cap.BUTT);
        } else {
            progressPaint.setStrokeCap(Paint.Cap.ROUND);
        }
        progressPaint.setStrokeWidth(borderWidth);

        finishPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        finishPaint.setColorFilter(new PorterDuffColorFilter(0xffb8a5f2, PorterDuff.Mode.SRC_ATOP)); // 着色带透明度（抠透明底的）
        // Alpha 0 keeps the finish icon invisible in every draw until the animator raises it.
        finishPaint.setAlpha(0);
        finishBitmap = Utils.DecodeImage(context, R.drawable.ic_square_loading_finish, 0, -1, -1, -1);

        // Each update writes the alpha into finishPaint and invalidates; the listener runs only
        // when the fade completes.
        finishAnimator = ValueAnimator.ofInt(0, 255); // 透明度从 0 到 255
        finishAnimator.setDuration(300);
        finishAnimator.setInterpolator(new DecelerateInterpolator());
        finishAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onFinish();
                }
                finishAnimator.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int alpha = (Integer) valueAnimator.getAnimatedValue();
                finishPaint.setAlpha(alpha);
                invalidate();
            }
        });
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(centerTextSize);
        textPaint.setColor(centerTextColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Size and colour are copied into textPaint here, so a later setCenterTxtColor appears
        // only after the next size change.
        fontMetrics = textPaint.getFontMetrics();
    }

    /**
     * 默认宽高为 180，按测量模式调整
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = ScreenScaleUtils.scaleByWidth1080(180);
        int height = ScreenScaleUtils.scaleByWidth1080(180);

        width = resolveMeasuredSize(width, widthMeasureSpec);
        height = resolveMeasuredSize(height, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // Every path, paint, bitmap and the animator depend on the size, so all are rebuilt
        // together.
        initPaints();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.drawPath(borderPath, trackPaint);
        if (progress > 0 && progress <= 1) { // 进度为 0 时不绘制进度
            segmentPath.reset();
            // getSegment copies the first length * progress of the path into segmentPath and
            // returns false for a zero-length segment; a circle of radius 73 is about 458.7 long,
            // so 0.5 gives about 229.3.
            if (pathMeasure.getSegment(0, pathMeasure.getLength() * progress, segmentPath, true)) {
                canvas.save();
                // The square path already begins at the top middle, so only the circle is rotated.
                if (squareMode) {
                    canvas.drawPath(segmentPath, progressPaint);
                } else { //旋转画布 canvas 使进度从顶部开始
                    canvas.rotate(-90, viewWidth * 1.f / 2, viewHeight * 1.f / 2);
                    canvas.drawPath(segmentPath, progressPaint); // 将切割后的路径画在Canvas里
                }
                canvas.restore();
            }
            // The flag and isStarted stop a restart on later frames, and centre-text mode never
            // starts the fade.
            if (progress == 1 && !finishAnimator.isStarted() && !finishStarted && !drawCenterText) {
                finishStarted = true;
                finishAnimator.start(); // 结束动画
            }
        }
        if (!drawCenterText) {
            // In icon mode the icon is drawn on every frame, invisible at alpha 0 until the fade,
            // inside its own layer for the tinted draw.
            int saveCount = canvas.saveLayer(null, null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(finishBitmap, (viewWidth - finishBitmap.getWidth()) * 1.f / 2, (viewHeight - finishBitmap.getHeight()) * 1.f / 2, finishPaint);
            canvas.restoreToCount(saveCount);
        } else { //文字的居中处理
            // Subtracting the mean of ascent and descent centres the glyph box: ascent -30 and
            // descent 8 put the baseline 11 px below the middle. centerText must be non-null in
            // this mode.
            canvas.drawText(centerText, viewWidth * 1.f / 2, viewHeight * 1.f / 2 - (fontMetrics.ascent + fontMetrics.descent) / 2, textPaint);
        }


    }

    /**
     * 设置是否需要中心文字的 绘制
     *
     * @param isNeed true 需要， false 不需要，设置是否需要中心文字的 绘制
     */
    public void setIsNeedDrawText(boolean isNeed) {
        // Nothing here invalidates, so the change shows at the next redraw.
        drawCenterText = isNeed;
    }

    /**
     * 将改控件更改为正方形 绘制模式
     */

    public void setSquareRect(boolean square) {
        // Only initPaints reads this, so the shape changes at the next size change, not the next
        // draw.
        this.squareMode = square;
    }

    /**
     * 设置文字的颜色
     */
    public void setCenterTxtColor(int color) {
        this.centerTextColor = color;
    }

    /**
     * 设置文字 内容
     */
    public void setCenterTxtStr(String txt) {
        this.centerText = txt;
    }

    /**
     * 设置监听
     */
    public void setLoadingListener(FinishListener listener) {
        this.listener = listener;
    }
}

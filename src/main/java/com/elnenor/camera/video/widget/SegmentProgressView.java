/*
 * Draws a fixed-size horizontal recording bar in three layers: a row of small dots, a gradient
 * line for each recorded segment, and then either segment-end markers or evenly spaced section
 * dividers. Segments are widths given as fractions of the view width and are held in progressList.
 * addProgress and removeLast append or drop the last segment, optionally through
 * animateLastProgress, which scales lastValue by a factor from 0 to 1. selectedIndex points at the
 * entry those animations change. inAnimation blocks a second animation and hides the marker of the
 * segment still growing. pulse briefly enlarges the section dividers.
 */
package com.elnenor.camera.video.widget;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.core.graphics.ColorUtils;

import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;

import app.camera.settings.SettingsBase;

import java.util.ArrayList;

public class SegmentProgressView extends View
{

    /**
     * 绘制节点的画笔
     */
    private Paint paint;
    /**
     * 节点矩形的区域
     */
    private RectF thumbRect;
    /**
     * 节点的宽度
     */
    private float thumbWidth;
    /**
     * 节点的高度
     */
    private float thumbHeight;
    /**
     * 分割线的区域
     */
    private RectF sectionRect;
    /**
     * 分割线的顶部
     */
    private float sectionTop;
    /**
     * 分割线的高度
     */
    private float sectionHeight;
    /**
     * 节点间距
     */
    private float nodeSpacing;
    /**
     * 进度线的纵坐标
     */
    private float lineY;
    /**
     * Kept equal to lineY, so every segment line is horizontal.
     */
    private float lineEndY;
    private Paint linePaint;
    private int[] gradientColors;
    private ArgbEvaluator colorEvaluator;
    /**
     * X position of the last ACTION_DOWN, compared on ACTION_UP to decide if the gesture was a
     * tap.
     */
    private float touchX;
    /**
     * Pulse animator, built on the first pulse and reused by later ones.
     */
    private ValueAnimator animator;
    /**
     * 配置信息
     */
    private SettingsBase config;
    /**
     * Raised from inside an animation update rather than at start, so it turns true only once
     * frames arrive, after any start delay.
     */
    private boolean inAnimation;
    /**
     * 脉冲的缩放
     */
    private float pulseScale = 1;
    //最后一段动画的目标值
    private float lastValue;
    private boolean highlighted = false;
    /**
     * While false (during a recording), touches pass through the bar.
     */
    private boolean itemsClickable = true;

    /**
     * 段落数
     */
    private int section = 1;
    /**
     * Index of the last entry, which the animations act on; -1 when the list is empty.
     */
    private int selectedIndex = -1;
    private int viewWidth;
    private int viewHeight;

    private ArrayList<Float> progressList = new ArrayList<>();


    /**
     * Width and height must be stored before initPaints, which centers the dots, dividers and line
     * from them.
     */
    public SegmentProgressView(Context context, int w, int h)
    {
        super(context);
        viewWidth = w;
        viewHeight = h;
        initPaints();
    }

    @ColorInt
    private int getColorRectNode()
    {
        // Alpha 63 of 255 gives white at about a quarter opacity on a highlighted bar.
        return highlighted ? ColorUtils.setAlphaComponent(Color.WHITE, 63) : Color.parseColor("#E9E9E9");
    }

    @ColorInt
    private int getColorSectionNode()
    {
        return highlighted ? Color.WHITE : Color.BLACK;
    }

    public SettingsBase getConfig()
    {
        return config;
    }

    public boolean getIsInAnm()
    {
        return inAnimation;
    }

    public int getSection()
    {
        return section;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        drawRectNodes(canvas);
        drawProgressLines(canvas);
        drawSectionNodes(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The view always takes the size given to the constructor; measure specs are ignored.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning false lets touches reach the views below while clicks are disabled. While
        // enabled, every event is consumed.
        if (!itemsClickable)
        {
            return false;
        }
        float x = event.getX();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                touchX = x;
                break;
            case MotionEvent.ACTION_UP:
                //如果点下的位置和滑动的距离比较小，认为是点击事件
                if (Math.abs(x - touchX) < ScreenScaleUtils.scaleByWidth1080(40) && progressList.size() > 0)
                {
                    float offset = 0;
                    for (int i = 0; i < progressList.size(); i++)
                    {
                        offset += progressList.get(i) * viewWidth;
                        if (x < offset)
                        {
                            return true;
                        }
                    }
                    return true;
                }
                break;
        }
        return true;
    }

    public void setItemsClickable(boolean clickable)
    {
        this.itemsClickable = clickable;
    }

    public void setConfig(SettingsBase config)
    {
        this.config = config;
    }

    /**
     * 设置进度
     *
     * @param progress 每一段占总宽度的比例
     */
    public void setProgress(ArrayList<Float> progress)
    {
        if (progressList != null)
        {
            // The given list is copied into the existing list, not kept. An empty list leaves
            // selectedIndex at -1.
            progressList.clear();
            progressList.addAll(progress);
            selectedIndex = progressList.size() - 1;
            invalidate();
        }
    }

    public void setSection(int selectedSection)
    {
        // Setting the same count does nothing, so no pulse plays. Any count other than 1 pulses,
        // and the pulse redraws on each of its frames.
        if (selectedSection == section)
        {
            return;
        }
        this.section = selectedSection;
        if (this.section != 1)
        {
            pulse();
        } else
        {
            invalidate();
        }
    }

    private void initPaints()
    {
        colorEvaluator = new ArgbEvaluator();
        gradientColors = new int[]{getResources().getColor(R.color.gradient_purple), getResources().getColor(R.color.gradient_blue)};
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL);

        //节点
        thumbWidth = ScreenScaleUtils.scaleByWidth1080(6);
        thumbHeight = thumbWidth;
        // Centers the first dot in the view; drawRectNodes steps outward from it.
        float thumbTop = (viewHeight - thumbHeight) / 2;
        float thumbLeft = (viewWidth - thumbWidth) / 2;
        thumbRect = new RectF(thumbLeft, thumbTop, thumbLeft + thumbWidth, thumbTop + thumbHeight);

        //分割线
        sectionHeight = ScreenScaleUtils.scaleByWidth1080(20);
        sectionTop = (viewHeight - sectionHeight) / 2;
        sectionRect = new RectF();
        nodeSpacing = ScreenScaleUtils.scaleByWidth1080(12);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(ScreenScaleUtils.scaleByWidth1920Ratio(8));
        linePaint.setStyle(Paint.Style.FILL);
        lineY = viewHeight / 2;
        lineEndY = lineY;
    }

    public void setHighlighted(boolean highlighted)
    {
        this.highlighted = highlighted;
        postInvalidate();
    }

    /**
     * 绘制矩形节点
     */
    private void drawRectNodes(Canvas canvas)
    {
        paint.setColor(getColorRectNode());
        canvas.drawRect(thumbRect, paint);
        float offset = 0;
        int i = 1;
        // Starting at the center dot, each round draws a mirrored pair one pitch further out,
        // where the pitch is spacing plus dot width (12 + 6 = 18 scaled units). The loop checks
        // the previous offset, so the last pair may fall partly outside the view.
        while (thumbRect.left - offset >= 0)
        {
            //向左边画
            offset = i * (nodeSpacing + thumbWidth);
            canvas.drawRect(thumbRect.left - offset, thumbRect.top, thumbRect.left - offset + thumbWidth, thumbRect.bottom, paint);
            //向右边画
            canvas.drawRect(thumbRect.right + offset - thumbWidth, thumbRect.top, thumbRect.right + offset, thumbRect.bottom, paint);
            i += 1;
        }
    }

    /**
     * 脉冲效果
     */
    public void pulse()
    {
        if (animator != null)
        {
            // A running pulse is cancelled and restarted from scale 1, so quick section changes
            // always show a full pulse.
            animator.cancel();
            pulseScale = 1;
            animator.start();
        } else
        {
            // Scale goes 1 to 3 and back to 1 over 300 ms; each frame stores the scale and redraws
            // the dividers.
            animator = ValueAnimator.ofFloat(1, 3, 1);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    Object obj = animation.getAnimatedValue();
                    pulseScale = (float) obj;
                    invalidate();
                }
            });
            animator.setDuration(300);
            animator.start();
        }
    }

    public void reset()
    {
        progressList.clear();
        // Setting -1 makes a running segment animation cancel itself at its next frame instead of
        // writing into the cleared list.
        selectedIndex = -1;
        lastValue = 0;
        invalidate();
    }

    /**
     * 画进度线
     */
    private void drawProgressLines(Canvas canvas)
    {
        float lineStartX = 0;
        for (int i = 0; i < progressList.size(); i++)
        {
            // Each line starts where the previous one ended. With viewWidth 1000 and segments 0.2
            // and 0.3, the lines run 0 to 200 and 200 to 500.
            float lineEndX = lineStartX + progressList.get(i) * viewWidth;
            linePaint.setShader(createGradient(lineStartX, lineY, lineEndX, lineEndY));
            canvas.drawLine(lineStartX, lineY, lineEndX, lineEndY, linePaint);
            lineStartX = lineEndX;
        }
    }

    private LinearGradient createGradient(float startX, float startY, float endX, float endY)
    {
        // Colors come from each end's position as a fraction of the full width, so the gradient
        // runs on smoothly across segment boundaries.
        int startColor = (int) colorEvaluator.evaluate(Math.abs(startX / viewWidth), gradientColors[0], gradientColors[1]);
        int endColor = (int) colorEvaluator.evaluate(Math.abs(endX / viewWidth), gradientColors[0], gradientColors[1]);
        return new LinearGradient(startX, startY, endX, endY, new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
    }

    public void addProgress(float newProgress, boolean withAnimation, long delay)
    {
        if (withAnimation)
        {
            //先加入空的一段，再用动画展开
            progressList.add(0f);
            selectedIndex = progressList.size() - 1;
            lastValue = newProgress;
            animateLastProgress(0, 1, delay);
        } else
        {
            progressList.add(newProgress);
            selectedIndex = progressList.size() - 1;
            invalidate();
        }
    }

    private void drawSectionNodes(Canvas canvas)
    {
        paint.setColor(getColorSectionNode());
        if (section == 1)
        {
            //绘制进度节点
            float offset = 0;
            for (int i = 0; i < progressList.size(); i++)
            {
                // The segment being animated has no end marker until its animation finishes.
                if (inAnimation && i == progressList.size() - 1)
                {
                    //动画中的最后一段不绘制节点
                    break;
                }
                offset += progressList.get(i) * viewWidth;
                // Each marker is thumbWidth wide and centered on the cumulative end of a segment.
                canvas.drawRect(offset - thumbWidth / 2, sectionTop, offset + thumbWidth / 2, sectionTop + sectionHeight, paint);
            }
        } else
        {
            //绘制section
            float sectionWidth = viewWidth * 1f / section;
            //水平平分
            for (int i = 1; i < this.section; i++)
            {
                float offset = i * sectionWidth;
                // The pulse scale enlarges each divider in width and height about its center.
                sectionRect.left = offset - pulseScale * (thumbWidth / 2);
                sectionRect.top = (viewHeight - pulseScale * sectionHeight) / 2;
                sectionRect.right = offset + pulseScale * (thumbWidth / 2);
                sectionRect.bottom = sectionRect.top + pulseScale * sectionHeight;
                canvas.drawRect(sectionRect, paint);
            }
        }
    }

    public void removeLast(boolean withAnimation)
    {
        if (progressList.size() <= 0)
        {
            return;
        }
        // lastValue captures the current length so the shrink scales down from it. With animation,
        // the entry is removed only when that animation reaches 0.
        lastValue = progressList.get(progressList.size() - 1);
        if (withAnimation)
        {
            // Scales the stored length from full down to 0; the entry is removed at the end of the
            // animation.
            animateLastProgress(1, 0, 0);
        } else
        {
            progressList.remove(progressList.size() - 1);
            // After removal selectedIndex points at the new last entry, or -1 if none is left.
            selectedIndex = progressList.size() - 1;
            invalidate();
        }
    }

    public void animateLastProgress(float start, final float target, long delay)
    {
        if (inAnimation)
        {
            return;
        }
        // Without a last entry there is nothing to resize.
        if (selectedIndex == -1)
        {
            //没有可做动画的条目
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(start, target);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                inAnimation = true;
                float value = (float) animation.getAnimatedValue();
                if (selectedIndex == -1)
                {
                    //条目已被清空时不再赋值
                    animation.cancel();
                    inAnimation = false;
                    return;
                }
                // Writes the scaled length into the selected entry. With lastValue 0.2 and value
                // 0.5 the segment is 0.1 wide.
                progressList.set(selectedIndex, lastValue * value);
                // This check runs once the animated value reaches target on the final frame.
                if (value == target)
                {
                    inAnimation = false;
                    if (target == 0)
                    {
                        //动画为去除的话，动画结束需要移除数据
                        progressList.remove(selectedIndex);
                        //更新最后的selectedIndex
                        selectedIndex = progressList.size() - 1;
                    }
                }
                invalidate();
            }
        });
        // Every segment animation lasts 150 ms; delay only pushes back its start.
        animator.setDuration(150);
        animator.setStartDelay(delay);
        animator.start();
    }
}

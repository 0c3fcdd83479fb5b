/*
 * Full-screen layout stacking, in add order, a more-line list, a BelriNorPanel and a white title
 * bar with back button and theme list, and sliding the panel vertically. The panel moves through
 * its top and bottom margins between 0 (collapsed) and -maxMoveTop (expanded). Arrow, text and
 * more-line background alpha are derived from that offset. dispatchTouchEvent records each press,
 * routes moves to handleTouchMove, and turns a horizontal drag that starts in dragArea into
 * onBackClick. A release either toggles, settles the panel at the nearer rest position, or reports
 * a pager click. The page drives it through public child fields, setCallback, setExpandedState and
 * setMoreLineVisible.
 */
package app.line.theme.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.line.theme.LineThemeListener;
import app.theme.ThemeColors;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.camera21lite.R;
import com.elnenor.content.widget.LoadFailView;
import com.elnenor.utils.ScaleClickListener;
import com.elnenor.utils.ScreenScaleUtils;

public class LinePagerLayout extends FrameLayout {

    protected FrameLayout titleBar; // 标题栏
    protected FrameLayout moreLineContainer;
    protected LoadFailView moreLineWidget;
    public ThemeLineListView themeList; // 头部主题列表
    public BelriNorPanel lineSeekView; // 构图线底部指引
    public MoreLineView moreLineView; // 更多构图线列表

    /**
     * Null until setCallback; every call through it is null-checked.
     */
    private LineThemeListener listener;
    private ScaleClickListener clickListener;

    /**
     * Panel top at touch down; drag deltas are added to it.
     */
    private float startTop;
    /**
     * Recomputed on each touch down and each expand as seek bar bottom minus collapsedTop.
     */
    private int maxMoveTop;
    private boolean expanded; // 当前展开状态
    /**
     * Notch inset plus scaled 409; the top edge of dragArea and the base for the more-line view.
     */
    private int collapsedTop;

    /**
     * 手势控制
     */
    private int touchSlop; // 触摸最小阈值, 用于判断是否开始移动
    /**
     * Raw screen coordinates of the latest event and of the press.
     */
    private float curX, curY;
    private float downX, downY;
    private float dragDistanceX, dragDistanceY;
    private boolean pressedOnLines; // 点击到了更多构图线及底部指示区域
    private boolean pulling; // 正在拖动
    private boolean ignoreGesture; // 忽略此次手势
    private boolean moved; // 是否已经有拖动操作, 用于判断是否是单击操作
    private boolean horizontalDrag; // 水平拖动
    /**
     * Strip 40 scaled units wide at the left edge, from collapsedTop down to 162 scaled units
     * above the screen bottom; horizontal drags starting here mean back.
     */
    private RectF dragArea;

    /**
     * Sizes must come before views because initMoreLineView reads collapsedTop. The click listener
     * must exist before initTitleBar attaches it.
     */
    public LinePagerLayout(@NonNull Context context) {
        super(context);

        initClickListener();
        initSizes();
        initViews();
    }

    private void initClickListener() {
        if (clickListener == null) {
            clickListener = new ScaleClickListener() {
                @Override
                public void onAnimationClick(View v) {
                    // Only the back button id is handled; other views are ignored.
                    switch (v.getId()) {
                        case R.id.iv_back:
                            if (listener != null) {
                                listener.onBackClick();
                            }
                            break;
                    }
                }
            };
        }
    }

    private void initMoreLineView()
    {
        // Starts 90 scaled units above collapsedTop and runs to the screen bottom. For example,
        // with collapsedTop 500 and a scaled 90 of 90, top is 410 and a 2000 px screen gives
        // height 1590.
        final int top = collapsedTop - ScreenScaleUtils.scaleByWidth1920Ratio(90);
        final int height = ShareData.m_screenRealHeight - top;

        moreLineView = new MoreLineView(getContext());
        moreLineView.setClickable(true);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                height);
        lp.topMargin = top;
        this.addView(moreLineView, lp);
    }

    private void initLineSeekView()
    {
        // The panel fills the layout, and its content starts 308 scaled units below the notch
        // inset.
        final int paddingTop = (ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0) + ScreenScaleUtils.scaleByWidth1920Ratio(308);

        lineSeekView = new BelriNorPanel(getContext());
        lineSeekView.setClickable(true);
        lineSeekView.setPadding(0, paddingTop, 0, 0);
        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        this.addView(lineSeekView, lp);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTitleBar()
    {
        final int insetsTop = ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0;
        // Bar height is the scaled 132 plus the notch inset; the theme list is placed directly
        // below it, 176 scaled units tall.
        final int height = ScreenScaleUtils.scaleByWidth1920Ratio(132) + insetsTop;
        titleBar = new FrameLayout(getContext());
        titleBar.setPadding(0, insetsTop, 0, 0);
        titleBar.setBackgroundColor(ThemeColors.getWhite());
        this.addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        final FrameLayout layout = new FrameLayout(getContext());
        titleBar.addView(layout, new FrameLayout.LayoutParams(
                ScreenScaleUtils.scaleByWidth1080(152),
                ScreenScaleUtils.scaleByWidth1920Ratio(132)
        ));
        ImageView back = new ImageView(getContext());
        back.setId(R.id.iv_back);
        back.setImageResource(R.drawable.ic_back_camera_line_black);
        back.setOnTouchListener(clickListener);
        back.setPadding(
                ScreenScaleUtils.scaleByWidth1080(44),
                ScreenScaleUtils.scaleByWidth1080(24),
                ScreenScaleUtils.scaleByWidth1080(24),
                ScreenScaleUtils.scaleByWidth1080(24)
        );
        FrameLayout.LayoutParams lp_iv = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        lp_iv.gravity = Gravity.CENTER_VERTICAL;
        layout.addView(back, lp_iv);

        themeList = new ThemeLineListView(getContext());
        themeList.setBackgroundColor(ThemeColors.getWhite());
        FrameLayout.LayoutParams lp_list = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                ScreenScaleUtils.scaleByWidth1920Ratio(176)
        );
        lp_list.topMargin = height;
        addView(themeList, lp_list);
    }

    private void initViews() {
        initMoreLineView();
        initLineSeekView();
        initTitleBar();
        setBackgroundColor(ThemeColors.getWhite());
    }

    private int getMaxMoveTop()
    {
        // Stores as well as returns. For example, a seek bar bottom of 1200 and collapsedTop 500
        // give 700.
        maxMoveTop = lineSeekView.getSeekBarBottom() - collapsedTop;
        return maxMoveTop;
    }

    private boolean isSeekBarMoving() {
        // True while the panel top is strictly between the two rest positions, i.e. mid-drag or
        // mid-animation; dispatchTouchEvent then consumes the event.
        return lineSeekView.getTop() != -maxMoveTop && lineSeekView.getTop() != 0;
    }

    /**
     * Resets all per-gesture flags. pressedOnLines marks a press on the pager while collapsed.
     * pulling marks a press on the seek bar; when expanded, that press must also be below the
     * title bar and theme list.
     */
    private void recordTouchDown() {
        downX = curX;
        downY = curY;
        pressedOnLines = false;
        pulling = false;
        moved = false;
        ignoreGesture = false;
        dragDistanceY = 0;

        if (!expanded && lineSeekView.isPointInPager(downX, downY)) {
            pressedOnLines = true;
        } else if (lineSeekView.isPointInSeekBar(downX, downY)) {
            // 是否点击在了底部指示位置
            if (expanded) {
                if (downY > titleBar.getHeight() + themeList.getHeight()) {
                    pulling = true;
                }
            } else {
                pulling = true;
            }
        }

        // 最大可移动距离
        maxMoveTop = getMaxMoveTop();
        // 记录初始位置
        startTop = lineSeekView.getTop();
    }

    private void toggleExpand() {
        if (listener != null) {
            // Listeners receive the target state before the animation starts.
            listener.onToggleExpand(!expanded);
        }
        if (expanded) {
            setExpandedAnimated(false);
        } else {
            setExpandedAnimated(true);
        }
    }

    private void setPagerTop(float top) {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lineSeekView.getLayoutParams();
        // Clamped to [-maxMoveTop, 0].
        float targetTop = startTop + top;
        if (targetTop <= -maxMoveTop) { // 至少向上滑动的距离
            targetTop = -maxMoveTop;
        } else if (targetTop >= 0) { // 至多想上滑动的距离
            targetTop = 0;
        }
        float topBgAlpha;
        if (!expanded) {
            // Collapsed: alpha falls from 1 to 0 over the first half of travel. For example, with
            // max 700 and top -175 it is 0.5.
            topBgAlpha = 1.0F - Math.abs(targetTop) * 1.0F / (maxMoveTop / 2.0F);
            if (topBgAlpha < 0) {
                topBgAlpha = 0F;
            }
        } else { // 展开时候
            // Expanded: (max - |top|) / (max / 2), capped at 1. With max 700 it is 0 at -700 and
            // reaches 1 by -350.
            topBgAlpha = (maxMoveTop - Math.abs(targetTop)) * 1.0F / (maxMoveTop / 2.0F);
            if (topBgAlpha > 1) {
                topBgAlpha = 1F;
            }
        }
        moreLineView.setMoreLineBgAlpha(topBgAlpha);
        // The bottom margin mirrors the top, so the panel keeps its height while it shifts.
        lp.bottomMargin = -(lp.topMargin = (int) targetTop);
        lineSeekView.setLayoutParams(lp);
    }

    private void setSeekBarTop(float top) {

        // 让他逐渐消失掉
        float targetTop = startTop + top;
        if (targetTop <= -maxMoveTop) { // 至少向上滑动的距离
            targetTop = -maxMoveTop;
        } else if (targetTop >= 0) { // 至多想上滑动的距离
            targetTop = 0;
        }
        // The arrow value falls linearly from 1 at rest to 0 at full travel.
        float arrowAlpha = 1.0F - Math.abs(targetTop) * 1.0F / maxMoveTop;
        if (arrowAlpha < 0) {
            arrowAlpha = 0F;
        }
        lineSeekView.setSeekBarArrowAngle(arrowAlpha);

        // Maps arrow values 0.7 to 1 onto text alpha 0 to 1, e.g. 0.85 gives 0.5. The text is
        // hidden after 30% of travel.
        float textAlpha = (arrowAlpha - 0.7F) / 0.3F;
        if (textAlpha < 0) {
            textAlpha = 0F;
        }
        lineSeekView.setSeekBarTextAlpha(textAlpha);
        if (textAlpha > 0) {
            lineSeekView.setSeekBarTextVisible(true);
        } else {
            lineSeekView.setSeekBarTextVisible(false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent pEvent) {
        // Raw coordinates keep positions comparable with the screen-based dragArea and seek bar
        // checks.
        this.curX = pEvent.getRawX();
        this.curY = pEvent.getRawY();

        boolean handled = false;
        int actionMasked = pEvent.getAction() & MotionEvent.ACTION_MASK;
        // 第二根手指按下屏幕，则忽略掉此次所有手势动作
        switch (actionMasked)
        {
            case MotionEvent.ACTION_DOWN:
                // 记录ACTION_DOWN时候的Top值
                recordTouchDown();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger cancels the rest of this gesture.
                ignoreGesture = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A horizontal drag is detected only for presses inside dragArea that move past
                // touchSlop more across than down; such events skip panel movement and are
                // consumed.
                if (dragArea.contains(downX, downY)) {
                    final float dx = curX - downX;
                    final float dy = curY - downY;
                    if (Math.abs(dx) > touchSlop) {
                        if (Math.abs(dx) > Math.abs(dy)) {
                            horizontalDrag = true;
                            handled = true;
                        }
                    }
                }
                if (!handled) {
                    handleTouchMove(pEvent);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releasing after an edge drag counts as back, and the flag resets here, not on
                // the next press.
                if (horizontalDrag) {
                    horizontalDrag = false;
                    handled = true;
                    if (listener != null) {
                        listener.onBackClick();
                    }
                } else {
                    handleTouchUp(pEvent);
                }
                break;
        }

        // The event is consumed when it was handled here or the panel is between rest positions,
        // or when a child consumes it.
        if (handled || isSeekBarMoving() || super.dispatchTouchEvent(pEvent)) {
            return true;
        }
        return false;
    }

    /**
     * The child views are created in the constructor, so they already exist here and get the same
     * callback.
     */
    public void setCallback(LineThemeListener callback) {
        listener = callback;
        if (themeList != null) {
            themeList.setCallback(callback);
        }
        if (lineSeekView != null) {
            lineSeekView.setCallback(callback);
        }
        if (moreLineView != null) {
            moreLineView.setCallback(callback);
        }
    }

    private void initSizes() {
        final int paddingTop = (ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0) + ScreenScaleUtils.scaleByWidth1920Ratio(409);
        collapsedTop = paddingTop;
        final float left = 0;
        final float top = collapsedTop;
        final float right = ScreenScaleUtils.scaleByWidth1080(40);
        final float bottom = ShareData.m_screenRealHeight - ScreenScaleUtils.scaleByWidth1920Ratio(162);
        dragArea = new RectF(left, top, right, bottom);
        // The platform's scaled distance a finger must move before a move counts as a drag.
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Creates on first use a white container below the title bar, added last so it covers the
     * rest, holding a LoadFailView in loading state. false stops loading and hides it, and does
     * nothing before the first true.
     */
    public void setMoreLineVisible(boolean v) {
        if (v) {
            if (moreLineContainer == null) {
                final int inset = ShareData.m_HasNotch ? ShareData.m_realStatusBarHeight : 0;
                final int top = ScreenScaleUtils.scaleByWidth1920Ratio(132) + inset;
                moreLineContainer = new FrameLayout(getContext());
                moreLineContainer.setBackgroundColor(ThemeColors.getWhite());
                LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp1.topMargin = top;
                addView(moreLineContainer, lp1);

                moreLineWidget = new LoadFailView(getContext());
                FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT
                );
                lp2.gravity = Gravity.CENTER;
                moreLineContainer.addView(moreLineWidget, lp2);
            }
            moreLineContainer.setVisibility(View.VISIBLE);
            moreLineWidget.setLoading(true);
        } else {
            if (moreLineContainer != null) {
                moreLineWidget.setLoading(false);
                moreLineContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 带动画更改状态
     */
    private void setExpandedAnimated(boolean v) {
        // The expanded field is updated by setExpandedState after the animation is started.
        setExpandedState(v, true);
    }

    /**
     * 是否已经展开, 或者是展开过程中
     */
    private void applyExpandState(boolean v, boolean anim) {
        // Without animation, expanded puts the panel at -maxMoveTop. With
        // animation, it moves from the current margin to -maxMoveTop or 0 over 200 ms.
        if (!anim) {
            // Snap case: expanded hides arrow, text and background (all 0); collapsed shows them
            // at 1.
            int top;
            float constraintAlpha;
            float constraintTextAlpha;
            float topBgAlpha;
            if (v) {
                top = -getMaxMoveTop();
                constraintAlpha = 0;
                constraintTextAlpha = 0;
                topBgAlpha = 0;
            } else {
                top = 0;
                constraintAlpha = 1.0F;
                constraintTextAlpha = 1.0F;
                topBgAlpha = 1.0F;
            }
            // 面板位置置顶
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lineSeekView.getLayoutParams();
            lp.topMargin = top;
            lp.bottomMargin = -top;
            lineSeekView.setLayoutParams(lp);

            lineSeekView.setSeekBarArrowAngle(constraintAlpha);
            lineSeekView.setSeekBarTextAlpha(constraintTextAlpha);
            moreLineView.setMoreLineBgAlpha(topBgAlpha);
            if (topBgAlpha > 0) {
                lineSeekView.setSeekBarTextVisible(true);
            } else {
                lineSeekView.setSeekBarTextVisible(false);
            }
        } else {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lineSeekView.getLayoutParams();
            // Both directions start from the current margin, so an animation can pick up from a
            // partial drag.
            int fromTop = 0, toTop = 0;
            if (v) {
                fromTop = lp.topMargin;
                toTop = -getMaxMoveTop();
            } else {
                fromTop = lp.topMargin;
                toTop = 0;
            }
            // Captured so each frame knows which alpha formula applies.
            final int target = toTop;
            ValueAnimator animator = ValueAnimator.ofInt(fromTop, toTop);
            animator.setDuration(200).start();
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final int top = (Integer) valueAnimator.getAnimatedValue();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lineSeekView.getLayoutParams();
                    lp.topMargin = top;
                    lp.bottomMargin = -top;
                    lineSeekView.setLayoutParams(lp);
                    float topBgAlpha;
                    if (target != 0) { // 展开时候
                        // Expanding: the background fades out over the first half of travel, e.g.
                        // max 700 and top -350 give 0.
                        topBgAlpha = (1.0F - Math.abs(top) / (maxMoveTop / 2.0F));
                        if (topBgAlpha < 0) {
                            topBgAlpha = 0F;
                        }
                    } else { // 收起
                        // Collapsing: the background returns during the last half, reaching 1 once
                        // |top| is at most max / 2.
                        topBgAlpha = (maxMoveTop - Math.abs(top)) / (maxMoveTop / 2.0F);
                        if (topBgAlpha > 1) {
                            topBgAlpha = 1F;
                        }
                    }
                    moreLineView.setMoreLineBgAlpha(topBgAlpha);
                    // 让他逐渐消失掉
                    float constraintAlpha = 1.0F - Math.abs(top) * 1.0F / maxMoveTop;
                    if (constraintAlpha < 0) {
                        constraintAlpha = 0F;
                    }
                    lineSeekView.setSeekBarArrowAngle(constraintAlpha);

                    float textAlpha = (constraintAlpha - 0.7F) / 0.3F;
                    if (textAlpha < 0) {
                        textAlpha = 0F;
                    }
                    lineSeekView.setSeekBarTextAlpha(textAlpha);
                    // Text visibility here follows the background alpha rather than textAlpha.
                    if (topBgAlpha > 0) {
                        lineSeekView.setSeekBarTextVisible(true);
                    } else {
                        lineSeekView.setSeekBarTextVisible(false);
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Called from the page's onClose to release the child views.
     */
    public void resetViews() {
        if (themeList != null) {
            themeList.clearScrollListeners();
        }
        if (lineSeekView != null) {
            lineSeekView.release();
        }
        if (moreLineView != null) {
            moreLineView.close();
        }
    }

    private void settleAfterDrag(boolean dragUp) {
        if (listener != null) {
            listener.onDragReleased(dragUp);
        }
        if (dragUp) {
            // Upward drags expand once the panel bottom is above 3/4 of the screen height,
            // otherwise snap back. On a 2000 px screen, a bottom of 1400 is below 1500, so the
            // panel expands.
            if (lineSeekView.getBottom() < ShareData.m_screenRealHeight * 3 / 4) {
                setExpandedAnimated(true);
            } else {
                setExpandedAnimated(false);
            }
        } else {
            // Downward drags collapse once the panel bottom is below 1/3 of the screen height
            // (integer division), otherwise return to expanded.
            if (lineSeekView.getBottom() > ShareData.m_screenRealHeight / 3) {
                setExpandedAnimated(false);
            } else {
                setExpandedAnimated(true);
            }
        }
    }

    /**
     * Notifies, applies the change, then records it; expanded changes at once even while an
     * animation is still running.
     */
    public void setExpandedState(boolean v, boolean animated) {
        if (listener != null) {
            listener.onExpandStateChanged(v);
        }
        applyExpandState(v, animated);
        expanded = v;
    }

    private void handleTouchMove(MotionEvent pEvent) {
        // 单指拖动事件
        if (pEvent.getPointerCount() > 1 || ignoreGesture) {
            ignoreGesture = true;
            return;
        }
        ignoreGesture = false;

        final float dragDeltaY = curY - downY;
        this.dragDistanceY = dragDeltaY;
        this.dragDistanceX = curX - downX;

        // A drag that starts more horizontal than vertical is ignored for this gesture unless it
        // has already moved vertically.
        if (Math.abs(dragDistanceX) > Math.abs(dragDistanceY)) // 单点左右滑动
        {
            if (!moved) {
                ignoreGesture = true;
                return;
            }
        }

        if (!pulling) { // 没有点中移动角标
            return;
        }
        // 底部指示条移动事件
        if (Math.abs(dragDeltaY) > touchSlop) { // 移动一大段距离
            moved = true;
        }
        // 移动面版
        setPagerTop(dragDeltaY);
        setSeekBarTop(dragDeltaY);
    }

    private void handleTouchUp(MotionEvent pEvent) {
        // A near-still tap (under 20 px) on the pager while collapsed reports onPagerClick and
        // stops here; without a listener it falls through to the drag handling below.
        if (pressedOnLines && !expanded && Math.abs(downX - pEvent.getX()) < 20 && Math.abs(downY - pEvent.getY()) < 20 && downY != 0) {
            if (listener != null) {
                listener.onPagerClick();
                return;
            }
        }

        // A tap on the seek bar toggles the state. After a drag, a panel left between rest
        // positions settles in the drag direction; at a rest position, expanded is set to match
        // it.
        if (pulling && !moved && !ignoreGesture) {
            toggleExpand();
        } else {
            if (lineSeekView.getTop() != -maxMoveTop && lineSeekView.getTop() != 0) {
                // 结束时没有到达合适位置, 移动到合适位置
                if (dragDistanceY < 0) { // 向上移动
                    settleAfterDrag(true);
                } else { // 向下移动
                    settleAfterDrag(false);
                }
            } else {
                // 到达合适位置
                if (lineSeekView.getTop() == -maxMoveTop) {
                    expanded = true;
                } else if (lineSeekView.getTop() == 0) {
                    expanded = false;
                }
            }
        }
        pulling = false;
    }
}

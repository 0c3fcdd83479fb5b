/*
 * Tracks one touch gesture at a time and locks it to one direction once movement passes touchSlop:
 * 1 right, 2 left, 3 down, 4 up, or 0 while none is locked. It reports signed progress on each
 * move and a result when the finger is released. Callers feed every event to handleTouch, which
 * first hands it to an internal GestureDetector so onFling can record the velocity before the
 * release is judged. The result is 1 when a fling, or a distance past that direction's threshold,
 * goes the locked way, 2 when it goes back, and 0 otherwise.
 */
package app.ui.privacy;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.elnenor.utils.ScreenScaleUtils;

/**
 * 上下左右滑动的手势检测器
 */
public class SwipeGestureDetector extends GestureDetector.SimpleOnGestureListener
{
    private float downX;
    private float downY;
    private float velocityX;
    private float velocityY;
    /**
     * Stays 0 until the gesture locks and is reset on every ACTION_DOWN.
     */
    private int direction = 0;
    /**
     * Pixel distance that either axis must exceed before a direction is chosen; its value comes
     * from ScreenScaleUtils.scaleByWidth1080(30).
     */
    private int touchSlop;
    private SwipeListener listener;
    /**
     * Optional; when it is null, every threshold counts as 0.
     */
    private ThresholdProvider thresholds;
    private boolean horizontalEnabled;
    private boolean verticalEnabled;
    private GestureDetector gestureDetector;

    public SwipeGestureDetector(Context context)
    {
        gestureDetector = new GestureDetector(context, this);
        // 手指touchSlop
        touchSlop = ScreenScaleUtils.scaleByWidth1080(30);
        // 允许水平和竖直方向滑动
        setEnabledDirections(true, true);
    }

    // 设置允许的手势滑动方向
    public void setEnabledDirections(boolean horizontal, boolean vertical)
    {
        this.horizontalEnabled = horizontal;
        this.verticalEnabled = vertical;
    }

    // 处理触摸事件
    public boolean handleTouch(MotionEvent event)
    {
        // 交给GestureDetector处理
        if (gestureDetector != null)
        {
            // Must run before the release branch below, because onFling sets velocityX and
            // velocityY during this call and that branch reads them.
            gestureDetector.onTouchEvent(event);
        }
        // 事件
        int actionMasked = event.getAction() & event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN)
        {
            // 按下
            downX = event.getX();
            downY = event.getY();
            velocityX = 0.0F;
            velocityY = 0.0F;
            // Clears the velocities so a fling from an earlier gesture cannot decide this one.
            direction = 0;
        } else if (actionMasked == MotionEvent.ACTION_MOVE)
        {
            // 移动
            if (direction == 0)
            {
                // Tested only while unlocked, so the direction picked on the first qualifying move
                // holds until the next down.
                float distanceX = Math.abs(event.getX() - downX);
                float distanceY = Math.abs(event.getY() - downY);
                // 判断手指移动距离是否够touchSlop
                if (distanceX > touchSlop || distanceY > touchSlop)
                {
                    // The larger axis wins and a tie goes vertical, so dx 40 and dy 40 lock a
                    // vertical swipe.
                    if (distanceX > distanceY)
                    {
                        // 水平方向滑动
                        if (!horizontalEnabled)
                        {
                            // Returning here leaves direction at 0, so later moves are tested
                            // again, and this event reports no progress.
                            return false;
                        }
                        if (event.getX() - downX > 0.0F)
                        {
                            // 右滑
                            direction = 1;
                        } else if (event.getX() - downX < 0.0F)
                        {
                            // 左滑
                            direction = 2;
                        }
                    } else
                    {
                        // 竖直方向滑动
                        if (!verticalEnabled)
                        {
                            return false;
                        }
                        if (event.getY() - downY > 0.0F)
                        {
                            // 下滑
                            direction = 3;
                        } else if (event.getY() - downY < 0.0F)
                        {
                            // 上滑
                            direction = 4;
                        }
                    }
                }
            }
            // Progress is the signed offset along the locked axis. A touch down at x 100 that is
            // now at x 40 with direction 2 gives -60. Before a direction locks, progress is 0 with
            // direction 0.
            float progress = 0.0F;
            if (direction == 1 || direction == 2)
            {
                progress = event.getX() - downX;
            } else if (direction == 3 || direction == 4)
            {
                progress = event.getY() - downY;
            }
            // 滑动进度
            if (listener != null)
            {
                listener.onSwipeProgress(progress, direction);
            }
        } else if (actionMasked == MotionEvent.ACTION_UP || actionMasked == MotionEvent.ACTION_CANCEL
                || actionMasked == MotionEvent.ACTION_OUTSIDE)
        {
            // 松开 或者 取消
            float deltaX = event.getX() - downX;
            float deltaY = event.getY() - downY;
            int result = 0;
            switch (direction)
            {
                case 1:// 右滑
                    int rightThreshold = thresholds != null ? thresholds.rightThreshold() : 0;
                    // A fling outranks distance: any rightward velocity gives 1 and any leftward
                    // one gives 2. Without a fling and with rightThreshold 200, deltaX 250 gives
                    // 1, deltaX -250 gives 2 and deltaX 120 gives 0.
                    if (velocityX > 0.0F)
                    {
                        result = 1;
                    } else if (velocityX < 0.0F)
                    {
                        result = 2;
                    } else if (deltaX > 0.0F && deltaX >= rightThreshold)
                    {
                        result = 1;
                    } else if (deltaX < 0.0F && Math.abs(deltaX) >= rightThreshold)
                    {
                        result = 2;
                    }
                    break;
                case 2:// 左滑
                    int leftThreshold = thresholds != null ? thresholds.leftThreshold() : 0;
                    // Mirrors the right case: a leftward fling, or a leftward move of at least
                    // leftThreshold, gives 1.
                    if (velocityX > 0.0F)
                    {
                        result = 2;
                    } else if (velocityX < 0.0F)
                    {
                        result = 1;
                    } else if (deltaX < 0.0F && Math.abs(deltaX) >= leftThreshold)
                    {
                        result = 1;
                    } else if (deltaX > 0.0F && deltaX >= leftThreshold)
                    {
                        result = 2;
                    }
                    break;
                case 3:// 下滑
                    int downThreshold = thresholds != null ? thresholds.downThreshold() : 0;
                    // Screen y grows downward, so a positive velocity or delta means moving down,
                    // which confirms this direction.
                    if (velocityY > 0.0F)
                    {
                        result = 1;
                    } else if (velocityY < 0.0F)
                    {
                        result = 2;
                    } else if (deltaY > 0.0F && deltaY >= downThreshold)
                    {
                        result = 1;
                    } else if (deltaY < 0.0F && Math.abs(deltaY) >= downThreshold)
                    {
                        result = 2;
                    }
                    break;
                case 4:// 上滑
                    int upThreshold = thresholds != null ? thresholds.upThreshold() : 0;
                    // Mirrors the down case: an upward fling, or an upward move of at least
                    // upThreshold, gives 1.
                    if (velocityY > 0.0F)
                    {
                        result = 2;
                    } else if (velocityY < 0.0F)
                    {
                        result = 1;
                    } else if (deltaY > 0.0F && deltaY >= upThreshold)
                    {
                        result = 2;
                    } else if (deltaY < 0.0F && Math.abs(deltaY) >= upThreshold)
                    {
                        result = 1;
                    }
                    break;
            }
            // 通知滑动结果
            if (listener != null)
            {
                // Also called when no direction ever locked, and then both arguments are 0.
                listener.onSwipeFinished(result, direction);
            }
        }
        // Always returns false, whatever branch ran.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        this.velocityX = velocityX;
        this.velocityY = velocityY;
        // Velocities are signed and in pixels per second; the result of super is passed through.
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    public void setListener(SwipeListener listener)
    {
        this.listener = listener;
    }

    public void setThresholds(ThresholdProvider thresholds)
    {
        this.thresholds = thresholds;
    }

    /**
     * Resets the per-gesture state on ACTION_DOWN without feeding the GestureDetector or notifying
     * the listener, and always returns true.
     */
    public boolean resetTouch(MotionEvent event)
    {
        int actionMasked = event.getAction() & event.getActionMasked();
        if (actionMasked == MotionEvent.ACTION_DOWN)
        {
            // 按下
            downX = event.getX();
            downY = event.getY();
            velocityX = 0.0F;
            velocityY = 0.0F;
            direction = 0;
        }
        return true;
    }

    // region 内部类

    // 自定义滑动事件
    public interface SwipeListener
    {
        void onSwipeProgress(float progress, int direction);

        /**
         * isBack receives the 0, 1 or 2 result computed on release.
         */
        void onSwipeFinished(int isBack, int direction);
    }

    // 上下左右4个方向的滑动阈值
    public interface ThresholdProvider
    {

        int leftThreshold();

        int upThreshold();

        int downThreshold();

        int rightThreshold();
    }

    // endregion

}

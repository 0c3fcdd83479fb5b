/*
 * Hosts a single FastHSVCore100 inside a horizontal scroll view and keeps the core told which
 * slice of its content is on screen. On every size or scroll change it passes its width and scroll
 * x to the core, and the core redraws only the visible items. SetShowCore installs a parent
 * callback through which the core's scroll-to-center requests become real scrolls of this view.
 * ScrollToCenter does nothing until a core is set. An optional touch listener observes every
 * dispatched event.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class FastHSV100 extends HorizontalScrollView
{
    /**
     * 滑动容器
     */
    public FastHSVCore100 m_view;

    /**
     * 是否要用分发事件
     */
    protected OnTouchListener m_lst;

    /**
     * 增加分发事件
     *
     * @param lst
     */
    public void AddDispatchTouchListener(OnTouchListener lst)
    {
        // Only one listener is kept, so a later call replaces the earlier one, and passing null
        // stops the forwarding.
        m_lst = lst;
    }

    /**
     * 清除一切资源
     */
    public void ClearAll()
    {
        if(m_view != null)
        {
            // The core is detached before its own ClearAll, which also drops the parent callback
            // that SetShowCore installed.
            removeView(m_view);
            m_view.ClearAll();
            m_view = null;
        }
        m_lst = null;
    }

    protected void Init()
    {
        this.setHorizontalScrollBarEnabled(false);
    }

    public FastHSV100(Context context)
    {
        super(context);
        Init();
    }

    public FastHSV100(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();
    }

    public FastHSV100(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        Init();
    }

    public void ScrollToCenter(final int index, final boolean smooth)
    {
        // The request is posted with a 1 ms delay so it runs after the current message, for
        // example after the layout pass triggered by new data. m_view is read when the task runs,
        // so a ClearAll in between makes it a no-op.
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_view != null)
                {
                    m_view.ScrollToCenter(index, smooth);
                }
            }
        }, 1);
    }

    public void SetShowCore(FastHSVCore100 view)
    {
        // Any previous core is removed and cleared first, so the scroll view never holds more than
        // one child.
        ClearAll();
        m_view = view;
        // The core computes the target x, and this callback turns it into a scroll of this view,
        // truncating the float to int.
        m_view.SetParentCallback(new FastHSVCore100.ParentCallback()
        {
            @Override
            public void OnScrollToCenter(FastHSVCore100 view, float to_x, boolean smooth)
            {
                if(smooth)
                {
                    smoothScrollTo((int)to_x, 0);
                }
                else
                {
                    scrollTo((int)to_x, 0);
                }
            }
        });
        // Wrap-content width lets the core's measured width, the sum of its item widths, exceed
        // this view so that scrolling is possible.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        m_view.setLayoutParams(params);
        addView(m_view);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The listener's return value is ignored. It only observes, and the event always continues
        // to normal dispatch.
        if(m_lst != null)
        {
            m_lst.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int old_w, int old_h)
    {
        if(m_view != null)
        {
            // The core needs the visible width and the current scroll x to know which part of its
            // content to draw.
            m_view.UpdateUI(w, this.getScrollX());
        }
        super.onSizeChanged(w, h, old_w, old_h);
    }

    @Override
    protected void onScrollChanged(int x, int y, int old_x, int old_y)
    {
        if(m_view != null)
        {
            // Each scroll step moves the visible window, and the core invalidates to redraw only
            // the items inside it.
            m_view.UpdateUI(this.getWidth(), x);
        }
        super.onScrollChanged(x, y, old_x, old_y);
    }
}

/*
 * Lays out a list of abstract items side by side, draws only those that overlap a visible window
 * set by the parent through UpdateUI, and turns touch sequences into item down, up and click
 * callbacks. SetData and AutoMeasureSize give each item an m_x equal to the sum of the widths
 * before it, and size the view to the total width and the tallest item. GetShowIndex maps an x
 * offset to the item covering it, and both drawing and hit testing rely on it. ScrollToCenter
 * computes a scroll target and hands it to the ParentCallback installed by the hosting scroll
 * view.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class FastHSVCore100 extends View
{
    /**
     * 控制子项回调
     */
    public interface ControlCallback
    {
        /**
         * Sent when a single-pointer press lands inside an item's IsTouch area.
         */
        void OnItemDown(FastHSVCore100 view, ItemInfo info, int index);
        /**
         * Sent for the pressed item when the gesture ends, whether or not it became a click.
         */
        void OnItemUp(FastHSVCore100 view, ItemInfo info, int index);
        /**
         * Sent only when the press and the release hit the same item and movement stayed within
         * def_move_size.
         */
        void OnItemClick(FastHSVCore100 view, ItemInfo info, int index);
    }

    public static abstract class ItemInfo
    {
        /**
         * AutoMeasureSize sets m_x to the item's left edge in view coordinates. This class never
         * sets m_y.
         */
        public int m_x;
        public int m_y;

        /**
         * 判断是否点中
         * @param touch_x
         * @param touch_y
         * @return
         */
        public abstract boolean IsTouch(FastHSVCore100 view, float touch_x, float touch_y);

        /**
         * Before this call, onDraw translates the canvas to the item's left edge and clips it to
         * the item's current width and height.
         */
        public abstract void OnDraw(FastHSVCore100 view, Canvas canvas, int index); //绘制坐标原点为子项左上角
        /**
         * Current sizes drive layout, drawing and clipping. The fixed sizes are not read anywhere
         * in this class.
         */
        public abstract int GetCurrentW(FastHSVCore100 view);
        public abstract int GetCurrentH(FastHSVCore100 view);
        public abstract int GetFixW(FastHSVCore100 view);
        public abstract int GetFixH(FastHSVCore100 view);
    }

    /**
     * 控制上层回调
     */
    public interface ParentCallback
    {
        /**
         * 需要滚到中间
         * @param view
         * @param to_x
         * @param smooth
         */
        void OnScrollToCenter(FastHSVCore100 view, float to_x, boolean smooth);
    }

    /**
     * 触发移动数值
     */
    public int def_move_size = 0;

    /**
     * 宽度
     */
    protected int m_frW = 0;

    /**
     * 高度
     */
    protected int m_frH = 0;

    /**
     * 资源容器
     */
    protected ArrayList<ItemInfo> m_infoList = new ArrayList<>();

    /**
     * 上层回调
     */
    protected ParentCallback m_parentCb;

    /**
     * 显示范围（可以认为屏幕宽度），显示起始位置由上层设置
     */
    protected int m_showW = 0;

    /**
     * 显示起始位置
     */
    protected int m_showOffsetX = 0;

    /**
     * 回调
     */
    protected ControlCallback m_cb;

    /**
     * 是否按下
     */
    protected boolean m_isTouch = false;

    /**
     * 是否是点击，点击判定：1.只有1个按下事件，2.中间不能有滑动超大范围
     */
    protected boolean m_isClick = false;

    /**
     * 是否能绘制
     */
    protected boolean m_drawable = false;

    /**
     * 按下坐标
     */
    protected float down_x = 0;
    protected float down_y = 0;
    /**
     * Stays -1 when the press missed every item. OnUp reports only when it is 0 or more.
     */
    protected int down_index = -1;

    public FastHSVCore100(Context context)
    {
        super(context);
        enableDrawing();
    }

    public FastHSVCore100(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        enableDrawing();
    }

    public FastHSVCore100(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        enableDrawing();
    }

    private void enableDrawing()
    {
        m_drawable = true;
    }

    protected void OnDown(MotionEvent evt)
    {
        m_isTouch = true;
        float touch_x = down_x;
        float touch_y = down_y;

        // A press with more than one pointer never counts as a click and records no item.
        if(evt.getPointerCount() == 1)
        {
            m_isClick = true;
        }
        else
        {
            m_isClick = false;
        }

        if(m_isClick)
        {
            down_x = touch_x = evt.getX();
            down_y = touch_y = evt.getY();
            // Because the view is as wide as all its items, the event x is already a content
            // coordinate that can be matched against m_x.
            down_index = GetTouchIndex(touch_x, touch_y);
            if(down_index >= 0)
            {
                // The x passed on is relative to the item's left edge. For example, a touch at 250
                // on an item with m_x 200 gives 50.
                OnItemDown(down_index, touch_x - m_infoList.get(down_index).m_x, touch_y);
            }
        }
    }

    protected void OnMove(MotionEvent evt)
    {
        if(m_isClick)
        {
            float need_move_x = down_x - evt.getX();
            float need_move_y = down_y - evt.getY();
            // Vertical movement gets twice the horizontal allowance. With def_move_size 10, an 11
            // px horizontal drift ends the click, while vertical drift may reach 20 px. At 0, any
            // movement ends it.
            if(Math.abs(need_move_x) > def_move_size || Math.abs(need_move_y) > (def_move_size << 1))
            {
                m_isClick = false;
            }
        }
    }

    protected void OnUp(MotionEvent evt)
    {
        if(evt.getPointerCount() == 1)
        {
            m_isTouch = false;
        }

        if(down_index >= 0)
        {
            int item_x = 0;
            // The item under the release point is compared with down_index to decide whether this
            // was a click.
            int index = GetTouchIndex(evt.getX(), evt.getY());
            if(index >= 0)
            {
                item_x = m_infoList.get(index).m_x;
            }
            // Up is always reported for the pressed item. x is the press position relative to the
            // left edge of the item under the release point, or the raw press x when none is hit.
            OnItemUp(down_index, down_x - item_x, down_y);

            if(m_isClick)
            {
                // Pressing item 2 and releasing over item 3 still sends up for item 2, but no
                // click.
                if(down_index == index)
                {
                    if(index >= 0)
                    {
                        OnItemClick(down_index, down_x - item_x, down_y);
                    }
                }
                m_isClick = false;
            }

            // Resetting the index means a later up with no item press reports nothing.
            down_index = -1;
        }
    }

    /**
     * The touch coordinates are accepted, but only the index and the item reach m_cb. Subclasses
     * can override these hooks to use the coordinates.
     */
    protected void OnItemDown(int index, float touch_x, float touch_y)
    {
        if(m_cb != null)
        {
            m_cb.OnItemDown(this, m_infoList.get(index), index);
        }
    }

    protected void OnItemUp(int index, float touch_x, float touch_y)
    {
        if(m_cb != null)
        {
            m_cb.OnItemUp(this, m_infoList.get(index), index);
        }
    }

    protected void OnItemClick(int index, float touch_x, float touch_y)
    {
        if(m_cb != null)
        {
            m_cb.OnItemClick(this, m_infoList.get(index), index);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Down, move, up and cancel are handled. A cancel ends the press without a click.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                OnDown(event);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                OnMove(event);
                break;
            }
            case MotionEvent.ACTION_UP: {
                OnUp(event);
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                m_isClick = false;
                OnUp(event);
                break;
            }
        }
        // Returning true for every event keeps the rest of the gesture coming after DOWN. When the
        // enclosing scroll view takes over a drag, the CANCEL branch ends the press without a
        // click.
        return true;
    }

    /**
     * 根据偏移坐标得到最接近起始坐标（如果偏移位置恰好在图标位置，则还是偏移位置对应index）
     * @param offset_x
     * @return
     */
    protected int GetShowIndex(float offset_x)
    {
        int ret = -1;

        if(m_infoList != null)
        {
            if(offset_x > -m_showW && offset_x < m_frW) //避免比如偏移量是-m_showW，这时所有元素都在左侧不可见，但是返回的index是大于0的情况
            {
                int len = m_infoList.size();
                int index;
                //从前面开始搜索
                if(offset_x < (m_frW >> 1))
                {
                    // This default covers offsets beyond the last item's start, where no later
                    // item starts past offset_x.
                    ret = len - 1;
                    for(index = 1; index < len; ++index)
                    {
                        if(offset_x < m_infoList.get(index).m_x)
                        {
                            ret = index - 1;
                            break;
                        }
                    }
                }
                else//从后面开始搜索
                {
                    ret = 0;
                    for(index = len - 1; index >= 0; --index)
                    {
                        if(offset_x >= m_infoList.get(index).m_x)
                        {
                            ret = index;
                            break;
                        }
                    }
                }
            }
        }

        return ret;
    }

    protected int GetTouchIndex(float touch_x, float touch_y)
    {
        int ret = -1;

        // The candidate is chosen by x alone; the item's IsTouch decides whether the point is
        // really a hit.
        int index = GetShowIndex(touch_x);
        if(IsTouchItem(touch_x, touch_y, index))
        {
            ret = index;
        }

        return ret;
    }

    protected boolean IsTouchItem(float touch_x, float touch_y, int index)
    {
        boolean ret = false;
        if(m_infoList != null && index >= 0)
        {
            ret = m_infoList.get(index).IsTouch(this, touch_x, touch_y);
        }
        return ret;
    }

    public ArrayList<?> GetResData()
    {
        ArrayList<?> ret = null;
        if(m_infoList != null)
        {
            // ArrayList.clone is shallow. The list is new, but the items are the same objects this
            // view lays out and draws.
            ret = (ArrayList<?>) m_infoList.clone();
        }
        return ret;
    }

    /**
     * 数据赋值
     * @param datas
     */
    public void SetData(ArrayList<?> datas, ControlCallback cb)
    {
        // Elements are cast to ItemInfo one by one. A non-ItemInfo element throws
        // ClassCastException after the old contents have already been cleared.
        m_infoList.clear();
        if(datas != null)
        {
            int count = datas.size();
            for(int i = 0; i < count; ++i)
            {
                m_infoList.add((ItemInfo) datas.get(i));
            }
        }
        // Setting a null callback turns off item notifications but keeps the touch tracking.
        m_cb = cb;
        AutoMeasureSize();
    }

    public void AutoMeasureSize()
    {
        int cur_x = 0;
        int max_h = 0;
        int index;
        ItemInfo info;
        if(m_infoList != null)
        {
            int len = m_infoList.size();
            for(index = 0; index < len; ++index)
            {
                info = m_infoList.get(index);
                // Example: widths 80, 120 and 60 give m_x 0, 80 and 200 and m_frW 260. Heights 40,
                // 50 and 30 give m_frH 50.
                info.m_x = cur_x;
                cur_x += info.GetCurrentW(this);
                if(max_h < info.GetCurrentH(this))
                {
                    max_h = info.GetCurrentH(this);
                }
            }
        }
        m_frW = cur_x;
        m_frH = max_h;
        // The parent re-measures, and onMeasure then reports m_frW by m_frH.
        requestLayout();
    }

    /**
     * 清除所有内容
     */
    public void ClearAll()
    {
        // Drawing stops, and no method in this class turns it back on.
        m_drawable = false;
        m_showOffsetX = 0;
        m_infoList.clear();
        m_parentCb = null;
        m_cb = null;
        // With the list empty, the measured size becomes 0 by 0.
        AutoMeasureSize();
    }

    /**
     * 更新UI，由上层回调
     * @param show_w
     * @param offset_x
     */
    public void UpdateUI(int show_w, int offset_x)
    {
        // The visible window runs from offset_x to offset_x + show_w in this view's coordinates.
        m_showW = show_w;
        m_showOffsetX = offset_x;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The measure specs are ignored, so the size is always the content size from
        // AutoMeasureSize.
        setMeasuredDimension(m_frW, m_frH);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(m_drawable)
        {
            if(m_infoList != null)
            {
                int len = m_infoList.size();
                if(len > 0)
                {
                    // Drawing is skipped when the window lies wholly left of the content or at or
                    // past its right end.
                    if(m_showOffsetX > -m_showW && m_showOffsetX < m_frW) //显示位置在自身显示范围内
                    {
                        // Drawing starts at the item covering the window's left edge and proceeds
                        // to the right.
                        int index = GetShowIndex(m_showOffsetX);
                        if(index > -1)
                        {
                            ItemInfo info;
                            int cur_x = m_infoList.get(index).m_x;
                            int end_x = m_showOffsetX + m_showW;
                            for (int i = index; i < len; ++i)
                            {
                                info = m_infoList.get(i);
                                canvas.save();
                                canvas.translate(cur_x, 0);
                                // The clip keeps each item from painting outside its own cell.
                                canvas.clipRect(0, 0, info.GetCurrentW(this), info.GetCurrentH(this));
                                info.OnDraw(this, canvas, i);
                                canvas.restore();
                                cur_x += info.GetCurrentW(this);
                                // Drawing stops after the item that reaches the window's right
                                // edge. For example, window 300 to 700 with 100-wide items draws
                                // the items at 300, 400, 500 and 600.
                                if(cur_x >= end_x)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void ScrollToCenter(int index, boolean smooth)
    {
        if(m_parentCb != null)
        {
            if(m_infoList != null)
            {
                if(index > -1 && index < m_infoList.size())
                {
                    ItemInfo item = m_infoList.get(index);
                    // The target puts the item's center at the window's center: m_x + (w - showW)
                    // / 2. For example, m_x 500, width 100 and showW 400 give 350, so the window
                    // 350 to 750 is centered on 550.
                    m_parentCb.OnScrollToCenter(this, (item.m_x + (item.GetCurrentW(this) - m_showW) / 2.0f), smooth);
                }
            }
        }
    }

    /**
     * 赋值回调
     * @param cb
     */
    public void SetParentCallback(ParentCallback cb)
    {
        // FastHSV100.SetShowCore sets this, and ClearAll sets it back to null.
        m_parentCb = cb;
    }
}

/*
 * Shows a row of caller-supplied Item views inside a horizontal scroll view, tracks one selected
 * index, and reports clicks with their position. SetData rebuilds the row and restores the
 * previous selection when an item with the same uri is present. Selection changes call the SetOver
 * and SetOut hooks, which Item subclasses can override to show the state. ScrollToCenter defers
 * centering until the row has been laid out: a posted task scrolls if layout is done, and
 * otherwise the row's onLayout does it. m_uiOk, m_toCenter and m_scrolling coordinate these two
 * paths.
 */
package cn.garmevio.tsv100;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class SimpleBtnList100 extends HorizontalScrollView
{
    public interface Callback
    {
        public void OnClick(Item btn, int index);
    }

    public static class Item extends FrameLayout
    {
        public int m_uri;

        public Item(Context context)
        {
            super(context);
        }

        public Item(Context context, AttributeSet attrs)
        {
            super(context, attrs);
        }

        public Item(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
        }

        /**
         * These hooks are empty here. SetOut is called for unselected items and SetOver for the
         * selected one.
         */
        public void SetOut(int index)
        {

        }

        public void SetOver(int index)
        {

        }
    }

    /**
     * Becomes true after the row's first layout that changes its bounds, and stays true.
     */
    protected boolean m_uiOk = false;

    /**
     * True while the task posted by ScrollToCenter is pending, which keeps onLayout from scrolling
     * in the meantime.
     */
    protected boolean m_scrolling = false;
    /**
     * Marks a pending centering request, done by whichever runs first once layout is ready: the
     * posted task or onLayout.
     */
    protected boolean m_toCenter = false;

    protected LinearLayout m_fr;
    protected OnTouchListener m_lst;

    public void CancelSel()
    {
        Item item;
        if(m_datas != null)
        {
            if(m_selIndex >= 0 && m_selIndex < m_datas.size())
            {
                item = m_datas.get(m_selIndex);
                item.SetOut(m_selIndex);
            }

            // The index is reset even when it was out of range.
            m_selIndex = -1;
        }
    }

    public ArrayList<Item> GetDatas()
    {
        // Returns the live list held by this view, so changes to it alter the row's data.
        return m_datas;
    }

    public void AddDispatchTouchListener(OnTouchListener lst)
    {
        m_lst = lst;
    }

    /**
     * 数据
     */
    protected ArrayList<Item> m_datas = new ArrayList();

    /**
     * 回调
     */
    protected Callback m_cb;

    /**
     * 选中项索引
     */
    protected int m_selIndex = -1;

    protected void Init(Context context)
    {
        this.setHorizontalScrollBarEnabled(false);
        m_fr = new LinearLayout(getContext())
        {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b)
            {
                super.onLayout(changed, l, t, r, b);
                // The changed flag is set when the row's bounds change, for example after new
                // items alter its width. A centering request that its posted task could not
                // perform runs here.
                if(changed)
                {
                    m_uiOk = true;

                    if(m_toCenter && !m_scrolling)
                    {
                        m_toCenter = false;
                        LaunchScrollToCenter(false);
                    }
                }
            }
        };
        m_fr.setOrientation(LinearLayout.HORIZONTAL);
        m_fr.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        m_fr.setLayoutParams(params);
        addView(m_fr);
    }

    public SimpleBtnList100(Context context)
    {
        super(context);
        Init(context);
    }

    public SimpleBtnList100(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init(context);
    }

    public SimpleBtnList100(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        Init(context);
    }

    protected OnClickListener m_clickLst = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The clicked view is matched by identity to find its index. A view that is not in
            // m_datas produces no callback.
            if(m_datas != null)
            {
                int len = m_datas.size();
                Item item;
                for(int i = 0; i < len; ++i)
                {
                    item = m_datas.get(i);
                    if(item == v)
                    {
                        if(m_cb != null)
                        {
                            m_cb.OnClick(item, i);
                        }
                        break;
                    }
                }
            }
        }
    };

    public void SetData(ArrayList<Item> datas, Callback cb)
    {
        ArrayList<Item> old_datas = m_datas;

        Item btn;
        Integer uri = null;
        if(old_datas != null)
        {
            if(m_selIndex >= 0 && m_selIndex < old_datas.size())
            {
                // The selected uri is read before the old list is cleared, so the selection can be
                // restored in the new list.
                uri = old_datas.get(m_selIndex).m_uri;
            }
        }

        m_cb = cb;
        m_selIndex = -1;
        // Old items are detached first, so each Item has no parent when it is added again or
        // reused.
        m_fr.removeAllViews();
        if(m_datas != null && m_datas != datas)
        {
            // The previous list object is emptied unless it is passed again. The new list is kept by reference, not copied.
            m_datas.clear();
        }
        m_datas = datas;
        if(m_datas != null)
        {
            int len = m_datas.size();
            for(int i = 0; i < len; ++i)
            {
                btn = m_datas.get(i);
                m_fr.addView(btn);
                btn.setOnClickListener(m_clickLst);
                // Every item gets SetOver or SetOut. If several items share the saved uri, each
                // gets SetOver, but m_selIndex ends on the last one.
                if(uri != null && uri.intValue() == btn.m_uri)
                {
                    m_selIndex = i;
                    btn.SetOver(m_selIndex);
                }
                else
                {
                    btn.SetOut(i);
                }
            }
        }
    }

    public void SetSelByIndex(int index)
    {
        // An out-of-range index leaves nothing selected.
        CancelSel();
        Item item;
        if(m_datas != null)
        {
            if(index >= 0 && index < m_datas.size())
            {
                item = m_datas.get(index);
                item.SetOver(index);
                m_selIndex = index;
            }
        }
    }

    public void ClearAll()
    {
        m_fr.removeAllViews();
        if(m_datas != null)
        {
            // The caller's list is held by reference, so it is emptied here too.
            m_datas.clear();
        }
        m_cb = null;
        m_lst = null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        if(m_lst != null)
        {
            // The listener only observes. Its return value is ignored, and normal dispatch always
            // follows.
            m_lst.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void LaunchScrollToCenter(boolean smooth)
    {
        if(m_selIndex >= 0 && m_selIndex < m_datas.size())
        {
            int move_x = 0;
            Item item;
            // Summing the widths and horizontal margins of the items before the selection gives
            // the selected slot's left edge in the row.
            for(int i = 0; i < m_selIndex; ++i)
            {
                item = m_datas.get(i);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)item.getLayoutParams();
                int margin_l = 0;
                int margin_r = 0;
                if(layoutParams != null)
                {
                    margin_l = layoutParams.leftMargin;
                    margin_r = layoutParams.rightMargin;
                }
                move_x += margin_l + margin_r + item.getWidth();
            }

            item = m_datas.get(m_selIndex);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)item.getLayoutParams();
            int margin_l = 0;
            int margin_r = 0;
            if(layoutParams != null)
            {
                margin_l = layoutParams.leftMargin;
                margin_r = layoutParams.rightMargin;
            }
            // Half the free space around the selected slot is subtracted to center it. For
            // example, a left edge of 500, a 400-wide view with no padding and a 100-wide slot
            // give 500 - 150 = 350.
            move_x -= (this.getWidth() - this.getPaddingLeft() - this.getPaddingRight() - (margin_l + margin_r + item.getWidth())) / 2;
            if(smooth)
            {
                smoothScrollTo(move_x, 0);
            }
            else
            {
                scrollTo(move_x, 0);
            }
        }
        else
        {
            // With no valid selection, the row scrolls back to its start.
            scrollTo(0, 0);
        }
    }

    public void ScrollToCenter(final boolean smooth)
    {
        // Both flags are set before posting. m_scrolling keeps onLayout from acting until the task
        // runs. If the task finds no layout yet, m_toCenter stays set for the next changed
        // onLayout.
        m_toCenter = true;
        m_scrolling = true;

        post(new Runnable()
        {
            @Override
            public void run()
            {
                m_scrolling = false;
                // Before the first layout, item widths are not yet known, so the scroll is left to
                // onLayout.
                if(m_uiOk)
                {
                    m_toCenter = false;
                    LaunchScrollToCenter(smooth);
                }
            }
        });
    }
}

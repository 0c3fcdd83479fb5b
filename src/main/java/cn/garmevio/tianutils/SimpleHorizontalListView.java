/*
 * Draws a horizontally scrolling strip of items in one View, where each ItemInfo in m_resList
 * takes a slot of def_item_left + def_item_width + def_item_right pixels and only the slots that
 * cross the visible width are rendered. Each visible slot is drawn from a reusable Item bitmap,
 * and Items move between m_showList (on screen) and m_cacheList (spare) as the scroll offset
 * changes. onDraw rebinds Items to entries by m_uri, so an unchanged bitmap is not redrawn. Touch
 * events go through OnDown, OnMove and OnUp, which drag m_showOffset, detect clicks, and on
 * release start a TweenLite toward a target offset that onDraw polls each frame. SetData or a size
 * change runs UpdateShowList, which recomputes the scroll bounds and stocks the Item lists.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import cn.garmevio.transitions.TweenLite;

import java.util.ArrayList;

public class SimpleHorizontalListView extends View
{
    /**
     * Number of spare Items UpdateShowList keeps in m_cacheList, adding new ones with NewItem or
     * removing from the front to reach it.
     */
    public int DEF_CACHE_SIZE = 4;

    /**
     * Item geometry: the slot step is left + width + right, and def_item_height also sets the wrap
     * height in onMeasure and the vertical centring in onDraw.
     */
    public int def_item_width = 0;
    public int def_item_height = 0;
    public int def_item_left = 0;
    public int def_item_right = 0;

    /**
     * Overscroll distance allowed past either end while dragging, and the distance that takes 350
     * ms in the edge tween of OnUp.
     */
    public int def_anim_size = 0;
    /**
     * Horizontal movement in pixels before a press stops being a click; the vertical limit is
     * twice this.
     */
    public int def_move_size = 0;

    /**
     * One data entry: m_uri says which entry an Item's bitmap shows, and m_needUpdate forces a
     * redraw even when the uri matches.
     */
    public static class ItemInfo
    {
        public final static int URI_NONE = -16;
        public int m_uri = URI_NONE;
        public boolean m_needUpdate = true;
    }

    /**
     * Holds one bitmap of fixed size; subclasses paint it by overriding OnDraw.
     */
    public static class Item
    {
        public Bitmap m_bmp;
        public int m_width;
        public int m_height;
        public ItemInfo m_info;

        public Item(int w, int h)
        {
            m_width = w;
            m_height = h;
        }

        /**
         * After this the next OnUpdate allocates a fresh bitmap.
         */
        public void OnDestroy()
        {
            if(m_bmp != null)
            {
                m_bmp.recycle();
                m_bmp = null;
            }
        }

        /**
         * Allocates the bitmap lazily, then repaints only when it was bound to no entry, to an
         * entry with a different uri, or the entry is flagged.
         */
        public void OnUpdate(ItemInfo info)
        {
            if(m_bmp == null)
            {
                m_bmp = Bitmap.createBitmap(m_width, m_height, Bitmap.Config.ARGB_8888);
            }

            if(m_info == null || m_info.m_uri != info.m_uri || info.m_needUpdate)
            {
                Canvas canvas = new Canvas(m_bmp);
                // Clears to transparent so the previous entry's pixels do not show through the new
                // drawing.
                canvas.drawColor(0, PorterDuff.Mode.CLEAR);
                OnDraw(canvas, info);
                // Keeps a reference to the caller's ItemInfo, so clearing m_needUpdate changes
                // that shared entry.
                m_info = info;
                m_info.m_needUpdate = false;
            }
        }

        /**
         * Empty by default, so base Items stay fully transparent.
         */
        protected void OnDraw(Canvas canvas, ItemInfo info)
        {

        }
    }

    protected final static int min_offset = 0;
    /**
     * Fling deceleration in pixels per second squared, used by OnUp to project where a fling
     * stops.
     */
    protected final static float ANIM_A = 1200f;
    protected TweenLite m_tween;
    protected ArrayList<ItemInfo> m_resList = new ArrayList<ItemInfo>();
    protected ArrayList<Item> m_showList = new ArrayList<Item>();
    protected ArrayList<Item> m_cacheList = new ArrayList<Item>();


    public SimpleHorizontalListView(Context context)
    {
        super(context);
        Init();
    }

    public SimpleHorizontalListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();
    }

    public SimpleHorizontalListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        Init();
    }

    /**
     * Keeps the mode but swaps the size for def_size under UNSPECIFIED and AT_MOST; EXACTLY passes
     * through, e.g. AT_MOST 800 with def_size 120 gives AT_MOST 120.
     */
    public static int GetMyMeasureSpec(int def_size, int def_measureSpec)
    {
        int mode = MeasureSpec.getMode(def_measureSpec);
        int size = MeasureSpec.getSize(def_measureSpec);

        switch(mode)
        {
            case MeasureSpec.UNSPECIFIED:
            case MeasureSpec.AT_MOST:
            {
                size = def_size;
            }
            break;
            case MeasureSpec.EXACTLY:
            {

            }
            break;
        }

        return MeasureSpec.makeMeasureSpec(size, mode);
    }

    /**
     * Releases only the velocity tracker; Items and their bitmaps are left as they are.
     */
    public void ClearAll()
    {
        RecycleVelocityTracker();
    }

    /**
     * Slot count that covers the width plus one extra slot for partly visible items at both edges,
     * e.g. width 1080 and step 200 give ceil(1280 / 200) = 7; a step of 0 or less gives 0.
     */
    protected int GetShowNum(int screen_width, int include_padding_width)
    {
        int num = 0;

        if(include_padding_width > 0)
        {
            num = (int)Math.ceil(((float)(screen_width + include_padding_width) / (float)include_padding_width));
        }

        return num;
    }

    /**
     * Maps a content position to an index in m_resList, e.g. down_x 250 with offset 300 and step
     * 200 gives 550 / 200 = 2; the slot padding counts as part of the item, and an index outside
     * the list gives -1.
     */
    protected int GetTouchIndex(int x)
    {
        int index = -1;
        int include_padding_width = def_item_left + def_item_width + def_item_right;

        if(include_padding_width > 0 && m_resList != null && m_resList.size() > 0)
        {
            // Uses the stored press position rather than the argument
            int n = (down_x + m_showOffset) / include_padding_width;
            if(n >= 0 && n < m_resList.size())
            {
                index = n;
            }
        }

        return index;
    }

    protected void Init()
    {
        m_tween = new TweenLite();
    }

    /**
     * Each new press starts from an empty tracker so earlier gestures do not skew the fling
     * velocity.
     */
    protected void InitOrResetVelocityTracker()
    {
        if(m_velocityTracker == null)
        {
            m_velocityTracker = VelocityTracker.obtain();
        }
        else
        {
            m_velocityTracker.clear();
        }
    }

    protected void InitVelocityTrackerIfNotExists()
    {
        if(m_velocityTracker == null)
        {
            m_velocityTracker = VelocityTracker.obtain();
        }
    }

    public Item NewItem()
    {
        return new Item(def_item_width, def_item_height);
    }

    /**
     * Scroll position in pixels from the content start to the view's left edge; it can go below 0
     * or above max_offset while overscrolling.
     */
    protected int m_showOffset = 0;
    protected int m_targetOffset = 0;
    protected int max_offset = 0;
    protected int min_animOffset = 0;
    protected int max_animOffset = 0;
    /**
     * While true, onDraw stops reading the tween so the finger alone drives the offset.
     */
    protected boolean m_isTouch = false;

    /**
     * Records the start offset and press point and sets the target to the current offset; is_click
     * stays true until OnMove sees movement past the slop.
     */
    protected void OnDown(MotionEvent event)
    {
        m_isTouch = true;

        old_showOffset = m_showOffset;
        down_x = (int)event.getX();
        down_y = (int)event.getY();
        m_targetOffset = m_showOffset;
        down_index = GetTouchIndex(down_x);
        if(down_index >= 0)
        {
            OnItemDown(down_index);
            invalidate();
        }
        is_click = true;
    }

    protected void OnMove(MotionEvent event)
    {
        if(m_isTouch)
        {
            // Positive when the finger moves left, which raises the offset and scrolls the content
            // left.
            int mvx = (int)(down_x - event.getX());
            if(is_click)
            {
                int mvy = (int)(down_y - event.getY());

                if(Math.abs(mvx) > def_move_size || Math.abs(mvy) > (def_move_size << 1))
                {
                    // The press point is reset here so dragging starts from the current finger
                    // position and the content does not jump by the slop distance.
                    down_x = (int)event.getX();
                    down_y = (int)event.getY();
                    is_click = false;
                }
            }
            else
            {
                m_showOffset = old_showOffset + mvx;

                // Limits the drag to the overscroll band set up by UpdateOffset.
                if(m_showOffset > max_animOffset)
                {
                    m_showOffset = max_animOffset;
                }
                else if(m_showOffset < min_animOffset)
                {
                    m_showOffset = min_animOffset;
                }

                m_targetOffset = m_showOffset;

                invalidate();
            }
        }
    }

    /**
     * Ends a press: reports the item up and click, then projects a fling stop point and starts a
     * tween toward it, clamped to the scroll range.
     */
    protected void OnUp(MotionEvent event)
    {
        if(m_isTouch)
        {
            if(down_index >= 0)
            {
                OnItemUp(down_index);

                if(is_click)
                {
                    OnItemClick(down_index);
                }
                invalidate();
            }
            is_click = false;
            down_index = -1;

            // The offset moves opposite to the finger, so the velocity is negated; a opposes v,
            // and t is the time to stop. For anim_xv -2400: v 2400, a -1200, t 2, distance 4800 -
            // 2400 = 2400 pixels.
            float v = -anim_xv;
            float a = v > 0 ? -ANIM_A : ANIM_A;
            float t = Math.abs(v / a);
            m_targetOffset = (int)(v * t + a * t * t / 2) + m_showOffset;
            // Both the current and projected offsets sit at or past the same end, so the view
            // eases back with a time-based tween instead of the fling curve.
            if((m_showOffset >= max_offset && m_targetOffset >= max_offset) || (m_showOffset <= 0 && m_targetOffset <= 0))
            {
                if(m_targetOffset > max_offset)
                {
                    m_targetOffset = max_offset;
                }
                else if(m_targetOffset < 0)
                {
                    m_targetOffset = 0;
                }
                if(Math.abs(m_targetOffset - m_showOffset) > 4 && def_anim_size > 0)
                {
                    // Duration grows with distance, e.g. def_anim_size 100 and an overscroll of 50
                    // give 175 ms.
                    float ms = (Math.abs(m_targetOffset - m_showOffset) / (float)def_anim_size) * 350;
                    m_tween.Init(m_showOffset, m_targetOffset, (long)ms);
                    m_tween.M1Start(18);
                }
                else
                {
                    m_tween.M1End();
                    m_showOffset = m_targetOffset;
                }
            }
            else
            {
                if(m_targetOffset > max_offset)
                {
                    m_targetOffset = max_offset;
                }
                else if(m_targetOffset < 0)
                {
                    m_targetOffset = 0;
                }
                // Differences of 3 pixels or less snap at once; otherwise the tween gets the
                // start, clamped target, velocity and deceleration.
                if(Math.abs(m_targetOffset - m_showOffset) <= 3)
                {
                    m_tween.M1End();
                    m_showOffset = m_targetOffset;
                }
                else
                {
                    m_tween.M1Start(m_showOffset, m_targetOffset, 0L, v, a);
                }
            }
        }

        // Always invalidates so onDraw starts reading the tween; m_isTouch is cleared only after
        // this.
        invalidate();
        m_isTouch = false;
    }

    /**
     * Hooks for subclasses; cell_id is the index into m_resList.
     */
    protected void OnItemClick(int cell_id)
    {
    }

    protected void OnItemDown(int cell_id)
    {
    }

    protected void OnItemUp(int cell_id)
    {
    }

    protected void RecycleVelocityTracker()
    {
        if(m_velocityTracker != null)
        {
            m_velocityTracker.recycle();
            m_velocityTracker = null;
        }
    }

    /**
     * Copies the list so later changes to the caller's list have no effect, but the ItemInfo
     * objects are shared; a null argument keeps the current list and still rebuilds.
     */
    public void SetData(ArrayList<?> res)
    {
        if(res != null)
        {
            m_resList = (ArrayList<ItemInfo>)res.clone();
        }
        UpdateShowList();
    }

    /**
     * max_offset is content width minus view width, floored at 0, e.g. 10 items of step 200 in a
     * 1080-wide view give 920. The offset is clamped into that range, and the overscroll band
     * opens only when content is wider than the view, otherwise dragging is pinned at 0.
     */
    protected void UpdateOffset()
    {
        int step_size = def_item_left + def_item_width + def_item_right;
        if(def_item_width > 0 && m_resList != null)
        {
            max_offset = step_size * m_resList.size() - getWidth();
            if(max_offset < 0)
            {
                max_offset = 0;
            }
            if(m_showOffset > max_offset)
            {
                m_showOffset = max_offset;
            }
            else if(m_showOffset < 0)
            {
                m_showOffset = 0;
            }
            m_targetOffset = m_showOffset;
        }
        else
        {
            m_showOffset = 0;
            m_targetOffset = m_showOffset;
            max_offset = 0;
        }

        if(max_offset > 0)
        {
            min_animOffset = 0 - def_anim_size;
            max_animOffset = max_offset + def_anim_size;
        }
        else
        {
            min_animOffset = 0;
            max_animOffset = max_offset;
        }
    }

    /**
     * Stops any tween, recomputes bounds, then sizes m_showList to the visible slot count and
     * m_cacheList to DEF_CACHE_SIZE. Items whose uri is outside the visible range go to the cache
     * first, so Items already showing visible entries are kept.
     */
    protected void UpdateShowList()
    {
        if(def_item_width > 0 && m_resList != null)
        {
            m_tween.M1End();
            UpdateOffset();

            int step_size = def_item_left + def_item_width + def_item_right;
            int show_num = GetShowNum(getWidth(), step_size);
            if(m_showList.size() > show_num)
            {
                // Visible index range in m_resList, clamped to valid indices.
                int show_st = m_showOffset / step_size;
                if(show_st < 0)
                {
                    show_st = 0;
                }
                else if(show_st >= m_resList.size())
                {
                    show_st = m_resList.size() - 1;
                }
                int show_ed = show_st + show_num - 1;
                if(show_ed >= m_resList.size())
                {
                    show_ed = m_resList.size() - 1;
                }
                for(int i = 0, n = m_showList.size(); i < n; i++)
                {
                    Item item = m_showList.get(i);
                    boolean is_del = true;
                    for(int j = show_st; j <= show_ed; j++)
                    {
                        if(item.m_info != null)
                        {
                            if(item.m_info.m_uri == m_resList.get(j).m_uri)
                            {
                                is_del = false;
                                break;
                            }
                        }
                    }
                    if(is_del)
                    {
                        m_cacheList.add(item);
                        m_showList.remove(i);
                        // Steps back so the item that shifted into slot i is not skipped.
                        i--;
                        n--;
                    }
                }
                // After stale Items are removed the list may hold more or fewer than show_num, so
                // the difference is moved from or to the cache.
                int l = m_showList.size() - show_num;
                if(l > 0)
                {
                    for(int i = 0; i < l; i++)
                    {
                        m_cacheList.add(m_showList.remove(0));
                    }
                }
                else if(l < 0)
                {
                    l = 0 - l;
                    for(int i = 0; i < l; i++)
                    {
                        m_showList.add(m_cacheList.remove(0));
                    }
                }
            }
            else if(m_showList.size() < show_num)
            {
                for(int i = m_showList.size(); i < show_num; i++)
                {
                    m_showList.add(NewItem());
                }
            }

            int l = DEF_CACHE_SIZE - m_cacheList.size();
            if(l > 0)
            {
                for(int i = 0; i < l; i++)
                {
                    m_cacheList.add(NewItem());
                }
            }
            else if(l < 0)
            {
                l = 0 - l;
                for(int i = 0; i < l; i++)
                {
                    m_cacheList.remove(0);
                }
            }
        }
    }

    /**
     * Width changes max_offset and the visible slot count, so both are rebuilt.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        UpdateShowList();
    }

    /**
     * A wrap-content width measures as 0, and a wrap-content height measures as one item's height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        widthMeasureSpec = GetMyMeasureSpec(0, widthMeasureSpec);
        heightMeasureSpec = GetMyMeasureSpec(def_item_height, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Draw filter that turns on anti-aliasing and bitmap filtering for paints it is applied to.
     */
    protected PaintFlagsDrawFilter temp_filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    protected Paint temp_paint = new Paint();

    /**
     * Pools every Item, lets each visible entry claim an Item already bound to its uri, fills the
     * rest from the front of the cache, then updates and draws them left to right. It ends by
     * advancing the offset from the tween.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        int step_size = def_item_left + def_item_width + def_item_right;
        if(step_size > 0 && m_resList != null && m_resList.size() > 0)
        {
            int show_num = GetShowNum(getWidth(), step_size);
            int show_st = m_showOffset / step_size;
            if(show_st < 0)
            {
                show_st = 0;
            }
            else if(show_st >= m_resList.size())
            {
                show_st = m_resList.size() - 1;
            }
            int show_ed = show_st + show_num - 1;
            if(show_ed >= m_resList.size())
            {
                show_ed = m_resList.size() - 1;
            }
            // Counts only entries that exist, e.g. 10 entries with show_st 8 and show_num 7 give
            // show_ed 9 and 2 items.
            show_num = show_ed - show_st + 1;

            if(show_num > 0)
            {
                // Putting everything into the cache lets the uri search look at both lists.
                m_cacheList.addAll(m_showList);
                m_showList.clear();

                //找出需要改变的项
                Item[] orig_list = new Item[show_num];
                for(int i = 0; i < show_num; i++)
                {
                    int uri = m_resList.get(i + show_st).m_uri;
                    for(int j = 0, n = m_cacheList.size(); j < n; j++)
                    {
                        Item item = m_cacheList.get(j);
                        if(item.m_info != null)
                        {
                            if(uri == item.m_info.m_uri)
                            {
                                orig_list[i] = m_cacheList.remove(j);
                                break;
                            }
                        }
                    }
                }

                //找空项填满
                for(int i = 0; i < show_num; i++)
                {
                    if(orig_list[i] == null)
                    {
                        orig_list[i] = m_cacheList.remove(0);
                    }
                }

                // Starts the first item where its slot has scrolled to, e.g. offset 450 and step
                // 200 give x = -50 + left; a negative offset pushes the first item right by the
                // overscroll.
                int x = m_showOffset < 0 ? 0 - m_showOffset + def_item_left : 0 - (m_showOffset % step_size) + def_item_left;
                // Centres items vertically in the view.
                int y = (getHeight() - def_item_height) / 2;

                temp_paint.reset();
                for(int i = 0; i < show_num; i++)
                {
                    int uri = i + show_st;
                    m_showList.add(orig_list[i]);
                    orig_list[i].OnUpdate(m_resList.get(uri));
                    canvas.drawBitmap(orig_list[i].m_bmp, x, y, temp_paint);
                    x += step_size;
                }
            }
        }

        // While not touching and the tween runs, the offset comes from the tween and another frame
        // is requested; the new offset is drawn in that frame.
        if(!m_isTouch && !m_tween.M1IsFinish())
        {
            m_showOffset = (int)m_tween.M1GetPos();

            invalidate();
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //////////////////////////////滑动处理
    ///////////////////////////////////////////////////////////////////////////
    protected int active_pointer_id;     ///< The ‘active pointer’ is the one currently moving our object.
    /**
     * Horizontal release velocity in pixels per second; 0 when there is no tracker or the gesture
     * was cancelled.
     */
    protected float anim_xv;                //动画速度
    protected int down_x = 0;
    protected int down_y = 0;
    protected int old_showOffset = 0;
    /**
     * Index pressed in OnDown, or -1 when the press hit no item.
     */
    protected int down_index = -1;
    protected boolean is_click = false;
    protected VelocityTracker m_velocityTracker;

    /**
     * Always returns true so the view gets the whole gesture; only the first pointer's velocity is
     * read, and other pointer actions are ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        final int action = ev.getAction();

        switch(action & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:
            {
                OnDown(ev);

                InitOrResetVelocityTracker();
                m_velocityTracker.addMovement(ev);

                active_pointer_id = ev.getPointerId(0);
            }
            break;
            case MotionEvent.ACTION_MOVE:    //移动事件
            {
                // Once the press is no longer a click, track movement so the fling velocity can be computed
                OnMove(ev);

                if(!is_click)
                {
                    InitVelocityTrackerIfNotExists();
                    m_velocityTracker.addMovement(ev);
                }
            }
            break;

            case MotionEvent.ACTION_UP:
            {
                if(m_velocityTracker != null)
                {
                    m_velocityTracker.addMovement(ev);
                    // Units of 1000 give pixels per second, capped at the platform's maximum fling
                    // velocity; this must run before OnUp, which reads anim_xv.
                    m_velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.getMaximumFlingVelocity());
                    anim_xv = m_velocityTracker.getXVelocity(active_pointer_id);
                    RecycleVelocityTracker();
                }
                else
                {
                    anim_xv = 0;
                }
                OnUp(ev);
            }
            break;

            case MotionEvent.ACTION_CANCEL:
            {
                // Cancel runs OnUp as a non-click release with no fling velocity.
                RecycleVelocityTracker();
                is_click = false;
                anim_xv = 0;
                OnUp(ev);
                m_isTouch = false;
            }
            break;
        }
        return true;
    }
}

/*
 * A horizontal list view whose items draw a background bitmap, a picture and an optional centred
 * title, and which keeps at most one item selected. Callers set the public def_* layout fields,
 * then call InitData to pass the callback and build the two background bitmaps, then hand in
 * ItemInfo entries with SetData. Touch events from the base class are passed to the callback
 * together with the item at that index. Item.OnDraw picks the background from each item's m_isSel
 * flag and loads pictures lazily into a soft-reference cache keyed by uri. m_currentSel holds the
 * selected index and is kept in step by the select, insert, delete and SetData methods.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ItemListV5 extends SimpleHorizontalListView {
    public int def_bk_out_res = 0;
    public int def_bk_over_res = 0;
	public int def_bk_out_color = 0;
	public int def_bk_over_color = 0;
    public int def_bk_x = 0;
    public int def_bk_y = 0;
    public int def_bk_w = 0;
    public int def_bk_h = 0;
    public int def_img_x = 0;
    public int def_img_y = 0;
    public int def_img_w = 0;
    public int def_img_h = 0;
    /**
     * Used as the corner radius for pictures and also for the solid-colour backgrounds built in
     * InitData; 0 turns picture rounding off.
     */
    public float def_img_round_size = 0;
    public boolean def_show_title = false;
    public int def_title_color_out = 0xff606060;
    public int def_title_color_over = 0xff606060;
    public float def_title_size = 0;
    public int def_title_bottom_margin = 0;

    public interface ControlCallback{
        void OnItemDown(ItemListV5 control, ItemInfo info, int id);
        void OnItemUp(ItemListV5 control, ItemInfo info, int id);
        void OnItemClick(ItemListV5 control, ItemInfo info, int id);
    }
    protected ControlCallback m_cb;
    protected int m_currentSel = -1;
    protected Bitmap m_outBkBmp;
    protected Bitmap m_overBkBmp;
    /**
     * Pictures are keyed by item uri. Soft references let the garbage collector reclaim them under
     * memory pressure, and OnDraw decodes them again when that happens.
     */
    protected SparseArray<SoftReference<Bitmap>> m_imgCache = new SparseArray<SoftReference<Bitmap>>();
    /**
     * Becomes true once the view has a non-zero size, and only then does ScrollToCenter clamp its
     * offset.
     */
    protected boolean m_hasLimit = false;

	public ItemListV5(Context context) {
		super(context);
	}

	public ItemListV5(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ItemListV5(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

    @Override
	protected void OnItemDown(int index)
    {
        // Events are dropped when no callback is set. The cast means the list handed to SetData
        // must hold ItemListV5.ItemInfo entries.
        if(m_cb != null)
        {
            ItemInfo item = (ItemInfo)m_resList.get(index);
            m_cb.OnItemDown(this, item, index);
        }
    }

    @Override
	protected void OnItemUp(int index)
    {
        if(m_cb != null)
        {
            ItemInfo item = (ItemInfo)m_resList.get(index);
            m_cb.OnItemUp(this, item, index);
        }
    }

    @Override
	protected void OnItemClick(int index)
    {
        if(m_cb != null)
        {
            ItemInfo item = (ItemInfo)m_resList.get(index);
            m_cb.OnItemClick(this, item, index);
        }
    }

    @Override
	public Item NewItem()
    {
        // Every item is created at the base class's default item size.
        return new Item(def_item_width, def_item_height);
    }

    public void InitData(ControlCallback cb)
    {
        // Backgrounds are built only here, so the def_bk_* fields must be set before this call;
        // changing them afterwards has no effect until InitData runs again.
        m_cb = cb;
        // Each background prefers a resource and falls back to a solid colour.
        if(def_bk_out_res != 0)
        {
            m_outBkBmp = BitmapFactory.decodeResource(getResources(), def_bk_out_res);
        }
        else if(def_bk_out_color != 0)
        {
            // The colour bitmap is already def_bk_w by def_bk_h, so OnDraw scales it by 1; a
            // decoded resource is stretched to that size instead.
            m_outBkBmp = ImageUtils.MakeColorRoundBmp(def_bk_out_color, def_bk_w, def_bk_h, def_img_round_size);
        }
        if(def_bk_over_res != 0)
        {
            m_overBkBmp = BitmapFactory.decodeResource(getResources(), def_bk_over_res);
        }
        else if(def_bk_over_color != 0)
        {
            m_overBkBmp = ImageUtils.MakeColorRoundBmp(def_bk_over_color, def_bk_w, def_bk_h, def_img_round_size);
        }
    }

    public static class ItemInfo extends SimpleHorizontalListView.ItemInfo
    {
        public String m_name;
        public Object m_logo;
        public Object m_ex;
        public boolean m_isSel = false;
    }

    public class Item extends SimpleHorizontalListView.Item
    {
        public Item(int width, int height)
        {
            super(width, height);
        }

		/**
		 * Shared by every draw of this item and reset before each use.
		 */
		protected Paint temp_paint = new Paint();
        @Override
		protected void OnDraw(Canvas canvas, SimpleHorizontalListView.ItemInfo item)
        {
            canvas.setDrawFilter(ItemListV5.this.temp_filter);
            ItemInfo info = (ItemInfo)item;
            Bitmap bkBmp;
            Bitmap pic = null;
            Matrix matrix = new Matrix();
            // A selected item uses the over background and all others use the out one; either may
            // be null, in which case no background is drawn.
            if(info.m_isSel)bkBmp = m_overBkBmp;
            else bkBmp = m_outBkBmp;
            if(bkBmp != null)
            {
                matrix.reset();
                // Stretches the bitmap to the configured box, e.g. a 60-pixel-wide resource with
                // def_bk_w 120 is scaled by 2.
                matrix.postScale(def_bk_w/(float)bkBmp.getWidth(), def_bk_h/(float)bkBmp.getHeight());
                matrix.postTranslate(def_bk_x, def_bk_y);
                canvas.drawBitmap(bkBmp, matrix, null);
                bkBmp = null;
            }
            //picture
            SoftReference<Bitmap> ref = m_imgCache.get(info.m_uri);
            // A null reference means the uri was never cached; a null get() means the bitmap was
            // reclaimed.
            if(ref != null)pic = ref.get();
            // A recycled bitmap can no longer be drawn, so it is decoded again just as a missing
            // one would be.
            if(pic == null || pic.isRecycled())
            {
                // m_logo is read as a resource id when it is an Integer or as a file path when it
                // is a String; any other type leaves the item without a picture.
                if(info.m_logo instanceof Integer)
                {
                    pic = BitmapFactory.decodeResource(getResources(), (Integer)info.m_logo);
                }
                else if(info.m_logo instanceof String)
                {
                    pic = BitmapFactory.decodeFile((String)info.m_logo);
                }
                if(pic != null)
                {
                    if(def_img_round_size != 0)
                    {
                        // The radius is given in source pixels so that it comes out at
                        // def_img_round_size after scaling, e.g. radius 10, source width 200,
                        // def_img_w 100 gives 20.
                        Bitmap bmp = ToRoundBmpV2(pic, def_img_round_size*pic.getWidth()/def_img_w);
                        // Only the rounded copy is kept and cached; the decoded original is
                        // recycled at once.
                        pic.recycle();
                        pic = bmp;
                    }
                    // Items that share a uri share one cached picture, and AddItem refuses a
                    // second item with the same uri.
                    m_imgCache.put(info.m_uri, new SoftReference<Bitmap>(pic));
                }
            }
            if(pic != null)
            {
                matrix.reset();
                matrix.postScale(def_img_w/(float)pic.getWidth(), def_img_h/(float)pic.getHeight());
                matrix.postTranslate(def_img_x, def_img_y);
                canvas.drawBitmap(pic, matrix, null);
            }
            //picture end

            //title
            if(def_show_title && info.m_name != null)
            {
                temp_paint.reset();
                temp_paint.setAntiAlias(true);
                temp_paint.setFilterBitmap(true);
                temp_paint.setTextSize(def_title_size);
                if(info.m_isSel)temp_paint.setColor(def_title_color_over);
                else temp_paint.setColor(def_title_color_out);
                float width = temp_paint.measureText(info.m_name);
                // Centres the text under the picture, e.g. def_img_x 10, def_img_w 100 and text
                // width 40 start it at x 40; the baseline sits def_title_bottom_margin above
                // m_height.
                canvas.drawText(info.m_name, def_img_x+(def_img_w - width)/2, m_height - def_title_bottom_margin, temp_paint);
            }
            //title end
        }
    }

    @Override
    public void ClearAll()
    {
        if(m_resList != null)
        {
            m_resList.clear();
        }
        if(m_imgCache != null)
        {
            // Cached pictures are dropped with the items, so a later item that reuses a uri loads
            // its own picture.
            m_imgCache.clear();
        }
    }

    @Override
	public void SetData(ArrayList<?> resList)
    {
        super.SetData(resList);
        // The old index would point into the new data, so the selection is cleared.
        m_currentSel = -1;
    }

    public int SetSelectByUri(int uri)
    {
        // Clearing first keeps at most one item selected; if the uri is not found, nothing stays
        // selected and -1 is returned.
        CancelSelect();
        if(m_resList != null)
        {
            int len = m_resList.size();
            for(int i = 0; i < len; i++)
            {
                ItemInfo item = (ItemInfo)m_resList.get(i);
                if(item.m_uri == uri)
                {
                    item.m_isSel = true;
                    item.m_needUpdate = true;
                    m_currentSel = i;
                    int n = m_currentSel;
                    invalidate();
                    return n;
                }
            }
        }
        return -1;
    }

    public int SetSelectByIndex(int index)
    {
        CancelSelect();
        // An out-of-range index also leaves nothing selected, because CancelSelect has already
        // run.
        if(m_resList != null && m_resList.size() > index && index >= 0)
        {
            ItemInfo item = (ItemInfo)m_resList.get(index);
            item.m_isSel = true;
            item.m_needUpdate = true;
            m_currentSel = index;
            invalidate();
        }
        else return -1;
        return index;
    }

    public void CancelSelect()
    {
        if(m_resList != null && m_resList.size() > 0)
        {
            int len = m_resList.size();
            for(int i = 0; i < len; i++)
            {
                ItemInfo item = (ItemInfo)m_resList.get(i);
                if(item.m_isSel)
                {
                    item.m_isSel = false;
                    item.m_needUpdate = true;
                }
            }
        }
        m_currentSel = -1;
        invalidate();
    }

    public ItemInfo GetItemByUri(int uri)
    {
        // Returns the first item with that uri, or null when there is none.
        int len = m_resList.size();
        for(int i = 0; i < len; i++)
        {
            if(m_resList.get(i).m_uri == uri)
            {
                return (ItemInfo)m_resList.get(i);
            }
        }
        return null;
    }

    public int DeleteItemByUri(int uri)
    {
        int index = -1;
        if(m_resList != null)
        {
            int len = m_resList.size();
            for(int i = 0; i < len; i++)
            {
                if(m_resList.get(i).m_uri == uri)
                {
                    return DeleteItemByIndex(i);
                }
            }
        }
        // Reached only when no item matches; index is still -1, so DeleteItemByIndex returns -1
        // without changing anything.
        return DeleteItemByIndex(index);
    }

    public int DeleteItemByIndex(int index)
    {
        if(m_resList != null && m_resList.size() > index && index >= 0)
        {
            // Keeps the selection on the same item, e.g. with the selection at 4, deleting index 2
            // moves it to 3 and deleting index 4 clears it.
            if(m_currentSel > index)m_currentSel--;
            else if(m_currentSel == index)m_currentSel = -1;
            m_resList.remove(index);
            UpdateShowList();
            invalidate();
        }
        else return -1;
        return index;
    }

    public void AddItem(int index, ItemInfo item)
    {
        if(m_resList != null && item != null && GetItemByUri(item.m_uri) == null)
        {
            // A negative index inserts at the front, and an index at or past the end appends,
            // which needs no selection shift.
            if(index <= 0)
            {
                m_resList.add(0, item);
                if(m_currentSel >= 0)m_currentSel++;
            }
            else if(index < m_resList.size())
            {
                m_resList.add(index, item);
                // An insert at or before the selected index pushes it right, e.g. a selection at 3
                // with an insert at 3 becomes 4.
                if(m_currentSel >= index)m_currentSel++;
            }
            else
            {
                m_resList.add(item);
            }
            UpdateShowList();
            invalidate();
        }
    }

    public int GetSelectIndex()
    {
        return m_currentSel;
    }


    public ArrayList<?> GetResData()
    {
        // ArrayList.clone copies the list but not its elements, so changes to the returned
        // ItemInfo objects affect this view.
        return (ArrayList<?>)m_resList.clone();
    }

    public static Bitmap ToRoundBmpV2(Bitmap bitmap, float round_size)
    {
        return ImageUtils.MakeRoundBmp(bitmap, round_size);
    }

    public void ScrollToCenter(int width)
    {
        // With no selection (-1) or the first item selected, the list scrolls to the start.
        if(m_currentSel <= 0)m_targetOffset = 0;
        else
        {
            int len = def_item_left + def_item_width + def_item_right;
            // Places the selected slot in the middle of the given width, e.g. left 5, item width
            // 100 and right 5 give a slot of 110; index 3 in a width of 440 gives 330 - 165 = 165.
            m_targetOffset = m_currentSel*len - (width - len)/2;
        }
        if(m_hasLimit)
        {
            if(m_targetOffset > max_offset)m_targetOffset = max_offset;
            else if(m_targetOffset < 0)m_targetOffset = 0;
            invalidate();
        }
        // The shown offset is set to the target as well as the target offset.
        m_showOffset = m_targetOffset;
    }

    @Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
    {
        // A zero width or height, as during an unmeasured layout pass, leaves clamping off.
        if(w > 0 && h > 0)
        {
            m_hasLimit = true;
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}

/*
 * Pager adapter that shows one zoomable page per list item, building pages through the subclass
 * hooks initPhotoView and getImgUri and keeping live pages in a map keyed by position. Listeners
 * registered in the constructor track the current index, tell pages when they are selected or
 * unselected, and record that a switch happened. setPrimaryItem then reports the settled switch
 * once the first layout has finished. setData replaces the list, closes cached pages and makes the
 * pager rebuild every page, since getItemPosition always returns POSITION_NONE.
 */
package cn.garmevio.photoview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbsPhotoAdapter<T> extends PagerAdapter {

    protected final PhotosViewPager mViewPager;
    protected final Context mContext;
    protected List<T> mItemInfos = new ArrayList<>();
    protected int mWidth;
    protected int mHeight;
    protected SwitchListener mSwitchListener;

    public AbsPhotoAdapter(PhotosViewPager viewPager, int width, int height) {
        mWidth = width;
        mHeight = height;
        mViewPager = viewPager;
        mContext = viewPager.getContext();
        mCurPageIndex = viewPager.getCurrentItem();
        // The first layout change replaces the constructor's width and height with the pager's
        // measured size and then unregisters itself, so later resizes are not tracked; it also
        // sets the layout flag that setPrimaryItem waits for.
        mViewPager.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                mWidth = right - left;
                mHeight = bottom - top;
                mViewPager.removeOnLayoutChangeListener(this);
                mIsLayoutFinish = true;
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Passes the previous index before overwriting it, so the old page can be
                // unselected; swiping from 2 to 3 calls onPageSelected(2, 3).
                AbsPhotoAdapter.this.onPageSelected(mCurPageIndex, position);
                mCurPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // One-shot listener that runs after pages have been laid out and cached, so the page shown
        // first also gets onPageSelected.
        mViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //废弃监听
                mViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                mCurPageIndex = mViewPager.getCurrentItem();
                setPageSelectedState(mCurPageIndex, true);
            }
        });
    }

    /**
     * Entries are added in instantiateItem, dropped in destroyItem and cleared by removeAllCache,
     * so the map holds only pages the pager currently keeps.
     */
    protected HashMap<Integer, AbsPhotoPage> mCacheView = new HashMap<>();

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        //移除缓存并从容器中移除页面
        mCacheView.remove(position);
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mItemInfos != null ? mItemInfos.size() : 0;
    }

    public T getItemInfo(int position) {
        return mItemInfos != null ? mItemInfos.get(position) : null;
    }

    public List<T> getItemInfos() {
        return mItemInfos;
    }

    public AbsPhotoPage getViewItem(int position) {
        return mCacheView.get(position);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AbsPhotoPage photoView;
        // Reuses a page already cached for this position, otherwise asks the subclass for a new
        // one; either way it is rebound to the current item's data.
        if (mCacheView.containsKey(position) && mCacheView.get(position) != null) {
            photoView = mCacheView.get(position);
        } else {
            photoView = initPhotoView(container.getContext());
        }
        photoView.setData(getImgUri(mItemInfos.get(position)));
        mCacheView.put(position, photoView);
        container.addView(photoView);
        return photoView;
    }

    public void onClose() {
        removeAllCache();
    }

    protected int mCurPageIndex = 0;
    protected boolean mIsSwitch = false;  //检测是否是切换状态
    protected boolean mIsLayoutFinish = false; // 检测布局是否完成

    protected abstract Object getImgUri(T item);

    protected abstract AbsPhotoPage initPhotoView(Context context);

    /**
     * Unselects the old page only when the index really changed, then selects the new one and
     * flags the switch for setPrimaryItem.
     */
    protected void onPageSelected(int oldPosition, int newPosition) {
        if (oldPosition != newPosition) {
            setPageSelectedState(oldPosition, false);
        }
        setPageSelectedState(newPosition, true);
        mIsSwitch = true; // 标记发生了页面切换
        if (mSwitchListener != null) {
            mSwitchListener.onSwitch(mItemInfos.get(newPosition), newPosition);
        }
    }

    /**
     * Each cached page releases its own state through onClose before the map is emptied.
     */
    protected void removeAllCache() {
        for (Map.Entry<Integer, AbsPhotoPage> entry : mCacheView.entrySet()) {
            AbsPhotoPage photoView = entry.getValue();
            if (photoView != null) {
                photoView.onClose();
            }
        }
        mCacheView.clear();
    }

    public void setData(List<T> imgInfos) {
        mItemInfos.clear();
        if (imgInfos != null) {
            mItemInfos.addAll(imgInfos);
        }
        // Cached pages were bound to the old list, so they are closed and dropped before
        // notifyDataSetChanged rebuilds pages.
        removeAllCache();
        notifyDataSetChanged();
    }

    protected void setPageSelectedState(int position, boolean isSelect) {
        AbsPhotoPage photoDrawViewItem = mCacheView.get(position);
        if (photoDrawViewItem != null) {
            if (isSelect) {
                photoDrawViewItem.onPageSelected();
            } else {
                photoDrawViewItem.onPageUnSelected();
            }
        }
    }

    /**
     * 目的监听的总的切换状态，滑动完成以后的页面状态
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Fires onTotalSwitch once per switch, on the first primary-item update after a selection,
        // and only after the first layout; the size check keeps the lookup inside a list that may
        // have shrunk.
        if (mIsSwitch && mIsLayoutFinish) {
            mIsSwitch = false;
            if (mSwitchListener != null && mItemInfos.size() > position) {
                mSwitchListener.onTotalSwitch(mItemInfos.get(position), position);
            }
        }
    }

    public void setSwitchListener(SwitchListener switchListener) {
        mSwitchListener = switchListener;
    }

    public interface SwitchListener<T> {

        void onSwitch(T item, int position);

        void onTotalSwitch(T item, int position);
    }

    /**
     * POSITION_NONE makes the pager destroy and re-instantiate every page on notifyDataSetChanged.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}

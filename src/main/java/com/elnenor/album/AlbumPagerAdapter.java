/*
 * Supplies ViewPager pages from an ItemViewProvider. The page count and the page views come from
 * the provider, each view is added to the container at full size, and it is removed when the pager
 * destroys it. isViewFromObject compares identity, so each page's key object is its view.
 */
package com.elnenor.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

public class AlbumPagerAdapter extends PagerAdapter {
    private ItemViewProvider provider;

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return provider != null ? provider.getCount() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if(provider != null) {
            View view = provider.getView(position);
            container.addView(view, new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
            return view;
        }
        else {
            // With no provider the count is 0, and this plain object, which matches no view, is
            // returned only to satisfy the non-null contract.
            return new Object();
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    public void setProvider(ItemViewProvider provider) {
        this.provider = provider;
    }
}

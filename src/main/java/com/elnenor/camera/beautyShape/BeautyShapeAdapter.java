/*
 * Builds one page per tab of the ShapeTabConfig for a ViewPager and hands each page the panel's
 * data. instantiateItem picks the page class from the tab id, sets the PanelDataProvider as
 * callback and initialises the page. It then asks the provider for each key under the page's tag
 * and passes the collected map to setData. Live pages are kept in a list so destroyItem and
 * release can free them.
 */
package com.elnenor.camera.beautyShape;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.elnenor.camera.beautyShape.recycler.makeup.MakeupFramePager;
import com.elnenor.camera.beautyShape.recycler.shapeframe.ShapeFramePager;
import com.elnenor.camera.widget.viewpagerIndicator.TabAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The beauty panel's pages, one per tab of the ShapeTabConfig: tab 1 face shape, 4 makeup,
 * 2 style. Each page is filled with the data the panel provides under the page's tag.
 */
public class BeautyShapeAdapter extends PagerAdapter implements TabAdapter
{
    /**
     * Every key is requested for every page. Keys the provider answers with null are left out of
     * the map.
     */
    private static final String[] DATA_KEYS = {"bundle_key_data_shape_item", "bundle_key_data_makeup_item", "bundle_key_data_style_item"};

    private final Context context;
    private final PanelDataProvider provider;
    private ShapeTabConfig uiConfig;
    private final ArrayList<PagerUiView> pages = new ArrayList<>();

    public BeautyShapeAdapter(Context context, PanelDataProvider provider)
    {
        this.context = context;
        this.provider = provider;
    }

    public void setUiConfig(ShapeTabConfig config)
    {
        uiConfig = config;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // There are zero pages until setUiConfig supplies a config with items.
        return uiConfig != null && uiConfig.getItems() != null ? uiConfig.getItems().size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        ShapeTabConfig.TabItem item = uiConfig.getItem(position);
        return item != null ? item.title : null;
    }

    @Override
    public int getTabIconRes(int position)
    {
        ShapeTabConfig.TabItem item = uiConfig.getItem(position);
        return item != null ? item.iconRes : 0;
    }

    @Override
    public int[] getTabTextColors(int position)
    {
        // Colors depend on the selected tab, not on position. While tab 0 is selected every tab
        // gets the white pair, otherwise the black pair.
        boolean dark = uiConfig.getSelectedIndex() == 0;
        return dark ? new int[]{0x99FFFFFF, Color.WHITE} : new int[]{0x99000000, Color.BLACK};
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object)
    {
        // The page view itself is the key object that instantiateItem returns.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position)
    {
        ShapeTabConfig.TabItem item = uiConfig.getItem(position);
        PagerUiView page;
        // Any other tab id, or no item at this position, falls back to the shape page.
        if (item != null && item.tabId == 4)
        {
            page = new MakeupFramePager(context, uiConfig);
        }
        else if (item != null && item.tabId == 2)
        {
            page = new StylePager(context, uiConfig);
        }
        else
        {
            page = new ShapeFramePager(context, uiConfig);
        }
        // The tag is also the key the provider looks data up under.
        String tag = page.getFramePagerTAG();
        page.setTag(tag);
        page.setPanelCallback(provider);
        page.initData();
        page.initView(page);
        HashMap<String, Object> data = new HashMap<>();
        for (String key : DATA_KEYS)
        {
            // Without a provider every value is null, so the page gets an empty map.
            Object value = provider != null ? provider.provideData(position, tag, key, false) : null;
            if (value != null)
            {
                data.put(key, value);
            }
        }
        page.setData(data);
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pages.add(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
    {
        PagerUiView page = (PagerUiView) object;
        // The page is released before removal and dropped from pages, so release does not free it
        // a second time.
        page.release();
        pages.remove(page);
        container.removeView(page);
    }

    public void release()
    {
        // Frees the pages still alive but leaves them in their containers.
        for (PagerUiView page : pages)
        {
            page.release();
        }
        pages.clear();
    }
}

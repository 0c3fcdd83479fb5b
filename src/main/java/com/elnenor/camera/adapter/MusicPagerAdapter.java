/*
 * Shows one vertical music list per theme in a ViewPager. The page count comes from the theme
 * list, and each page's songs are looked up in a map keyed by decimal page index. Pages are bare
 * RecyclerViews: destroyItem pools them in recycleViews, and instantiateItem reuses them by only
 * swapping the song list of their existing MusicRecyclerViewAdapter. The music listener is handed
 * to an adapter only when its RecyclerView is first built, so setMusicListener must be called
 * before pages are instantiated.
 */
package com.elnenor.camera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.elnenor.resource2.MusicRes;
import com.elnenor.resource2.ThemeMusicRes;

import app.camera.MusicSelector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class MusicPagerAdapter extends PagerAdapter
{
    private Context context;
    private ArrayList<ThemeMusicRes> themes;
    private HashMap<String, ArrayList<MusicRes>> musicByTheme;
    private LinkedList<View> recycleViews;
    private MusicSelector musicListener;

    public MusicPagerAdapter(Context context, ArrayList<ThemeMusicRes> themes,
                             HashMap<String, ArrayList<MusicRes>> musicByTheme)
    {
        this.context = context;
        this.themes = themes;
        this.musicByTheme = musicByTheme;
        recycleViews = new LinkedList<>();
    }

    /**
     * Returns null for a missing key or an index outside the map's size; the bound is the map
     * size, not the theme count.
     */
    private ArrayList<MusicRes> getMusicList(int position)
    {
        if (musicByTheme != null && position >= 0 && position < musicByTheme.size())
        {
            return musicByTheme.get(String.valueOf(position));
        }
        return null;
    }

    public void setMusicListener(MusicSelector listener)
    {
        this.musicListener = listener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup group, int i, @NonNull Object o)
    {
        View view = (View) o;
        group.removeView(view);
        group.clearDisappearingChildren();
        recycleViews.add(view);
    }

    @Override
    public int getCount()
    {
        return themes != null ? themes.size() : 0;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup group, int position)
    {
        RecyclerView recyclerView;
        if (recycleViews.size() == 0)
        {
            recyclerView = new RecyclerView(context);
            // The tag records the page index this view currently shows.
            recyclerView.setTag(Integer.valueOf(position));
            recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
                    false));
            if (recyclerView.getItemAnimator() != null)
            {
                // A zero change duration makes notifyItemChanged redraw rows without the default
                // cross-fade.
                recyclerView.getItemAnimator().setChangeDuration(0);
            }
            MusicRecyclerViewAdapter adapter = new MusicRecyclerViewAdapter(context, getMusicList(position));
            adapter.setListener(musicListener);
            recyclerView.setAdapter(adapter);
        } else
        {
            // A reused view keeps its layout manager, adapter and listener; only its song list is
            // replaced.
            recyclerView = (RecyclerView) recycleViews.removeFirst();
            recyclerView.setTag(Integer.valueOf(position));
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof MusicRecyclerViewAdapter)
            {
                ((MusicRecyclerViewAdapter) recyclerView.getAdapter()).setMusicList(getMusicList(position));
            }
        }
        group.addView(recyclerView);
        return recyclerView;
    }

    @Override
    public int getItemPosition(@NonNull Object object)
    {
        // POSITION_NONE makes every page rebuild on notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o)
    {
        return view == o;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return null;
    }
}

/*
 * Hosts a full-size ViewPager of tabs, whose pages MoreLineViewPageAdapter builds from a map of
 * BelriNorRes lists, with a hidden background image layered above it. Page selections go out as
 * onThemeSelected and mark clicks as onLineClick, and mark clicks are dropped while the callback
 * reports scrolling disabled. The adapter's loading state turns the pager's touch handling off and
 * back on. showLine moves to a tab, then on a posted pass scrolls that tab's list to an item.
 */
package app.line.theme.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.elnenor.camera.adapter.MoreLineViewPageAdapter;
import com.elnenor.camera21lite.R;
import com.elnenor.resource2.BelriNorRes;
import com.elnenor.setting.adapter.BaseRecyclerAdapter;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import app.line.theme.LineThemeListener;

import java.util.ArrayList;
import java.util.HashMap;

public class MoreLineView extends FrameLayout
{
	private LineThemeListener callback;
	private ViewPager pager;
	private MoreLineViewPageAdapter adapter;
	private ImageView background;

	private ViewPager.OnPageChangeListener pageChangeListener;
	private MoreLineViewPageAdapter.PageItemListener adapterListener;

	private boolean pageScrolling;

	/**
	 * Once the adapter reports loading, this is the inverse of touchDisabled; the pager reads
	 * touchEnabled and outside callers read touchDisabled through isTouchDisabled.
	 */
	private boolean touchEnabled = true;
	private boolean touchDisabled = false;

	public MoreLineView(@NonNull Context context)
	{
		super(context);

		initListeners();

		initViews();
	}

	private void initViews()
	{
		pager = new ViewPager(getContext()){
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev)
			{
				// While touch is off, the pager neither intercepts nor handles events, so swipes
				// cannot change pages, but touches still reach the page's children.
				return touchEnabled && super.onInterceptTouchEvent(ev);
			}

			@Override
			public boolean onTouchEvent(MotionEvent ev)
			{
				return touchEnabled && super.onTouchEvent(ev);
			}
		};
		pager.addOnPageChangeListener(pageChangeListener);
		adapter = new MoreLineViewPageAdapter(getContext());
		pager.setAdapter(adapter);
		adapter.setItemListener(adapterListener);

		// Page swiping is blocked while the adapter reports loading
		adapter.setLoadingListener(isLoading -> {
			touchDisabled = isLoading;
			touchEnabled = !isLoading;
		});

		LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(pager, pagerParams);

		// Added after the pager, so it draws over it; it starts GONE and stretched to fill.
		background = new ImageView(getContext());
		background.setVisibility(GONE);
		background.setScaleType(ImageView.ScaleType.FIT_XY);
		background.setBackgroundResource(R.drawable.ic_line_fake_glass);
		LayoutParams bgParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(background, bgParams);
	}

	public void setCallback(LineThemeListener callback)
	{
		this.callback = callback;
	}

	public void setData(HashMap<String, ArrayList<BelriNorRes>> data)
	{
		if (null != adapter)
		{
			adapter.setData(data);
		}
	}

	public void setMoreLine(int tabIndex)
	{
		// Negative tab indexes are ignored.
		if(tabIndex < 0)
		{
			return;
		}
		if (null != pager)
		{
			pager.setCurrentItem(tabIndex);
		}
	}

	public void setMoreLineBgAlpha(@FloatRange(from = 0, to = 1) float alpha)
	{
		if(null != background)
		{
			background.setAlpha(alpha);
		}
	}

	private void initListeners()
	{
		if(null == pageChangeListener)
		{
			pageChangeListener = new ViewPager.OnPageChangeListener(){
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{

				}

				@Override
				public void onPageSelected(int position)
				{
					pageScrolling = true;
					if(null != callback)
					{
						callback.onThemeSelected(position);
					}
				}

				@Override
				public void onPageScrollStateChanged(int state)
				{
					if(state == ViewPager.SCROLL_STATE_IDLE)
					{
						if(pageScrolling)
						{
							pageScrolling = false;
						}
					}
				}
			};
		}

		if(null == adapterListener)
		{
			adapterListener = new MoreLineViewPageAdapter.PageItemListener(){
				@Override
				public void onItemClick(BaseRecyclerAdapter.BaseViewHolder holder, MoreLineViewPageAdapter.PageHolder pageHolder, ArrayList<BelriNorRes> items, int position)
				{

				}

				@Override
				public void onMarkClick(int tabIndex, int itemIndex, View view)
				{
					if(null != callback && !callback.isScrollDisabled())
					{
						callback.onLineClick(view, tabIndex, itemIndex);
					}
				}
			};
		}
	}

	public boolean isTouchDisabled()
	{
		return touchDisabled;
	}

	private void scrollRecyclerTo(final int targetTab, final int targetIndex)
	{
		if(targetTab < 0 || targetIndex < 0)
		{
			return;
		}
		// Acts only if the pager still shows targetTab, because the page may change between the
		// post and the run.
		if(null == pager || pager.getCurrentItem() != targetTab)
		{
			return;
		}
		if(null == adapter)
		{
			return;
		}
		final RecyclerView recycler = adapter.getCurrentRecyclerView();
		LRecyclerViewAdapter wrapper = (LRecyclerViewAdapter) recycler.getAdapter();
		// An index at or past the inner adapter's item count is ignored.
		if(null != wrapper && null != wrapper.getInnerAdapter() && targetIndex < wrapper.getInnerAdapter().getItemCount())
		{
			// Offset by the header views of the wrapping adapter
			final int target = targetIndex + (wrapper.getItemCount() - wrapper.getFooterViewsCount() - wrapper.getInnerAdapter().getItemCount());
			// For example, with 10 inner items, 1 footer and 12 items in total, the header count
			// is 1, so targetIndex 3 scrolls to position 4.
			recycler.scrollToPosition(target);
		}
	}

	public void showLine(final int targetTab, final int targetIndex)
	{
		if(targetTab < 0 || targetIndex < 0)
		{
			return;
		}
		if(null == pager || null == adapter)
		{
			return;
		}
		pager.setCurrentItem(targetTab);

		// The list scroll is posted so it runs on a later message-loop pass, after setCurrentItem
		// has been handled.
		pager.post(new Runnable(){
			@Override
			public void run()
			{
				scrollRecyclerTo(targetTab, targetIndex);
			}
		});
	}

	public void close()
	{
		if(null != adapter)
		{
			adapter.onClose();
		}
	}
}

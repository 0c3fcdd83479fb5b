/*
 * Shows theme lines as a single horizontal RecyclerView strip with fixed spacing and no overscroll
 * effect. Item taps go to onThemeClick unless the callback reports scrolling disabled. When a
 * scroll settles, the first and last visible positions are reported through onMoreLineScrolled.
 * setTheme passes one index to both the adapter's select and its locateItem.
 */
package app.line.theme.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnenor.camera.adapter.CameraLineRecyclerViewAdapter;
import com.elnenor.camera.adapter.base.OnItemClickListener;
import com.elnenor.camera.recyclerView.DividerItemDecoration;
import com.elnenor.resource2.ThemeBelriNorRes;
import com.elnenor.utils.ScreenScaleUtils;

import app.line.theme.LineThemeListener;

import java.util.ArrayList;

public class ThemeLineListView extends FrameLayout
{

	private CameraLineRecyclerViewAdapter lineAdapter;

	private RecyclerView lineList;

	private LineThemeListener callback;

	private OnItemClickListener itemClickListener;
	private RecyclerView.OnScrollListener scrollListener;

	public ThemeLineListView(@NonNull Context context)
	{
		super(context);

		// The listeners must exist before initList attaches them to the list and the adapter.
		initListeners();

		initList();
	}

	private void initList()
	{
		lineList = new RecyclerView(getContext());
		lineList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		lineList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		lineList.addItemDecoration(new DividerItemDecoration(getContext()){
			@Override
			public void getItemOffsets(Rect outRect, int position, RecyclerView parent)
			{
				// Adds left spacing only: 68 scaled px before each item, 34 before the first, and
				// an extra 34 after the last. With three items the left/right offsets are 34/0,
				// 68/0 and 68/34. With a single item the first branch wins, so it gets only 34 on
				// the left.
				int itemCount = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
				final int commonDividerLeft = ScreenScaleUtils.scaleByWidth1080(68);
				int dividerLeft = commonDividerLeft;
				int dividerRight = 0;
				if (position == 0)
				{
					dividerLeft = ScreenScaleUtils.scaleByWidth1080(34);
				}
				else if (position == itemCount - 1)
				{
					dividerRight = ScreenScaleUtils.scaleByWidth1080(34);
				}
				outRect.set(dividerLeft, 0, dividerRight, 0);
			}

			@Override
			public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {}
		});
		if (null != lineList.getItemAnimator())
		{
			// Shortens item change animations to 120 ms.
			lineList.getItemAnimator().setChangeDuration(120L);
		}
		lineList.addOnScrollListener(scrollListener);

		lineAdapter = new CameraLineRecyclerViewAdapter(getContext());
		lineAdapter.setOnItemClickListener(itemClickListener);
		lineList.setAdapter(lineAdapter);

		LayoutParams listParams = new LayoutParams(LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByWidth1920Ratio(176));
		addView(lineList, listParams);

	}

	public void setCallback(LineThemeListener callback)
	{
		this.callback = callback;
	}

	public void setData(ArrayList<ThemeBelriNorRes> data)
	{
		if (null != lineAdapter)
		{
			lineAdapter.setData(data);
		}
	}

	public void setTheme(int index)
	{
		if (null != lineAdapter)
		{
			lineAdapter.select(index);
			lineAdapter.locateItem(index);
		}
	}

	private void initListeners()
	{
		if(null == itemClickListener)
		{
			itemClickListener = new OnItemClickListener(){
				@Override
				public void onItemClick(View v, int position)
				{
					if(null != callback && !callback.isScrollDisabled())
					{
						callback.onThemeClick(v, position);
					}
				}

				@Override
				public void onItemLongClick(View v, int position)
				{

				}
			};
		}

		if(null == scrollListener)
		{
			scrollListener = new RecyclerView.OnScrollListener(){
				@Override
				public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
				{
					// Acts only once scrolling has stopped, and only for this view's own adapter
					// under a LinearLayoutManager.
					if(newState == RecyclerView.SCROLL_STATE_IDLE &&
							recyclerView.getLayoutManager() != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager &&
							recyclerView.getAdapter() != null && recyclerView.getAdapter() == lineAdapter)
					{
						LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
						int firstVisibleItemPosition = manager.findFirstVisibleItemPosition();
						int lastVisibleItemPosition = manager.findLastVisibleItemPosition();

						// Both positions must be known and different, so an empty list (-1) or a
						// single visible item reports nothing.
						if(firstVisibleItemPosition != -1 && lastVisibleItemPosition != -1 && lastVisibleItemPosition > firstVisibleItemPosition)
						{
							if(null != callback)
							{
								callback.onMoreLineScrolled(firstVisibleItemPosition, lastVisibleItemPosition);
							}
						}
					}
				}
			};
		}
	}

	/**
	 * Removes every scroll listener on the list, including the one added here, so
	 * onMoreLineScrolled stops firing.
	 */
	public void clearScrollListeners()
	{
		if(null != lineList)
		{
			lineList.clearOnScrollListeners();
		}
	}
}

/*
 * A FrameLayout that shows a three-column grid of PhotoItem, with a choose mode, top and bottom
 * action bars, a delete confirmation and empty-state views. initialize() must run first: it
 * creates the main-thread handler, builds every listener, registers a
 * PhotoGridSource.PhotoGridView with the source that RecentIdStore.getLatestId() resolves to, and
 * only then builds the grid. The source pushes lists in through replaceList, updateList,
 * appendPage and setList, and the view reports back by sending string-keyed messages to that same
 * source through dispatchEvent. The scroll position lives in savedFirstPosition and savedOffset
 * and is copied to and from the static RecentIdStore fields by setInitData, release and
 * onDataEvent.
 */
package com.elnenor.album;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.photodb.PhotoItem;
import com.elnenor.album.picker.AlbumListSource;
import com.elnenor.album.picker.PagingState;
import com.elnenor.album.picker.PhotoGridSource;
import com.elnenor.album.picker.RecentIdStore;
import com.elnenor.album.tool.ImageSaver;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.ScreenScaleUtils;
import com.elnenor.utils.ToastUtil;

import app.theme.ThemeColors;

import com.elnenor.album.picker.MessageSource;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAlbumView extends FrameLayout
{
	private FrameLayout chooseBar;      // 选择条
	private FrameLayout actionBar;      // 底部操作条
	private OnOffImageView deleteButton;
	private OnOffImageView decorateButton;
	private OnOffImageView downloadButton;
	private TextView cancelButton;
	private TextView countText;
	private ProgressBar progressBar;
	private RecyclerView gridView;
	/**
	 * Main-looper handler created in initialize(); until then it is null, so the posts in
	 * cancelRunnable and in the source's updateList are skipped.
	 */
	private Handler handler;
	private OnAnimationClickListener clickListener;
	private RecyclerView.OnScrollListener scrollListener;
	private LinearLayout photoTipsView;     // 没有太片提示
	private ImageView cameraLogoView;       // 相机按钮
	private LinearLayout authorityView;     // 相册无权限提示
	private boolean useTipsStyle;           // 是否使用类似photo的提示
	/**
	 * Completion callback handed to ImageSaver.deleteImages; it re-posts its work onto the main
	 * looper so the UI changes run on the main thread whichever thread calls it.
	 */
	private ImageSaver.OnCompleteCallback cancelRunnable;
	/**
	 * Callback handed to ImageSaver.showDeleteDialog by the download button; it leaves choose mode
	 * the same way the cancel button does.
	 */
	private ImageSaver.OnConfirmCallback deleteCallback;
	private AlbumDeleteView tipsDialog;     // 弹窗提示
	private AlbumDeleteView.AlbumDeleteListener tipsCallback;

	private int savedFirstPosition;  // 缓存第一个可见元素的position
	private int savedOffset;         // 缓存第一个可见元素的偏移量

	/**
	 * The adapter is given this same reference through setItems, so removeAll on delete and addAll
	 * on paging change what the adapter holds before it is told to refresh.
	 */
	volatile private ArrayList<PhotoItem> mediaList;
	private boolean loading;
	/**
	 * True from enterChooseMode until cancel, back, delete completion or a new list; while set,
	 * scrolling does not toggle the top bar and isIndexVisible returns false.
	 */
	private boolean chooseMode;

	/**
	 * Only the FrameLayout is set up here; no child view or callback exists until initialize() is
	 * called.
	 */
	public MyAlbumView(@NonNull Context context)
	{
		super(context);
	}

	/**
	 * Returns null both before the grid exists and before the first updateList with reset, and
	 * several callers use that null to decide whether a fresh adapter must be made.
	 */
	private MyAlbumItemAdapter getMyAlbumItemAdapter()
	{
		if (gridView != null)
		{
			RecyclerView.Adapter adapter = gridView.getAdapter();
			if (adapter != null && adapter instanceof MyAlbumItemAdapter)
			{
				return (MyAlbumItemAdapter) adapter;
			}
		}
		return null;
	}

	// 设置选中的数量
	private void setPickSize(int pickSize)
	{
		if (countText != null)
		{
			countText.setText(this.getResources().getString(R.string.hasChosen, pickSize));
		}
		if (decorateButton != null)
		{
			decorateButton.setOnOffState(pickSize == 1);
		}
		if (downloadButton != null)
		{
			downloadButton.setOnOffState(pickSize > 0);
		}
		if (deleteButton != null)
		{
			deleteButton.setOnOffState(pickSize > 0);
		}
	}

	// 设置初始数据
	public void setInitData(SparseArray<Object> data)
	{
		if (data != null)
		{
			Object obj = data.get(2000);
			if (obj != null && obj instanceof Boolean)
			{
				useTipsStyle = (boolean) obj;
			}
		}
		savedOffset = RecentIdStore.offset;
		savedFirstPosition = RecentIdStore.count;
	}

	/**
	 * Loading is cleared before hiding because onConfirm turns it on, and the dialog object is
	 * reused for the next delete.
	 */
	private void hideTipsDialog()
	{
		if (tipsDialog != null)
		{
			tipsDialog.setLoading(false);
			tipsDialog.hide();
		}
	}

	/**
	 * Created once and added after the grid with MATCH_PARENT size, so it is drawn over the grid;
	 * later calls reuse the same instance and its callback.
	 */
	private void ensureTipsDialog()
	{
		if (tipsDialog == null)
		{
			tipsDialog = new AlbumDeleteView(getContext());
			tipsDialog.setCallback(tipsCallback);
			final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			addView(tipsDialog, lp);
		}
	}

	/**
	 * Builds every listener used by the view and ends by registering the grid callback with the
	 * source. It must run before initGridView, which attaches scrollListener to the grid.
	 */
	private void initCallbacks()
	{
		// Leaves choose mode: hides both bars, drops the adapter's selection and tells the source
		// through cancel_choose_mode.
		deleteCallback = () ->
		{
			chooseMode = false;
			setBarsVisible(false, false);
			MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
			if (adapter != null)
			{
				adapter.clearSelection();
				adapter.setSelectMode(false);
			}
			dispatchEvent("cancel_choose_mode", null);
		};

		// Runs after deleteImages finishes. mediaList has already lost the deleted items in
		// onConfirm, so passing reset false pushes the shorter list into the existing adapter and
		// keeps the scroll position.
		cancelRunnable = () ->
		{
			if (handler != null)
			{
				handler.post(() ->
				{
					chooseMode = false;
					updateList(mediaList, false);
					setBarsVisible(false, false);
					MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
					if (adapter != null)
					{
						adapter.clearSelection();
						adapter.setSelectMode(false);
					}
					// 隐藏tips弹窗
					hideTipsDialog();
					dispatchEvent("cancel_choose_mode", null);

					if (gridView != null)
					{
						RecyclerView.LayoutManager layoutManager = gridView.getLayoutManager();
						if (layoutManager instanceof GridLayoutManager)
						{
							GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
							// 从当前可见的最后一个元素位置通知分页
							int lastVisibleItemPos = gridLayoutManager.findLastVisibleItemPosition();
							dispatchEvent("paging_load_data", lastVisibleItemPos);
						}
					}
				});
			}
		};

		// onConfirm removes the selected items from mediaList and starts deletion; the dialog
		// stays in its loading state until cancelRunnable hides it. With no selection or no list,
		// nothing is deleted.
		tipsCallback = new AlbumDeleteView.AlbumDeleteListener()
		{
			@Override
			public void onConfirm(AlbumDeleteView view)
			{
				// 删除数据
				view.setLoading(true);

				if (gridView != null)
				{
					RecyclerView.Adapter adapter = gridView.getAdapter();
					if (adapter != null && adapter instanceof MyAlbumItemAdapter)
					{
						MyAlbumItemAdapter myAlbumItemAdapter = (MyAlbumItemAdapter) adapter;
						ArrayList<PhotoItem> photoItems = myAlbumItemAdapter.getSelectedItems();
						if (mediaList != null && photoItems != null && photoItems.size() > 0)
						{
							// removeAll matches items with PhotoItem.equals, so each selected item
							// must be an element of mediaList, or equal to one, to be removed.
							mediaList.removeAll(photoItems);
							setPickSize(0);
							ImageSaver.deleteImages(getContext(), photoItems, cancelRunnable);
						}
					}
				}

			}

			@Override
			public void onCancel(AlbumDeleteView view)
			{
				view.hide();
			}
		};

		// On idle the listener records where the first visible item sits, and on scroll it drives
		// paging and the top bar.
		scrollListener = new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
			{
				if (newState == RecyclerView.SCROLL_STATE_IDLE)
				{
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					if (layoutManager != null && layoutManager instanceof GridLayoutManager)
					{
						GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
						// When nothing is laid out, this is RecyclerView.NO_POSITION,
						// findViewByPosition returns null and the offset stays 0.
						final int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
						View firstVisibleItemView = layoutManager.findViewByPosition(firstVisibleItem);
						int firstVisibleItemTop = 0;
						// 尝试直接获取第一个可见元素的偏移量
						int decorationCnt = recyclerView.getItemDecorationCount();
						RecyclerView.ItemDecoration decoration = null;
						if (decorationCnt > 0)
						{
							// Only the last decoration is queried; the grid gets exactly one, in
							// initGridView, and that decoration does not read the state argument
							// itself, so null is passed.
							decoration = recyclerView.getItemDecorationAt(decorationCnt - 1);
						}
						if (firstVisibleItemView != null)
						{
							Rect rect = new Rect();
							if (decoration != null)
							{
								decoration.getItemOffsets(rect, firstVisibleItemView, recyclerView, null);
							}
							// The view's top sits below its decoration inset, so the inset is
							// subtracted to get the top of the whole decorated cell. For example,
							// a view top of 100 with an inset of 6 is saved as 94, and
							// scrollToPositionWithOffset later puts the cell back at that spot.
							firstVisibleItemTop = firstVisibleItemView.getTop() - rect.top;
						}

						savedFirstPosition = firstVisibleItem;
						savedOffset = firstVisibleItemTop;
					}
				}
			}

			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				// A positive dy moves the content up and may need the next page; a dy of 0, as
				// sent after some layouts, changes nothing.
				if (dy > 0)
				{
					RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
					if (layoutManager instanceof GridLayoutManager)
					{
						GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
						int lastVisibleItemPos = gridLayoutManager.findLastVisibleItemPosition();
						dispatchEvent("paging_load_data", lastVisibleItemPos);
					}
					if (!chooseMode)
					{
						// 选择状态下，不主动隐藏顶部的栏
						dispatchEvent("show_top_bar", false);
					}
				} else if (dy < 0)
				{
					if (!chooseMode)
					{
						dispatchEvent("show_top_bar", true);
					}
				}
			}
		};

		// Used as a touch listener on the cancel text, the three action buttons and the
		// empty-state camera logo; every click goes to onViewClick, which finds the source by
		// comparing the view.
		clickListener = new OnAnimationClickListener()
		{
			@Override
			public void onAnimationClick(View v)
			{
				onViewClick(v);
			}
		};

		// 注册到数据源的回调
		PhotoGridSource.PhotoGridView gridViewCallback = new PhotoGridSource.PhotoGridView()
		{
			@Override
			public void replaceList(ArrayList<PhotoItem> list)
			{
				mediaList = list;
				loading = false;
				if (progressBar != null)
				{
					progressBar.setVisibility(View.GONE);
				}
				MyAlbumView.this.updateList(mediaList, getMyAlbumItemAdapter() == null);
				setBarsVisible(false, false);
				// 滚动到之前保存的位置
				restoreScrollPosition(savedFirstPosition, savedOffset);
			}

			@Override
			public void updateList(ArrayList<PhotoItem> list)
			{
				// 直接覆盖了
				mediaList = list;
				if (handler != null)
				{
					handler.postDelayed(() ->
					{
						loading = false;
						if (progressBar != null)
						{
							progressBar.setVisibility(View.GONE);
						}
						MyAlbumView.this.updateList(mediaList, getMyAlbumItemAdapter() == null);
						setBarsVisible(false, false);
						// 滚动到之前保存的位置
						restoreScrollPosition(savedFirstPosition, savedOffset);
					}, 30);
				}
			}

			@Override
			public void appendPage(ArrayList<PhotoItem> list)
			{
				// 分页
				if (mediaList != null && list != null && list.size() > 0)
				{
					mediaList.addAll(list);
					MyAlbumItemAdapter itemAdapter = getMyAlbumItemAdapter();
					if (itemAdapter != null)
					{
						itemAdapter.setItems(mediaList);
					}
					setBarsVisible(false, false);
				}
			}

			@Override
			public void setList(ArrayList<PhotoItem> list)
			{
				if (list == null)
				{
					MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
					if (adapter != null)
					{
						int selectedCount = adapter.getSelectedCount();
						if (chooseMode)
						{
							setPickSize(selectedCount);
						}
						adapter.notifyDataSetChanged();
					}
				} else
				{
					mediaList = list;
					chooseMode = false;
					MyAlbumView.this.updateList(mediaList, true);
					setBarsVisible(false, false);
					MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
					if (adapter != null)
					{
						adapter.clearSelection();
						adapter.setSelectMode(false);
					}
					// 滚动到之前保存的位置
					restoreScrollPosition(savedFirstPosition, savedOffset);
					dispatchEvent("cancel_choose_mode", null);
				}
			}

			@Override
			public boolean hasItems()
			{
				// 物理返回消息
				boolean ret = false;
				if (tipsDialog != null && tipsDialog.getVisibility() == View.VISIBLE)
				{
					hideTipsDialog();
					ret = true;
				} else if (chooseMode)
				{
					chooseMode = false;
					setPickSize(0);
					setBarsVisible(false, false);
					MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
					if (adapter != null)
					{
						adapter.clearSelection();
						adapter.setSelectMode(false);
					}
					dispatchEvent("cancel_choose_mode", null);
					ret = true;
				}
				return ret;
			}

			@Override
			public void enterChooseMode()
			{
				chooseMode = true;
				initActionBars(getContext());
				setPickSize(0);
				setBarsVisible(true, true);
				MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
				if (adapter != null)
				{
					adapter.setSelectMode(true);
				}
			}

			@Override
			public int getLoadedCount()
			{
				int cnt = 0;
				if (mediaList != null)
				{
					cnt = mediaList.size();
				}
				return cnt;
			}

			@Override
			public boolean isIndexVisible(int index)
			{
				boolean canScroll = false;
				if (gridView != null)
				{
					canScroll = index < 0 && !gridView.canScrollVertically(index);
				}
				return !chooseMode && canScroll;
			}

			@Override
			public void scrollToTop(boolean showTip)
			{
				RecentIdStore.count = 0;
				RecentIdStore.offset = 0;
				savedFirstPosition = 0;
				savedOffset = 0;
				restoreScrollPosition(0, 0);
				if (showTip)
				{
					ToastUtil.show(getContext(), getContext().getString(R.string.back_to_the_top));
				}
			}

			@Override
			public void selectPhoto(int pickSize)
			{
				setPickSize(pickSize);
			}

			@Override
			public PhotoItem getPhoto(int index)
			{
				PhotoItem item = null;
				if (mediaList != null && index >= 0 && index < mediaList.size())
				{
					item = mediaList.get(index);
				}
				return item;
			}

			@Override
			public ArrayList<PhotoItem> getList()
			{
				// Returns the field itself, so changes by the caller also reach the adapter.
				return mediaList;
			}
		};

		// The view gets data callbacks only if the latest id resolves to a PhotoGridSource;
		// otherwise nothing is registered and the grid stays empty.
		MessageSource bean = MessageSource.find(RecentIdStore.getLatestId());
		if (bean != null && bean instanceof PhotoGridSource)
		{
			((PhotoGridSource) bean).setView(gridViewCallback);
		}
	}

	/**
	 * Builds photoTipsView once, hidden, with text above a clickable camera logo; updateList uses
	 * it when useTipsStyle is true.
	 */
	private void initAuthorityView(Context context)
	{
		if (photoTipsView == null)
		{
			photoTipsView = new LinearLayout(context);
			photoTipsView.setVisibility(View.GONE);
			photoTipsView.setOrientation(LinearLayout.VERTICAL);
			photoTipsView.setBackgroundColor(ThemeColors.getWhite());
			photoTipsView.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			addView(photoTipsView, lp);

			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setTextColor(Color.BLACK);
			textView.setText(getResources().getString(R.string.album_show_photo_tips));
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			photoTipsView.addView(textView, textLayoutParams);

			cameraLogoView = new ImageView(context);
			cameraLogoView.setImageResource(R.drawable.ic_album_my_empty);
			ThemeColors.applyBlackTint(context, cameraLogoView);
			// The logo is stored in the field so that onViewClick can match it and send
			// click_empty_resource_camera_logo.
			cameraLogoView.setOnTouchListener(clickListener);
			LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(243), ScreenScaleUtils.scaleByWidth1080(243));
			photoTipsView.addView(cameraLogoView, logoLayoutParams);
		}
	}

	/**
	 * Builds authorityView once, hidden, with an image above a text; updateList uses it when
	 * useTipsStyle is false.
	 */
	private void initPhotoTipsView(Context context)
	{
		if (authorityView == null)
		{
			authorityView = new LinearLayout(context);
			authorityView.setVisibility(View.GONE);
			authorityView.setOrientation(LinearLayout.VERTICAL);
			authorityView.setBackgroundColor(ThemeColors.getWhite());
			authorityView.setGravity(Gravity.CENTER);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_VERTICAL;
			addView(authorityView, lp);

			// This local shadows the field, so this image is not clickable and onViewClick never
			// matches it.
			ImageView cameraLogoView = new ImageView(context);
			cameraLogoView.setImageResource(R.drawable.ic_album_authority_pic);
			ThemeColors.applyBlackTint(context, cameraLogoView);
			LinearLayout.LayoutParams logoLayoutParams = new LinearLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(243), ScreenScaleUtils.scaleByWidth1080(243));
			authorityView.addView(cameraLogoView, logoLayoutParams);

			TextView textView = new TextView(context);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			textView.setTextColor(Color.BLACK);
			textView.setText(getResources().getString(R.string.album_empty_photo));
			LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			textLayoutParams.topMargin = ScreenScaleUtils.scaleByHeight1920(60);
			authorityView.addView(textView, textLayoutParams);

		}
	}

	/**
	 * The order matters: callbacks post to the handler, and scrollListener must exist before
	 * initGridView adds it. The source is registered before the grid exists, so any call it makes
	 * at once finds gridView null and skips the grid work.
	 */
	public void initialize()
	{
		handler = new Handler(Looper.getMainLooper());
		initCallbacks();
		initGridView(getContext());
	}

	// 恢复之前保存的滚动位置
	private void restoreScrollPosition(int firstPosition, int offset)
	{
		if (gridView != null && gridView.getVisibility() != View.GONE)
		{
			RecyclerView.LayoutManager layoutManager = gridView.getLayoutManager();
			if (layoutManager != null && layoutManager instanceof GridLayoutManager)
			{
				GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
				gridLayoutManager.scrollToPositionWithOffset(firstPosition, offset);
			}
		}
	}

	/**
	 * Three vertical columns; the change animation is turned off so that selection refreshes
	 * through notifyDataSetChanged redraw without a crossfade.
	 */
	private void initGridView(Context context)
	{
		gridView = new RecyclerView(context);
		if (gridView.getItemAnimator() != null && gridView.getItemAnimator() instanceof SimpleItemAnimator)
		{
			((SimpleItemAnimator) gridView.getItemAnimator()).setSupportsChangeAnimations(false);
		}
		gridView.getItemAnimator().setChangeDuration(0);
		gridView.setLayoutManager(new GridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false));
		gridView.addOnScrollListener(scrollListener);
		gridView.addItemDecoration(new RecyclerView.ItemDecoration()
		{
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state)
			{
				super.getItemOffsets(outRect, view, parent, state);
				if (parent.getAdapter() != null)
				{
					int itemCount = parent.getAdapter().getItemCount();
					RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
					if (layoutManager instanceof GridLayoutManager)
					{
						GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
						int spanCount = gridLayoutManager.getSpanCount();
						// residue is the number of cells in an incomplete last row; for example,
						// 10 items over 3 columns gives 1.
						int residue = itemCount % spanCount;
						int childPos = parent.getChildAdapterPosition(view);
						// The first row gets a top inset the same height as chooseBar, 132 on the
						// 1920 scale, so it starts below that bar.
						if (childPos >= 0 && childPos < spanCount)
						{
							outRect.top = ScreenScaleUtils.scaleByHeight1920(132);
						} else
						{
							outRect.top = ScreenScaleUtils.scaleByHeight1920(6);
						}

						// With 3 columns this matches position % 3 == 1, the middle column, which
						// gets 2; the next test matches position % 3 == 2, the right column, which
						// gets 4; the left column gets no left inset.
						if ((childPos + spanCount - 1) % spanCount == 0)
						{
							outRect.left = ScreenScaleUtils.scaleByWidth1080(2);
						} else if ((childPos + 1) % spanCount == 0)
						{
							outRect.left = ScreenScaleUtils.scaleByWidth1080(4);
						}

						// The last row gets a bottom inset the same height as actionBar, 146. With
						// 9 items, residue is 0 and positions 6 to 8 get it; with 10 items, only
						// position 9 does.
						if (residue == 0)
						{
							if (childPos >= itemCount - spanCount && childPos < itemCount)
							{
								outRect.bottom = ScreenScaleUtils.scaleByHeight1920(146);
							}
						} else
						{
							if (childPos >= itemCount - residue && childPos < itemCount)
							{
								outRect.bottom = ScreenScaleUtils.scaleByHeight1920(146);
							}
						}
					}
				}
			}
		});
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(gridView, lp);

		// Centered and shown from creation until replaceList or the source's updateList hides it.
		progressBar = new ProgressBar(context);
		FrameLayout.LayoutParams barLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		barLp.gravity = Gravity.CENTER;
		addView(progressBar, barLp);
	}

	// 初始化工具、操作条
	private void initActionBars(Context context)
	{
		// Both bars are built together, once; clickable and long-clickable so that touches on them
		// do not reach the grid below.
		if (chooseBar == null && actionBar == null)
		{
			chooseBar = new FrameLayout(context);
			chooseBar.setVisibility(View.GONE);
			chooseBar.setBackgroundColor(ThemeColors.getWhite());
			chooseBar.setClickable(true);
			chooseBar.setLongClickable(true);
			// No gravity is set, so chooseBar sits at the top; its height matches the first-row
			// inset of the grid decoration.
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(132));
			addView(chooseBar, lp);

			cancelButton = new TextView(context);
			cancelButton.setOnTouchListener(clickListener);
			cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			cancelButton.setText(getResources().getString(R.string.cancel));
			cancelButton.setTextColor(Color.BLACK);
			cancelButton.setGravity(Gravity.CENTER);
			LayoutParams cancelLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			cancelLp.gravity = Gravity.BOTTOM;
			cancelLp.leftMargin = ScreenScaleUtils.scaleByWidth1080(30);
			chooseBar.addView(cancelButton, cancelLp);

			countText = new TextView(context);
			countText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			countText.setTextColor(Color.BLACK);
			countText.setGravity(Gravity.CENTER);
			LayoutParams infoLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			infoLp.gravity = Gravity.CENTER_HORIZONTAL;
			chooseBar.addView(countText, infoLp);


			// actionbar
			actionBar = new FrameLayout(context);
			actionBar.setVisibility(View.GONE);
			actionBar.setClickable(true);
			actionBar.setLongClickable(true);
			actionBar.setBackgroundColor(ThemeColors.getWhite());
			// The bottom bar's height matches the last-row inset, so the last row can scroll clear
			// of it.
			LayoutParams actionLp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(146));
			actionLp.gravity = Gravity.BOTTOM;
			addView(actionBar, actionLp);

			deleteButton = new OnOffImageView(context, 255, 102);
			deleteButton.setImageResource(R.drawable.ic_album_delete);
			ThemeColors.applyBlackTint(context, deleteButton);
			deleteButton.setOnOffState(false);
			deleteButton.setOnTouchListener(clickListener);
			LayoutParams deleteLp = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(190), ScreenScaleUtils.scaleByHeight1920(150));
			deleteLp.gravity = Gravity.CENTER_VERTICAL;
			actionBar.addView(deleteButton, deleteLp);

			decorateButton = new OnOffImageView(context, 255, 102);
			decorateButton.setImageResource(R.drawable.ic_album_decorate);
			ThemeColors.applyBlackTint(context, decorateButton);
			decorateButton.setOnOffState(false);
			decorateButton.setOnTouchListener(clickListener);
			LayoutParams decorateLp = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(190), ScreenScaleUtils.scaleByHeight1920(150));
			decorateLp.gravity = Gravity.CENTER;
			actionBar.addView(decorateButton, decorateLp);

			downloadButton = new OnOffImageView(context, 255, 102);
			downloadButton.setImageResource(R.drawable.ic_album_download);
			ThemeColors.applyBlackTint(context, downloadButton);
			downloadButton.setOnOffState(false);
			downloadButton.setOnTouchListener(clickListener);
			LayoutParams downloadLp = new LayoutParams(ScreenScaleUtils.scaleByWidth1080(190), ScreenScaleUtils.scaleByHeight1920(150));
			downloadLp.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
			actionBar.addView(downloadButton, downloadLp);
		}
	}

	// 操作条及按钮的点击事件
	private void onViewClick(View v)
	{
		if (v == cancelButton)
		{
			chooseMode = false;
			setPickSize(0);
			setBarsVisible(false, false);
			MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
			if (adapter != null)
			{
				adapter.clearSelection();
				adapter.setSelectMode(false);
			}
			dispatchEvent("cancel_choose_mode", null);
		} else if (v == decorateButton && decorateButton != null && decorateButton.isOn())
		{
			MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
			PhotoItem photoItem = null;
			if (adapter != null)
			{
				ArrayList<PhotoItem> selectedItems = adapter.getSelectedItems();
				if (selectedItems != null && selectedItems.size() >= 1)
				{
					// Decorate is on only when exactly one item is picked, so the first selected
					// item is the one edited; null is sent if the adapter has none.
					photoItem = selectedItems.get(0);
				}
			}
			dispatchEvent("edit_btn_click", photoItem);
		} else if (v == deleteButton && deleteButton != null && deleteButton.isOn())
		{
			MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
			if (adapter != null)
			{
				ArrayList<PhotoItem> selectedItems = adapter.getSelectedItems();
				if (selectedItems != null && selectedItems.size() > 0)
				{
					// 显示弹窗
					ensureTipsDialog();
					tipsDialog.setTipsText(getContext().getString(R.string.are_you_sure_want_to_delete_items_formater, selectedItems.size()));
					tipsDialog.setVisibility(View.VISIBLE);
					tipsDialog.show();
				}
			}
		} else if (v == downloadButton && downloadButton != null && downloadButton.isOn())
		{
			// 下载
			MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
			if (adapter != null)
			{
				ArrayList<PhotoItem> selectedItems = adapter.getSelectedItems();
				if (selectedItems != null && selectedItems.size() > 0)
				{
					// This source is found through PagingState, not RecentIdStore, and gets only
					// the number of selected items under key_my_album_export_res.
					MessageSource bean = MessageSource.find(PagingState.getLatestId());
					if (bean != null && bean instanceof AlbumListSource)
					{
						MessageSource.Message callback = bean.obtainMessage();
						callback.key = "key_my_album_export_res";
						callback.data = selectedItems.size();
						bean.sendMessage(callback);
					}
					// 导出数据
					ImageSaver.showDeleteDialog(getContext(), selectedItems, deleteCallback);
				}
			}
		} else if (v == cameraLogoView)
		{
			dispatchEvent("click_empty_resource_camera_logo", null);
		}
	}

	/**
	 * A null list changes nothing. An empty list hides the grid and shows the empty view that
	 * useTipsStyle selects. With reset true, a new adapter replaces the old one, dropping its
	 * selection; otherwise the existing adapter, if any, gets the list.
	 */
	private void updateList(ArrayList<PhotoItem> list, boolean reset)
	{
		if (list == null)
		{
			return;
		}
		final boolean filled = list.size() > 0;
		if (useTipsStyle)
		{
			// 真的没有
			initAuthorityView(getContext());

			if (photoTipsView != null)
			{
				photoTipsView.setVisibility(filled ? View.GONE : View.VISIBLE);
			}
		} else
		{
			initPhotoTipsView(getContext());
			if (authorityView != null)
			{
				authorityView.setVisibility(filled ? View.GONE : View.VISIBLE);
			}
		}

		if (gridView != null)
		{
			gridView.setVisibility(filled ? View.VISIBLE : View.GONE);
			if (reset)
			{
				MyAlbumItemAdapter mediaItemAdapter = new MyAlbumItemAdapter();
				mediaItemAdapter.setItems(list);
				gridView.setAdapter(mediaItemAdapter);
			} else
			{
				MyAlbumItemAdapter adapter = getMyAlbumItemAdapter();
				if (adapter != null)
				{
					adapter.setItems(list);
				}
			}
		}
	}

	/**
	 * Before the first choose mode the bars do not exist, so this does nothing.
	 */
	private void setBarsVisible(boolean showChooseBar, boolean showActionBar)
	{
		if (chooseBar != null)
		{
			chooseBar.setVisibility(showChooseBar ? View.VISIBLE : View.GONE);
		}

		if (actionBar != null)
		{
			actionBar.setVisibility(showActionBar ? View.VISIBLE : View.GONE);
		}
	}

	// 直接派发事件
	private void dispatchEvent(String cmd, Object o)
	{
		MessageSource bean = MessageSource.find(RecentIdStore.getLatestId());
		if (bean != null && bean instanceof PhotoGridSource)
		{
			MessageSource.Message callback = bean.obtainMessage();
			if (callback != null)
			{
				callback.key = cmd;
				callback.data = o;
				bean.sendMessage(callback);
			}
		}
	}

	/**
	 * When the flag is true, the in-view scroll position is written to RecentIdStore so that a
	 * later setInitData or onDataEvent can restore it. In every case the grid callback and the
	 * scroll listener are detached.
	 */
	public void release(boolean clearSavedParams)
	{
		if (clearSavedParams)
		{
			// 保存当前滚动位置
			RecentIdStore.count = savedFirstPosition;
			RecentIdStore.offset = savedOffset;
		}
		MessageSource bean = MessageSource.find(RecentIdStore.getLatestId());
		if (bean != null && bean instanceof PhotoGridSource)
		{
			((PhotoGridSource) bean).setView(null);
		}
		if (gridView != null)
		{
			gridView.removeOnScrollListener(scrollListener);
		}
	}

	/**
	 * Only event 18 with an ArrayList under key_media_list is handled. The list is taken as the
	 * new mediaList, choose mode ends, and the scroll position is restored.
	 */
	public void onDataEvent(int eventId, HashMap<String, Object> eventData)
	{
		if (eventId == 18)
		{
			if (eventData != null)
			{
				Object list = eventData.get("key_media_list");
				if (list != null && list instanceof ArrayList)
				{
					mediaList = (ArrayList<PhotoItem>) list;
					chooseMode = false;
					// The cast is unchecked; elements that are not PhotoItem only fail when the
					// adapter or getPhoto reads them.
					updateList(mediaList, getMyAlbumItemAdapter() == null);
					setBarsVisible(false, false);
					MyAlbumItemAdapter currentAdapter = getMyAlbumItemAdapter();
					if (currentAdapter != null)
					{
						currentAdapter.clearSelection();
						currentAdapter.setSelectMode(false);
					}
					Object writeableStatus = eventData.get("album_restore_status");
					if (writeableStatus != null && writeableStatus instanceof Boolean)
					{
						Boolean show = (Boolean) writeableStatus;
						// A true status reloads the position from RecentIdStore, for example one
						// stored by release(true); otherwise the position kept in this view is
						// used.
						if (show)
						{
							// 恢复缓存的滚动位置
							savedOffset = RecentIdStore.offset;
							savedFirstPosition = RecentIdStore.count;
						}
					}
					restoreScrollPosition(savedFirstPosition, savedOffset);
					dispatchEvent("cancel_choose_mode", null);
				}
			}
		}
	}
}

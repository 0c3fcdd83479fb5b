/*
 * Edit page that previews one filter on one picture and hands the result back to its site. SetData
 * takes the picture, its position and an optional filter id, then selects a filter. List taps,
 * swipes on the preview and the random button change mSelectedId and mSelectedRes, then post a
 * FilterTask to ImageProcessHandler on a background HandlerThread. Results come back on the main
 * looper as message 10001, which updates the preview, or 12000, which stores the edited bitmap and
 * leaves the page. The fields isSave (an effect is applied), isEdit (a saved file exists) and
 * isBusy (loading, touches swallowed) are shared by these paths, and layoutFullScreen reads the
 * heights, config and listeners that initViews sets up.
 */
package com.elnenor.edit;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.garmevio.recycleview.AbsAdapter;
import cn.garmevio.recycleview.BaseExAdapter;
import cn.garmevio.resource.BaseRes;
import cn.garmevio.tianutils.MakeBmp;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.utils.OnAnimationClickListener;

import com.elnenor.album.ui.TipDialog;
import com.elnenor.camera.recyclerView.DragRecyclerLayout;
import com.elnenor.camera.recyclerView.FilterAdapter;
import com.elnenor.camera.recyclerView.FilterIndexMap;
import com.elnenor.camera.recyclerView.RecyclerConfig;
import com.elnenor.camera21lite.R;
import com.elnenor.edit.adjust.SliderConfig;
import com.elnenor.edit.adjust.SliderType;
import com.elnenor.edit.adjust.SliderTypeFactory;
import com.elnenor.edit.adjust.SliderView;
import com.elnenor.edit.adjust.ValueChangeListener;
import com.elnenor.edit.overlay.SlideFilterView;
import com.elnenor.edit.facecache.FaceAdjustState;
import com.elnenor.edit.facecache.FaceCache;
import com.elnenor.edit.page.FilterSite;
import com.elnenor.edit.widget.portrait.ImageProcessHandler;
import com.elnenor.resource.ResType;
import com.elnenor.resource2.FilterRes;
import com.elnenor.resource2.ThemeFilterRes;
import com.elnenor.resourceShop.ThemeItem;
import com.elnenor.setting.SettingStorage;
import com.elnenor.utils.AnimationUtils2;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.LoadingView;
import com.elnenor.utils.ScreenScaleUtils;

import filter.preset.FilterListFactory;
import app.storage.AppPaths;
import app.theme.ThemeColors;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

/**
 * 编辑 - 滤镜页(V2)
 */
public class FilterPageV2 extends CommonPage<FilterSite>
{
	/**
	 * Back button; onViewClick matches it by identity and leaves without saving.
	 */
	private ImageView reTitleLeft;
	/**
	 * Apply button; onViewClick records the statistics ids and then finishes the edit.
	 */
	private ImageView reTitleRight;
	/**
	 * Strength slider. It starts GONE and only toggleStrengthBar shows or hides it.
	 */
	private SliderView rePop;
	/**
	 * Filter list. It is moved down by translationY while the strength slider is visible.
	 */
	private DragRecyclerLayout reListView;
	private FilterAdapter adapter;
	/**
	 * Runs filter work on mHandlerThread's looper and posts results to mHandler; onClose releases
	 * it.
	 */
	private ImageProcessHandler imageHandler;

	/**
	 * Built by FilterListFactory. Code below expects a HeadItemInfo holding the blur and dark
	 * flags at index 0 and an OriginalItemInfo with the original thumbnail at index 1.
	 */
	private ArrayList<FilterAdapter.ItemInfo> mList;

	/**
	 * Pixel heights scaled from a 1920-high design; together with the safe insets they fix the
	 * preview height.
	 */
	private int mTitleHeight;
	private int mBottomHeight;

	/**
	 * Clears the shared face-adjust state and the face cache before the page builds its views.
	 */
	public FilterPageV2(Context context, FilterSite site)
	{
		super(context, site);
		FaceAdjustState.clearInstance();
		FaceCache.reset();
	}

	// 得到编辑的滤镜位置
	private int showPosition;
	/**
	 * Preview view. It holds the original bitmap (old bmp) and the filtered bitmap, and draws them
	 * together.
	 */
	private SlideFilterView mFilter;
	/**
	 * Edited bitmap from the 12000 result. It is passed to the site on exit only when isSave and
	 * isEdit are both true.
	 */
	private Bitmap mEditBmp;
	// 首次进入时由处理结果设置原图
	private boolean isCreate = false;
	/**
	 * Path of the saved file, set only when the save reported success with a non-empty path.
	 */
	private String mEditPath;
	/**
	 * Compare button. updateCompareBtn shows it only while isSave is true.
	 */
	private ImageView mCompare;
	/**
	 * Path of the source picture, passed back unchanged when nothing was edited.
	 */
	private String picturePath;

	/**
	 * Slider settings. They stay null if the factory does not return a SliderConfig.
	 */
	private SliderConfig config;


	/**
	 * Prepares non-view state: scaled heights, the worker thread, the listener objects, the filter
	 * list and the slider config.
	 */
	@Override
	public void initViews()
	{
		// title height
		mTitleHeight = ScreenScaleUtils.scaleByHeight1920(132);
		mBottomHeight = ScreenScaleUtils.scaleByHeight1920(348);
		initImageHandler();
		// The listeners must exist before layoutFullScreen attaches them to the views it creates.
		initListener();

		if(mRandomArr == null) mRandomArr = new ArrayList<>();

		// The list is built only once here; onPageResult rebuilds it after a shop visit.
		if(mList==null)
		{
			mList = FilterListFactory.buildFilterList(getContext(), SettingStorage.getAppUserMode(), false, true, false);
		}


		// config is assigned only when the factory returns a SliderConfig. If it does not, config
		// stays null and the value-change listener ignores all slider moves.
		SliderType inst = SliderTypeFactory.createType(0);
		if(inst instanceof SliderConfig)
		{

			SliderConfig.ThumbStyle tb = new SliderConfig.ThumbStyle();
			tb.alignment= 0;
			tb.drawMode= 0;

			tb.shapeType= 0;
			SliderConfig.EndStyle endStyle = new SliderConfig.EndStyle();
			endStyle.fillMode= 0;
			endStyle.color = ThemeColors.getSoftGray();
			endStyle.size =  ScreenScaleUtils.scaleByWidth1080(48);
			endStyle.styleType= 0;
			SliderConfig.TrackStyle track = new SliderConfig.TrackStyle();
			track.trackColors = new int[] { 0xCCAAAAAA };
			track.trackColor = ThemeColors.getSoftGray();
			track.trackWidth = ScreenScaleUtils.scaleByWidth1920Ratio(5);
			SliderConfig.LabelStyle label = new SliderConfig.LabelStyle();
			label.labelGap = ScreenScaleUtils.scaleByWidth1920Ratio(15);
			label.labelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

			label.labelColor = 0xFF000000;
			SliderConfig cfg = (SliderConfig)inst;
			cfg.thumbStyle = tb;
			cfg.endStyle = endStyle;
			cfg.trackStyle = track;
			cfg.labelStyle = label;
			cfg.minValue = 0;

			// Slider range 0..12 maps onto filter alpha 0..100; value 6 becomes (6 - 0) * 100 / 12
			// = 50.
			cfg.maxValue = 12;
			cfg.initialValue = 0;
			cfg.valueType = 0;
			// Horizontal padding, scaled from a 1080-wide design.
			cfg.padding = ScreenScaleUtils.scaleByWidth1080(90);
			cfg.offsetY = ScreenScaleUtils.scaleByWidth1920Ratio(14);
			cfg.showTrackLine = true;
			cfg.showLabel = true;
			cfg.showPlusSign = true;
			config = cfg;

		}


	}

	/**
	 * Reads the incoming parameters, empties the map, loads the list into the adapter, picks the
	 * selection path, then animates the bars in.
	 */
	@Override
	public void SetData(HashMap<String, Object> params)
	{
		// Stays true unless a filter id is passed in; false forces a fresh selection of that id.
		boolean isCheck = true;
		if(params != null)
		{
			Object path = params.get("key_current_show_picture_path");
			if(path != null && path instanceof String)
			{
				picturePath = (String)path;
			}
			Object bmp = params.get("key_current_show_bitmap");

			if(bmp != null && bmp instanceof Bitmap)
			{
				// The given bitmap becomes the preview's original image, and the layout is
				// requested again for its size.
				if(mFilter != null)
				{
					mFilter.setOldBmp((Bitmap)bmp);
					mFilter.requestLayout();
				}

				// The list needs more than two items before the original item at index 1 is given
				// a thumbnail. The thumbnail side is 264 on a 1080-wide design.
				if(mList != null && mList.size() > 2)
				{
					int bSide = ScreenScaleUtils.scaleByWidth1080(264);
					// The RGB_565 thumbnail uses half the memory of ARGB_8888 because it has no
					// alpha.
					Bitmap thumb = MakeBmp.CreateFixBitmap((Bitmap)bmp, bSide, bSide, 512, 0, Bitmap.Config.RGB_565);
					FilterAdapter.ItemInfo info = mList.get(1);
					if(info instanceof FilterAdapter.OriginalItemInfo)
					{
						FilterAdapter.OriginalItemInfo it = (FilterAdapter.OriginalItemInfo)info;
						it.m_thumb = thumb;
					}
				}

			}

			// The bmp variable is reused as a plain holder for the next parameter values.
			bmp = params.get("key_current_show_image_position");
			if(bmp != null && bmp instanceof Integer)
			{
				showPosition = (Integer)bmp;
			}

			// An incoming filter id is preselected and clears isCheck.
			bmp = params.get("key_show_filter_id");
			if(bmp != null && bmp instanceof Integer)
			{
				mSelectedId = (Integer)bmp;
				isCheck = false;
			}

			// The map is cleared so these values are not read again.
			params.clear();
		}
		if(adapter != null) {
			adapter.SetData(mList);

		}
		// 首次进入, 尚无原图
		if(mFilter != null && mFilter.getOldBmp() == null) {
			// 第一次进入弹出等待框
			isCreate = true;
			// The first entry has no original bitmap yet. Loading sets isBusy, which blocks
			// touches until the 10001 result arrives.
			setLoading(true);
			// When the animation from enterPage ends, isCreate starts the first processing
			// request.
			selectFilter(mSelectedId, false);
		}
		else if(!isCheck) {
			// With small true, selectFilter does not write mSelectedId, so the field holds 0 after
			// this call.
			int id = mSelectedId;
			mSelectedId = 0;
			selectFilter(id, true);
		}
		else {
			selectFilter(mSelectedId, false);
		}
		// Slides the title and bottom bars in.
		enterPage(true);
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data)
	{
		return super.onActivityResult_2(requestCode, resultCode, data);
	}

	/**
	 * Ignored while loading. With an effect applied it asks for confirmation before discarding;
	 * otherwise it leaves at once.
	 */
	@Override
	public void onBack()
	{
		if(isBusy)
		{
			return;
		}
		if(isSave)
		{
			// 弹框确定是否取消编辑
			showEditDialog();
		}
		else
		{
			enterPage(false);
		}
	}

	/**
	 * Frees the slider, the image handler and the index map that this page owns.
	 */
	@Override
	public void onClose()
	{
		super.onClose();
		if(rePop != null)
		{
			rePop.recycle();
		}
		if(imageHandler != null)
		{
			imageHandler.release();
		}
		if(mRandomList != null)
		{
			mRandomList.release();
		}
	}

	/**
	 * While isBusy is true every touch is intercepted, so the child views receive none.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		return (isBusy || super.onInterceptTouchEvent(event));
	}

	/**
	 * Sites 74 and 73 return here from the shop. need_refresh rebuilds the list, and
	 * key_theme_art_id names a theme to select once the list is rebuilt.
	 */
	@Override
	public void onPageResult(int siteId, HashMap<String, Object> params)
	{
		if(siteId == 74 || siteId == 73)
		{
			boolean refresh = false;
			int themeArtId = -1;

			if(params != null)
			{
				Object obj = params.get("need_refresh");
				if(obj != null && obj instanceof Boolean)
				{
					refresh = (boolean)obj;
				}

				obj = params.get("key_theme_art_id");
				if(obj != null && obj instanceof Integer)
				{
					themeArtId = (int)obj;
				}
			}

			if(refresh)
			{
				// The original thumbnail is kept before the rebuild so it can be put back into the
				// new list.
				Bitmap originalThumb = null;
				FilterAdapter.ItemInfo item = FilterListFactory.findItemByUri(getContext(), mList, 0);
				if(item instanceof FilterAdapter.OriginalItemInfo)
				{
					originalThumb = ((FilterAdapter.OriginalItemInfo)item).m_thumb;
				}
				mList = FilterListFactory.buildFilterList(getContext(), SettingStorage.getAppUserMode(), false, true, false);
				// The index map is rebuilt from the new list, so order, random pool and current
				// index match the new items.
				if(mRandomList == null) {
					mRandomList = new FilterIndexMap();
					mRandomList.buildIndex(mList);
				}
				else {
					mRandomList.reset();
					mRandomList.buildIndex(mList);
				}
				mRandomArr = mRandomList.collectValues(mRandomArr);
				mSelectIndex = mRandomList.indexOfUri(mSelectedId);
				// If a thumbnail existed it goes back into index 1. If not, one is made from the
				// preview's original bitmap, here in ARGB_8888.
				if(originalThumb != null && mList != null && mList.size() > 2)
				{
					item = mList.get(1);
					if(item instanceof FilterAdapter.OriginalItemInfo)
					{
						((FilterAdapter.OriginalItemInfo)item).m_thumb = originalThumb;
					}
				}
				else
				{
					if(originalThumb == null && mFilter != null && mFilter.getOldBmp() != null)
					{
						if(mList != null && mList.size() > 2)
						{
							int bSide = ScreenScaleUtils.scaleByWidth1080(264);
							originalThumb = MakeBmp.CreateFixBitmap(mFilter.getOldBmp(), bSide, bSide, 512, 0, Bitmap.Config.ARGB_8888);
							item = mList.get(1);
							if(item instanceof FilterAdapter.OriginalItemInfo)
							{
								((FilterAdapter.OriginalItemInfo)item).m_thumb = originalThumb;
							}
						}
					}
				}
				// The rebuilt head item starts with the page's current blur and dark flags, so
				// those toggles keep their state in the list.
				if(mList != null && mList.size() > 1)
				{
					item = mList.get(0);
					if(item instanceof FilterAdapter.HeadItemInfo)
					{
						FilterAdapter.HeadItemInfo info = (FilterAdapter.HeadItemInfo)item;
						info.isSelectBlur = isSelectBlur;
						info.isSelectDark = isSelectDark;
					}
				}
				if(adapter != null)
				{
					adapter.SetData(mList);
					adapter.notifyDataSetChanged();
					// The theme selection waits 200 ms after notifyDataSetChanged, then clears the
					// current selection and selects that theme.
					final int tmpId = themeArtId;
					if(tmpId != -1)
					{
						postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								if(adapter != null)
								{
									adapter.CancelSelect();
									adapter.SetSelectByUri(tmpId, 1);
								}
							}
						}, 200);
					}
				}
			}
		}
		// The parent class also receives every result, whatever the site id.
		super.onPageResult(siteId, params);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return (isBusy || super.onTouchEvent(event));
	}

	/**
	 * Worker thread that runs filter tasks off the UI thread.
	 */
	private HandlerThread mHandlerThread;
	//	实时预览使用,防止阻塞
	private Handler mHandler;
	/**
	 * True while the loading view shows. Touches are swallowed and back presses ignored while it
	 * is set.
	 */
	private boolean isBusy = false;
	private LoadingView mLoading;

	/**
	 * 初始化实时预览处理
	 */
	private void initImageHandler()
	{
		// This thread's looper drives imageHandler; mHandler below is the reply channel on the
		// main looper.
		mHandlerThread = new HandlerThread("image_thread");
		mHandlerThread.start();
		// 主线程接收处理结果
		mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback(){
			@Override
			public boolean handleMessage(Message msg)
			{
				switch(msg.what)
				{
                    // Preview result. It applies the filtered bitmap with the filter's alpha, or
                    // alpha 0 when there is no filter.
                    case 10001:
                    {
                        Object obj = msg.obj;
                        if(obj != null && obj instanceof ImageProcessHandler.FilterTask)
                        {
                            ImageProcessHandler.FilterTask data = (ImageProcessHandler.FilterTask)obj;
                            if(data.m_result != null)
                            {
                                if(mFilter != null)
                                {
                                    int alpha = 0;
                                    FilterRes res = data.m_filterRes;
                                    if(res != null)
                                    {
                                        alpha = res.getAlpha();
                                    }

									mFilter.setFilterBitmap(data.m_result, alpha);
									// On the first entry the first processed result also becomes
									// the original bitmap, and isCreate is cleared so this happens
									// once.
									if(isCreate){
										isCreate = false;
										mFilter.setOldBmp(data.m_result);
										mFilter.requestLayout();
									}
									else {
										// 刷新预览
										mFilter.refresh();
									}
                                }
                            }
                        }
						// 预览完成后判断对比按钮是否显示
						updateCompareBtn(true);
						// 关闭等待框
						setLoading(false);
                    }
                    break;
                    // Save result. The edited bitmap falls back to the preview's current filtered
                    // bitmap when the task returned none.
                    case 12000:
                    {
                        Object obj = msg.obj;
                        if(obj != null && obj instanceof ImageProcessHandler.FilterTask)
                        {
                            ImageProcessHandler.FilterTask data = (ImageProcessHandler.FilterTask)obj;
							if(data.m_result != null){
								mEditBmp = data.m_result;
							}
							else if(mFilter != null){
								mEditBmp = mFilter.getFilterBmp();
							}
							// isEdit is set only when a usable bitmap exists, the task reports
							// m_saved and a non-empty output path was set.
							if(mEditBmp != null && !mEditBmp.isRecycled()){
								if(data.m_saved && !TextUtils.isEmpty(data.m_outputPath)){
									// 保存成功， 保存路径
									mEditPath = data.m_outputPath;
									// 已编辑成功
									isEdit = true;
								}
							}
							// Loading is hidden before leaving. enterPage(false) then passes the
							// edit data to the site.
							setLoading(false);
							enterPage(false);
                        }
                    }
                    break;
				}
				// Returning false reports the message as unhandled, so the Handler also passes it
				// to its own handleMessage.
				return false;
			}
		});

		// The processor runs on the worker looper and replies through the main-thread handler.
		imageHandler = new ImageProcessHandler(mHandlerThread.getLooper(), getContext(), mHandler);
	}

	/**
	 * Posts message 10004 to the worker. done becomes m_saveFile and img becomes
	 * m_writeImmediately. The current filter, both flags and the alpha are copied into the task.
	 */
	private void requestSave(boolean done, boolean img){
		if(imageHandler != null){

			setLoading(true);

			Message message = imageHandler.obtainMessage();
			message.what = 10004;
			ImageProcessHandler.FilterTask task = new ImageProcessHandler.FilterTask();
			task.m_filterRes = mSelectedRes;
			// Dark goes to m_smooth and blur goes to m_detectFaces.
			task.m_smooth = isSelectDark;
			task.m_detectFaces = isSelectBlur;
			int alpha = 0;
			if(mSelectedRes != null)
			{
				alpha = mSelectedRes.getAlpha();
			}
			task.m_alpha = alpha;
			// The source is the preview's original bitmap, not the filtered one.
			task.m_image = mFilter != null ? mFilter.getOldBmp() : null;
			task.m_imagePath = picturePath;
			task.m_saveFile = done;
			task.m_writeImmediately = img;
			// Output name is the current millisecond time plus a 1-based position; at time T with
			// showPosition 2 it is "T_edit_3.jpg" in the edit folder.
			task.m_outputPath = AppPaths.getEditFolder()+ File.separator +System.currentTimeMillis()+"_edit_"+(showPosition + 1)+".jpg";
			message.obj = task;
			imageHandler.sendMessage(message);
		}
	}
	/**
	 * With no effect it leaves directly. Otherwise it saves first, and the 12000 result then
	 * leaves the page.
	 */
	private void finishEdit(){
		if(!isSave){
			// 退出当前页
			enterPage(false);
		}
		else {
			requestSave(true, true);
		}
	}

	/**
	 * small false also records resId as mSelectedId. The adapter selection changes only when a
	 * filter resource exists for that id.
	 */
	public void selectFilter(int resId, boolean small){
		if(adapter != null) {
			if(!small) {
				mSelectedId = resId;
			}
			mSelectedRes = FilterListFactory.findResById(getContext(), mList, resId);
			if (mSelectedRes != null) {
				adapter.SetSelectByUri(resId, true, true, small);
			}
		}
	}

	/**
	 * Creates the listener objects for the slider, buttons, preview gestures and list.
	 */
	private void initListener(){
		valueChangeListener = new ValueChangeListener<SliderView>()
		{
			@Override
			public void onValueChanged(SliderView view, float value, float dataValue, MotionEvent event)
			{
				if(mSelectedRes != null && config != null)
				{
					// Scales the slider value to 0..100; value 5 gives 41.67, and the int cast
					// stores 41.
					float nVal = ((value - config.minValue) * 100) / (config.maxValue - config.minValue);
					mSelectedRes.setAlpha((int)nVal);
					if(mFilter != null){
						mFilter.setFilterBmpAlpha(mSelectedRes.getAlpha());
						mFilter.refresh();
						updateCompareBtn(true);
					}
				}
			}
		};

		// Clicks go to onViewClick. On the compare button, touch-down turns the filter layer on
		// and release turns it off.
		mClick = new OnAnimationClickListener(){
			@Override
			public void onAnimationClick(View target)
			{
				onViewClick(target);
			}

			@Override
			public void onRelease(View target)
			{
				if(target == mCompare)
				{
					if(mFilter != null)
					{
						mFilter.setFilterShown(false);
						mFilter.refresh();
					}
				}
			}

			@Override
			public void onTouch(View target)
			{
				if(target == mCompare)
				{
					if(mFilter != null)
					{
						mFilter.setFilterShown(true);
						mFilter.refresh();
					}
				}
			}
		};

		// A long press on the preview turns the filter layer on; releasing turns it off.
		mLongPress = new SlideFilterView.LongPressListener(){
			@Override
			public void onLongPress(SlideFilterView v)
			{
				if(mFilter != null)
				{
					mFilter.setFilterShown(true);
					mFilter.refresh();
				}
			}

			@Override
			public void onLongPressRelease(SlideFilterView v)
			{
				if(mFilter != null)
				{
					mFilter.setFilterShown(false);
					mFilter.refresh();
				}
			}
		};
		// A horizontal swipe on the preview moves to the next or previous filter.
		mSlide = new SlideFilterView.SlideListener()
		{
			@Override
			public void onSlide(boolean isNext)
			{
				switchFilter(isNext);
			}
		};

		// Dispatches list taps by item type. Items matching none of the earlier types fall to the
		// last FilterAdapter.ItemInfo branch.
		onItemClick = new BaseExAdapter.OnItemClickListener()
		{
			@Override
			public void OnItemClick(BaseExAdapter.ItemInfo info, int position, int child)
			{
				if(info instanceof FilterAdapter.HeadItemInfo)
				{
					isSelectBlur = ((FilterAdapter.HeadItemInfo)info).isSelectBlur;
					isSelectDark = ((FilterAdapter.HeadItemInfo)info).isSelectDark;
					// 重置是否允许保存
					isSave = isSelectBlur || isSelectDark ||(mSelectedRes != null && mSelectedRes.getAlpha() != 0 && mSelectedId != 0);
					if(!isSave)
					{
						if(mFilter != null){
							// 无滤镜，滤镜显示为原图，不出现对比按钮
							mFilter.setFilterShown(true);
							mFilter.refresh();
							updateCompareBtn(false);
						}
					}
					else{
						// 实时更新预览
						requestSave(false, false);
					}
				}
				else if(info instanceof FilterAdapter.OriginalItemInfo)
				{
					// The original item's resource becomes the selection. The strength bar is
					// closed and the preview processed again.
					FilterAdapter.ItemInfo it = (FilterAdapter.OriginalItemInfo)info;
					Object obj = it.m_ex;
					if(obj instanceof FilterRes)
					{
						mSelectedId = ((FilterRes)obj).m_id;
						mSelectedRes = (FilterRes)(((FilterAdapter.OriginalItemInfo)info).m_ex);
					}
					if(strengthBarShown)
					{
						toggleStrengthBar(false);
					}
					updateCompareBtn(true);
					// 实时更新预览
					requestSave(false, false);
				}
				else if(info instanceof FilterAdapter.RecommendItemInfo)
				{
					// A recommended theme opens the shop with its id, search key and resolved
					// ThemeItem.
					Object data = ((FilterAdapter.RecommendItemInfo)info).m_ex;
					if(data instanceof ThemeFilterRes)
					{
						int lastId = ((ThemeFilterRes)data).getId();
						int searchKey = ((ThemeFilterRes)data).getSearchKey();
						HashMap<String, Object> params = new HashMap<>();
						ThemeItem theme = new ThemeItem();
						theme.resolveState(getContext(), ((ThemeFilterRes)data), ResType.FILTER, getAppuserMode());
						params.put("key_theme_art_id", lastId);
						params.put("key_theme_search_key", searchKey);
						params.put("key_theme_data", theme);
						if(site != null)
						{
							site.openShop(getContext(), params);
						}
					}
				}
				else if(info instanceof FilterAdapter.DownloadItemInfo)
				{
					// A download item opens the shop template page with an empty parameter map.
					HashMap<String, Object> params = new HashMap<>();
					if(site != null)
					{
						site.openShopTemplate(getContext(), params);
					}
				}
				else if(info instanceof FilterAdapter.ItemInfo)
				{
					// A positive child indexes m_uris and maps to getResArr()[child - 1]; child 1
					// picks resource 0. A negative child only closes the bar.
					if(child > 0)
					{
						FilterAdapter.ItemInfo thumbInfo = (FilterAdapter.ItemInfo)info;
						int id = thumbInfo.m_uris[child];
						Object obj = thumbInfo.m_ex;
						int index;
						if(obj != null && obj instanceof ThemeFilterRes)
						{
							ThemeFilterRes themeFilterRes = (ThemeFilterRes)obj;
							int tjId = themeFilterRes.m_tjId;
							if(themeFilterRes.getResArr() != null)
							{
								index = child - 1;
								if(index>=0 && index<themeFilterRes.getResArr().size())
								{
									FilterRes res = themeFilterRes.getResArr().get(index);
									if(res != null)
									{
										mSelectedRes = res;
										tjId = mSelectedRes.m_tjId;
										updateStrengthBar();
									}
								}
							}
							// isRandom is set only around the random button's selectFilter call. A
							// tap handled while it is set closes the bar and refreshes the
							// preview.
							if(isRandom)
							{
								toggleStrengthBar(false);
								// 实时更新预览
								requestSave(false, false);
							}
							else if(mSelectedId == id)
							{
								toggleStrengthBar(!strengthBarShown);
							}
							else
							{
								// 实时更新预览
								requestSave(false, false);
							}
							// The id is recorded after the comparison above, so that comparison
							// sees the previous selection.
							mSelectedId = id;
						}
					}
					else if(child < 0)
					{
						if(strengthBarShown)
						{
							toggleStrengthBar(false);
						}
					}
				}
			}

			@Override
			public void OnItemClick(AbsAdapter.ItemInfo itemInfo, int position)
			{

			}

			@Override
			public void OnItemDown(AbsAdapter.ItemInfo itemInfo, int position)
			{

			}

			@Override
			public void OnItemDown(BaseExAdapter.ItemInfo itemInfo, int position, int child)
			{

			}

			@Override
			public void OnItemUp(AbsAdapter.ItemInfo itemInfo, int position)
			{

			}

			@Override
			public void OnItemUp(BaseExAdapter.ItemInfo itemInfo, int position, int child)
			{

			}
		};
	}

	/**
	 * 按当前滤镜的强度刷新强度条
	 */
	private void updateStrengthBar(){
		// Turns alpha back into a slider position; alpha 50 gives 0.5 * 12 = 6. This uses config,
		// so config must not be null.
		if(rePop != null && mSelectedRes != null){
			float value = (float)mSelectedRes.getAlpha() / 100;
			rePop.setSelectedValue(Math.round(value*(config.maxValue - config.minValue)));
			rePop.refreshValue();
		}
	}


	/**
	 * Built once and reused. Confirm leaves without saving; cancel only closes the dialog.
	 */
	private void showEditDialog(){
		if(reEditDialog == null){
			reEditDialog = TipDialog.create(getContext(), 1);
			reEditDialog.setTipText(getContext().getString(R.string.make_sure_abandon_edit_pic));
			reEditDialog.setListener(new TipDialog.ClickListener(){
				@Override
				public void onConfirm(TipDialog dialog)
				{
					// 放弃编辑内容
					enterPage(false);
				}

				@Override
				public void onCancel2(TipDialog dialog)
				{
				}
			});
		}
		reEditDialog.show();
	}

	/**
	 * 监听
	 */
	private BaseExAdapter.OnItemClickListener onItemClick;
	private ValueChangeListener<SliderView> valueChangeListener;

	private OnAnimationClickListener mClick;
	private SlideFilterView.LongPressListener mLongPress;
	private SlideFilterView.SlideListener mSlide;


	/**
	 * Steps through the index map's order and wraps around; with 5 entries, next from index 4
	 * becomes 0 and previous from 0 becomes 4.
	 */
	private void switchFilter(boolean isNext){

		if(mList != null && mList.size() > 1) {
			if (mRandomList == null) {
				mRandomList = new FilterIndexMap();
				mRandomList.reset();
				mRandomList.buildIndex(mList);
			}
			mSelectIndex = mRandomList.indexOfUri(mSelectedId);
			if (!isNext) {
				// 上一个
				mSelectIndex--;
			} else {
				mSelectIndex++;
			}
			int len = mRandomList.size();
			if (mSelectIndex >= len) {
				// 循环
				mSelectIndex = 0;
			} else if (mSelectIndex < 0) {
				// 循环
				mSelectIndex = len - 1;
			}
			// With an empty map the index wraps to 0, which fails this check, so nothing is
			// selected.
			if(len != 0 && mSelectIndex < len && mSelectIndex >= 0){
				mSelectedId = mRandomList.getUriAt(mSelectIndex);
				mSelectedRes = FilterListFactory.findResById(getContext(), mList, mSelectedId);
				if(reListView != null && mSelectedRes != null)
				{
					selectFilter(mSelectedId, false);
					// The current blur and dark flags are copied onto the newly selected resource.
					mSelectedRes.setBlur(isSelectBlur);
					mSelectedRes.setVignette(isSelectDark);
				}
				if(mSelectedRes != null)
				{
					toggleStrengthBar(false);
					// The compare button is re-evaluated here only for filter id 0.
					if(mSelectedRes.m_id == 0) {
						updateCompareBtn(true);
					}
					// 实时更新预览
					requestSave(false, false);
				}
			}
		}
	}

	/**
	 * 进入退出页面
	 * @param enter true 进页面 false退页面
	 */
	private void enterPage(boolean enter){
		// Entering slides the bars in from 174 design pixels off screen. On the first entry the
		// end of the bottom animation starts processing.
		if(enter){
			AnimationUtils2.fadeAndSlide(reTitleLayout, 100, 0f, 1.0f, -ScreenScaleUtils.scaleByHeight1920(174), 0, null);
			AnimationUtils2.fadeAndSlide(reBottomLayout, 100, 0f, 1.0f, ScreenScaleUtils.scaleByHeight1920(174), 0,
					new AnimatorListenerAdapter(){
						@Override
						public void onAnimationEnd(Animator animation)
						{
							if(isCreate){
								requestSave(true, false);
							}
						}
					});
		}
		else{
			// 淡出
			if(isSave && !isEdit) {
				// When an effect is shown but no file was saved, the filter layer fades out, so
				// the preview goes back to the original.
				if(mFilter != null) {
					mFilter.fadeFilterOut(150);
				}
			}

			AnimationUtils2.fadeAndSlide(reTitleLayout, 150, 1.0f, 0f, 0, -ScreenScaleUtils.scaleByWidth1920Ratio(174), null);
			AnimationUtils2.fadeAndSlide(reBottomLayout, 150, 1.0f, 0f, 0, ScreenScaleUtils.scaleByWidth1920Ratio(174), new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(Animator animation)
				{
					// 退出页面
					if(site != null)
					{
						// The statistics ids are always sent. Edited bitmap and path go only after
						// a successful save; otherwise the source path goes back.
						HashMap<String, Object> data = new HashMap<>();
						data.put("key_use_filter_tj_ids", FilterPageV2.this.m_useTjIds);
						if(isSave && isEdit){
							data.put("key_is_edited", true);
							data.put("key_edit_bmp", mEditBmp);
							data.put("key_edit_path", mEditPath);
						}
						else{
							data.put("key_is_edited", false);
							data.put("key_current_show_picture_path", picturePath);
						}

						site.open(getContext(), data);
					}
				}
			});
		}

	}

	/**
	 * 强度调节
	 */
	private static final int HEIGHT = 130;
	/**
	 * Set at the start of the show animation, so it can read true before the slider is visible.
	 */
	private boolean strengthBarShown = false;

	/**
	 * Shows or hides the strength slider and moves the list out of its way.
	 */
	private void toggleStrengthBar(boolean show){
		if(rePop != null)
		{
			int height = ScreenScaleUtils.scaleByHeight1920(HEIGHT);
			// 隐藏时执行显示动画(show为true)
			if(show)
			{
				// 已经为显示状态就不用在执行动画
				if(rePop.getVisibility()!=View.VISIBLE)
				{
					strengthBarShown = true;
					// When showing, the list slides down first, and the slider becomes visible
					// only when that animation ends. strengthBarShown changes at once, so it can read true
					// before the slider is visible.
					ObjectAnimator animator =ObjectAnimator.ofFloat(reListView, "translationY", height).setDuration(100);
					animator.addListener(new AnimatorListenerAdapter(){
						@Override
						public void onAnimationEnd(Animator animation)
						{
							if(rePop != null)
							{
								rePop.setVisibility(View.VISIBLE);
							}
						}
					});
					animator.start();
				}
			}
			// 显示时执行隐藏动画
			else
			{
				// Hiding takes effect at once; only the list animates back to 0.
				if(rePop.getVisibility() == View.VISIBLE)
				{
					strengthBarShown = false;
					rePop.setVisibility(View.GONE);
					// 列表移回原位
					ObjectAnimator.ofFloat(reListView, "translationY", height, 0).setDuration(100).start();
				}
			}
		}
	}

	/**
	 * Random pool of filter ids. Each draw removes one id, and the pool is refilled from
	 * mRandomList when empty.
	 */
	private ArrayList<Integer> mRandomArr;
	/**
	 * Ordered index of selectable filter ids, used for swipe order and to refill the random pool.
	 */
	private FilterIndexMap mRandomList;
	// 是否为随机选择状态
	private boolean isRandom;
	// 能否存储(是否改变)
	private boolean isSave;
	/**
	 * Set only by a successful save result; together with isSave it marks the output as edited.
	 */
	private boolean isEdit;
	/**
	 * Position of mSelectedId within mRandomList, recomputed before each swipe step.
	 */
	private int mSelectIndex;
	private TipDialog reEditDialog;
	/**
	 * Id of the selected filter; 0 counts as no filter when isSave is computed.
	 */
	private int mSelectedId;
	// 获取滤镜资源
	private FilterRes mSelectedRes;
	/**
	 * Blur and dark toggles, read from the head item and applied to the selected resource.
	 */
	private boolean isSelectBlur, isSelectDark;
	// 存储选择的主题与滤镜的统计ID
	private int[] m_useTjIds = {-1, -1};

	/**
	 * 记录统计ID: 第一个是所属主题的id，第二个是滤镜本身的id
	 */
	private void init(){

		// Looks up the list item for the filter's theme id. Slot 0 gets that item's m_tjId (0 when
		// no BaseRes is found), and slot 1 gets the filter's own m_tjId.
		if(mSelectedRes != null)
		{
			FilterAdapter.ItemInfo info = FilterListFactory.findItemByUri(getContext(), mList, mSelectedRes.getThemeId());
			int tjMain = 0;
			if(info != null && info.m_ex != null && info.m_ex instanceof BaseRes)
			{
				tjMain = ((BaseRes)info.m_ex).m_tjId;
			}
			m_useTjIds[0] = tjMain;
			m_useTjIds[1] = mSelectedRes.m_tjId;
		}
	}
	/**
	 * Routes button clicks: back leaves, apply records ids then finishes, and random picks a
	 * filter from the pool.
	 */
	private void onViewClick(View v){
		if(v == reTitleLeft){
			enterPage(false);
		}
		else if(v == reTitleRight) {
			// The ids must be filled before finishEdit, because exiting copies m_useTjIds into the
			// result.
			init();
			finishEdit();
		}
		// 随机状态
		else if(v == mRandomButton){
			// Draws without replacement: with 3 ids, nextInt(3) picks one, which is removed,
			// leaving 2. No id repeats until the pool is empty and refilled.
			if(mRandomArr != null){
				if(mRandomArr.size() == 0){
					if(mRandomList == null){
						mRandomList = new FilterIndexMap();
						mRandomList.buildIndex(mList);
					}
					mRandomArr = mRandomList.collectValues(mRandomArr);
				}
				// 修改随机id
				int size = mRandomArr.size();
				if(size > 0){
					// 是随机到
					isRandom = true;
					// 随机值
					int index = new Random().nextInt(size);
					// 随机选择
					selectFilter(mRandomArr.remove(index), true);
					// Cleared right after the call, so only taps handled during selectFilter see
					// isRandom as true.
					isRandom = false;
				}
			}
		}
	}
	/**
	 * Creates the loading view lazily. isBusy follows whether it is shown.
	 */
	private void setLoading(boolean start){
		if(mLoading == null){
			mLoading = new LoadingView(getContext(), this);
		}
		// 开启等待框
		if(start){
			isBusy = true;
			mLoading.show();
		}
		// 关闭等待框
		else{
			isBusy = false;
			mLoading.hide();
		}
	}

	/**
	 * Recomputes the preview height from the real screen height minus the insets and bars; e.g.
	 * 2000 - 60 - 140 - 360 - 40 = 1400.
	 */
	@Override
	public void layoutNormal(Context context, float screenRatio, boolean hasNotch, int topSafe, int bottomSafe)
	{

		if(mFilter != null)
		{
			ViewGroup.LayoutParams lp = mFilter.getLayoutParams();
			lp.height = ShareData.m_screenRealHeight - topSafe - mTitleHeight - mBottomHeight - bottomSafe;
			mFilter.setLayoutParams(lp);
		}
	}


	private FrameLayout reTitleLayout;
	private FrameLayout reBottomLayout;
	// 随机按钮
	private ImageView mRandomButton;

	/**
	 * @param context
	 * @param screenRatio
	 * @param hasNotch
	 * @param topSafe
	 * @param bottomSafe
	 */
	@Override
	public void layoutFullScreen(Context context, float screenRatio, boolean hasNotch, int topSafe, int bottomSafe)
	{
		// 背景颜色
		setBackgroundColor(ThemeColors.getWhite());
		// 适配刘海屏
		setPadding(0, topSafe, 0, 0);

		// Title bar holding back, title and apply. enterPage animates it together with the bottom
		// bar.
		reTitleLayout = new FrameLayout(context);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,mTitleHeight);
		this.addView(reTitleLayout, fl);

		// 返回按钮
		reTitleLeft = new ImageView(context);
		ThemeColors.applyBlackTint(getContext(), reTitleLeft);
		reTitleLeft.setImageResource(R.drawable.ic_back);
		// The click listener is attached as a touch listener, so it also receives the touch and
		// release callbacks used for compare.
		reTitleLeft.setOnTouchListener(mClick);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(132), ScreenScaleUtils.scaleByWidth1080(132));
		lp.gravity = Gravity.CENTER_VERTICAL;
		reTitleLayout.addView(reTitleLeft, lp);

		// 标题
		TextView reTitleTitle = new TextView(context);
		reTitleTitle.setText(getResources().getString(R.string.edit_filter));
		reTitleTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		reTitleTitle.setTextColor(ThemeColors.getBlack());
		reTitleTitle.setGravity(Gravity.CENTER);
		lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		reTitleLayout.addView(reTitleTitle, lp);

		// 应用键
		reTitleRight = new ImageView(context);
		ThemeColors.applyBlackTint(getContext(), reTitleRight);
		reTitleRight.setImageResource(R.drawable.ic_finish);
		reTitleRight.setOnTouchListener(mClick);
		lp = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(132), ScreenScaleUtils.scaleByWidth1080(132));
		lp.gravity = Gravity.CENTER_VERTICAL|Gravity.END;
		lp.rightMargin = ScreenScaleUtils.scaleByWidth1080(28);
		reTitleLayout.addView(reTitleRight, lp);

		// 预览界面
		mFilter = new SlideFilterView(context);
		// Long-press and swipe listeners come from initListener, so that must run first.
		mFilter.setOnLongPressListener(mLongPress);
		mFilter.setOnSlideListener(mSlide);
		// Same height formula as layoutNormal, placed just below the title bar.
		int height = ShareData.m_screenRealHeight - topSafe - mTitleHeight - mBottomHeight - bottomSafe;
		lp = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(1080), height);
		lp.topMargin = mTitleHeight;
		addView(mFilter, lp);

		// 底部调节
		reBottomLayout = new FrameLayout(context);
		FrameLayout.LayoutParams flBottom = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,mBottomHeight);
		flBottom.gravity = Gravity.BOTTOM;
		this.addView(reBottomLayout, flBottom);

		// 强度条
		rePop = new SliderView(context);
		// 设置相应的值
		rePop.setConfig(config);
		// Starts hidden; the list covers the bottom area until the bar is toggled.
		rePop.setVisibility(View.GONE);
		// The slider's value changes adjust the selected filter's alpha through the listener made
		// in initListener.
		rePop.setValueChangeListener(valueChangeListener);
		FrameLayout.LayoutParams fl1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ScreenScaleUtils.scaleByHeight1920(180));
		reBottomLayout.addView(rePop, fl1);

		// 滤镜列表
		adapter = new FilterAdapter(new RecyclerConfig());
		// Tap dispatch goes to the onItemClick made in initListener.
		adapter.setOnItemClickListener(onItemClick);
		adapter.setAnimDuration(80);
		adapter.setAminScale(0.95f);
		// The list fills the same bottom layout as the slider and is added after it, so it draws
		// on top until moved down.
		reListView = new DragRecyclerLayout(getContext(), adapter);
		FrameLayout.LayoutParams func_lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		reBottomLayout.addView(reListView, func_lp);

		// 对比
		mCompare = new ImageView(context);
		mCompare.setOnTouchListener(mClick);
		mCompare.setImageResource(R.drawable.beauty_compare);
		// Hidden until updateCompareBtn finds an effect.
		mCompare.setVisibility(View.GONE);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		params.bottomMargin = ScreenScaleUtils.scaleByHeight1920(400);
		params.leftMargin = ScreenScaleUtils.scaleByWidth1080(34);
		addView(mCompare, params);

		// 随机
		mRandomButton = new ImageView(context);
		mRandomButton.setOnTouchListener(mClick);
		mRandomButton.setImageResource(R.drawable.ic_random_43);
		lp = new FrameLayout.LayoutParams(ScreenScaleUtils.scaleByWidth1080(126), ScreenScaleUtils.scaleByWidth1080(126));
		lp.gravity = Gravity.BOTTOM|Gravity.END;
		// Placed just above the bottom bar on the right-hand side.
		lp.bottomMargin = ScreenScaleUtils.scaleByHeight1920(378);
		lp.rightMargin = ScreenScaleUtils.scaleByWidth1080(26);
		addView(mRandomButton, lp);
	}


	/**
	 * 更新对比按钮的显示
	 * @param isEnable true 重新判断是否有效果
	 */
	private void updateCompareBtn(boolean isEnable){
		// true recomputes isSave from the flags and the filter; false keeps isSave and only
		// applies it. Blur off, dark off and alpha 0 give GONE.
		if(isEnable) {
			isSave = isSelectBlur || isSelectDark || (mSelectedRes != null && mSelectedRes.getAlpha() != 0 && mSelectedId != 0);
		}
		if(mCompare !=  null){
			mCompare.setVisibility(isSave ? View.VISIBLE : View.GONE);
		}
	}
}

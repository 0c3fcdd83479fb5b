/*
 * Watermark picker page with a horizontal list of watermark items under a square preview image.
 * Picking an item, like the initial request and the restored saved choice, sends a message with
 * what 1 and the item to a WatermarkHandler running on a private HandlerThread; a main-thread
 * handler puts any Bitmap that arrives with what 2 into the preview. initViews creates the thread,
 * handlers and select listener, layoutFullScreen builds the views, and SetData attaches the
 * adapter and restores the saved choice 200 ms later. onClose drops pending worker messages and
 * quits the thread, and back and swipe-back both reset WatermarkManager before closing.
 */
package com.elnenor.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.tool.WatermarkHandler;
import com.elnenor.camera21lite.R;
import com.elnenor.setting.CustomView.CommonItemDecoration;
import com.elnenor.setting.adapter.WaterMarkRecyclerAdapter2;
import com.elnenor.setting.sites.WaterMarkSite;
import com.elnenor.utils.CommonPage;
import com.elnenor.utils.ScreenScaleUtils;

import app.theme.ThemeColors;

import java.util.HashMap;

public class WaterMarkPageV2 extends CommonPage<WaterMarkSite>
{

	private RecyclerView recyclerView;
	private WaterMarkRecyclerAdapter2 adapter;
	private WaterMarkRecyclerAdapter2.WaterMarkSelectListener selectListener;
	private WatermarkHandler watermarkHandler;
	private HandlerThread workThread;
	private ImageView imageView;//当前使用水印的图片
	public WaterMarkPageV2(Context context, WaterMarkSite baseSite)
	{
		super(context, baseSite);

	}

	@Override
	public void initViews()
	{
		initHandler();

		initSelectListener();//先设置监听器，再设置adapter

	}

	private void initHandler()
	{
		// The worker thread must be started before getLooper is called, because the
		// WatermarkHandler is built on that looper.
		workThread = new HandlerThread("handle_water_mark_thread");
		workThread.start();
		// This handler runs on the main looper so the bitmap can be set on the ImageView. Only
		// what 2 with a non-null Bitmap updates the preview, and returning false lets the message
		// go on to Handler's own handleMessage.
		Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback()
		{
			@Override
			public boolean handleMessage(@NonNull Message msg)
			{
				switch (msg.what)
				{
					case 2:
						Bitmap bitmap = (Bitmap) msg.obj;
						if (bitmap != null && imageView != null)
						{
							imageView.setImageBitmap(bitmap);
						}
						break;
				}
				return false;
			}
		});
		watermarkHandler = new WatermarkHandler(getContext(),workThread.getLooper(), handler);
	}

	private void initSelectListener()
	{
		// On each pick the preview request is sent first, then the tapped view is scrolled toward
		// the center of the screen.
		selectListener = (position, item, view) -> {
			/*此处需要处理预览效果的更新*/
			sendItemMessage(item);

			scrollToView(view);
		};
	}

	private void returnToSettings()
	{
		// WatermarkManager's state is cleared before the page closes, so back and swipe-back both
		// leave through the same reset.
		WatermarkManager.getInstance().reset();
		site.closePage(getContext(),null);
	}

	@Override
	protected void onSwipeBack()
	{
		returnToSettings();
	}

	@Override
	public void SetData(HashMap<String, Object> params)
	{
		initRecyclerView();
		// The saved watermark is applied 200 ms after the adapter is attached, through the page's
		// own message queue.
		postDelayed(() -> applySavedWatermark(), 200);

	}

	private void initRecyclerView()
	{
		// recyclerView is only created in layoutFullScreen, so that method must have run before
		// this one.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
		recyclerView.addItemDecoration(new CommonItemDecoration(1)); // 添加分割线
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator()); // 添加动画效果
		adapter = new WaterMarkRecyclerAdapter2(getContext());
		adapter.setSelectListener(selectListener);
		recyclerView.setAdapter(adapter);
		// A null item is sent as the first preview request, before any saved selection is
		// restored.
		sendItemMessage(null);
	}

	private void applySavedWatermark()
	{
		// A stored value of -1 is treated as id 12, and a value of 0 skips restoring. For example,
		// -1 becomes 12, indexOfId maps 12 to a list position, and that position is then
		// highlighted, scrolled to and previewed.
		int savedId = SettingStorage.getWatermarkValue();
		if (savedId == -1)
		{
			savedId = 12;
		}
		if (savedId != 0)
		{
			int pos = WatermarkManager.getInstance().indexOfId(savedId);
			setAdapterPosition(pos);
			scrollToItem(pos);
			selectItem(pos);
		}
	}

	private void scrollToView(View view){
		if(view != null && recyclerView != null){
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// The scroll distance is the tapped view's center minus half the screen width. A 200
			// px view at x 900 on a 1080 px screen has its center at 1000, so the list scrolls 460
			// px and the item moves to x 540.
			float viewCenterX = location[0] + view.getWidth()/2.0f;
			float screenCenterX = ShareData.m_screenRealWidth * 1.0f / 2; // 屏幕宽度的一半
			int scrollByX = (int) (viewCenterX - screenCenterX);
			recyclerView.smoothScrollBy(scrollByX, 0); // 水平滚动
		}
	}

	private void scrollToItem(int pos)
	{
		// Negative positions are not scrolled to.
		if (recyclerView != null && pos >= 0)
		{
			recyclerView.scrollToPosition(pos);
		}
	}

	private void selectItem(int pos)
	{
		if (adapter != null)
		{
			sendItemMessage(adapter.getItem(pos));
		}
	}

	private void setAdapterPosition(int pos)
	{
		if (adapter != null)
		{
			adapter.setSelectedPosition(pos);
			// notifyDataSetChanged redraws every row, so both the old and the new selection
			// update.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBack()
	{
		returnToSettings();
	}

	@Override
	public void onClose()
	{
		super.onClose();
		// Clears the list, drops pending worker messages and quits the worker thread, so pending
		// preview requests are not processed.
		adapter.clearItems();
		watermarkHandler.removeCallbacksAndMessages(null);
		workThread.quit();
	}

	@Override
	public void layoutFullScreen(Context context, float sy, boolean isCuttingScreen, int topHeight, int bottomHeight)
	{
		// The page pads its top by topHeight, so its content starts below the top area.
		this.setBackgroundColor(ThemeColors.getWhite());
		this.setPadding(0, topHeight, 0, 0);

		//background
		LinearLayout root = new LinearLayout(context);
		// root is clickable, so touches on its empty areas stop there and do not reach views
		// behind the page.
		root.setClickable(true);
		root.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams root_fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		addView(root, root_fl);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		{
			//             title
			View titleBar = inflater.inflate(R.layout.common_view_title_bar, null, false);
			titleBar.findViewById(R.id.ic_back).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					onBack();
				}
			});
			// The shared title bar keeps only its back button; the page title is a separate 28 dp
			// text below it.
			titleBar.findViewById(R.id.tv_title).setVisibility(GONE);
			root.addView(titleBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		{
			TextView titleText = new TextView(context);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28);
			titleText.setText(getResources().getString(R.string.waterMark));
			titleText.setTextColor(ThemeColors.getBlack());
			LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			titleLp.leftMargin = ScreenScaleUtils.scaleByWidth1080(40);
			titleLp.topMargin = ScreenScaleUtils.scaleByHeight1920(30);
			root.addView(titleText, titleLp);

			imageView = new ImageView(context);
			imageView.setId(R.id.watermark_image_iv);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setImageResource(R.drawable.ic_watermark_temp);
			// The preview is as tall as the screen is wide and matches the parent's width, so it
			// is square when the parent spans the full screen width.
			LinearLayout.LayoutParams imageViewLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ShareData.getScreenW());
			imageViewLp.topMargin = ScreenScaleUtils.scaleByHeight1920(150);
			root.addView(imageView, imageViewLp);
		}
		{
			FrameLayout pictureWaterMarkLayout = new FrameLayout(context);
			root.addView(pictureWaterMarkLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			//                 图片水印
			{
				recyclerView = new RecyclerView(context);
				FrameLayout.LayoutParams rvLp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				rvLp.gravity = Gravity.CENTER;
				pictureWaterMarkLayout.addView(recyclerView, rvLp);
			}
		}

	}

	@Override
	public void layoutNormal(Context context, float sy, boolean isCuttingScreen, int topHeight, int bottomHeight)
	{

	}


	private void sendItemMessage(@Nullable WatermarkManager.WatermarkItem item)
	{
		// The message is obtained from watermarkHandler, so it is handled on the worker thread;
		// what 1 carries the item, which may be null.
		Message message = watermarkHandler.obtainMessage();
		message.what = 1;
		message.obj = item;
		watermarkHandler.sendMessage(message);
	}

	@Override
	public boolean isGestureEnabled()
	{
		return true;
	}
}

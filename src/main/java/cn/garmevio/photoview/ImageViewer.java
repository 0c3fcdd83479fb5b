package cn.garmevio.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.album.photodb.PhotoItem;

import java.util.List;

/**
 * The editor's photo viewer: a pager of zoomable photos (decoded in the background at the view's
 * size), with the current photo, its bitmap and its shown rect, page switch and touch events, and
 * a bitmap that can be put in place of a photo (an edit result).
 */
public class ImageViewer extends FrameLayout
{
	public interface OnEventListener
	{
		void onEvent();
	}

	public interface SwitchListener
	{
		void onSwitch(PhotoItem item, int index);
	}

	private final PhotosViewPager pager;
	private final Adapter adapter;
	private OnEventListener eventListener;
	private SwitchListener switchListener;
	private OnLongClickListener longClickListener;
	private boolean scaleEnabled = true;
	private boolean needWaterMark;

	public ImageViewer(Context context)
	{
		super(context);
		pager = new PhotosViewPager(context);
		addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		adapter = new Adapter(pager);
		pager.setAdapter(adapter);
		adapter.setSwitchListener(new AbsPhotoAdapter.SwitchListener<PhotoItem>()
		{
			@Override
			public void onSwitch(PhotoItem item, int position)
			{
				if (switchListener != null)
					switchListener.onSwitch(item, position);
			}

			@Override
			public void onTotalSwitch(PhotoItem item, int position)
			{
			}
		});
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && eventListener != null)
			eventListener.onEvent();
		return super.dispatchTouchEvent(ev);
	}

	public void setOnEventListener(OnEventListener listener)
	{
		eventListener = listener;
	}

	public void setSwitchListener(SwitchListener listener)
	{
		switchListener = listener;
	}

	/**
	 * A long press on a photo calls the listener.
	 */
	@Override
	public void setOnLongClickListener(OnLongClickListener listener)
	{
		longClickListener = listener;
		for (int i = 0; i < adapter.getCount(); i++)
		{
			AbsPhotoPage page = adapter.getViewItem(i);
			if (page != null)
				page.getPhotoView().setOnLongClickListener(listener);
		}
	}

	/**
	 * Whether the photos can be zoomed.
	 */
	public void setScaleEnabled(boolean enabled)
	{
		scaleEnabled = enabled;
	}

	public void setIsNeedWaterMark(boolean need)
	{
		needWaterMark = need;
	}

	public int getCurSel()
	{
		return pager.getCurrentItem();
	}

	public PhotoItem getCurImage()
	{
		int index = pager.getCurrentItem();
		return index >= 0 && index < adapter.getCount() ? adapter.getItemInfo(index) : null;
	}

	public Bitmap getCurBitmap()
	{
		return adapter.getBitmap(pager.getCurrentItem());
	}

	/**
	 * The rect the current photo is shown in, in view coordinates (empty while there is none).
	 */
	public RectF getCurCache()
	{
		return adapter.getDisplayRect();
	}

	/**
	 * A new list; incremental keeps the pages of the photos that stay.
	 */
	public void updateImages(List<PhotoItem> photos, boolean incremental)
	{
		int index = Math.max(0, Math.min(pager.getCurrentItem(), photos.size() - 1));
		adapter.updateItemInfo(photos, incremental, index);
	}

	public void setImages(List<PhotoItem> photos)
	{
		adapter.setData(photos);
	}

	/**
	 * Shows the photo at index with the given bitmap in place of its decoded file.
	 */
	public void showImage(int index, Bitmap bitmap)
	{
		pager.setAlpha(1f);
		pager.setCurrentItem(index, false);
		if (bitmap != null)
			adapter.setBitmap(index, bitmap);
	}

	/**
	 * Back to the unzoomed photo.
	 */
	public void resetView()
	{
		AbsPhotoPage page = adapter.getViewItem(pager.getCurrentItem());
		if (page != null)
			page.getPhotoView().setScale(page.getPhotoView().getMinimumScale());
	}

	public void fadeOutImage(int duration)
	{
		pager.animate().alpha(0f).setDuration(duration).start();
	}

	/**
	 * Decodes the current photo's file again.
	 */
	public void reload()
	{
		pager.setAlpha(1f);
		int index = pager.getCurrentItem();
		if (index >= 0 && index < adapter.getCount())
			adapter.updateItem(index, adapter.getItemInfo(index));
	}

	private class Adapter extends AbsLocalThreadAdapter<PhotoItem>
	{
		Adapter(PhotosViewPager viewPager)
		{
			super(viewPager, 0, 0);
		}

		@Override
		protected Object getImgUri(PhotoItem item)
		{
			return item.getResUri();
		}

		@Override
		protected AbsLocalPhotoPage initLocalPhotoPage(Context context)
		{
			Page page = new Page(context);
			if (!scaleEnabled)
				page.getPhotoView().setBaseMaxScale(page.getPhotoView().getMinimumScale());
			page.getPhotoView().setOnLongClickListener(longClickListener);
			return page;
		}

		@Override
		protected Bitmap decodeNormalBp(Context context, String uri, int width, int height)
		{
			return decode(context, uri, width, height);
		}

		@Override
		protected Bitmap decodeClearBp(Context context, String uri, int width, int height)
		{
			return decode(context, uri, width * 2, height * 2);
		}

		private Bitmap decode(Context context, String uri, int width, int height)
		{
			int[] info = CommonUtils.GetImgInfo(uri);
			return Utils.DecodeFinalImage(context, uri, info[0], -1, info[1], width > 0 ? width : -1, height > 0 ? height : -1);
		}
	}

	private static class Page extends AbsLocalPhotoPage
	{
		Page(Context context)
		{
			super(context);
		}

		@Override
		protected void fileNotExists()
		{
		}

		@Override
		protected void decodingBitmap()
		{
		}

		@Override
		protected void decodeBitmapSucceed()
		{
		}

		@Override
		protected void decodeBitmapFailed()
		{
		}
	}
}

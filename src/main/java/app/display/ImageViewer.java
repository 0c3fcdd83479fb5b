/*
 * Wraps a PhotosViewPager in a FrameLayout and shows a list of PhotoItem through an
 * AlbumPagerAdapter subclass sized to the screen from ShareData. Each page is set up when the
 * adapter makes it, and set up again for all current pages when the zoom switch or long-press
 * listener changes. The pager's selection is the shared "current photo" that the getters,
 * resetView, reload and updateImages all read. Swipes reach the SwitchListener through a bridge
 * made in the constructor, and showImage also notifies it. The OnEventListener hears of each
 * finished or cancelled touch after the children have handled it.
 */
package app.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnenor.album.photodb.PhotoItem;
import com.elnenor.album.preview.AlbumPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import cn.garmevio.photoview.AbsLocalPhotoPage;
import cn.garmevio.photoview.AbsPhotoAdapter;
import cn.garmevio.photoview.AbsPhotoPage;
import cn.garmevio.photoview.PhotoViewAttacher;
import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.tianutils.ShareData;

/**
 * The editor's photo viewer: the photo list in a swipeable pager of zoomable pages, each photo
 * decoded to the screen by the album's pager adapter.
 */
public class ImageViewer extends FrameLayout
{
	/** the photo now on screen after a swipe */
	public interface SwitchListener
	{
		void onSwitch(PhotoItem item, int index);
	}

	/** a touch on the viewer has ended */
	public interface OnEventListener
	{
		void onEvent();
	}

	/**
	 * Fills the whole viewer; every index used below is a pager position.
	 */
	protected final PhotosViewPager pager;
	protected final Adapter adapter;
	protected SwitchListener switchListener;
	protected OnEventListener eventListener;
	protected OnLongClickListener longClickListener;
	/**
	 * Read by Setup on each page, so a change only reaches existing pages through SetupPages.
	 */
	protected boolean scaleEnabled = true;
	protected boolean needWaterMark;

	public ImageViewer(Context context)
	{
		super(context);
		pager = new PhotosViewPager(context);
		addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		adapter = new Adapter(pager, ShareData.m_screenWidth, ShareData.m_screenHeight);
		// Passes the adapter's swipe notice on to whatever SwitchListener is set at that moment,
		// so the listener can be set or replaced after construction.
		adapter.setSwitchListener(new AbsPhotoAdapter.SwitchListener<PhotoItem>()
		{
			@Override
			public void onSwitch(PhotoItem item, int position)
			{
				if(switchListener != null)
				{
					switchListener.onSwitch(item, position);
				}
			}

			// Total switches are ignored; only onSwitch is passed on.
			@Override
			public void onTotalSwitch(PhotoItem item, int position)
			{
			}
		});
		pager.setAdapter(adapter);
	}

	/** Each page the adapter makes gets the viewer's zoom limit and long-press. */
	protected class Adapter extends AlbumPagerAdapter
	{
		public Adapter(PhotosViewPager pager, int displayWidth, int displayHeight)
		{
			super(pager, displayWidth, displayHeight);
		}

		@Override
		protected AbsLocalPhotoPage initLocalPhotoPage(Context context)
		{
			// Pages are set up as they are created, so pages made after a setting changes still
			// get the current zoom limit and long-press.
			AbsLocalPhotoPage page = super.initLocalPhotoPage(context);
			Setup(page);
			return page;
		}
	}

	/**
	 * When scaling is disabled the base max scale becomes DEFAULT_MIN_SCALE, so the maximum equals
	 * the minimum and the page can't zoom. A page without a PhotoView is skipped.
	 */
	protected void Setup(AbsPhotoPage page)
	{
		if(page != null && page.getPhotoView() != null)
		{
			page.getPhotoView().setBaseMaxScale(scaleEnabled ? PhotoViewAttacher.DEFAULT_MAX_SCALE : PhotoViewAttacher.DEFAULT_MIN_SCALE);
			page.getPhotoView().setOnLongClickListener(longClickListener);
		}
	}

	/**
	 * Applies the current settings to every page the adapter holds; getViewItem may give null for
	 * a page not yet made, and Setup skips it.
	 */
	protected void SetupPages()
	{
		for(int i = 0; i < adapter.getCount(); i++)
		{
			Setup(adapter.getViewItem(i));
		}
	}

	public void setScaleEnabled(boolean enabled)
	{
		scaleEnabled = enabled;
		SetupPages();
	}

	public void setOnEventListener(OnEventListener listener)
	{
		eventListener = listener;
	}

	public void setSwitchListener(SwitchListener listener)
	{
		switchListener = listener;
	}

	@Override
	public void setOnLongClickListener(OnLongClickListener listener)
	{
		longClickListener = listener;
		SetupPages();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Children handle the touch first; the listener is told only afterwards, on UP or CANCEL,
		// and the dispatch result is returned unchanged.
		boolean ret = super.dispatchTouchEvent(ev);
		int action = ev.getActionMasked();
		if(eventListener != null && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL))
		{
			eventListener.onEvent();
		}
		return ret;
	}

	/**
	 * @param keepPages true keeps the decoded pages whose photo stays near the current one
	 */
	public void updateImages(List<PhotoItem> images, boolean keepPages)
	{
		// Clamps the current selection into the new list. For example, selection 5 with 3 images
		// gives min(5, 2) = 2; an empty list gives min(5, -1) = -1, which max raises to 0.
		int index = Math.max(0, Math.min(getCurSel(), images.size() - 1));
		// The list is copied, so later changes to the caller's list don't reach the adapter.
		adapter.updateItemInfo(new ArrayList<>(images), keepPages, index);
	}

	public void setImages(List<PhotoItem> images)
	{
		adapter.setData(new ArrayList<>(images));
	}

	public void setIsNeedWaterMark(boolean need)
	{
		needWaterMark = need;
	}

	/** Undoes zoom and fade: the current photo shows whole again. */
	public void resetView()
	{
		// Cancels a fade started by fadeOutImage before forcing full opacity; otherwise the
		// running animation would go on lowering alpha.
		pager.animate().cancel();
		pager.setAlpha(1f);
		AbsPhotoPage page = adapter.getViewItem(getCurSel());
		if(page != null && page.getPhotoView() != null)
		{
			page.getPhotoView().setScale(PhotoViewAttacher.DEFAULT_MIN_SCALE);
		}
	}

	/** Shows the photo at index with an already decoded bitmap. */
	public void showImage(int index, Bitmap bmp)
	{
		// Out-of-range indices are ignored, with no page change and no notice.
		if(index >= 0 && index < adapter.getCount())
		{
			// Jumps without animation, then hands the bitmap to that page and reports the switch
			// to the listener.
			pager.setCurrentItem(index, false);
			adapter.setBitmap(index, bmp);
			if(switchListener != null) switchListener.onSwitch(adapter.getItemInfo(index), index);
		}
	}

	public void fadeOutImage(int ms)
	{
		// Only the pager fades; resetView brings it back to full opacity.
		pager.animate().alpha(0f).setDuration(ms).start();
	}

	/** Decodes the photos again, staying on the current one. */
	public void reload()
	{
		// Rebuilds from a copy of the adapter's own list with keepPages false, so every page is
		// decoded again at the current selection.
		adapter.updateItemInfo(new ArrayList<>(adapter.getItemInfos()), false, getCurSel());
	}

	public Bitmap getCurBitmap()
	{
		return adapter.getCurBitmap();
	}

	/** @return where the current photo shows on the viewer */
	public RectF getCurCache()
	{
		return adapter.getDisplayRect();
	}

	public int getCurSel()
	{
		return pager.getCurrentItem();
	}

	/** @return the photo on screen, or null */
	public PhotoItem getCurImage()
	{
		int index = getCurSel();
		// A selection outside the adapter's range, such as after the list became empty, gives
		// null.
		return index >= 0 && index < adapter.getCount() ? adapter.getItemInfo(index) : null;
	}
}

/*
 * Supplies the photo pager with pages and bitmaps for album items. Each item's resource URI
 * becomes the image address, and each new page is a PreviewPhotoPage carrying the adapter's
 * watermark settings. A normal-quality bitmap is loaded in three steps: read the file's bounds,
 * pick a sample size, then have Glide load the image at the reduced size. The result goes back
 * through the BitmapCallBack with the same uri, and a failed load sends a null bitmap.
 */
package com.elnenor.album.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.garmevio.imagecore.Utils;
import cn.garmevio.photoview.AbsLocalAdapter;
import cn.garmevio.photoview.AbsLocalPhotoPage;
import cn.garmevio.photoview.BitmapCallBack;
import cn.garmevio.photoview.OnWaterClickListener;
import cn.garmevio.photoview.PhotosViewPager;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.photodb.PhotoItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class AlbumPagerAdapter extends AbsLocalAdapter<PhotoItem> {

	private Bitmap waterBitmap;
	private FrameLayout.LayoutParams waterParams;
	private OnWaterClickListener waterClickListener;
	/**
	 * Pixel budget for one decoded bitmap, taken once at construction as 3.5 times the screen area
	 * from ShareData; for example, a 1080x2400 screen gives 9,072,000.
	 */
	protected final int maxPixels;

	public AlbumPagerAdapter(PhotosViewPager pager, int displayWidth, int displayHeight) {
		super(pager, displayWidth, displayHeight);
		maxPixels = (int) (ShareData.m_screenWidth * ShareData.m_screenHeight * 3.5f);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	protected Object getImgUri(PhotoItem res) {
		// A null item yields a null URI rather than throwing.
		return res != null ? res.getResUri() : null;
	}

	/**
	 * 计算采样率
	 */
	public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		// The options must already hold outWidth and outHeight from a bounds-only decode. The
		// image's aspect is fitted into the requested box (height first, then clamped by width),
		// and the smaller of the two source-to-view ratios is truncated to an int of at least 1.
		final int imgWidth = options.outWidth;
		final int imgHeight = options.outHeight;
		float originalW = imgWidth;
		float originalH = imgHeight;
		float aspect = originalW / originalH;

		// A request of zero or less falls back to twice the image's own size, so that side never
		// limits the fit.
		if (reqHeight < 1) {
			reqHeight = imgHeight << 1;
		}
		float viewHeight = reqHeight;
		float viewWidth = viewHeight * aspect;
		if (reqWidth < 1) {
			reqWidth = imgWidth << 1;
		}

		// Example: a 4000x3000 image (aspect 1.333) in a 1080x1920 box first becomes 2560x1920;
		// that exceeds 1080, so it is clamped to 1080x810, both ratios are 3.70, and the sample is
		// 3.
		if (viewWidth > reqWidth) {
			viewWidth = reqWidth;
			viewHeight = viewWidth / aspect;
		}

		float x = originalW / viewWidth;
		float y = originalH / viewHeight;
		// Taking the smaller ratio keeps the sampled image at least as large as the fitted view on
		// both sides, before the clamp and doubling below.
		int sampleSize = (int) (x < y ? x : y);

		if (sampleSize < 1) {
			sampleSize = 1;
		}

		// 采样后像素数仍超过上限时再缩小一倍
		if ((imgWidth / sampleSize * imgHeight / sampleSize) > maxPixels) {
			sampleSize *= 2;
		}

		return sampleSize;
	}

	@Override
	protected void decodeClearBp(Context mCtx, BitmapCallBack callBack, String uri, int displayWidth, int displayHeight) {

	}

	@Override
	protected void decodeNormalBp(Context mCtx, final BitmapCallBack callBack, final String uri, int displayWidth, int displayHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds asks for the size only, which calculateSampleSize reads next.
		options.inJustDecodeBounds = true;
		Utils.DecodeFile(false, uri, options, true);
		options.inSampleSize = calculateSampleSize(options, displayWidth, displayHeight);
		// Example: an image width of 3240 with a sample of 3 asks Glide for 1080.
		int requireWidth = options.outWidth / options.inSampleSize;
		int requireHeight = options.outHeight / options.inSampleSize;
		// Glide loads asynchronously, and the target hands the result to the callback together
		// with the request's uri so the receiver can match it.
		Glide.with(mCtx).asBitmap().load(uri).override(requireWidth, requireHeight).into(new CustomTarget<Bitmap>() {
			@Override
			public void onLoadCleared(@Nullable Drawable placeholder) {

			}

			@Override
			public void onLoadFailed(@Nullable Drawable errorDrawable) {
				super.onLoadFailed(errorDrawable);
				callBack.onNormalBitmapResult(uri, null);
			}

			@Override
			public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
				callBack.onNormalBitmapResult(uri, resource);
			}
		});
	}

	@Override
	protected AbsLocalPhotoPage initLocalPhotoPage(Context context) {
		// Each new page gets the adapter's current watermark bitmap, params and listener, so
		// reassigning these fields later does not reach pages already built.
		PreviewPhotoPage page = new PreviewPhotoPage(context);
		page.setWaterBitmap(waterBitmap);
		page.setWaterParams(waterParams);
		page.setOnWaterClickListener(waterClickListener);
		return page;
	}
}

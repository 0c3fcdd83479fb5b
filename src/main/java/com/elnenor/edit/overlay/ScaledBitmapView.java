/*
 * Draws one of two bitmaps, fitted whole and centred in the view. The old bitmap wins when
 * useOldBitmap is set and it is live; otherwise the current bitmap is used; with neither, nothing
 * is drawn. The setters only store state, so callers call refresh to redraw.
 */
package com.elnenor.edit.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

public class ScaledBitmapView extends View {
	private Bitmap bitmap;
	private Bitmap oldBitmap;
	private Matrix matrix = new Matrix();
	private Paint paint = new Paint();
	private boolean useOldBitmap;

	public ScaledBitmapView(Context context) {
		super(context);
	}

	public void setUseOldBitmap(boolean used) {
		this.useOldBitmap = used;
	}

	public void refresh() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();

		int width = getMeasuredWidth();
		int height = getMeasuredHeight();

		int bitmapWidth = 1;
		int bitmapHeight = 1;
		Bitmap drawingBitmap = null;
		// A recycled or null old bitmap falls through to the current one, so setting useOldBitmap
		// alone never blanks the view.
		if (useOldBitmap && oldBitmap != null && !oldBitmap.isRecycled()) {
			bitmapWidth = oldBitmap.getWidth();
			bitmapHeight = oldBitmap.getHeight();
			drawingBitmap = oldBitmap;
		} else if (bitmap != null && !bitmap.isRecycled()) {
			bitmapWidth = bitmap.getWidth();
			bitmapHeight = bitmap.getHeight();
			drawingBitmap = bitmap;
		}

		if (drawingBitmap != null) {
			float scaleX = (1.0f * width) / bitmapWidth;
			float scaleY = (1.0f * height) / bitmapHeight;
			// The smaller ratio keeps the whole bitmap visible; e.g. a 1080x1920 view and a
			// 2000x1000 bitmap give s=0.54, tx=0, ty=(1920-540)/2=690.
			float s = Math.min(scaleX, scaleY);
			float tx = (width - (s * bitmapWidth)) / 2;
			float ty = (height - (s * bitmapHeight)) / 2;

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
			matrix.reset();
			matrix.postScale(s, s);
			matrix.postTranslate(tx, ty);
			canvas.drawBitmap(drawingBitmap, matrix, paint);
		}

		canvas.restore();
	}

	/**
	 * Does not invalidate; the new bitmap appears after refresh or the next redraw.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setOldBitmap(Bitmap oldBitmap) {
		this.oldBitmap = oldBitmap;
	}

	public void clearBitmaps() {
		bitmap = null;
		oldBitmap = null;
	}
}

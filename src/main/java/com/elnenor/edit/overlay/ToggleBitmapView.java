/*
 * Draws a bitmap fitted whole and centred on a white fill, but only while drawing is enabled and
 * the bitmap is live. setDrawEnabled redraws at once, while setBitmap only stores the bitmap.
 */
package com.elnenor.edit.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

public class ToggleBitmapView extends View {
	private Bitmap bitmap;
	private Paint paint;
	private Matrix matrix;
	private boolean enabled;

	public ToggleBitmapView(Context context) {
		super(context);
		paint = new Paint();
		matrix = new Matrix();
	}

	/**
	 * Invalidates so the toggle shows at once, unlike setBitmap.
	 */
	public void setDrawEnabled(boolean enable) {
		this.enabled = enable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// When disabled or without a live bitmap, nothing is painted, not even the white fill.
		if (bitmap != null && !bitmap.isRecycled() && enabled) {
			canvas.save();

			// The white fill covers the margins the fitted bitmap leaves on one axis.
			canvas.drawColor(Color.WHITE);

			int width = getMeasuredWidth();
			int height = getMeasuredHeight();

			int bitmapWidth = bitmap.getWidth();
			int bitmapHeight = bitmap.getHeight();

			paint.reset();
			paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

			float scaleX = (1.0f * width) / bitmapWidth;
			float scaleY = (1.0f * height) / bitmapHeight;
			// The smaller ratio keeps the whole bitmap inside the view; the translation splits the
			// leftover space equally on both sides.
			float s = Math.min(scaleX, scaleY);
			float tx = (width - (s * bitmapWidth)) / 2;
			float ty = (height - (s * bitmapHeight)) / 2;

			matrix.reset();
			matrix.postScale(s, s);
			matrix.postTranslate(tx, ty);
			canvas.drawBitmap(bitmap, matrix, paint);

			canvas.restore();
		}
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public boolean isDrawEnabled() {
		return enabled;
	}
}

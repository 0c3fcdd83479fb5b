/*
 * Shows a dialog with a hue ring around a center swatch. Dragging anywhere outside the center
 * recolors the swatch by angle, while pressing the center and lifting still over it reports the
 * swatch color and dismisses the dialog. The inner view draws around an origin shifted to (100,
 * 100) and sizes itself 200 by 200, so drawing and touch offsets agree.
 */
package cn.garmevio.graffiti;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerDialog extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	private OnColorChangedListener listener;
	private int initialColor;


	public ColorPickerDialog(Context context,OnColorChangedListener listener, int initialColor) {
		super(context);
		this.listener = listener;
		this.initialColor = initialColor;
	}




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Wraps the caller's listener so that a confirmed choice also closes the dialog.
		OnColorChangedListener l = new OnColorChangedListener() {
			@Override
			public void colorChanged(int color) {
				listener.colorChanged(color);
				dismiss();
			}
		};

		setContentView(new ColorPickerView(getContext(), l, initialColor));
		setTitle("Pick a Color");
	}


	private static class ColorPickerView extends View
	{
		private Paint paint;
		private Paint centerPaint;
		private final int[] colors;
		private OnColorChangedListener listener;
		
		ColorPickerView(Context c, OnColorChangedListener l, int color)
		{
			super(c);
			listener = l;
			// Seven stops with red at both ends, so the sweep wraps seamlessly at angle 0 and
			// colorAt works over six equal segments.
			colors = new int[] {
					0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00,
					0xFFFFFF00, 0xFFFF0000
			};

			// Centered at the origin because onDraw translates the canvas to the view center
			// before drawing.
			SweepGradient s = new SweepGradient(0,0, colors,null);

			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(s);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(32);

			centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			centerPaint.setColor(color);
			centerPaint.setStrokeWidth(5);
		}

		private boolean isDragging;
		private boolean isHighlighted;
		private RectF oval = new RectF();
		
		private int interpolate(int start, int end,float progress){
			// Rounds the blended step: start 255, end 0 and progress 0.5 give 255 + round(-127.5)
			// = 128.
			return start + Math.round(progress * (end - start));
		}
		


		@Override
		protected void onDraw(Canvas canvas)
		{
			// Insets the ring by half its stroke so that its outer edge sits on the 100-pixel half
			// size: 100 - 16 = 84.
			float r = 100 - paint.getStrokeWidth()*0.5f;
			canvas.translate(100,100);
			oval.set(-r,-r,r,r);
			
			canvas.drawOval(oval,paint);
			canvas.drawCircle(0,0,CENTER_RADIUS,centerPaint);
			
			if (isDragging)
			{
				// setAlpha changes the stored color, so the full color is saved here and restored
				// after the outline is drawn.
				int a = centerPaint.getColor();// keep the color we currently have
				centerPaint.setStyle(Paint.Style.STROKE);
				
				if(isHighlighted)
					centerPaint.setAlpha(0xFF);
				else
					centerPaint.setAlpha(0x80);

				// The outline is drawn at radius 37, opaque while the finger is over the center
				// and half transparent once it slides off.
				canvas.drawCircle(0, 0, CENTER_RADIUS + centerPaint.getStrokeWidth(), centerPaint);
				
				centerPaint.setStyle(Paint.Style.FILL); 
				centerPaint.setColor(a);
			}
		}


		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// A fixed 200 by 200 size that ignores the parent's specs; the touch offsets below
			// rely on it.
			setMeasuredDimension(CENTER_X*2,CENTER_Y*2);
		}


		private static final int CENTER_X = 100;
		private static final int CENTER_Y = 100;
		private static final int CENTER_RADIUS = 32;

		/**
		 * Spreads fraction over the 6 gradient segments and blends channel by channel. For example, fraction
		 * 0.25 gives a = 1.5, halfway between magenta and blue.
		 */
		private int colorAt(int[] colors, float fraction){
			if(fraction<=0)
				return colors[0];
			else if(fraction>=1)
				return colors[colors.length-1];
			else{
				float a = fraction * (colors.length -1);
				int i = (int )a;
				float f = a- i;
				int c0 = colors[i];
				int c1 = colors[i+1];
				int alpha = interpolate(Color.alpha(c0), Color.alpha(c1), f);
				int r = interpolate(Color.red(c0), Color.red(c1), f);
				int g = interpolate(Color.green(c0), Color.green(c1), f);
				int b = interpolate(Color.blue(c0), Color.blue(c1), f);
				return Color.argb(alpha, r,g,b);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
			float x = event.getX() - CENTER_X;
			float y = event.getY() - CENTER_Y;
			
			double d = Math.sqrt(x*x + y*y);
			boolean inCenter = d <= CENTER_RADIUS;
			
			switch(event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				// A drag counts as a confirm gesture only if it starts inside the center circle.
				isDragging = inCenter;
				if(inCenter)
				// first press on the center circle
				{
					isHighlighted = true;
					invalidate();
					break;
				}
				// the user started to drag other than the center circle
				// fall to MotionEvent.ACTION_MOVE

			case MotionEvent.ACTION_MOVE:

				if (isDragging)
				/// we are dragging subsequently either the color circle or the center circle
				{
					if(isHighlighted != inCenter) 
						// we are now either dragging away from the circle or over it
					{ 
						isHighlighted = inCenter;
						invalidate();
					}
				}
				else
				// we are dragging the color circle
				{
					// turn the angle into a rotation value in the range [0,1]
					float fraction = (float)Math.atan2(y, x) / 6.283185f;
					// atan2 gives (-pi, pi], so negative fractions are wrapped: a touch straight
					// above the center gives -0.25 + 1 = 0.75, halfway between green and yellow.
					// Distance is not checked, so touches outside the ring also pick.
					if(fraction<0) fraction +=1;
					centerPaint.setColor(colorAt(colors,fraction));
					invalidate();
				}
				break;

			case MotionEvent.ACTION_UP:
				// Only a drag that began on the center reports, and only if it also ends there;
				// ring drags leave just the swatch changed.
				if (isDragging)
				{
					if (inCenter) // user has lifted finger over center circle
						listener.colorChanged(centerPaint.getColor());
					isDragging = false;
					invalidate();
				}
				break;
			}
			return true;
		}
	}
}

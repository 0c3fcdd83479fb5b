/*
 * An ImageView used as a button that shows one image normally and another while pressed, by way of
 * a StateListDrawable. The drawable is built either from resource ids (imageMode 1) or from
 * bitmaps (imageMode 2), and can be tinted with one colour. Touches dim the view to pressedAlpha,
 * and onDraw rotates the image about the view's centre. setSwitchState swaps the two images so the
 * button can act as an on/off switch; the swap relies on the stored resource ids, the bitmaps, and
 * the initialized and swapped flags.
 */
package cn.garmevio.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cn.garmevio.pocolibs.R;

public class PressedButton extends ImageView
{
	/**
	 * Stays 0 until an image is set; 1 means the images come from normalImageRes/pressedImageRes,
	 * and 2 means they come from normalBitmap/pressedBitmap. resetBtnColor and setSwitchState
	 * branch on this value.
	 */
	private int imageMode;
	/**
	 * The value -1 means no resource, and setStateDrawable does nothing unless both ids are set.
	 */
	private int normalImageRes = -1;
	private int pressedImageRes = -1;
	/**
	 * Image alpha from 0 to 255, applied while a finger is down.
	 */
	private int pressedAlpha = 255;
	private int rotation;
	private int tintColor;
	/**
	 * True when the bitmaps now shown are in reversed order, so setSwitchState can recover the
	 * real normal/pressed pair.
	 */
	private boolean swapped;

	/**
	 * Once true, setImageResources stops overwriting the stored ids, so later swaps in
	 * setSwitchState keep the first pair as the reference.
	 */
	private boolean initialized;

	private android.graphics.Bitmap normalBitmap = null;
	private android.graphics.Bitmap pressedBitmap = null;

	/**
	 * Used only as the rotation pivot in onDraw.
	 */
	private int measuredWidth;
	private int measuredHeight;
	private boolean checked = false;
	private StateListDrawable stateDrawable = null;
	private boolean uiEnabled = true;

	private OnCheckedChangeListener checkedChangeListener;


	public PressedButton(Context context)
	{
		this(context, (AttributeSet)null);
	}


	public interface OnCheckedChangeListener
	{
		void onCheckedChanged(View v, boolean bChecked);
	}


	public PressedButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}


	public PressedButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if (attrs != null)
		{
			// Missing attributes keep -1 or 255, and recycle returns the TypedArray to the
			// framework.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PressedButton, defStyle, 0);
			normalImageRes = a.getResourceId(R.styleable.PressedButton_normalImg, -1);
			pressedImageRes = a.getResourceId(R.styleable.PressedButton_pressedImg, -1);
			pressedAlpha = a.getInteger(R.styleable.PressedButton_pressedAlpha, 255);
			a.recycle();
			setImageResources(normalImageRes, pressedImageRes, pressedAlpha);
		}
	}


	/**
	 * @param resNormal   正常状态图片
	 * @param resPressed  点击状态图片
	 */
	public PressedButton(Context context, int resNormal, int resPressed)
	{
		super(context);
		setButtonImage(resNormal, resPressed);
	}


	public void setButtonImage(int resNormal, int resPressed)
	{
		setImageResources(resNormal, resPressed, pressedAlpha);
	}


	public void setButtonImage(int resNormal, int resPressed, boolean resetBitmap)
	{
		// Passing true clears the flag, so the next setImageResources records these ids as the new
		// originals.
		initialized = !resetBitmap;
		setImageResources(resNormal, resPressed, pressedAlpha);
	}


	public void setButtonImage(int resNormal, int resPressed, boolean resetBitmap, int color)
	{
		initialized = !resetBitmap;
		// Both 0 and -1 mean no tint.
		if (color == -1 || color == 0)
		{
			tintColor = 0;
			setImageResources(resNormal, resPressed, pressedAlpha);
		}
		else
		{
			if (!initialized)
			{
				normalImageRes = resNormal;
				pressedImageRes = resPressed;
				initialized = true;
				checked = true;
			}
			tintColor = color;
			// Decodes both resources into new bitmaps and tints them, so imageMode becomes 2 even
			// though the ids are recorded.
			setButtonImage(BitmapFactory.decodeResource(getContext().getResources(), resNormal),
				BitmapFactory.decodeResource(getContext().getResources(), resPressed), color, pressedAlpha);
		}
	}


	public void setButtonImage(int resNormal, int resPressed, float pressedAlpha)
	{
		setImageResources(resNormal, resPressed, toAlpha(pressedAlpha));
	}


	public void setButtonImage(int resNormal, int resPressed, int color)
	{
		loadResourceImages(resNormal, resPressed, color, pressedAlpha);
	}


	public void setButtonImage(int resNormal, int resPressed, int color, float pressedAlpha)
	{
		loadResourceImages(resNormal, resPressed, color, toAlpha(pressedAlpha));
	}


	private void loadResourceImages(int resNormal, int resPressed, int color, int pressedAlpha)
	{
		// Unlike the four-argument setButtonImage, the tinted branch here does not record the
		// resource ids.
		if (color == -1 || color == 0)
		{
			tintColor = 0;
			setImageResources(resNormal, resPressed, pressedAlpha);
		}
		else
		{
			setButtonImage(BitmapFactory.decodeResource(getContext().getResources(), resNormal),
				BitmapFactory.decodeResource(getContext().getResources(), resPressed), color, pressedAlpha);
		}
	}


	private void setImageResources(int resNormal, int resPressed, int pressedAlpha)
	{
		if (!initialized)
		{
			normalImageRes = resNormal;
			pressedImageRes = resPressed;
			// For example, 300 is stored as 255.
			this.pressedAlpha = clampAlpha(pressedAlpha);
			initialized = true;
			checked = true;
		}
		// Set even when the ids are -1 and nothing is drawn.
		imageMode = 1;
		setStateDrawable(resNormal, resPressed);
	}


	private void setStateDrawable(int resNormal, int resPressed)
	{
		Resources resources = getContext().getResources();
		if (resNormal != -1 && resPressed != -1)
		{
			stateDrawable = new StateListDrawable();
			// The pressed state is added first because StateListDrawable uses the first matching
			// entry; a pressed enabled view matches both, so this order lets the pressed image
			// win.
			stateDrawable.addState(new int[]{android.R.attr.state_pressed}, resources.getDrawable(resPressed));
			stateDrawable.addState(new int[]{android.R.attr.state_enabled}, resources.getDrawable(resNormal));
			if (stateDrawable == null && resNormal != -1)
				setImageResource(resNormal);
			else
				setImageDrawable(stateDrawable);
		}
	}


	/**
	 * @param bitmap      正常状态图片
	 * @param pressedImg  点击状态图片
	 */
	public void setButtonImage(Bitmap bitmap, Bitmap pressedImg)
	{
		setButtonImage(bitmap, pressedImg, pressedAlpha);
	}


	public void setButtonImage(Bitmap bitmap, Bitmap pressedImg, float pressedAlpha)
	{
		setButtonImage(bitmap, pressedImg, toAlpha(pressedAlpha));
	}


	public void setButtonImage(Bitmap bitmap, Bitmap pressedImg, int color, int pressedAlpha)
	{
		// A newly supplied pair counts as un-swapped.
		swapped = false;
		if (color == -1 || color == 0)
		{
			tintColor = 0;
			setButtonImage(bitmap, pressedImg, pressedAlpha);
		}
		else
		{
			tintColor = color;
			// Tinting happens in place for mutable bitmaps; immutable ones are replaced by a
			// tinted copy.
			bitmap = changeColor(bitmap, color);
			pressedImg = changeColor(pressedImg, color);
			setButtonImage(bitmap, pressedImg, pressedAlpha);
		}
	}


	public void setButtonImage(Bitmap bitmap, Bitmap pressedImg, int color, float pressedAlpha)
	{
		setButtonImage(bitmap, pressedImg, color, toAlpha(pressedAlpha));
	}


	public void setButtonImage(Bitmap bitmap, Bitmap pressedImg, int pressedAlpha)
	{
		// Old bitmaps are only recycled when they are not reused as the new images
		if (normalBitmap != null && !normalBitmap.isRecycled() && normalBitmap != bitmap && normalBitmap != pressedImg)
		{
			normalBitmap.recycle();
			normalBitmap = null;
		}
		if (pressedBitmap != null && !pressedBitmap.isRecycled() && pressedBitmap != bitmap && pressedBitmap != pressedImg)
		{
			pressedBitmap.recycle();
			pressedBitmap = null;
		}
		// Both fields are stored even when null or recycled, but the drawable and pressedAlpha are
		// updated only when both bitmaps are usable; otherwise the old image stays on screen.
		normalBitmap = bitmap;
		pressedBitmap = pressedImg;
		if (normalBitmap != null && !normalBitmap.isRecycled()
			&& pressedBitmap != null && !pressedBitmap.isRecycled())
		{
			this.pressedAlpha = clampAlpha(pressedAlpha);
			imageMode = 2;
			setStateBitmaps(normalBitmap, pressedBitmap);
		}
	}


	/**
	 * Clamps to the range 0 to 1 and scales with truncation: 0.5f gives 127, 1.5f gives 255, and
	 * -2f gives 0.
	 */
	private int toAlpha(float alpha)
	{
		if (alpha < 0)
			alpha = 0f;
		else if (alpha > 1f)
			alpha = 1f;
		return (int)(alpha * 255f);
	}


	private int clampAlpha(int alpha)
	{
		if (alpha < 0)
			alpha = 0;
		else if (alpha > 255)
			alpha = 255;
		return alpha;
	}


	private void setStateBitmaps(Bitmap bitmap, Bitmap pressedImg)
	{
		if (bitmap != null && pressedImg != null)
		{
			Resources resources = getContext().getResources();
			stateDrawable = new StateListDrawable();
			stateDrawable.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(resources, pressedImg));
			stateDrawable.addState(new int[]{android.R.attr.state_enabled}, new BitmapDrawable(resources, bitmap));
			if (stateDrawable == null && bitmap != null)
				setImageBitmap(bitmap);
			else
				setImageDrawable(stateDrawable);
		}
	}


	public boolean isChecked()
	{
		return checked;
	}


	@Override
	protected void onDraw(Canvas canvas)
	{
		int centerX, centerY;
		// Rotates about the centre of the measured size; save and restore keep the rotation out of
		// later drawing on the same canvas.
		centerX = measuredWidth / 2;
		centerY = measuredHeight / 2;
		canvas.save();
		canvas.rotate(rotation, centerX, centerY);
		super.onDraw(canvas);
		canvas.restore();
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Falls back to the current width or height when the resolved size is 0.
		measuredWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		measuredHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		if (measuredWidth == 0)
			measuredWidth = this.getWidth();

		if (measuredHeight == 0)
			measuredHeight = this.getHeight();
	}


	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!uiEnabled)
			return super.onTouchEvent(event);
		// The int overload of ImageView.setAlpha sets image alpha, so ACTION_DOWN dims the image
		// and ACTION_UP or ACTION_CANCEL restores full opacity.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			setAlpha(pressedAlpha);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
		{
			setAlpha(255);
		}
		// The superclass still handles the event, so click handling is unaffected.
		return super.onTouchEvent(event);
	}


	public void resetBtnColor(int color)
	{
		// Ignored for 0 or -1, and when no image has been set (imageMode 0).
		if (color != -1 && color != 0)
		{
			if (imageMode == 1)
			{
				// Decodes the stored ids again and tints them, which moves the button to imageMode
				// 2.
				loadResourceImages(normalImageRes, pressedImageRes, color, pressedAlpha);
			}
			else if (imageMode == 2)
			{
				tintColor = color;
				// Because SRC_IN keeps alpha, tinting already tinted bitmaps simply replaces the
				// colour; for mutable bitmaps the same objects come back, so the recycle step in
				// setButtonImage keeps them.
				setButtonImage(changeColor(normalBitmap, tintColor), changeColor(pressedBitmap, tintColor), pressedAlpha);
			}
		}
	}


	public void setRotate(int rotate)
	{
		this.rotation = rotate;
		invalidate();
	}


	/**
	 * SRC_IN keeps each pixel's alpha and replaces its colour with tintColor, so the shape stays
	 * and the colour becomes flat. A null or recycled bitmap is returned unchanged.
	 */
	public android.graphics.Bitmap changeColor(android.graphics.Bitmap bitmap, int tintColor)
	{
		if (bitmap != null && !bitmap.isRecycled())
		{
			if (!bitmap.isMutable())
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(tintColor, PorterDuff.Mode.SRC_IN);
		}
		return bitmap;
	}


	public void setOnCheckedChangeListener(OnCheckedChangeListener l)
	{
		checkedChangeListener = l;
	}


	/**
	 * The listener is notified on every call, even when the value has not changed.
	 */
	public void setChecked(boolean checked)
	{
		setSwitchState(!checked);
		this.checked = checked;
		if (checkedChangeListener != null)
			checkedChangeListener.onCheckedChanged(this, checked);
	}


	public void setSwitchState(boolean state)
	{
		// true shows the original order and false swaps the images; in imageMode 1 the swap works
		// because initialized keeps the stored ids fixed.
		if (imageMode == 1)
		{
			if (state)
				setButtonImage(normalImageRes, pressedImageRes);
			else
				setButtonImage(pressedImageRes, normalImageRes);
		}
		else if (imageMode == 2)
		{
			android.graphics.Bitmap normal = normalBitmap;
			android.graphics.Bitmap pressed = pressedBitmap;
			// Undoes any earlier swap so that normal and pressed refer to the original pair.
			if (swapped)
			{
				normal = pressedBitmap;
				pressed = normalBitmap;
			}
			// Cleared so that the recycle step in setButtonImage finds nothing old to free while
			// the same two bitmaps are passed back in.
			normalBitmap = null;
			pressedBitmap = null;
			if (state)
			{
				// The two-argument setButtonImage goes through the overload that does not touch
				// swapped, so the flag set here survives.
				swapped = false;
				setButtonImage(normal, pressed);
			}
			else
			{
				swapped = true;
				setButtonImage(pressed, normal);
			}
		}
		checked = state;
	}


	public void setUIEnable(boolean uiEnable)
	{
		// When false, touches skip the alpha dimming but are still passed to the superclass.
		this.uiEnabled = uiEnable;
	}
}

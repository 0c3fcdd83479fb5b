/*
 * A Dialog with no title whose only content is a white card with rounded corners; added views go
 * inside the card. Subclasses build their buttons' backgrounds from Shape and Pressed, so the
 * buttons round the card's bottom corners by the same radius.
 */
package cn.garmevio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import cn.garmevio.tianutils.ShareData;

/**
 * A dialog with no frame of its own: a white card with rounded corners that holds the content
 * view, and the rounded backgrounds its subclasses give their bottom buttons.
 */
public class AlertDialogV1 extends Dialog
{
	protected Context mContext;
	protected FrameLayout mFrame;
	protected float mRadius;

	public AlertDialogV1(Context context)
	{
		super(context);
		mContext = context;
		// The radius is 20 on a 720-wide design and depends on ShareData.InitData having run;
		// until then it is 0.
		mRadius = ShareData.getRealPixel_720P(20);
		// The feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mFrame = new FrameLayout(context);
		GradientDrawable bk = new GradientDrawable();
		bk.setColor(Color.WHITE);
		bk.setCornerRadius(mRadius);
		mFrame.setBackground(bk);
		setContentView(mFrame);
		if(getWindow() != null)
		{
			// A transparent window lets the card's rounded corners show instead of a square window
			// background.
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
	}

	public void addContentView(View view)
	{
		// Views go into the card at their own size, not into the dialog's content root.
		mFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/** @param bottom true rounds the two bottom corners */
	protected Drawable getShapeDrawable(boolean bottom, int color)
	{
		return Shape(color, bottom, bottom);
	}

	/** A single bottom button: both bottom corners rounded. */
	protected Drawable getShapePressedDrawable(boolean bottom, int normalColor, int pressedColor)
	{
		return Pressed(Shape(normalColor, bottom, bottom), Shape(pressedColor, bottom, bottom));
	}

	/** A bottom row button: left true rounds its bottom-left corner, false its bottom-right. */
	protected Drawable getPressedDrawable(boolean left, int normalColor, int pressedColor)
	{
		return Pressed(Shape(normalColor, left, !left), Shape(pressedColor, left, !left));
	}

	/** A middle button: square corners. */
	protected Drawable getPressedDrawable(int normalColor, int pressedColor)
	{
		return Pressed(Shape(normalColor, false, false), Shape(pressedColor, false, false));
	}

	private Drawable Shape(int color, boolean bottomLeft, boolean bottomRight)
	{
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		float l = bottomLeft ? mRadius : 0;
		float r = bottomRight ? mRadius : 0;
		// The radii come in pairs for top-left, top-right, bottom-right and bottom-left. So r
		// rounds bottom-right, l rounds bottom-left, and the top corners stay square.
		d.setCornerRadii(new float[]{0, 0, 0, 0, r, r, l, l});
		return d;
	}

	private static Drawable Pressed(Drawable normal, Drawable pressed)
	{
		StateListDrawable d = new StateListDrawable();
		d.addState(new int[]{android.R.attr.state_pressed}, pressed);
		// The empty state set matches every state, so it must come last, or pressed would never be
		// chosen.
		d.addState(new int[0], normal);
		return d;
	}
}

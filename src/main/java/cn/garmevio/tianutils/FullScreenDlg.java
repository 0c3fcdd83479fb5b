/*
 * Dialog whose whole content is the FrameLayout m_fr, which callers fill through AddView and
 * RemoveView. Init asks for a match-parent window and calls ShareData.InitData. onCreate sets m_fr
 * as the content. When ShareData.m_HasNotch is set, onCreate resizes the window to the display
 * size minus the visible frame's top.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class FullScreenDlg extends Dialog
{
	public FrameLayout m_fr;

	public FullScreenDlg(Activity context)
	{
		super(context);

		Init(context);
	}

	public FullScreenDlg(Activity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);

		Init(context);
	}

	public FullScreenDlg(Activity context, int theme)
	{
		super(context, theme);

		Init(context);
	}

	public void AddView(View v,FrameLayout.LayoutParams lp)
	{
		// A null lp adds the view with the frame's default layout parameters.
		if(lp != null){
			m_fr.addView(v,lp);
		}else{
			m_fr.addView(v);
		}

	}

	protected void Init(Activity context)
	{
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.MATCH_PARENT;
		ShareData.InitData(context);

		m_fr = new FrameLayout(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
		m_fr.setLayoutParams(lp);
	}

	public void RemoveView(View v)
	{
		// A null view is ignored.
		if(v != null)
		{
			m_fr.removeView(v);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(m_fr);

		if(ShareData.m_HasNotch)
		{
			setFullScreenParams();
		}
	}

	protected void setFullScreenParams()
	{
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		View decorView = this.getWindow().getDecorView();
		Rect rect = new Rect();
		decorView.getWindowVisibleDisplayFrame(rect);
		WindowManager.LayoutParams wl = this.getWindow().getAttributes();
		// Height is the display height minus the visible frame's top. For example, 2340 - 80 gives
		// 2260.
		wl.width = displayMetrics.widthPixels;
		wl.height = displayMetrics.heightPixels - rect.top;
	}

	@Override
	public void show()
	{
		super.show();
	}
}

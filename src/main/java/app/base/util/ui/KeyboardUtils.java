/*
 * Hides the soft keyboard for an activity, using the focused view's window token, or the decor
 * view's when nothing has focus; a null activity or a missing input manager makes it do nothing.
 */
package app.base.util.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helper.
 */
public class KeyboardUtils
{
	/** Hides the soft keyboard from the activity's focused view (or its window). */
	public static void hideKeyboard(Activity activity)
	{
		if(activity == null)
		{
			return;
		}
		View view = activity.getCurrentFocus();
		if(view == null)
		{
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null)
		{
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}

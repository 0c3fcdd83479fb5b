/*
 * Click handler that only dismisses the PopupDialog it was built with; it is the clear-cache
 * dialog's cancel button.
 */
package com.elnenor.setting;

import android.view.View;

import com.elnenor.setting.widget.PopupDialog;

class DialogDismissListener implements View.OnClickListener
{

	final PopupDialog dialog;

	DialogDismissListener(CameraSettingPage outer, PopupDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
	}
}

/*
 * Confirm action of the clear-cache dialog. It starts a background cache clear whose callback
 * writes the reported size into the page's cache label, or writes 0M when the result is not a
 * String. It dismisses the dialog as soon as clearInBackground returns.
 */
package com.elnenor.setting;

import android.view.View;
import android.widget.TextView;

import cn.garmevio.framework.EventCenter;

import com.elnenor.setting.widget.PopupDialog;
import com.elnenor.utils.MediaUtils;

class ClearCacheConfirmListener implements View.OnClickListener
{

	final CameraSettingPage page;
	final PopupDialog dialog;

	ClearCacheConfirmListener(CameraSettingPage outer, PopupDialog dialog)
	{
		this.page = outer;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		MediaUtils.clearInBackground(new EventCenter.OnEventListener()
		{

			@Override
			public void onEvent(int what, Object[] params)
			{
				TextView cacheSizeText = page.cacheSizeText;
				if (cacheSizeText != null)
				{
					if (params != null && params.length > 0 && params[0] instanceof String)
					{
						cacheSizeText.setText((String) params[0]);
					} else
					{
						page.cacheSizeText.setText("0M");
					}
				}
			}
		});
		dialog.dismiss();
	}
}

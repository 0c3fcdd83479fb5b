/*
 * Permission callback for the camera-patch row: when the helper calls isReady, it asks the page's
 * site to open the normal camera if a site is set, then returns true; isActive always returns
 * false.
 */
package com.elnenor.setting;

import app.permission.PermissionHelper;

class CameraPatchPermissionCallback implements PermissionHelper.PermissionCallback
{

	final CameraSettingPage page;

	CameraPatchPermissionCallback(CameraSettingPage page)
	{
		this.page = page;
	}

	@Override
	public boolean isReady()
	{
		if (page.site != null)
		{
			page.site.openNormalCamera(page.getContext());
		}
		return true;
	}

	@Override
	public boolean isActive()
	{
		return false;
	}
}

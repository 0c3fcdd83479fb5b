/*
 * Entry activity that adds no behaviour of its own: onCreate only hands off to WXBaseActivity.
 */
package com.elnenor.camera21lite.wxapi;

import android.os.Bundle;

import cn.garmevio.shareActivity.WXBaseActivity;

public class WXEntryActivity extends WXBaseActivity{
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
}

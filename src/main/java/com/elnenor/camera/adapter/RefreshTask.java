/*
 * Runs one pull-to-refresh cycle for a MoreLineViewPageAdapter page. It asks ThemeBelriNorManager
 * to fetch and store theme resources, then ends the refresh animation and clears the adapter's
 * refreshing flag. Event 105 is sent only when the fetch returns at least one resource.
 */
package com.elnenor.camera.adapter;

import android.content.Context;

import cn.garmevio.framework.EventCenter;

import com.elnenor.resource.UserModeContext;
import com.elnenor.resource2.ThemeBelriNorRes;
import com.elnenor.resource2.cache.ThemeBelriNorManager;

import java.util.ArrayList;

class RefreshTask implements Runnable
{
	final  MoreLineViewPageAdapter         adapter;
	final  Context                         context;
	final  UserModeContext                 userMode;
	final  MoreLineViewPageAdapter.PageHolder holder;

	RefreshTask(MoreLineViewPageAdapter _this, Context _context, UserModeContext _userMode, MoreLineViewPageAdapter.PageHolder _holder)
	{
		this.adapter = _this;
		this.context = _context;
		this.userMode = _userMode;
		holder = _holder;
	}

	@Override
	public void run()
	{
		ArrayList<ThemeBelriNorRes> syncResArray =
			ThemeBelriNorManager.getInstance().fetchAndStore(context, userMode, false);
		if(syncResArray != null && !syncResArray.isEmpty())
		{
			// View.post queues these UI calls on the view's UI thread, whichever thread runs this
			// task.
			holder.recyclerView.post(()->
			{
				holder.recyclerView.refreshComplete(0);
				adapter.setRefreshing(false);
				EventCenter.sendEvent(105);
			});
		}
		else
		{
			holder.recyclerView.post(()->
			{
				holder.recyclerView.refreshComplete(0);
				adapter.setRefreshing(false);
			});
		}
	}
}

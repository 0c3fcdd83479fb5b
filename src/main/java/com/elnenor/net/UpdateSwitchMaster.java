/*
 * Loads the update switch resources from UpdateSwitchCache and reports them to a listener. load
 * gives the cache a ResultHolder bound to notifyListener, takes the list the cache returns right
 * away, starts a download for each item, then notifies the listener. The holder can call
 * notifyListener again later through a Handler on the calling thread. SwitchType pairs each switch
 * with a flag string and a type string.
 */
package com.elnenor.net;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import app.cache.ResultHolder;

import cn.garmevio.resource.AbsDownloadMgr;

import com.elnenor.resource.UpdateSwitchCache;
import com.elnenor.resource.UpdateSwitchRes;

import java.util.ArrayList;

public class UpdateSwitchMaster {

	protected UpdateListener listener;
	protected ResultHolder<ArrayList<UpdateSwitchRes>> loader;

	public UpdateSwitchMaster load(Context c, UpdateListener l) {
		listener = l;
		loader = new ResultHolder<ArrayList<UpdateSwitchRes>>(this::notifyListener);
		// new Handler() binds to the calling thread's Looper, so load must run on a thread that
		// has one, such as the main thread.
		loader.SetHandler(new Handler());
		ArrayList<UpdateSwitchRes> items = UpdateSwitchCache.getInstance().getStale(c, null, loader);
		prefetchResources(items);
		// The listener is called even when the cache returned null or an empty list.
		notifyListener(items);
		return this;
	}

	protected void notifyListener(ArrayList<UpdateSwitchRes> sw) {
		if(listener != null) {
			listener.onUpdate(sw);
		}
	}

	protected void prefetchResources(ArrayList<UpdateSwitchRes> items) {
		// A null or empty list starts no downloads.
		if(items != null && items.size() > 0) {
			for(UpdateSwitchRes res : items) {
				AbsDownloadMgr.FastDownloadRes(res, false);
			}
		}
	}

	public enum SwitchType {
		lock_third_login_gate("5", "other"),
		lock_app_one_click_login("6", "other"),
		lock_social_gate("Social", "other"),
		lock_haopin_gate("haopin", "other"),
		lock_camhomme_gate("camhomme", "other"),
		lock_privacy_agreement("xieyi", "other"),
		;

		private final String m_flag;
		private final String m_type;
		SwitchType(String flag, String type) {
			m_flag = flag;
			m_type = type;
		}

		@NonNull
		public String GetFlag() {
			return m_flag;
		}

		@NonNull
		public String GetType() {
			return m_type;
		}
	}

	public interface UpdateListener {

		void onUpdate(ArrayList<UpdateSwitchRes> sw);

	}
}

/*
 * Folds the per-item download states of a resource list into one Type.State. The counters are
 * static and reset at each call, so they only reflect the most recent call.
 */
package com.elnenor.utils;

import cn.garmevio.resource.BaseRes;

import com.elnenor.resource.ResourceManager;
import com.elnenor.resource2.Type;

import java.util.ArrayList;

public class ResourceStateUtils
{
	private static int downloadingCount;
	private static int normalCount;
	private static int needDownloadCount;

	public static Type.State resolveState(ArrayList<? extends BaseRes> resources,ArrayList<Integer> usedIds)
	{
		needDownloadCount = 0;
		downloadingCount = 0;
		normalCount = 0;
		// A null or empty list counts as needing download.
		if(resources==null || resources.size()==0){
			return Type.State.Need_download;
		}
		int size = resources.size();
		for(int i = 0;i<size;i++){
			// Any nonzero state counts as downloading, including -1 for a null element. One
			// downloading item outweighs all others.
			int resourceState = getResourceState(resources.get(i));
			if(resourceState!=0){
				downloadingCount++;
			}else{
				// Of the idle items, network ones need download, and only the others add their id
				// to usedIds. For example, 2 local items plus 1 idle network item gives Continue.
				if(resources.get(i).m_type== BaseRes.TYPE_NETWORK_URL){
					needDownloadCount++;
				}else{
					normalCount++;
					if(usedIds!=null){
						usedIds.add(resources.get(i).m_id);
					}
				}
			}
		}
		if(downloadingCount!=0){
			return Type.State.Downloading;
		}
		if(normalCount==resources.size()){
			return Type.State.Normal;
		}
		if(needDownloadCount==resources.size()){
			return Type.State.Need_download;
		}
		return Type.State.Continue;
	}

	//	 获取资源状态
	public static int getResourceState(BaseRes res)
	{
		if(res == null)
		{
			// A null resource reports -1, which resolveState counts as downloading.
			return -1;
		}
		else
		{
			int state;
			switch(res.m_type)
			{
				// Only TYPE_NETWORK_URL asks the manager. Every other type reports 0.
				case BaseRes.TYPE_NETWORK_URL: // 需要下载的资源
					state = ResourceManager.getInstance().GetStateById(res.m_id, res.getClass());
					break;
				default: // 其它类型
					state = 0;
					break;
			}
			return state;
		}
	}
}

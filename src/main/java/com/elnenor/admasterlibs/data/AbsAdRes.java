/*
 * Declares the shared decoding steps of the ad resources: the ad type and the inherited id are
 * read from JSON, and subclasses decode the rest.
 */
package com.elnenor.admasterlibs.data;

import cn.garmevio.resource.BaseRes;

import org.json.JSONObject;

/**
 * Base of the ad resources: the ad type ("ad_type") each subclass checks with CanDecodeAdType
 * before decoding its "data", the common fields (id), and mShowOk, set once the ad's files are in
 * place. No ad service is part of this project; nothing outside admasterlibs uses these.
 */
public abstract class AbsAdRes extends BaseRes
{
	public String mAdType;
	public boolean mShowOk;

	public AbsAdRes(int type)
	{
		super(type);
	}

	public abstract boolean CanDecodeAdType(String adType);

	public abstract boolean Decode(JSONObject json);

	public void DecodeAdType(JSONObject json)
	{
		// A missing key or a null json leaves mAdType null.
		mAdType = json != null ? json.optString("ad_type", null) : null;
	}

	public void DecodeBaseData(JSONObject json)
	{
		if(json != null)
		{
			// A missing "id" keeps the current m_id.
			m_id = json.optInt("id", m_id);
		}
	}
}

/*
 * Common base of the queued jump requests: each subclass fixes mType in its constructor, so a
 * reader can switch on mType and cast.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

/**
 * A navigation request that Framework2 queues while a transition runs; GotoNext replays the queue
 * in order by mType.
 */
public class SiteJumpData
{
	public enum Type
	{
		open, popup, closePopup, openAndClosePopup, backTo, backAndOpen, clearBack
	}

	public final Type mType;
	public final Context mContext;

	/**
	 * Protected, so only subclasses create requests and pick their type.
	 */
	protected SiteJumpData(Type type, Context context)
	{
		mType = type;
		mContext = context;
	}
}

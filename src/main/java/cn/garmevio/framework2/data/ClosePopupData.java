/*
 * Queued popup close: the parameters to hand back, mLayerNum and the transition holder, all stored
 * as passed.
 */
package cn.garmevio.framework2.data;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;

import java.util.HashMap;

public class ClosePopupData extends SiteJumpData
{
	public final HashMap<String, Object> mParams;
	public final int mLayerNum;
	public final AnimatorHolder mHolder;

	public ClosePopupData(Context context, HashMap<String, Object> params, int layerNum, AnimatorHolder holder)
	{
		super(Type.closePopup, context);
		mParams = params;
		mLayerNum = layerNum;
		mHolder = holder;
	}
}

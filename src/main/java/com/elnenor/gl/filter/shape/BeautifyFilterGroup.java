/*
 * Supplies BeautifyFilter's sub-filters, keyed by integer id. isValidId limits which ids are
 * accepted, and initFilterById builds the filter for an id. getFilter(id) asks the base class to
 * switch to that id and returns the selected filter, or null when switching fails. BeautifyFilter
 * casts each result to CrazyShapeBaseFilter, so every filter built here is expected to be one.
 */
package com.elnenor.gl.filter.shape;

import android.content.Context;

import com.elnenor.gl.filter.base.AbsFilterGroup;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.shape.V2.CrazyCheekbonesShapeFilter;
import com.elnenor.gl.filter.shape.V2.CrazyChinMaskShapeFilterV2;
import com.elnenor.gl.filter.shape.V2.CrazyChinShapeFilterV2;
import com.elnenor.gl.filter.shape.V2.CrazyEyeShapeFilter;
import com.elnenor.gl.filter.shape.V2.CrazyEyeSmileFilter;
import com.elnenor.gl.filter.shape.V2.CrazyFaceRoundRebuildFilter;
import com.elnenor.gl.filter.shape.V2.CrazyMouthShapeFilterV2;
import com.elnenor.gl.filter.shape.V2.CrazyNoseRoundShapeFilterV2;
import com.elnenor.gl.filter.shape.V2.CrazyNoseShapeFilterV2;
import com.elnenor.gl.filter.shape.V2.EyeBagsAndEyeBrightFilter;
import com.elnenor.gl.filter.shape.V2.EyeBagsFilter;
import com.elnenor.gl.filter.shape.V2.EyeBrightFilter;
import com.elnenor.gl.filter.shape.V2.FaceShadowFilter;
import com.elnenor.gl.filter.shape.V2.FacialFeatureFilter;
import com.elnenor.gl.filter.shape.V2.NasolabialFilter;
import com.elnenor.gl.filter.shape.V2.SuperCrazyShapeFilterV2;
import com.elnenor.gl.filter.shape.V3.MyGodCrazyFaceRebuildFilter;

/**
 * 瘦脸效果组
 */

public class BeautifyFilterGroup extends AbsFilterGroup
{
	public BeautifyFilterGroup(Context context)
	{
		super(context);
	}

	@Override
	protected boolean isValidId(int _id)
	{
		// && binds tighter than ||, so this reads (0 ≤ id ≤ 14) or 17, 18 or 20; for example, 15
		// is rejected and 20 is accepted.
		return _id >= 0 && _id <= 14 || _id == 17 || _id == 18 || _id == 20;
	}

	@Override
	protected DefaultFilter initFilterById(int _id)
	{
		// Ids without a case, such as 7, leave result null.
		DefaultFilter result = null;
		switch(_id)
		{
			case 0://眼睛平滑曲线、深浅
				result = new CrazyEyeSmileFilter(mContext);
				break;
			case 1://瘦鼻效果
				result = new CrazyNoseShapeFilterV2(mContext);
				break;
			case 2://瘦嘴效果
				result = new CrazyMouthShapeFilterV2(mContext);
				break;
			case 3://瘦颧骨
				result = new CrazyCheekbonesShapeFilter(mContext);
				break;
			case 4://大眼效果
				result = new CrazyEyeShapeFilter(mContext);
				break;
			case 5://鼻头缩小
				result = new CrazyNoseRoundShapeFilterV2(mContext);
				break;
			case 6://大眼瘦脸，小V脸，瘦下颌骨
				result = new SuperCrazyShapeFilterV2(mContext);
				break;
			case 8:// 下巴遮罩
				result = new CrazyChinMaskShapeFilterV2(mContext);
				break;
			case 9:// 下巴拉伸
				result = new CrazyChinShapeFilterV2(mContext);
				break;
			case 11://基于三维人脸重建的脸型调整
				result = new CrazyFaceRoundRebuildFilter(mContext);
				break;
			case 12://眼袋
				result = new EyeBagsFilter(mContext);
				break;
			case 13://亮眼
				result = new EyeBrightFilter(mContext);
				break;
			case 14://脸部阴影处理
				result = new FaceShadowFilter(mContext);
				break;
			case 17://亮眼加眼袋
				result = new EyeBagsAndEyeBrightFilter(mContext);
				break;
			case 18://法令纹
				result = new NasolabialFilter(mContext);
				break;
			case 20://三维人脸重建
				result = new MyGodCrazyFaceRebuildFilter(mContext);
				break;

			case 10://脸部轮廓特征的亮暗处理
				result = new FacialFeatureFilter(mContext);
				break;
		}
		return result;
	}

	public DefaultFilter getFilter(int _id)
	{
		// Null comes back when changeFilterById reports failure; otherwise the base class's
		// no-argument getFilter returns the filter now selected.
		if(changeFilterById(_id))
		{
			return getFilter();
		}
		return null;
	}
}

package com.elnenor.beauty.data.base;

import com.elnenor.beauty.data.BeautyDataItem;

/**
 * 参数转换器：作用是将UI上的参数转换为Native的参数，或者将Native的参数转换成UI的参数
 */
public interface ParamConverter extends BeautyDataItem
{
}

package com.elnenor.gl.filter.data.watermark;

/**
 * 水印的数据封装
 */
public interface IWaterMarkRes
{
	/**
	 * 水印的id
	 */
	int getId();

	/**
	 * 获取水印的资源，为空的话就不会加载水印
	 */
	Object getRes();

	/**
	 * 获取水印的位置
	 */
	int getLocation();

	/**
	 * 获取水印的缩放比率
	 */
	float getScale();

	/**
	 * 获取计算水印大小时作为基础的宽
	 */
	float getBaseW();

	/**
	 * 获取X偏移
	 */
	float getOffsetX();

	/**
	 * 获取Y偏移
	 */
	float getOffsetY();

}

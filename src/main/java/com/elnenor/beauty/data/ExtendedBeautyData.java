package com.elnenor.beauty.data;

/**
 * 美颜参数接口
 */

public interface ExtendedBeautyData extends BeautyDataItem {
}

package com.elnenor.beauty.data;

/**
 * 美颜参数基类
 */
public interface BeautyDataItem extends Cloneable {

    /**
     * 复制一份自身副本
     *
     * @return copy对象
     */
    BeautyDataItem Clone();
}

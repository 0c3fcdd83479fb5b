/*
 * Joins the beauty and shape contracts into one type, adding nothing.
 */
package com.elnenor.beauty.data;

public interface IBeautyShapeDataImpl extends IBeautyDataImpl, IShapeDataImpl {
}

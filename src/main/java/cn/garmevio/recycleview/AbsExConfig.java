/*
 * Extends the base config with layout defaults for the sub-items of an expandable row; -2 is the
 * Android WRAP_CONTENT value.
 */
package cn.garmevio.recycleview;

public abstract class AbsExConfig extends AbsConfig
{
	/**
	 * 可展开子组件宽度
	 */
	public int def_sub_w = -2;
	/**
	 * 可展开子组件高度
	 */
	public int def_sub_h = -2;
	/**
	 * 可展开子组件间隔
	 */
	public int def_sub_l = 0;
	/**
	 * 展开区域左边距
	 */
	public int def_sub_padding_l;
	/**
	 * 展开区域右边距
	 */
	public int def_sub_padding_r;

}

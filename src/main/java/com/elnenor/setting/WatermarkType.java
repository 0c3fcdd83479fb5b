/*
 * Watermark kinds with an int code; only normal exists, with code 0.
 */
package com.elnenor.setting;

public enum WatermarkType
{
	normal(0);

	public int type;

	WatermarkType(int type)
	{
		this.type = type;
	}


}

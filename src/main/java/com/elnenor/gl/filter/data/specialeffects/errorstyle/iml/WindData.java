/*
 * Holds a wind error filter's type, strength, twist strength and full template path; parseWindData
 * fills it through the setters.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.IWindData;

public class WindData implements IWindData
{
	private static final long serialVersionUID = 499651567070842094L;
	private int filterType;
	private String templateMatPath;
	/**
	 * Stays 0 when parseWindData fails before it reads strength.
	 */
	private float strength;
	/**
	 * The 1.0 default stays in effect when the JSON has no twistStrength, because parseWindData
	 * calls setTwistStrength only if that key exists.
	 */
	private float twistStrength = 1.0f;

	@Override
	public int getFilterType()
	{
		return filterType;
	}

	@Override
	public float getStrength()
	{
		return strength;
	}

	@Override
	public String getTemplateMatPath()
	{
		return templateMatPath;
	}

	@Override
	public float getTwistStrength()
	{
		return twistStrength;
	}

	public void setFilterType(int filterType)
	{
		this.filterType = filterType;
	}

	public void setStrength(float strength)
	{
		this.strength = strength;
	}

	public void setTemplateMatPath(String templateMatPath)
	{
		this.templateMatPath = templateMatPath;
	}

	public void setTwistStrength(float twistStrength)
	{
		this.twistStrength = twistStrength;
	}
}

/*
 * Holds a table-type base filter's type and the full path of its table file, as parseTableData
 * fills them.
 */
package com.elnenor.gl.filter.data.specialeffects.errorstyle.iml;

import com.elnenor.gl.filter.data.specialeffects.errorstyle.ITableData;

public class TableData implements ITableData
{
	private static final long serialVersionUID = -8849940893436342896L;
	/**
	 * parseTableData never sets this, so parsed tables report false unless setIsAnim is called.
	 */
	private boolean anim;
	private int filterType;
	private String tableMatPath;

	@Override
	public int getFilterType()
	{
		return filterType;
	}

	public void setFilterType(int type)
	{
		filterType = type;
	}

	@Override
	public String getTableMatPath()
	{
		return tableMatPath;
	}

	@Override
	public boolean isAnim()
	{
		return anim;
	}

	public void setIsAnim(boolean yes)
	{
		anim = yes;
	}

	public void setTableMatPath(String path)
	{
		tableMatPath = path;
	}
}

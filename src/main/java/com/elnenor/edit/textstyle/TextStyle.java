package com.elnenor.edit.textstyle;

/**
 * Holds a clip ratio, its unselected and selected icon resources and its label. They are set
 * only in the constructor and never changed.
 */
public class TextStyle
{

	private float ratio;
	private int unselectedIconRes;
	private int selectedIconRes;
	private String label;

	public TextStyle(float ratio, int textSize, int unselectedIconRes, int selectedIconRes, String label)
	{
		this.ratio = ratio;
		this.unselectedIconRes = unselectedIconRes;
		this.selectedIconRes = selectedIconRes;
		this.label = label;
	}

	public int getSelectedIconRes()
	{
		return selectedIconRes;
	}

	public int getUnselectedIconRes()
	{
		return unselectedIconRes;
	}

	public float getRatio()
	{
		return ratio;
	}

	public String getLabel()
	{
		return label;
	}

}

package com.elnenor.edit.textstyle;

/**
 * Holds stroke width, color, gravity and font name. They are set only in the constructor and never
 * changed.
 */
public class TextStyle
{

	private float strokeWidth;
	private int color;
	private int gravity;
	private String fontName;

	public TextStyle(float width, int textSize, int color, int textGravity, String fontName)
	{
		this.strokeWidth = width;
		this.color = color;
		this.gravity = textGravity;
		this.fontName = fontName;
	}

	public int getGravity()
	{
		return gravity;
	}

	public int getColor()
	{
		return color;
	}

	public float getStrokeWidth()
	{
		return strokeWidth;
	}

	public String getFontName()
	{
		return fontName;
	}

}

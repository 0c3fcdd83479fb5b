package com.elnenor.edit.widget.portrait;

/**
 * A point on the image in normalised coordinates (0..1), with a weight (a radius or strength).
 */
public class LandmarkPoint
{
	public float x;
	public float y;
	public float weight;

	public LandmarkPoint(float x, float y, float weight)
	{
		this.x = x;
		this.y = y;
		this.weight = weight;
	}
}

/*
 * A landmark with an added x/y offset, used for mesh warp point lists.
 */
package com.elnenor.edit.widget.portrait;

public class OffsetLandmark extends LandmarkPoint
{
	public float offsetX;
	public float offsetY;

	public OffsetLandmark(float x, float y, float ofX, float ofY, float weight)
	{
		super(x, y, weight);
		offsetX = ofX;
		offsetY = ofY;
	}
}

/*
 * Sorts the direction of the vector from pt1 to pt2 into one of four orientation codes, and remaps
 * a point's coordinates for a given code.
 */
package cn.garmevio.image;

import android.graphics.PointF;

public class PocoFaceOrientation
{
	public static final int PORSFaceOrientationUp = 1;
	public static final int PORSFaceOrientationLeft = 2;
	public static final int PORSFaceOrientationRight = 3;
	public static final int PORSFaceOrientationDown = 4;

	public static int enquirySimilarityFaceOrientation(final PointF pt1, final PointF pt2)
	{
		int index = PORSFaceOrientationUp;
		float deltaX = pt2.x - pt1.x;
		float deltaY = pt2.y - pt1.y;
		float radian = (float) Math.atan2(deltaY, deltaX);
		if (radian < 0f)
		{
			radian = (float) (radian + Math.PI * 2f);
		}
		// The angle lies in [0, 360). For example deltaX 0 and deltaY 5 give 90 degrees, which is
		// Left. Exactly 45 and 135 fall in Left, and exactly 225 and 315 fall in Right.
		float degree = (float) ((radian / (Math.PI * 2f)) * 360f);
		if (degree < 45 || degree > 315)
		{
			index = PORSFaceOrientationUp;
		}
		else if (degree >= 45 && degree <= 135)
		{
			index = PORSFaceOrientationLeft;
		}
		else if (degree > 135 && degree < 225)
		{
			index = PORSFaceOrientationDown;
		}
		else if (degree >= 225 && degree <= 315)
		{
			index = PORSFaceOrientationRight;
		}
		return index;
	}

	public static PointF rotatePointToFitFaceOrientation(final PointF normPt, float w, float h, int orientation)
	{
		PointF newPt = new PointF(normPt.x, normPt.y);
		switch (orientation)
		{
			case PORSFaceOrientationDown:
			{
				newPt.x = (w - normPt.x);
				newPt.y = (h - normPt.y);
				break;
			}
			case PORSFaceOrientationLeft:
			{
				// Example with w=100 and h=200: the point (10, 20) becomes (180, 10). Up and any
				// unknown code keep the point unchanged.
				newPt.x = (h - normPt.y);
				newPt.y = normPt.x;
				break;
			}
			case PORSFaceOrientationRight:
			{
				newPt.x = normPt.y;
				newPt.y = (w - normPt.x);
				break;
			}
			default:
			{
				break;
			}
		}
		return newPt;
	}
}

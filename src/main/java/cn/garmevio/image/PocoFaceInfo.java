/*
 * Extends FaceInfo with a skin-area array, a ten-float face box and a 43-point make-up subset.
 * That subset is read from and written into the 106-point landmark array, where point i occupies
 * floats 2i and 2i+1.
 */
package cn.garmevio.image;

import android.graphics.RectF;

import com.elnenor.face.FaceInfo;

public class PocoFaceInfo extends FaceInfo
{

	public float[] getFaceArea()
	{
		return faceArea;
	}

	public float[] getFaceRect()
	{
		// Returns a copy only when the stored box holds exactly ten floats, so callers can't
		// change the internal array through the result.
		if (faceRect != null && faceRect.length == 10)
		{
			float[] rect = new float[10];
			System.arraycopy(faceRect, 0, rect, 0, 10);
			return rect;
		}
		return null;
	}

	public float[] getMakeUpFeatures()
	{
		// Needs at least 212 floats, which is 106 points; the largest listed index, 105, reads
		// floats 210 and 211.
		if (this.points == null || this.points.length < 212)
		{
			return null;
		}

		float[] makeUp = new float[86];
		for (int i = 0; i < MAKEUPLEM; i++)
		{
			int index = makeUpIndices[i];
			makeUp[i * 2] = this.points[index * 2];
			makeUp[i * 2 + 1] = this.points[index * 2 + 1];
		}
		return makeUp;
	}

	public void setFaceArea(float[] faceArea)
	{
		this.faceArea = faceArea;
	}

	public void setFaceRect(float[] faceRect)
	{
		// Input of any other length is ignored; an existing internal array is reused and
		// overwritten rather than replaced.
		if (faceRect == null || faceRect.length != SKINPOINTSCOUNT)
		{
			return;
		}
		if (this.faceRect == null)
		{
			this.faceRect = new float[SKINPOINTSCOUNT];
		}
		System.arraycopy(faceRect, 0, this.faceRect, 0, SKINPOINTSCOUNT);
	}

	public void setMakeUpFeatures(float[] makeUp)
	{
		if (makeUp == null || makeUp.length != MAKEUPLEM * 2)
		{
			return;
		}
		// With no landmark array yet, a 212-float one is created and only the 86 listed floats are
		// filled, so the rest stay zero.
		if (this.points == null)
		{
			this.points = new float[212];
		}
		for (int i = 0; i < makeUp.length / 2; i++)
		{
			int index = makeUpIndices[i];
			this.points[index * 2] = makeUp[i * 2];
			this.points[index * 2 + 1] = makeUp[i * 2 + 1];
		}
	}

	private static final int SKINPOINTSCOUNT = 10;

	private static final int MAKEUPLEM = 43;

	private final int[] makeUpIndices = new int[] { 7, 16, 25, 33, 35, 67, 65, 42, 40, 68, 70, 52, 72, 55, 73, 61, 75, 58, 76, 46, 82, 49, 83, 84, 85,
		86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 97, 98, 99, 101, 102, 103, 104, 105 };

	/* 脸的肤色区域 */
	private float[] faceArea;

	/* 人脸框 */
	private float[] faceRect;

	public PocoFaceInfo()
	{

	}

	public PocoFaceInfo(PocoFaceInfo face)
	{
		if (face == null)
		{
			return;
		}

		float[] faceRect = face.getFaceRect();
		if (faceRect != null && faceRect.length > 0)
		{
			this.faceRect = new float[faceRect.length];
			System.arraycopy(faceRect, 0, this.faceRect, 0, faceRect.length);
		}

		float[] facePoints = face.getPoints();
		if (facePoints != null && facePoints.length > 0)
		{
			// pointsCount is derived from the copied array, so for example 212 floats give 106
			// points.
			this.pointsCount = facePoints.length / 2;
			this.points = new float[facePoints.length];
			System.arraycopy(facePoints, 0, this.points, 0, facePoints.length);
		}

		if (face.rect != null)
		{
			this.rect = new RectF(face.rect);
		}

		this.pitch = face.pitch;
		this.yaw = face.yaw;
		this.roll = face.roll;
	}

}

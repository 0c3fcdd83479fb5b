/*
 * A face record that fills the AbsFace base with PocoFaceInfo and FaceActionInfo. It passes crop,
 * flip and rotate requests to FaceTransform, with itself as the source. It also has a copy
 * constructor that gives each non-null member of the source its own copy.
 */
package cn.garmevio.image;

import com.elnenor.face.AbsFace;
import com.elnenor.face.FaceActionInfo;
import com.elnenor.face.IFace;

public class PocoFace extends AbsFace<PocoFaceInfo, FaceActionInfo>
{
	@Override
	public String toString()
	{
		// Prints the face rectangle when one exists and falls back to the inherited text
		// otherwise.
		if (getRect() != null)
		{
			return getRect().toString();
		}
		return super.toString();
	}

	public PocoFace()
	{
	}

	@Override
	public IFace cropFace(boolean isDeepCopy, float stride)
	{
		return FaceTransform.faceTransformCut(this, isDeepCopy, stride);
	}

	@Override
	public IFace flipFace(boolean isDeepCopy, int tag)
	{
		return FaceTransform.faceTransformFlip(this, isDeepCopy, tag);
	}

	@Override
	public IFace rotateFace(boolean isDeepCopy, int angle)
	{
		return FaceTransform.faceTransformRotate(this, isDeepCopy, angle);
	}

	/**
	 * Info objects are rebuilt through their copy constructors and the float arrays are copied
	 * element by element. A null source, or a null member, leaves the matching field at its
	 * default.
	 */
	public PocoFace(PocoFace face)
	{
		if (face != null)
		{
			if (face.faceInfo != null)
			{
				this.faceInfo = new PocoFaceInfo(face.faceInfo);
			}
			if (face.faceActionInfo != null)
			{
				this.faceActionInfo = new FaceActionInfo(face.faceActionInfo);
			}
			if (face.visibilityArray != null)
			{
				this.visibilityArray = new float[face.visibilityArray.length];
				System.arraycopy(face.visibilityArray, 0, visibilityArray, 0, face.visibilityArray.length);
			}
			if (face.extraPoints != null)
			{
				this.extraPoints = new float[face.extraPoints.length];
				System.arraycopy(face.extraPoints, 0, extraPoints, 0, face.extraPoints.length);
			}
			if (face.eyeBallCenter != null)
			{
				this.eyeBallCenter = new float[face.eyeBallCenter.length];
				System.arraycopy(face.eyeBallCenter, 0, eyeBallCenter, 0, face.eyeBallCenter.length);
			}
			if (face.eyeBallCounter != null)
			{
				this.eyeBallCounter = new float[face.eyeBallCounter.length];
				System.arraycopy(face.eyeBallCounter, 0, eyeBallCounter, 0, face.eyeBallCounter.length);
			}
		}
	}
}

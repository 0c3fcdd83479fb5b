/*
 * Holds one detected face: geometry and pose come from a FaceInfo, gesture flags from a
 * FaceActionInfo, and the extra point arrays sit in public fields assigned from outside.
 * calculateOpenGLPoints converts the face rect and points to OpenGL coordinates once and caches
 * them in glRect and glPoints until resetGLPoints clears the ready flag. Each getter that reads
 * faceInfo falls back to 0 or null while it is unset.
 */
package com.elnenor.face;

import android.graphics.RectF;

import app.io.ByteSource;

public abstract class AbsFace<FACE_INFO extends FaceInfo, ACTION_INFO extends FaceActionInfo>
		implements IFace {
	/**
	 * While true, calculateOpenGLPoints returns at once, so new faceInfo values stay unconverted
	 * until resetGLPoints is called.
	 */
	private boolean glPointsReady;
	private float[] tempPoints;

	private RectF tempRect;
	private RectF glRect;
	private float[] glPoints;
	public FACE_INFO faceInfo;
	public ACTION_INFO faceActionInfo;
	@Override
	public ByteSource getSegmentInfo() {
		return null;
	}

	public float[] points66;

	// 3D人脸点位 3D位置
	public float[] points3D;

	// 3D位置点的个数
	public int pointsCount3D;

	public float[] eyeBallCounter;
	public float[] eyeBallCenter;

	public float[] visibilityArray;

	public float[] extraPoints;


	/**
	 * Maps 0..1 coordinates onto -1..1 and flips y, e.g. x=0.25 gives (0.25-0.5)*2=-0.5 and y=0.25
	 * gives 0.5. With no rect or points it returns without setting the ready flag.
	 */
	@Override
	public void calculateOpenGLPoints() {
		if (getRect() == null || getPoints() == null)
			return;
		if (glPointsReady)
			return;
		if (glRect == null) {
			glRect = new RectF();
		}
		tempRect = getRect();
		glRect.left = (tempRect.left - 0.5f) * 2.0f;
		glRect.right = (tempRect.right - 0.5f) * 2.0f;
		glRect.top = -(tempRect.top - 0.5f) * 2.0f;
		glRect.bottom = -(tempRect.bottom - 0.5f) * 2.0f;
		tempRect = null;

		int pointsCount = getPointsCount();
		// Points are interleaved x,y pairs, so 106 points need 212 floats; the array is only
		// reallocated when that size changes, and a count of 0 makes the loop below do nothing.
		if (pointsCount > 0 &&
				(glPoints == null || glPoints.length != pointsCount * 2)) {
			glPoints = new float[pointsCount * 2];
		}

		tempPoints = getPoints();
		for (int j = 0; j < pointsCount; j++) {
			glPoints[2 * j] = (tempPoints[2 * j] - 0.5f) * 2.0f;
			glPoints[2 * j + 1] = -(tempPoints[2 * j + 1] - 0.5f) * 2.0f;
		}
		tempPoints = null;

		glPointsReady = true;
	}

	@Override
	public float[] get3DPoints() {
		return points3D;
	}

	@Override
	public int get3DPointsCount() {
		return pointsCount3D;
	}

	@Override
	public float[] get66Points() {
		return points66;
	}

	@Override
	public float[] getExtraPoints() {
		return extraPoints;
	}
	@Override
	public float[] getEyeballCenter() {
		return eyeBallCenter;
	}

	@Override
	public float[] getEyeballContour() {
		return eyeBallCounter;
	}

	@Override
	public boolean getFaceAction(int action) {
		return (faceActionInfo != null) && faceActionInfo.hasAction(action);
	}

	public ACTION_INFO getFaceActionInfo() {
		return faceActionInfo;
	}

	public FACE_INFO getFaceInfo() {
		return faceInfo;
	}

	@Override
	public float[] getGLPoints() {
		return glPoints;
	}

	@Override
	public RectF getGLRect() {
		return glRect;
	}

	@Override
	public int getGender() {
		return faceInfo != null ? faceInfo.getGender() : 0;
	}

	@Override
	public float getPitch() {
		return faceInfo != null ? faceInfo.getPitch() : 0;
	}

	@Override
	public float[] getPoints() {
		return faceInfo != null ? faceInfo.getPoints() : null;
	}

	@Override
	public int getPointsCount() {
		return faceInfo != null ? faceInfo.getPointsCount() : 0;
	}

	@Override
	public RectF getRect() {
		return faceInfo != null ? faceInfo.getRect() : null;
	}

	@Override
	public float getRoll() {
		return faceInfo != null ? faceInfo.getRoll() : 0;
	}

	@Override
	public float getYaw() {
		return faceInfo != null ? faceInfo.getYaw() : 0;
	}

	/**
	 * Only clears the flag; glRect and glPoints keep their old values until the next
	 * calculateOpenGLPoints.
	 */
	public void resetGLPoints() {
		glPointsReady = false;
	}

	@Override
	public IFace updateFace(float ro) {
		return cropFace(true, ro);
	}

	@Override
	public IFace updateRotateFace(int orientation) {
		return rotateFace(true, orientation);
	}

	/**
	 * Object.clone copies shallowly, so the clone shares faceInfo, faceActionInfo, glRect and the
	 * arrays with this face; null is returned if cloning fails.
	 */
	@Override
	public IFace clone() {
		IFace dst = null;
		try {
			dst = (IFace) super.clone();
		} catch (CloneNotSupportedException e2) {
			e2.printStackTrace();
		}
		return dst;
	}

	/**
	 * These base versions return null, so updateFace and updateRotateFace also return null unless
	 * a subclass overrides them.
	 */
	@Override
	public IFace cropFace(boolean copy, float ro) {
		return null;
	}

	@Override
	public IFace rotateFace(boolean copy, int orientation) {
		return null;
	}

	@Override
	public IFace flipFace(boolean copy, int width) {
		return null;
	}


}

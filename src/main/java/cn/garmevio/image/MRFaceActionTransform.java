/*
 * Detects head and face actions for one tracked face from pose angles and from landmark
 * coordinates given as image fractions, which getPointsLength scales by width and height. The nod,
 * raise and turn checks keep their own frame counters and compare pitch or yaw samples taken on
 * the shared frameInterval period. The blink and eyebrow checks compare landmark distances with an
 * earlier call, while the eye and mouth tests use the current frame only. One instance should
 * therefore see one face's frames in order, and resetAll restores every history.
 */
package cn.garmevio.image;

import android.graphics.PointF;

public class MRFaceActionTransform implements IFaceActionTransform {

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public boolean isFaceArea(float[] faceRect, int imageWidth, int imageHeight) {
		// Null or empty input gives false; an array with fewer than four values throws.
		if (faceRect == null || faceRect.length == 0) {
			return false;
		}

		int left;
		int top;
		int right;
		int bottom;

		left = (int) faceRect[0];
		top = (int) faceRect[1];
		right = (int) faceRect[2];
		bottom = (int) faceRect[3];

		// 右边界与第二个尺寸参数比较，下边界与第一个尺寸参数比较
		float w = ((right < imageHeight) ? (float) right : imageHeight) - ((left > 0) ? left : 0.f);
		float h = ((bottom < imageWidth) ? (float) bottom : imageWidth) - ((top > 0) ? top : 0.f);
		// Keeps the face when more than 80% of its box survives clipping; e.g. box (-20, 0, 80,
		// 100) in a 200 by 200 image keeps 8000 of 10000, exactly 0.8, so the result is false.
		if (w * h / ((faceRect[2] - faceRect[0]) * (faceRect[3] - faceRect[1])) > 0.8) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isFrontalFace(float yaw, float pitch) {
		// The bounds are inclusive, so a value exactly on one still counts as frontal.
		if (yaw < -0.18199 || yaw > 0.19199) {
			return false;
		}
		if (pitch < -0.24435 || pitch > 0.20944) {
			return false;
		}
		return true;
	}

	/*
		点头
	 */
	private int nodHeadFrameCount = 0;
	private float lastNodValue = 0.f;
	/**
	 * Shared sampling period; the raised-head comparison needs it to be at least 3 and the turn
	 * comparison at least 2, or their store and compare branches coincide.
	 */
	private int frameInterval = 5;
	private float nodThreshold = 0.07f;
	/*
		点头动作，每 frameInterval 帧比较一次，
		如果满足条件，lastNodValue = 0,
		不满足条件 lastNodValue = pitch;
	 */
	@Override
	public boolean isNodHead(float pitch) {
		if (nodHeadFrameCount > 10000) {
			nodHeadFrameCount = 0;
		}
		float lastNodValue = this.lastNodValue;
		if (nodHeadFrameCount++ % frameInterval == 0) {
			// Only calls whose pre-increment count is a multiple of frameInterval get here; a
			// stored 0 means no baseline yet, so this sample just becomes one.
			if (lastNodValue == 0) {
				this.lastNodValue = pitch;
				return false;
			}
			this.lastNodValue = pitch;
			// E.g. samples 0.02 then -0.06 drop by 0.08 and end below zero; clearing both value
			// and counter makes the next call sample a new baseline.
			if (-(pitch - lastNodValue) >= nodThreshold) {
				if (-(pitch) > 0) {
					this.lastNodValue = 0;
					nodHeadFrameCount = 0;
					return true;
				}
			}
		}
		return false;
	}

	private float lastRaisedHeadValue = 0.f;
	private int raisedHeadFrameCount = 0;
	private float raisedHeadThreshold = 0.05f;
	/*
		抬头
	 */
	@Override
	public boolean isRaisedHead(float pitch) {
		raisedHeadFrameCount++;
		if (raisedHeadFrameCount > 10000) {
			raisedHeadFrameCount = 0;
		}

		float lastRaisedHeadValue = this.lastRaisedHeadValue;
		// The baseline is taken at remainder 1 and compared at remainder frameInterval - 1; e.g.
		// 0.28 then 0.34 rises by 0.06 and ends above 0.3.
		if (1 == raisedHeadFrameCount % frameInterval) {
			this.lastRaisedHeadValue = pitch;
		} else if (raisedHeadFrameCount % frameInterval == frameInterval - 1) {
			if (lastRaisedHeadValue == 0 && pitch == 0) {
				return false;
			} else if (pitch - lastRaisedHeadValue >= raisedHeadThreshold) {
				if (pitch > 0.3) {
					this.lastRaisedHeadValue = 0;
					return true;
				}
			}
		}
		return false;
	}

	private float lastTurnLeftValue = 0.f;
	private int turnLeftFrameCount = 0;
	private float turnLeftThreshold = 0.15f;
	/*
		向左转
	 */
	@Override
	public boolean isTurnLeft(float yaw) {
		turnLeftFrameCount++;
		if (turnLeftFrameCount > 10000) {
			turnLeftFrameCount = 0;
		}
		float lastTurnLeftValue = this.lastTurnLeftValue;
		// The baseline is stored at multiples of frameInterval and compared frameInterval - 1
		// calls later; the first compare, at count 4, uses the initial 0. E.g. -0.30 then -0.46
		// passes, and isTurnRight mirrors this with the signs reversed.
		if (turnLeftFrameCount % frameInterval == 0) {
			this.lastTurnLeftValue = yaw;
		} else if (turnLeftFrameCount % frameInterval == frameInterval - 1) {
			if (lastTurnLeftValue == 0 && yaw == 0) {
				return false;
			} else if (-(yaw - lastTurnLeftValue) >= turnLeftThreshold) {
				if (yaw < -0.4) {
					this.lastTurnLeftValue = 0f;
					return true;
				}

			}
		}
		return false;
	}

	private int turnRightFrameCount = 0;
	private float turnRightThreshold = 0.15f;
	private float lastTurnRightValue = 0.f;
	@Override
	public boolean isTurnRight(float yaw) {
		turnRightFrameCount++;
		if (turnRightFrameCount > 10000) {
			turnRightFrameCount = 0;
		}
		float lastTurnLeftValue = this.lastTurnRightValue;
		if (turnRightFrameCount % frameInterval == 0) {
			this.lastTurnRightValue = yaw;
		} else if (turnRightFrameCount % frameInterval == frameInterval - 1) {
			if (lastTurnLeftValue == 0 && yaw == 0) {
				return false;
			}
			if (yaw - lastTurnLeftValue >= turnRightThreshold) {
				if (yaw > 0.4) {
					this.lastTurnRightValue = 0f;
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Double.MIN_VALUE is the smallest positive double, so for positive distances the first call
	 * only records them.
	 */
	private double lastZhayanDistance = Double.MIN_VALUE;
	private double lastZhayanDistance1 = Double.MIN_VALUE;
	private float zhayanRatioThreshold = 0.058499996f;
	/*
		眨眼动作
	 */
	@Override
	public boolean isZhayan(float[] faceInfoPoints, int width, int height, float yaw) {
		double distanceLeft = getPointsLength(faceInfoPoints[144], faceInfoPoints[145],
				faceInfoPoints[146], faceInfoPoints[147], width, height);
		double distanceRight = getPointsLength(faceInfoPoints[152], faceInfoPoints[153],
				faceInfoPoints[150], faceInfoPoints[151], width, height);
		// Equivalent to (last - d) / (last + d) > threshold for positive sums; e.g. last 10 and
		// now 8 gives 2 / 18 ≈ 0.11.
		if (distanceLeft - lastZhayanDistance < -(lastZhayanDistance + distanceLeft) * zhayanRatioThreshold ||
				distanceRight - lastZhayanDistance1 < -(lastZhayanDistance1 + distanceRight) * zhayanRatioThreshold) {
			double distanceLeftEyeLeft =
					getPointsLength(faceInfoPoints[104], faceInfoPoints[105], faceInfoPoints[110], faceInfoPoints[111], width, height);
			double distanceLeftEyeRight =
					getPointsLength(faceInfoPoints[116], faceInfoPoints[117], faceInfoPoints[122], faceInfoPoints[123], width, height);
			// Needs |yaw| under 0.4 and one distance below a quarter of its reference pair, e.g. 8
			// / 40 = 0.2.
			if (yaw > -0.4 && yaw < 0.4 && distanceLeftEyeLeft > 0 && distanceLeftEyeRight > 0 && (distanceLeft / distanceLeftEyeLeft < 0.25 || distanceRight / distanceLeftEyeRight < 0.25)) {
				return true;
			}
		}
		// A detected blink returns before this point, so the pre-blink distances remain the
		// baseline.
		lastZhayanDistance = distanceLeft;
		lastZhayanDistance1 = distanceRight;
		return false;
	}

	private float mouthRatioThreshold = 4.5f;
	/*
		张嘴动作
	 */
	@Override
	public boolean isOpenMouth(float[] faceInfoPoints, int width, int height) {
		double mouthDistance = getPointsLength(faceInfoPoints[168], faceInfoPoints[169], faceInfoPoints[180], faceInfoPoints[181], width, height);
		double distanceLeftTop =
				getPointsLength(faceInfoPoints[204], faceInfoPoints[205], faceInfoPoints[196], faceInfoPoints[197], width, height);
		// E.g. 30 / 10 = 3 gives true; a non-positive second distance gives false instead of
		// dividing.
		return (distanceLeftTop <= 0) ? false : (mouthDistance / distanceLeftTop) <= mouthRatioThreshold;
	}

	private float openEyeThreshold = 13.f;
	/*
		睁眼动作
	 */
	@Override
	public boolean isOpenEye(float[] faceInfoPoints, int width, int height) {
		double distanceEyeUpDown1 = getPointsLength(faceInfoPoints[104], faceInfoPoints[105], faceInfoPoints[110], faceInfoPoints[111],
				width, height);
		double distanceEyeUpDown2 = getPointsLength(faceInfoPoints[116], faceInfoPoints[117], faceInfoPoints[122], faceInfoPoints[123],
				width, height);
		if (distanceEyeUpDown1 <= 0 || distanceEyeUpDown2 <= 0) {
			return false;
		}

		double value1 =
				(getPointsLength(faceInfoPoints[144], faceInfoPoints[145], faceInfoPoints[146], faceInfoPoints[147], width, height) * 50) /
						distanceEyeUpDown1;
		double value2 =
				(getPointsLength(faceInfoPoints[152], faceInfoPoints[153], faceInfoPoints[150], faceInfoPoints[151], width, height) * 50) /
						distanceEyeUpDown2;
		// Uses the same pairs as isZhayan, scaled by 50; both values must reach 13, a ratio of
		// 0.26, so 10 / 40 * 50 = 12.5 fails.
		return (value1 < openEyeThreshold || value2 < openEyeThreshold) ? false : true;
	}

	/**
	 * Double.MAX_VALUE makes the first call's differences hugely negative, so that call only
	 * records distances.
	 */
	private double lastTiaoMeiDistance = Double.MAX_VALUE;
	private double lastTiaoMeiDistance1 = Double.MAX_VALUE;
	private float tiaoMeiThreshold = 4.0f;
	/*
		眉毛到眼睛的距离比上一帧增长超过阈值，就认为有挑眉动作
	 */
	@Override
	public boolean isTiaoMei(float[] faceInfoPoints, int imageWidth, int imageHeight) {
		double currentTiaoMeiDistance = getPointsLength(faceInfoPoints[146], faceInfoPoints[147], faceInfoPoints[70], faceInfoPoints[71],
				imageWidth, imageHeight);
		double currentTiaoMeiDistance1 = getPointsLength(faceInfoPoints[152], faceInfoPoints[153], faceInfoPoints[80], faceInfoPoints[81],
				imageWidth, imageHeight);
		// The threshold is in scaled pixels, so the result depends on image size; either side
		// alone is enough.
		if (currentTiaoMeiDistance - lastTiaoMeiDistance > tiaoMeiThreshold ||
				currentTiaoMeiDistance1 - lastTiaoMeiDistance1 > tiaoMeiThreshold) {
			lastTiaoMeiDistance = currentTiaoMeiDistance;
			lastTiaoMeiDistance1 = currentTiaoMeiDistance1;
			return true;
		}

		lastTiaoMeiDistance = currentTiaoMeiDistance;
		lastTiaoMeiDistance1 = currentTiaoMeiDistance1;
		return false;
	}

	/**
	 * E.g. (0.1, 0.2) to (0.4, 0.6) in a 100 by 200 image gives sqrt(30*30 + 80*80) ≈ 85.4.
	 */
	public double getPointsLength(float x1, float y1, float x2, float y2, int imageWidth, int imageHeight) {
		return Math.sqrt((x1 - x2) * (x1 - x2) * imageWidth * imageWidth + (y1 - y2) * (y1 - y2) * imageHeight * imageHeight);
	}

	public double getPointsLength (PointF p1, PointF p2, int imageWidth, int imageHeight) {
		return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) * imageWidth * imageWidth + (p1.y - p2.y) * (p1.y - p2.y) * imageHeight * imageHeight);
	}

	public double getPointsLength (PointF p1, PointF p2) {
		return Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y));
	}

	@Override
	public void resetAll() {
		// Thresholds and frameInterval keep their values; only counters and baselines return to
		// their initial values.
		nodHeadFrameCount = 0;

		turnRightFrameCount = 0;
		turnLeftFrameCount = 0;

		raisedHeadFrameCount = 0;
		lastRaisedHeadValue = 0.f;
		lastNodValue = 0.f;
		lastTurnLeftValue = 0.f;
		lastTurnRightValue = 0.f;
		lastZhayanDistance = Double.MIN_VALUE;
		lastZhayanDistance1 = Double.MIN_VALUE;
		lastTiaoMeiDistance = Double.MAX_VALUE;
		lastTiaoMeiDistance1 = Double.MAX_VALUE;
	}
}

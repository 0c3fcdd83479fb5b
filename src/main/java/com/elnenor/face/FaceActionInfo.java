package com.elnenor.face;

import app.action.ActionCheck;

/**
 * Stores ten gesture flags and answers hasAction by mapping each FaceActionType constant to its
 * flag. Flags are set one at a time through the setters, or copied together by the copy
 * constructor.
 */
public class FaceActionInfo extends ActionCheck {
	private boolean openMouth;
	private boolean raiseEyebrow;
	private boolean blink;
	private boolean nodHead;
	private boolean raiseHead;
	private boolean turnLeft;
	private boolean turnRight;
	private boolean openEye;
	private boolean frontalFace;
	private boolean faceArea;
	/**
	 * Any value without a case label, such as 0 or anything above 10, falls through the switch to
	 * false.
	 */
	@Override
	public boolean hasAction(int faceActionType) {
		switch (faceActionType) {
			case FaceActionType.OpenMouth:
				return openMouth;
			case FaceActionType.RaiseEyeBrow:
				return raiseEyebrow;
			case FaceActionType.Blink:
				return blink;
			case FaceActionType.NodHead:
				return nodHead;
			case FaceActionType.RaiseHead:
				return raiseHead;
			case FaceActionType.TurnLeft:
				return turnLeft;
			case FaceActionType.TurnRight:
				return turnRight;
			case FaceActionType.OpenEye:
				return openEye;
			case FaceActionType.FrontalFace:
				return frontalFace;
			case FaceActionType.FaceArea:
				return faceArea;
		}
		return false;
	}

	public FaceActionInfo() {
	}

	/**
	 * Copies only the ten flags declared here; a null argument throws NullPointerException.
	 */
	public FaceActionInfo(FaceActionInfo actionInfo) {
		openMouth = actionInfo.openMouth;
		raiseEyebrow = actionInfo.raiseEyebrow;
		blink = actionInfo.blink;
		nodHead = actionInfo.nodHead;
		raiseHead = actionInfo.raiseHead;
		turnLeft = actionInfo.turnLeft;
		turnRight = actionInfo.turnRight;
		openEye = actionInfo.openEye;
		frontalFace = actionInfo.frontalFace;
		faceArea = actionInfo.faceArea;
	}

	public void setFaceArea(boolean faceArea) {
		this.faceArea = faceArea;
	}

	public void setFrontalFace(boolean frontalFace) {
		this.frontalFace = frontalFace;
	}

	public void setNodHead(boolean nodHead) {
		this.nodHead = nodHead;
	}

	public void setOpenEye(boolean openEye) {
		this.openEye = openEye;
	}

	public void setOpenMouth(boolean openMouth) {
		this.openMouth = openMouth;
	}

	/**
	 * Sets raiseHead, the flag hasAction reads for FaceActionType.RaiseHead.
	 */
	public void setRaisedHead(boolean raiseHead) {
		this.raiseHead = raiseHead;
	}

	/**
	 * Sets raiseEyebrow, the flag hasAction reads for FaceActionType.RaiseEyeBrow.
	 */
	public void setTiaoMei(boolean raiseEyebrow) {
		this.raiseEyebrow = raiseEyebrow;
	}

	public void setTurnLeft(boolean turnLeft) {
		this.turnLeft = turnLeft;
	}

	public void setTurnRight(boolean turnRight) {
		this.turnRight = turnRight;
	}

	/**
	 * Sets blink, the flag hasAction reads for FaceActionType.Blink.
	 */
	public void setZhaYan(boolean blink) {
		this.blink = blink;
	}
}

/*
 * Source-only annotation whose constants 1 to 10 are the case labels FaceActionInfo.hasAction
 * switches on, so they must stay distinct.
 */
package com.elnenor.face;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FaceActionType {
 int OpenMouth = 1;
 int RaiseEyeBrow = 2;
 int Blink = 3;
 int NodHead = 4;
 int RaiseHead = 5;
 int TurnLeft = 6;
 int TurnRight = 7;
 int OpenEye = 8;
 int FrontalFace = 9;
 int FaceArea = 10;
}

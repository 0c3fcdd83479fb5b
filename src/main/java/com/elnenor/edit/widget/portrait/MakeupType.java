package com.elnenor.edit.widget.portrait;

/**
 * The face part a control point belongs to.
 */
public enum MakeupType
{
	EYEBROW_L, EYEBROW_R, EYE_L, EYE_R, LIP, NOSE_l, CHEEK_L, CHEEK_R
}

/*
 * Holds three separately allocated matrices (display, touch and temporary), created together so
 * that none starts out null.
 */
package com.elnenor.edit.preview;

import android.graphics.Matrix;

public class MatrixHolder
{
	public Matrix displayMatrix;

	public Matrix touchMatrix;

	public Matrix tempMatrix;

	public MatrixHolder()
	{
		displayMatrix = new Matrix();
		touchMatrix = new Matrix();
		tempMatrix = new Matrix();
	}
}

package com.elnenor.edit.widget.portrait;

/**
 * An image state (bitmap, matrix, tag) with an id: the base of the control points.
 */
public class ImageHolder extends ImageTouchView.ImageState
{
	public int id;
}

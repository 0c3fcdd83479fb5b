/*
 * Plain holder pairing a colour filter resource with a list of faces.
 */
package com.elnenor.image;

import com.elnenor.face.IFace;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;

import java.util.ArrayList;

public class FaceFilterData
{
    public IColorFilterRes colorFilter;
    public ArrayList<IFace> faces;
}

package com.elnenor.gl.face;

import com.elnenor.face.IFace;

import java.util.ArrayList;
import java.util.List;

/**
 * The faces of the frame being drawn, shared by the filters of the render thread. The tracker's
 * result is set once per frame; filters pick a face by index (changeFace) and read it.
 */
public class FaceDataHelper {
    private static final FaceDataHelper sInstance = new FaceDataHelper();

    private final ArrayList<IFace> faces = new ArrayList<>();
    private int currentIndex;
    private boolean converted;

    public static FaceDataHelper getInstance() {
        return sInstance;
    }

    /** Replaces the faces; null or an empty list means no face. */
    public synchronized void setFaceData(List<? extends IFace> faceList) {
        faces.clear();
        if (faceList != null) {
            for (IFace face : faceList) {
                if (face != null) {
                    faces.add(face);
                }
            }
        }
        currentIndex = 0;
        converted = false;
    }

    public synchronized int getFaceSize() {
        return faces.size();
    }

    /** Makes the face at index the current one. */
    public synchronized FaceDataHelper changeFace(int index) {
        currentIndex = index;
        return this;
    }

    /** The current face, or null when there is none at the current index. */
    public synchronized IFace getFace() {
        return getFace(currentIndex);
    }

    public synchronized IFace getFace(int index) {
        return index >= 0 && index < faces.size() ? faces.get(index) : null;
    }

    public synchronized ArrayList<IFace> getFaceList() {
        return new ArrayList<>(faces);
    }

    /** Computes the GL coordinates of the faces once per frame. */
    public synchronized void checkAndConvertData() {
        if (!converted) {
            for (IFace face : faces) {
                face.calculateOpenGLPoints();
            }
            converted = true;
        }
    }

    public synchronized void clearAll() {
        faces.clear();
        currentIndex = 0;
        converted = false;
    }
}

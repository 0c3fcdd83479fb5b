/*
 * The first test starts the shared tracker for camera frames and polls until LandmarkPredict
 * reports ready. It seeds FaceDataHelper with one face, then tracks an empty NV21 frame and stores
 * the result. It checks that the face count drops to 0 and that a shape filter draws with no face.
 * It releases the tracker at the end. The second test checks MRTracker's validity check against
 * the current time and one millisecond past its deadline.
 */
package com.elnenor.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.opengl.Matrix;


import cn.garmevio.image.PocoFace;

import com.elnenor.facedetect.LandmarkPredict;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.Drawable2d;
import com.elnenor.gl.filter.shape.V2.CrazyEyeShapeFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A camera frame goes through the face tracker (the mr_face engine, which finds no face here) and
 * its result becomes the faces the shape filters draw with.
 */
@RunWith(RobolectricTestRunner.class)
public class PocoFaceTrackerTest {

    @Test
    public void aFrameWithoutFaceLeavesTheFiltersWithoutFaces() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        PocoFaceTracker tracker = PocoFaceTracker.getInstance();
        tracker.initTracker(PocoFaceTracker.DetectType.Camera, context, 1);
        // The engine starts on a background thread.
        for (int i = 0; i < 100 && !LandmarkPredict.getInstance().reset(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        assertTrue(LandmarkPredict.getInstance().reset());

        // An earlier frame had a face.
        ArrayList<PocoFace> previous = new ArrayList<>();
        previous.add(new PocoFace());
        FaceDataHelper.getInstance().setFaceData(previous);
        assertEquals(1, FaceDataHelper.getInstance().getFaceSize());

        // NV21 takes width*height*3/2 bytes: 64*48 = 3072 luma bytes plus 1536 chroma bytes =
        // 4608.
        byte[] nv21 = new byte[64 * 48 * 3 / 2];
        ArrayList<PocoFace> faces = tracker.trackFaces2(nv21, 64, 48, 0, true, 0, 0);
        // Both null and an empty list are accepted as "no face", and storing either one leaves the
        // helper with 0 faces.
        assertTrue(faces == null || faces.isEmpty());
        FaceDataHelper.getInstance().setFaceData(faces);
        assertEquals(0, FaceDataHelper.getInstance().getFaceSize());

        // A face filter then draws the frame alone.
        CrazyEyeShapeFilter filter = new CrazyEyeShapeFilter(context);
        filter.setViewSize(64, 48);
        // The same identity matrix serves as both the vertex and the texture transform, with the
        // default quad, so the draw covers the view unchanged.
        Drawable2d quad = new Drawable2d();
        float[] identity = new float[16];
        Matrix.setIdentityM(identity, 0);
        filter.onDraw(identity, quad.getVertexArray(), 0, quad.getVertexCount(), quad.getCoordsPerVertex(),
                quad.getVertexStride(), identity, quad.getTexCoordArray(), 1, quad.getTexCoordStride());
        assertEquals(null, FaceDataHelper.getInstance().getFace());
        tracker.releaseTracker();
    }

    @Test
    public void theFaceSdkExpires() {
        MRTracker tracker = MRTracker.getInstance();
        assertTrue(tracker.checkSdkIsValid(System.currentTimeMillis()));
        // The first assertion uses the current time, so this test fails once the clock passes
        // getSdkDeadLine.
        assertFalse(tracker.checkSdkIsValid(tracker.getSdkDeadLine() + 1));
    }
}

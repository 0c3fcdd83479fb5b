/*
 * Chooses how the camera image enters the chain: a plain or mirrored draw of the camera texture,
 * or a filter fed with NV21 byte frames. updatePreviewFrame feeds the frame filter only once that
 * filter exists, and records whether it holds a frame yet. canSwitchToYuvFilter reads that flag,
 * and release clears it. Camera size and the beauty switch are only stored here.
 */
package com.elnenor.gl.filter.camera;

import android.content.Context;
import android.opengl.Matrix;

import com.elnenor.gl.filter.OESFilter;
import com.elnenor.gl.filter.base.AbsFilterGroup;
import com.elnenor.gl.filter.base.DefaultFilter;

import java.nio.FloatBuffer;

import app.beauty.render.PreviewFrameFilter;

/**
 * Slot 0 for the camera: filter 0 draws the camera texture, 2 draws it mirrored (front camera),
 * 1 converts NV21 preview frames. The YUV filter is taken only once a frame has arrived.
 */
public class CameraFilterGroup extends AbsFilterGroup {
    private int cameraWidth;
    private int cameraHeight;
    private boolean beautyEnable;
    private boolean hasFrame;

    public CameraFilterGroup(Context context) {
        super(context);
    }

    @Override
    protected boolean isValidId(int id) {
        // Only ids 0..2 are valid; initFilterById gives no filter for any other id.
        return id >= 0 && id <= 2;
    }

    @Override
    protected DefaultFilter initFilterById(int id) {
        switch (id) {
            case 0:
                return new OESFilter(mContext);
            case 1:
                return new PreviewFrameFilter(mContext);
            case 2:
                return new MirrorOESFilter(mContext);
        }
        return null;
    }

    public void setCameraSize(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
    }

    public void updatePreviewFrame(byte[] data, int width, int height) {
        // Reads filter 1 from the cache without building it, so frames that arrive before the YUV
        // filter exists are dropped and hasFrame stays as it was.
        DefaultFilter filter = mFilters.get(1);
        if (filter instanceof PreviewFrameFilter) {
            ((PreviewFrameFilter) filter).updatePreviewFrame(data, width, height);
            // Copied from the filter after each frame, so canSwitchToYuvFilter never has to reach
            // into the filter.
            hasFrame = ((PreviewFrameFilter) filter).hasFrame();
        }
    }

    public boolean isYuvFilter() {
        return mCurrentFilter instanceof PreviewFrameFilter;
    }

    /** False only while the YUV filter is current and no frame has come yet. */
    public boolean canSwitchToYuvFilter() {
        // Example: with the OES filter current this is true; with the YUV filter current it is
        // true only once hasFrame is set.
        return !isYuvFilter() || hasFrame;
    }

    /** The camera filters draw no beauty of their own. */
    public boolean hasBeauty() {
        return false;
    }

    public void setBeautyEnable(boolean enable) {
        beautyEnable = enable;
    }

    @Override
    public void release(boolean all) {
        super.release(all);
        // Cleared after the group is released, so a YUV filter built again is treated as having no
        // frame until updatePreviewFrame runs.
        hasFrame = false;
    }

    /** The camera texture flipped left to right. */
    private static class MirrorOESFilter extends OESFilter {
        /**
         * Reused for every draw, so mirroring allocates nothing per frame.
         */
        private final float[] mirrored = new float[16];

        MirrorOESFilter(Context context) {
            super(context);
        }

        @Override
        public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                           int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
            // Writes mvpMatrix with its x axis negated into mirrored, which flips the drawn quad
            // left to right and leaves the caller's matrix unchanged.
            Matrix.scaleM(mirrored, 0, mvpMatrix, 0, -1f, 1f, 1f);
            super.onDraw(mirrored, vertexBuffer, firstVertex, vertexCount, vertexStride, texMatrix, texBuffer, textureId, texStride);
        }
    }
}

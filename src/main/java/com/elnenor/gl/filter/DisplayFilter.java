/*
 * Draws the incoming frame through the base filter's onDraw and then, when a watermark resource is
 * set and enabled, draws that resource's bitmap over it with a second onDraw call on a small quad
 * with its own matrix. setWaterMarkRes only marks the resource as changed. The next draw turns the
 * bitmap into a GL texture, and that texture is deleted on the next change or in releaseProgram.
 */
package com.elnenor.gl.filter;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.Drawable2d;
import com.elnenor.gl.filter.data.watermark.IWaterMarkRes;

import java.nio.FloatBuffer;

/**
 * Last slot: draws the frame to the screen (or the recorder's surface) and, when enabled, the
 * watermark over it: its image at getScale() of the frame width, in the bottom corner named by
 * getLocation() (0 left, else right), moved by its offsets, turned with the device orientation.
 */
public class DisplayFilter extends DefaultFilter {
    private final Drawable2d quad = new Drawable2d();
    /**
     * Passed as the texture matrix of the watermark draw, so the quad's texture coordinates are
     * used unchanged.
     */
    private final float[] identity = new float[16];
    private final float[] waterMarkMatrix = new float[16];
    private IWaterMarkRes waterMarkRes;
    /**
     * Set by setWaterMarkRes and cleared in drawWaterMark, so the texture is rebuilt once per new
     * resource, during a draw, where the GL calls run.
     */
    private boolean waterMarkChanged;
    private boolean waterMarkEnable;
    private int waterMarkTextureId;
    /**
     * Holds info[2] / info[1] of the uploaded bitmap and is used below as its height-to-width
     * factor; it stays 1 when info[1] is 0.
     */
    private float waterMarkRatio = 1f;
    private int waterMarkOrientation;
    private boolean faceRectEnable;
    private int mirrorMode = -1;
    private int recordRotation;
    private float videoModelWidth;
    private float videoOffsetX;
    private float videoOffsetY;

    public DisplayFilter(Context context) {
        super(context);
        Matrix.setIdentityM(identity, 0);
    }

    public void setWaterMarkRes(IWaterMarkRes res) {
        waterMarkRes = res;
        waterMarkChanged = true;
    }

    public void setWaterMarkEnable(boolean enable) {
        waterMarkEnable = enable;
    }

    public void setWaterMarkOrientation(int orientation) {
        waterMarkOrientation = orientation;
    }

    /** mirrorMode -1 keeps the current one; rotation 1 means the recording is sideways. */
    public void setRecordMirror(int mirrorMode, int rotation) {
        if (mirrorMode != -1) {
            this.mirrorMode = mirrorMode;
        }
        recordRotation = rotation;
    }

    public void setFaceRectEnable(boolean enable) {
        faceRectEnable = enable;
    }

    /** The video's height/width ratio and where its frame sits on the surface. */
    public void setVideoWaterMarkOffset(float modelWidth, float offsetX, float offsetY) {
        videoModelWidth = modelWidth;
        videoOffsetX = offsetX;
        videoOffsetY = offsetY;
    }

    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int firstVertex, int vertexCount,
                       int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int textureId, int texStride) {
        // The frame is drawn first so that the blended watermark lands on top of it.
        super.onDraw(mvpMatrix, vertexBuffer, firstVertex, vertexCount, vertexStride, texMatrix, texBuffer, textureId, texStride);
        if (waterMarkEnable && waterMarkRes != null) {
            drawWaterMark();
        }
    }

    private void drawWaterMark() {
        if (waterMarkChanged) {
            waterMarkChanged = false;
            releaseWaterMark();
            int[] info = getBitmapTextureIdAndSize(waterMarkRes.getRes(), 1);
            waterMarkTextureId = info[0];
            waterMarkRatio = info[1] > 0 ? (float) info[2] / info[1] : 1f;
        }
        // Skips a failed upload (an id of 0 or below) and an unsized surface; the check on mHeight
        // also keeps the next lines from dividing by zero.
        if (waterMarkTextureId <= 0 || mWidth <= 0 || mHeight <= 0) {
            return;
        }
        float scale = waterMarkRes.getScale() > 0 ? waterMarkRes.getScale() : 0.25f;
        float halfWidth = scale;
        // Scales by mWidth / mHeight so the mark keeps its image proportions on a non-square
        // surface: for a scale of 0.25, a ratio of 0.5 and a 1080x1920 surface, this gives 0.25 *
        // 0.5 * 1080 / 1920 ≈ 0.070.
        float halfHeight = scale * waterMarkRatio * mWidth / mHeight;
        // Location 0 puts the centre halfWidth in from the left edge (-1), and any other value
        // puts it in from the right. y keeps the mark's lower edge on the bottom: with the numbers
        // above, x = -0.75 and y ≈ -0.930.
        float x = waterMarkRes.getLocation() == 0 ? -1f + halfWidth : 1f - halfWidth;
        float y = -1f + halfHeight;
        // Offsets are doubled because clip space spans 2 units per axis, so an offset of 0.1 moves
        // the mark a tenth of the surface.
        x += waterMarkRes.getOffsetX() * 2f;
        y += waterMarkRes.getOffsetY() * 2f;
        // Each Matrix call post-multiplies, so vertices are first scaled, then rotated by
        // -orientation degrees about z around the mark's own centre, then moved to (x, y).
        Matrix.setIdentityM(waterMarkMatrix, 0);
        Matrix.translateM(waterMarkMatrix, 0, x, y, 0);
        Matrix.rotateM(waterMarkMatrix, 0, -waterMarkOrientation, 0, 0, 1);
        Matrix.scaleM(waterMarkMatrix, 0, halfWidth, halfHeight, 1f);
        GLES20.glEnable(GLES20.GL_BLEND);
        // This blend treats the texture's colours as already multiplied by alpha. Blending is
        // switched off again right after the draw.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        super.onDraw(waterMarkMatrix, quad.getVertexArray(), 0, quad.getVertexCount(), quad.getVertexStride(),
                identity, quad.getTexCoordArray(), waterMarkTextureId, quad.getTexCoordStride());
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    private void releaseWaterMark() {
        if (waterMarkTextureId > 0) {
            GLES20.glDeleteTextures(1, new int[]{waterMarkTextureId}, 0);
            waterMarkTextureId = 0;
        }
    }

    @Override
    public void releaseProgram() {
        super.releaseProgram();
        // This leaves the id at 0 and waterMarkChanged false, so no watermark is drawn again until
        // setWaterMarkRes is called.
        releaseWaterMark();
    }
}

/*
 * Renders one ImageData as a GL texture through the DefaultFilter program. loadImage uploads the
 * source and builds a texture matrix for its rotation and flip, and draw passes that texture and
 * matrix to onDraw with the Drawable2d quad and an identity projection. The GLES calls need a
 * current GL context, so loadImage, draw and releaseProgram belong on the GL thread, with
 * loadImage called before draw.
 */
package com.elnenor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.Drawable2d;
import com.elnenor.gl.filter.base.GlUtil;

import java.nio.ByteBuffer;

public class TextureFilter extends DefaultFilter implements ImageRenderer {
    private Drawable2d drawable;
    /**
     * Identity matrix, so vertex positions reach onDraw unchanged.
     */
    private float[] projectionMatrix = new float[]{1.0f,0.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,0.0f,1.0f,0.0f,0.0f,0.0f,0.0f,1.0f};
    private float[] textureMatrix = new float[]{1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    /**
     * 0 means no texture is held; deleteTexture relies on this to skip the GL call.
     */
    private int textureId;

    public TextureFilter(Context context)
    {
        super(context);
        drawable = new Drawable2d();
    }

    @Override
    public void setSize(int width, int height)
    {
        setViewSize(width, height);
    }

    public int getTextureId()
    {
        return textureId;
    }

    @Override
    protected int createProgram(Context context) {
        return super.createProgram2(context);
    }

    @Override
    public void releaseProgram()
    {
        // After this, draw and drawTexture can't be used, because drawable and projectionMatrix
        // are null.
        super.releaseProgram();
        deleteTexture();
        drawable = null;
        projectionMatrix = null;
    }

    /** Frees the loaded image's texture, if any. */
    private void deleteTexture()
    {
        if (textureId != 0)
        {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = 0;
        }
    }

    @Override
    public void loadImage(ImageData image) {
        // The previous texture is freed first, so the filter holds at most one texture.
        deleteTexture();
        if (image.source instanceof byte[])
        {
            // A byte[] source goes in as GL_RGBA pixel data of image.width by image.height; any
            // other source is cast to Bitmap, so it must be one.
            textureId = GlUtil.createIndexTexture(image.width, image.height, GLES20.GL_LINEAR, GLES20.GL_LINEAR, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_RGBA, ByteBuffer.wrap((byte[])image.source));
        }
        else
        {
            textureId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D, (Bitmap)image.source);
        }
        // Transforms pivot on the texture centre so rotation and flips keep coordinates within
        // 0..1. textureMatrix is reset to identity first, so each call starts from a clean
        // transform.
        Matrix.setIdentityM(textureMatrix, 0);
        Matrix.translateM(textureMatrix, 0, 0.5f, 0.5f, 0);
        // Each Matrix call multiplies on the right, so coordinates are centred first, then
        // flipped, rotated and moved back: with rotation 90 and no flip, (1, 0.5) becomes (0.5,
        // 1).
        Matrix.rotateM(textureMatrix, 0, image.rotation, 0, 0, 1);
        if (image.flipMode == 1) //左右镜像
        {
            Matrix.scaleM(textureMatrix, 0, -1.0f, 1.0f, 1.0f);
        }
        else if (image.flipMode == 2) //上下镜像
        {
            Matrix.scaleM(textureMatrix, 0, 1.0f, -1.0f, 1.0f);
        }
        else if (image.flipMode == 3) //左右并且上下镜像
        {
            Matrix.scaleM(textureMatrix, 0, -1.0f, -1.0f, 1.0f);
        }
        Matrix.translateM(textureMatrix, 0, -0.5f, -0.5f, 0);
    }

    @Override
    public void draw() {
        drawTexture(getTextureId(), textureMatrix);
    }

    /**
     * Lets callers draw any texture id with their own matrix through this filter's program, quad
     * and projection.
     */
    public void drawTexture(int textureId, float[] textureMatrix)
    {
        onDraw(projectionMatrix, drawable.getVertexArray(),0, drawable.getVertexCount(), drawable.getCoordsPerVertex(),
                drawable.getVertexStride(), textureMatrix, drawable.getTexCoordArray(), textureId, drawable.getTexCoordStride());
    }
}

/*
 * Draws an edge stroke around a segmentation mask by passing each frame's state to a native filter
 * held in nativePtr. Callers supply the mask bytes, the stroke colour and width, an optional mask
 * rotation, and either a static background texture or a dynamic background texture id. onDraw
 * pushes these values into the native object, describes the input texture and the currently bound
 * GLFramebuffer, and calls the native render. setViewSize must run with a positive size before a
 * masked draw, because it builds the two-buffer edgeFramebuffer behind framebuffers and records
 * the aspect ratio that decides whether the rotation matrix is used. The mask is consumed by each
 * draw, so a new one must be set for every frame that should be stroked; without a native object,
 * a framebuffer or a pending mask, the default draw runs instead.
 */
package com.elnenor.gl.filter.segmentfigure;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import cn.garmevio.pgles.CRenderHelper;
import cn.garmevio.pgles.PGLNativeIpl;

import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.GLFramebuffer;

import app.io.ByteSource;

import java.nio.FloatBuffer;

/**
 * 人像描边
 */

public class SegmentDrawEdgeFilter extends DefaultFilter {
	/**
	 * Handle to the native filter; zero means none exists, which sends onDraw down the default
	 * path.
	 */
	private long nativePtr;
	private int edgeColor = 0xFFFFFFFF;
	private float edgeWidth = 0.5f;
	/**
	 * Pending mask rotation in degrees, where a negative value means none is pending; onDraw
	 * clears it to -1 only when it finds an aspect change, so otherwise it stays pending.
	 */
	private float maskRotate = -1.0f;
	/**
	 * View height over width in unscaled pixels, set by setViewSize and compared with the mask's
	 * getSize/getOffset ratio.
	 */
	private float aspectRatio;
	private boolean aspectChanged;
	private float[] rotationMatrix;
	/**
	 * Descriptors that mirror edgeFramebuffer's two buffers; setViewSize fills them, and index 0
	 * is passed to the native render.
	 */
	private CRenderHelper.PORSCGLFramebuffer[] framebuffers;
	private CRenderHelper.PORSCGLFramebuffer outputFramebuffer;
	private CRenderHelper.PORSCGLTexture inputTexture;
	private CRenderHelper.PORSCGLTexture staticBackgroundTexture;
	private boolean useStaticBackground;
	private int dynamicBackgroundTextureId;
	private ByteSource segmentInfo;
	private GLFramebuffer edgeFramebuffer;

	public SegmentDrawEdgeFilter(Context context)
	{
		super(context);
		nativePtr = PGLNativeIpl.initSegmentDrawEdgeFilter();
		framebuffers = new CRenderHelper.PORSCGLFramebuffer[2];
		inputTexture = new CRenderHelper.PORSCGLTexture();
		staticBackgroundTexture = new CRenderHelper.PORSCGLTexture();
		// A zero id marks that no static background is loaded; useStaticBackground is still true,
		// so the native side receives this empty descriptor until one is set.
		staticBackgroundTexture.textureid = 0;
		useStaticBackground = true;
		outputFramebuffer = new CRenderHelper.PORSCGLFramebuffer();
		rotationMatrix = new float[16];
		Matrix.setIdentityM(rotationMatrix, 0);
	}

	@Override
	protected int createProgram(Context context)
	{
		return super.createProgram2(context);
	}

	@Override
	public void onDraw(float[] _mvpMatrix, FloatBuffer _vertexBuffer, int _coordsPerVertex, int _vertexStride, int _vertexCount, int _drawMode, float[] _texMatrix, FloatBuffer _texBuffer, int _texId, int _texStride)
	{
		if(nativePtr != 0 && mGLFramebuffer != null && segmentInfo != null)
		{
			PGLNativeIpl.updateSegmentEdgeColorValue(nativePtr, edgeColor);
			PGLNativeIpl.updateSegmentEdgeWidthRangeValue(nativePtr, edgeWidth);
			// Example: if aspectRatio is 1280/720 ≈ 1.778 and getSize/getOffset gives the same
			// value, _texMatrix is passed; any other ratio passes an identity matrix rotated by
			// maskRotate about the z axis instead.
			if(maskRotate >= 0)
			{
				aspectChanged = (((float)segmentInfo.getSize() * 1.0f / (float)segmentInfo.getOffset()) != aspectRatio);
				if(aspectChanged)
				{
					Matrix.setIdentityM(rotationMatrix, 0);
					Matrix.rotateM(rotationMatrix, 0, maskRotate, 0, 0, 1);
					maskRotate = -1.0f;
				}
				PGLNativeIpl.updateAndGenSingleChannelTexture(nativePtr, segmentInfo.getBytes(), segmentInfo.getOffset(), segmentInfo.getSize(), _mvpMatrix, aspectChanged ? rotationMatrix : _texMatrix);
			}
			else {
				PGLNativeIpl.updateAndGenSingleChannelTexture(nativePtr, segmentInfo.getBytes(), segmentInfo.getOffset(), segmentInfo.getSize(), _mvpMatrix, _texMatrix);
			}
			// The mask is consumed here, so the next onDraw falls back to the default draw unless
			// setSegmentInfo is called again.
			segmentInfo = null;
			if(useStaticBackground)
			{
				PGLNativeIpl.updateStaticRenderBackgroundTexture(nativePtr, staticBackgroundTexture);
			}
			else{
				PGLNativeIpl.updateDynamicRenderBackgroundTextureID(nativePtr, dynamicBackgroundTextureId);
			}
			inputTexture.textureid = _texId;
			inputTexture.width = mWidth;
			inputTexture.height = mHeight;
			// The output descriptor points at whichever buffer of mGLFramebuffer is current, so
			// the native render writes into the active ping-pong target.
			outputFramebuffer.bufferid = mGLFramebuffer.getCurrentBufferId();
			outputFramebuffer.full_view_width = mGLFramebuffer.getWidth();
			outputFramebuffer.full_view_height = mGLFramebuffer.getHeight();
			outputFramebuffer.texture.textureid = mGLFramebuffer.getCurrentTextureId();
			outputFramebuffer.texture.width = mGLFramebuffer.getWidth();
			outputFramebuffer.texture.height = mGLFramebuffer.getHeight();
			PGLNativeIpl.renderSegmentDrawEdgeFilter(nativePtr, outputFramebuffer, framebuffers[0], inputTexture, useStaticBackground);
		}
		else{
			super.onDraw(_mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
		}
	}

	@Override
	public void releaseProgram()
	{
		super.releaseProgram();
		// Zeroing the handle makes a repeated release a no-op and routes later draws to the
		// default path.
		if(nativePtr != 0)
		{
			PGLNativeIpl.releaseSegmentDrawEdgeFilter(nativePtr);
			nativePtr = 0;
		}
		if(edgeFramebuffer != null)
		{
			edgeFramebuffer.destroy();
			edgeFramebuffer = null;
		}
	}

	public void setDynamicBackgroundTextureID(int backgroundTextureID)
	{
		dynamicBackgroundTextureId = backgroundTextureID;
		// Selects the dynamic background; any later setStaticBackgroundImage call switches back to
		// the static one.
		useStaticBackground = false;
	}

	public void setMaskRotate(float degree)
	{
		maskRotate = degree;
	}

	public void setSegmentInfo(ByteSource segmentInfo)
	{
		this.segmentInfo = segmentInfo;
	}

	public void setStaticBackgroundImage(Object bitmap)
	{
		int[] d = getBitmapTextureIdAndSize(bitmap, 1);
		// When the helper returns id 0, the previous static texture is kept, but the static mode
		// is still selected.
		if(d[0] != 0)
		{
			staticBackgroundTexture.textureid = d[0];
			staticBackgroundTexture.width = d[1];
			staticBackgroundTexture.height = d[2];
		}
		useStaticBackground = true;
	}

	public void setStaticBackgroundImage(int textureId, int w, int h)
	{
		staticBackgroundTexture.textureid = textureId;
		staticBackgroundTexture.width = w;
		staticBackgroundTexture.height = h;
		useStaticBackground = true;
	}

	public void setStrokeData(int edgeColor, float edgeWidth)
	{
		this.edgeColor = edgeColor;
		// Negative widths are clamped, so -2 becomes 0; no upper bound is applied.
		if(edgeWidth < 0){edgeWidth = 0;}
		this.edgeWidth = edgeWidth;
	}

	@Override
	public void setViewSize(int width, int height)
	{
		super.setViewSize(width, height);
		if(width > 0 && height > 0)
		{
			// Example: mHeight 640, mWidth 360 and mRenderScale 0.5 give round(1280) / round(720)
			// ≈ 1.778.
			aspectRatio = (((float)Math.round(mHeight / mRenderScale)) * 1.0f / ((float)Math.round(mWidth / mRenderScale)));
			aspectChanged = false;
			// The existing buffers are reused when the size matches and recreated otherwise.
			if(edgeFramebuffer != null && edgeFramebuffer.isDifferentSize(width, height))
			{
				edgeFramebuffer.destroy();
				edgeFramebuffer = null;
			}
			if(edgeFramebuffer == null)
			{
				// The loop below reads buffer indices 0 and 1 from this object, matching
				// framebuffers' length of 2.
				edgeFramebuffer = new GLFramebuffer(2, (int)(width * 1.0f), (int)(height * 1.0f), GLES20.GL_RGBA);
			}
			// The descriptors are refreshed on every resize, including when edgeFramebuffer was
			// reused, because they copy its ids and size.
			for(int i = 0; i < framebuffers.length; ++i)
			{
				if(framebuffers[i] == null)
				{
					framebuffers[i] = new CRenderHelper.PORSCGLFramebuffer();
				}
				framebuffers[i].bufferid = edgeFramebuffer.getBufferIdByIndex(i);
				framebuffers[i].full_view_width = framebuffers[i].texture.width = edgeFramebuffer.getWidth();
				framebuffers[i].full_view_height = framebuffers[i].texture.height = edgeFramebuffer.getHeight();
				framebuffers[i].texture.textureid = edgeFramebuffer.getTextureIdByIndex(i);
			}
		}
	}

}

/*
 * Applies face beautification passes (makeup, reshaping, facial-feature shading and face-round
 * rebuild) by chaining sub-filters from a BeautifyFilterGroup through the shared mGLFramebuffer.
 * Every pass after the first calls bindNext and reads the previous texture. The index or count
 * returned by each draw helper therefore decides whether the next pass must advance the buffer or
 * may read the original input. onDraw runs either with caller-supplied faces (setUseOtherFaceData,
 * setFaceData, setFaceSize) or with faces fetched one at a time from FaceDataHelper. Face data,
 * face count, face index and mode are reset after every draw, so they must be set again each
 * frame, while shapeData, makeUpsData and the group persist. Without a group or framebuffer, or
 * with neither makeup nor shape data, it draws the input plainly.
 */
package com.elnenor.gl.filter.shape;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.AppFilterConfig;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.IFilterGroup;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gl.filter.makeup.MakeUpWrapFilter;
import com.elnenor.gl.filter.shape.V2.CrazyShapeBaseFilter;

import java.nio.FloatBuffer;

/**
 * 瘦脸效果
 */

public class BeautifyFilter extends DefaultFilter
{
	private BeautifyFilterGroup filterGroup;
	private IFace faceData;
	private IFace currentFace;
	private IShapeData shapeData;

	private IBeautyMakeUpsData makeUpsData;
	private MakeUpWrapFilter makeUpWrapFilter;

	/**
	 * Landmark arrays for up to 5 faces, pointCount floats each, reused across frames and filled
	 * in drawCrazyShapeFilters.
	 */
	private float[][] facePoints;
	private int faceSize;

	/**
	 * Floats copied per face, i.e. 106 x/y pairs read by the copy loop.
	 */
	private int pointCount = 212;
	/**
	 * 用于获取第几张脸
	 */
	private int faceIndex;
	/**
	 * When true, onDraw uses the faceData, faceSize and faceIndex set by the caller instead of
	 * querying FaceDataHelper; it is reset to false after each draw.
	 */
	private boolean useOtherFaceData;

	public BeautifyFilter(Context context)
	{
		super(context);
		AppFilterConfig.init(context);
	}

	/**
	 * 绘制流程
	 */
	private int drawBase(int index, float[] _mvpMatrix, FloatBuffer _vertexBuffer, int _coordsPerVertex, int _vertexStride, int _vertexCount, int _drawMode, float[] _texMatrix, FloatBuffer _texBuffer, int _texId, int _texStride)
	{
        // Draws the input with the base program into whatever buffer is bound; index is not used,
        // and the result is always 0.
        super.onDraw(_mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
        return 0;
	}

	/**
	 * 恢复默认绑定
	 */
	@Override
	protected void bindGLSLValues(float[] _mvpMatrix, FloatBuffer _vertexBuffer, int _coordsPerVertex, int _vertexStride, float[] _texMatrix, FloatBuffer _texBuffer, int _texStride)
	{
		// Only the position and texture-coordinate attributes are bound here; the matrix arguments
		// are not used in this method.
		GLES20.glEnableVertexAttribArray(maPositionLoc);
		GLES20.glVertexAttribPointer(maPositionLoc, _coordsPerVertex, GLES20.GL_FLOAT, false, _vertexStride, _vertexBuffer);
		GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
		GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, _texStride, _texBuffer);
	}

	private int drawCrazyShapeFilters(int index, float[] _mvpMatrix, FloatBuffer _vertexBuffer, int _coordsPerVertex, int _vertexStride, int _vertexCount, int _drawMode, float[] _texMatrix, FloatBuffer _texBuffer, int _texId, int _texStride)
	{
		// The five face slots are allocated once and then reused.
		if (facePoints == null) {
			facePoints = new float[5][pointCount];
		}

		for (int i = 0; i < faceSize; i++) {
			// Faces beyond the fifth are not copied; for example, faceSize 7 fills only slots 0 to
			// 4.
			if (i >= facePoints.length) {
				break;
			}
			if (facePoints[i] == null) {
				facePoints[i] = new float[pointCount];
			}

			// changeFace(i) selects the helper's face i; a null face leaves the slot's earlier
			// landmarks in place.
			currentFace = FaceDataHelper.getInstance().changeFace(i).getFace();
			if (currentFace != null) {
				float[] points = currentFace.getPoints();
				for (int j = 0; j < pointCount / 2; j++) {
					facePoints[i][j * 2] = points[j * 2];
					facePoints[i][j * 2 + 1] = points[j * 2 + 1];
				}
			}
		}

		// currentFace is only a scratch reference for the copy loop above.
		currentFace = null;

		int drawIndex = index;

		// Visits ids 12 to 16 in order, and each filter whose setMakeUpsData accepts the id draws
		// one pass; with index 0 and only ids 12 and 14 accepted, the result is 2 and the second
		// pass binds the next buffer.
		for (int id = 12; id <= 16; id++) {
			CrazyShapeBaseFilter filter;

			// ids 15 and 16 are drawn by the face shadow filter
			if(id == 15 || id == 16) {
				filter = (CrazyShapeBaseFilter)filterGroup.getFilter(14);
			}
			else {
				filter = (CrazyShapeBaseFilter)filterGroup.getFilter(id);
			}

			if (filter != null && filter.setMakeUpsData(id, makeUpsData)) {
				// The first pass of the frame (drawIndex 0) reads the original _texId into the
				// current buffer; later passes switch buffers and read the prior output.
				if (drawIndex > 0) {
					mGLFramebuffer.bindNext(true);
					_texId = mGLFramebuffer.getPreviousTextureId();
				}
				filter.setFramebuffer(mGLFramebuffer);
				filter.setFacesPoint(faceSize, facePoints);

				filter.onDraw(_mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
				++drawIndex;
			}
		}

        // Returns the number of passes drawn here; callers add it to their running index.
        return drawIndex - index;
	}

	private int drawMakeUpWrap(int index, float[] _mvpMatrix, FloatBuffer _vertexBuffer, int _coordsPerVertex, int _vertexStride, int _vertexCount, int _drawMode, float[] _texMatrix, FloatBuffer _texBuffer, int _texId, int _texStride)
	{
		// Draws exactly one pass when both the filter and the data are set, and returns 1, or else
		// 0.
		if (makeUpWrapFilter != null && makeUpsData != null) {
			if (index > 0) {
				mGLFramebuffer.bindNext(true);
				_texId = mGLFramebuffer.getPreviousTextureId();
			}
			makeUpWrapFilter.setMakeUpsData(makeUpsData);
			makeUpWrapFilter.setFramebuffer(mGLFramebuffer);
			makeUpWrapFilter.onDraw(_mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
			return 1;
		}

		return 0;
	}

	/***********************
	 * 脸部椭圆重绘
	 ***********************/
	private void drawFaceRoundRebuild(int index, float[] _mvpMatrix, FloatBuffer _vertexBuffer, int _coordsPerVertex, int _vertexStride, int _vertexCount, int _drawMode, float[] _texMatrix, FloatBuffer _texBuffer, int _texId, int _texStride)
	{
		// Id 11 is the last pass of a frame, so no count is returned.
		CrazyShapeBaseFilter filter = (CrazyShapeBaseFilter)filterGroup.getFilter(11);
		if (filter != null) {
			if (index > 0) {
				mGLFramebuffer.bindNext(true);
				_texId = mGLFramebuffer.getPreviousTextureId();
			}
			filter.setFramebuffer(mGLFramebuffer);
			filter.setShapeData(shapeData);
			filter.onDraw(_mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
		}
	}

	/*************************
	 * 绘制人脸形变滤镜
	 *************************/
	private int drawFaceFilters(int index, float[] _mvpMatrix, FloatBuffer _vertexBuffer, int _coordsPerVertex, int _vertexStride, int _vertexCount, int _drawMode, float[] _texMatrix, FloatBuffer _texBuffer, int _texId, int _texStride)
	{
		// drawIndex counts passes made in this call only, starting at 0 whatever index is.
		int drawIndex = 0;
		// The loop covers id 0 only.
		for (int id = 0; id < 1; id++) {

			if (drawIndex > 0 && this.faceData == null) {
				continue;
			}

			CrazyShapeBaseFilter filter;
            filter = (CrazyShapeBaseFilter)filterGroup.getFilter(id);
            if (filter != null) {
                // This advances the buffer unless this is the very first pass of the frame, that
                // is, index 0 with nothing drawn yet in this call.
                if ((index == 0 && drawIndex > 0) || index > 0) {
                    mGLFramebuffer.bindNext(true);
                    _texId = mGLFramebuffer.getPreviousTextureId();
                }

                drawIndex++;
                if(id == 0 || id == 6) {
                    filter.setFramebuffer(mGLFramebuffer);
                }
                filter.setUseOtherFaceData(true);
                filter.setFaceData(faceData);
                filter.setShapeData(shapeData);
                filter.onDraw(_mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
            }
		}
		return drawIndex;
	}

	/**************************
	 * 脸部轮廓绘制
	 **************************/
	private int	drawFacialFeature(int index, float[] _mvpMatrix, FloatBuffer _vertexBuffer, int _coordsPerVertex, int _vertexStride, int _vertexCount, int _drawMode, float[] _texMatrix, FloatBuffer _texBuffer, int _texId, int _texStride)
	{
		// Id 10 draws one pass whenever the group yields a filter, and returns 1, or else 0.
		CrazyShapeBaseFilter filter = (CrazyShapeBaseFilter)filterGroup.getFilter(10);
		if (filter != null) {
			if (index > 0) {
				mGLFramebuffer.bindNext(true);
				_texId = mGLFramebuffer.getPreviousTextureId();
			}
			filter.setUseOtherFaceData(true);
			filter.setFaceData(faceData);
			filter.setFramebuffer(mGLFramebuffer);
			filter.setShapeData(shapeData);
			filter.onDraw(_mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
			return 1;
		}

		return 0;
	}

	public boolean canDraw()
	{
		// True only with shape data; makeup data alone does not count here, though onDraw draws
		// makeup without shape data.
		return this.shapeData != null;
	}

	@Override
	public void onDraw(float[] _mvpMatrix, FloatBuffer _vertexBuffer, int _coordsPerVertex, int _vertexStride, int _vertexCount, int _drawMode, float[] _texMatrix, FloatBuffer _texBuffer, int _texId, int _texStride)
	{
		// Nothing to chain with, so the input is drawn once into the bound buffer.
		if(filterGroup == null || mGLFramebuffer == null || (makeUpsData == null && shapeData == null))
		{
			drawBase(0, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
			return;
		}

		if (useOtherFaceData) {
			if (faceData != null) {
				int index = 0;
				// In caller-supplied mode, makeup passes run only when faceIndex is 0.
				if (makeUpsData != null && faceIndex == 0) {
					index = drawCrazyShapeFilters(index, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
					index += drawMakeUpWrap(index, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
				}

				if (shapeData != null) {
					index += drawFaceFilters(index, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);

					index += drawFacialFeature(index, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);

					// The face-round rebuild runs only for the last face; with faceSize 3 it runs
					// when faceIndex is 2.
					if (faceIndex == faceSize - 1) {
						drawFaceRoundRebuild(index, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
					}
				}

				// When no pass drew, the base program copies the input so that the bound buffer
				// still receives the frame.
				if (index == 0) {
					super.onDraw(_mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
				}
			}
			else {
				drawBase(0, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
			}
		}
		else {
			// In this mode, the helper's face count replaces any value from setFaceSize.
			faceSize = FaceDataHelper.getInstance().getFaceSize();
			if (faceSize > 0) {
				int index = 0;
				if (makeUpsData != null) {
					index = drawCrazyShapeFilters(index, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
					index += drawMakeUpWrap(index, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
				}

				if (shapeData != null) {
					int old = 0;
					// Each detected face in turn is made the helper's current face and reshaped.
					for (int i = 0; i < faceSize; i++) {
						faceData = FaceDataHelper.getInstance().changeFace(i).getFace();
						if (faceData != null) {
							// i + index is nonzero for every face after the first, or after any
							// makeup pass, so those faces advance the buffer before drawing.
							int filtersIndex = drawFaceFilters(i + index, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);

							//绘制脸部轮廓特征
							old = filtersIndex + drawFacialFeature(filtersIndex, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
							// Trace: if drawFaceFilters returns 1 and drawFacialFeature draws, old
							// is 2 and index becomes 0; if the feature filter draws nothing, old
							// equals filtersIndex and index becomes 1.
							index = filtersIndex == old ? 1 : 0;
						}
						else {
							// A missing face still produces a frame: from the second face on, the
							// buffer advances and the previous output is copied.
							if (i > 0) {
								mGLFramebuffer.bindNext(true);
								_texId = mGLFramebuffer.getPreviousTextureId();
							}
							drawBase(0, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
						}
					}

					// faceData now holds the last face, so the rebuild runs only when that face
					// was found, using old as its index.
					if (faceData != null) {
						drawFaceRoundRebuild(old, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
					}
				}
				else {
					// Makeup only: if makeup passes drew, the buffer advances once more and their
					// output is copied.
					if (index > 0) {
						mGLFramebuffer.bindNext(true);
						_texId = mGLFramebuffer.getPreviousTextureId();
					}
					drawBase(0, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
				}
			}
			else {
				drawBase(0, _mvpMatrix, _vertexBuffer, _coordsPerVertex, _vertexStride, _vertexCount, _drawMode, _texMatrix, _texBuffer, _texId, _texStride);
			}
		}

		// Per-frame face state is cleared so that the next frame must supply it again.
		useOtherFaceData = false;
		faceData = null;
		faceSize = 0;
		faceIndex = 0;
	}

	@Override
	public void releaseProgram()
	{
		super.releaseProgram();
		// With the group and framebuffer cleared, onDraw falls back to the plain draw until both
		// are set again.
		filterGroup = null;
		mGLFramebuffer = null;
	}

	//========== 设置数据 ==========
	public void setFaceData(IFace faceData)
	{
		this.faceData = faceData;
	}

	public void setFaceSize(int _faceSize, int _faceIndex)
	{
		// Used only when useOtherFaceData is true; the helper-driven path overwrites faceSize.
		faceSize = _faceSize;
		faceIndex = _faceIndex;
	}

	@Override
	public void setFilterGroups(IFilterGroup ... _filterGroups)
	{
		// A null or empty argument keeps the current group; only the first element is used, and it
		// must be a BeautifyFilterGroup or the cast throws.
		if(_filterGroups == null || _filterGroups.length <= 0)
		{
			return;
		}
		filterGroup = (BeautifyFilterGroup)_filterGroups[0];
	}

	/**
	 * 设置彩妆过滤器
	 */
	public void setMakeUpWrapFilter(MakeUpWrapFilter _makeUpWrapFilter)
	{
		makeUpWrapFilter = _makeUpWrapFilter;
	}

	public void setMakeUpsData(IBeautyMakeUpsData data)
	{
		makeUpsData = data;
	}

	@Override
	public void setRenderScale(float _scale)
	{
		// The scale and the view size are forwarded to the makeup filter; group filters are not
		// forwarded from here.
		super.setRenderScale(_scale);
		if(makeUpWrapFilter != null)
		{
			makeUpWrapFilter.setRenderScale(_scale);
		}
	}

	public void setShapeData(IShapeData shapeData)
	{
		this.shapeData = shapeData;
	}

	public void setUseOtherFaceData(boolean _use)
	{
		useOtherFaceData = _use;
	}

	@Override
	public void setViewSize(int _w, int _h)
	{
		super.setViewSize(_w, _h);
		if(makeUpWrapFilter != null)
		{
			makeUpWrapFilter.setViewSize(_w, _h);
		}
	}
}

/*
 * Chains GPU passes over a frame through the shared mGLFramebuffer. Up to five shape filters from
 * the filter group draw first, using face points copied per frame. A makeup pass follows, then a
 * shape-rebuild pass. Before each pass after the first, the framebuffer advances with bindNext,
 * and the previous pass's output texture becomes the next background, so each stage composites on
 * the last one. If inputs are missing, the frame goes through the parent draw unchanged; setters
 * must run before onDraw, which clears the per-frame face fields at its end.
 */
package com.elnenor.gl.filter.shape;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.AppFilterConfig;
import com.elnenor.gl.filter.base.DefaultFilter;
import com.elnenor.gl.filter.base.IFilterGroup;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gl.filter.makeup.MakeUpWrapFilter;
import com.elnenor.gl.filter.shape.V2.CrazyShapeBaseFilter;
import com.elnenor.gl.filter.shape.V3.MyGodCrazyFaceRebuildFilter;

import java.nio.FloatBuffer;

public class BeautifyFilterV3 extends DefaultFilter {
    private BeautifyFilterGroup filterGroup;
    private float[][] facePoints;
    private IShapeData shapeData;
    private IBeautyMakeUpsData makeUpsData;
    private MakeUpWrapFilter makeUpWrapFilter;
    private boolean useOtherFaceData;
    private IFace faceData;
    private IFace currentFace;
    private int faceSize;
    private int faceIndex;
    /**
     * Each face's points are copied into arrays of this length, so currentFace.getPoints() must
     * hold at least this many floats or arraycopy throws.
     */
    private int pointsPerFace = 212;
    private boolean isSpecialApp = false;
    public BeautifyFilterV3(Context context) {
        super(context);
        AppFilterConfig.init(context);
        // Read once after init; when true, drawCrazyShapes skips the i == 13 pass.
        if (AppFilterConfig.getApp() == 1){
            isSpecialApp = true;
        }
    }

    /**
     * Refreshes facePoints from FaceDataHelper, then runs each shape pass whose filter accepts the
     * makeup data, returning how many passes drew; the count starts at zero whatever lastNum is
     * passed in.
     */
    private int drawCrazyShapes(int lastNum, float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, int texture0Index, int texture1Index, float[] texMatrix, FloatBuffer texBuffer, int backgroundId, int textureId){
        if (facePoints == null){
            // Only five face slots exist, so the loop below ignores faces beyond the fifth even
            // when faceSize is larger.
            facePoints = new float[5][pointsPerFace];
        }
        int drawNum = 0;
        for (int i = 0;i< faceSize && i < facePoints.length;i++){
            if (facePoints[i] == null){
                facePoints[i] = new float[pointsPerFace];
            }
            // changeFace(i) selects face i before reading it; if that face is null, the slot keeps
            // the points from an earlier frame.
            currentFace = FaceDataHelper.getInstance().changeFace(i).getFace();
            if (currentFace != null){
                System.arraycopy(currentFace.getPoints(),0,facePoints[i],0,pointsPerFace);
            }
        }
        currentFace = null;
        // Indices 12 and 13 map to group slots 17 and 18 via i + 5, while 14, 15 and 16 all reuse
        // slot 14, each call passing its own i to setMakeUpsData; for example, i = 12 gives
        // getFilter(17).
        for (int i = 12; i <= 16; i++) {
            AbstractFilter filter = null;
            if (i == 13 && isSpecialApp){
                filter = null;
            }else {
                if (i == 14 || i == 15 || i == 16){
                    filter = filterGroup.getFilter(14);
                }else {
                    filter = filterGroup.getFilter(i + 5);
                }
            }

            // A false return from setMakeUpsData skips this index without advancing the
            // framebuffer; the casts require every filter in these slots to be a
            // CrazyShapeBaseFilter.
            if (filter != null && ((CrazyShapeBaseFilter)filter).setMakeUpsData(i,makeUpsData)){
                // The first pass that draws reads the caller's backgroundId, and later ones read
                // the previous pass's texture, so loop order is compositing order.
                if (drawNum > 0) {
                    mGLFramebuffer.bindNext(true);
                    backgroundId = mGLFramebuffer.getPreviousTextureId();
                }
                filter.setFramebuffer(mGLFramebuffer);
                ((CrazyShapeBaseFilter)filter).setFacesPoint(faceSize,facePoints);
                filter.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
                drawNum++;
            }
        }
        return drawNum;
    }
    /**
     * Returns lastNum unchanged when the makeup filter or data is missing, so the caller can still
     * tell whether anything drew; otherwise it draws one pass and returns lastNum + 1, for example
     * 2 becomes 3.
     */
    private int drawMakeUps(int lastNum, float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, int texture0Index, int texture1Index, float[] texMatrix, FloatBuffer texBuffer, int backgroundId, int textureId){
        if (makeUpWrapFilter == null || makeUpsData == null){
            return lastNum;
        }
        if (lastNum > 0) {
            mGLFramebuffer.bindNext(true);
            backgroundId = mGLFramebuffer.getPreviousTextureId();
        }
        makeUpWrapFilter.setMakeUpsData(makeUpsData);
        makeUpWrapFilter.setFramebuffer(mGLFramebuffer);
        makeUpWrapFilter.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
        lastNum ++;
        return lastNum;
    }
    /**
     * Draws the input through the parent shader; the zero it returns is ignored by every caller
     * here.
     */
    private int drawPassthrough(int lastNum, float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, int texture0Index, int texture1Index, float[] texMatrix, FloatBuffer texBuffer, int backgroundId, int textureId){
        super.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
        lastNum = 0;
        return lastNum;
    }




    /**
     * Final stage: the slot-20 filter gets shapeData and draws on top of the earlier passes; if
     * that slot is empty, nothing is drawn.
     */
    private void drawShapeRebuild(int lastNum, float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, int texture0Index, int texture1Index, float[] texMatrix, FloatBuffer texBuffer, int backgroundId, int textureId){
        AbstractFilter filter = filterGroup.getFilter(20);
        if (filter != null){
            if (lastNum > 0){
                mGLFramebuffer.bindNext(true);
                backgroundId = mGLFramebuffer.getPreviousTextureId();
            }
            filter.setFramebuffer(mGLFramebuffer);
            ((MyGodCrazyFaceRebuildFilter)filter).setShapeData(shapeData);
            filter.onDraw(mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
        }
    }
    /**
     * Binds only the position and texture-coordinate attributes; neither matrix is uploaded here.
     */
    @Override
    protected void bindGLSLValues(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texStride) {
        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer);
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer);
    }
    /**
     * Readiness depends on shapeData alone, so makeup data by itself makes this false.
     */
    public boolean canDraw(){
        return shapeData != null;
    }
    @Override
    public void onDraw(float[] mvpMatrix, FloatBuffer vertexBuffer, int coordsPerVertex, int vertexStride, int texture0Index, int texture1Index, float[] texMatrix, FloatBuffer texBuffer, int backgroundId, int textureId) {
        // Chained passes need both the group and the framebuffer, and with neither kind of data
        // there is nothing to apply.
        if (filterGroup == null || mGLFramebuffer == null || (makeUpsData == null && shapeData == null)){
            drawPassthrough(0, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
            return;
        }
        // In external-face mode, the caller sets faceSize and faceIndex for each call. Shapes and
        // makeup run only when faceIndex is 0, and rebuild runs only at the last index; with
        // faceSize 3, rebuild happens at faceIndex 2. A call where nothing drew passes the frame
        // through.
        if (useOtherFaceData){
            if (faceData == null){
                drawPassthrough(0, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
            }else {
                int lastNum = 0;
                if (makeUpsData != null && faceIndex == 0){
                    lastNum = drawCrazyShapes(lastNum, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
                    lastNum = drawMakeUps(lastNum, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
                }
                if (shapeData != null && faceIndex == faceSize - 1){
                    drawShapeRebuild(lastNum, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
                }else if (lastNum == 0){
                    drawPassthrough(0, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
                }
            }
        }else {
            // In internal mode, the count comes from FaceDataHelper each frame, overwriting any
            // value given to setFaceSize.
            faceSize = FaceDataHelper.getInstance().getFaceSize();
            if (faceSize > 0) {
                int lastNum = 0;
                if (makeUpsData != null){
                    lastNum = drawCrazyShapes(lastNum, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
                    lastNum = drawMakeUps(lastNum, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
                }
                if (shapeData != null){
                    drawShapeRebuild(lastNum, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
                }else {
                    // Passthrough must read the latest output, so the framebuffer advances first
                    // when earlier passes drew.
                    if (lastNum > 0) {
                        mGLFramebuffer.bindNext(true);
                        backgroundId = mGLFramebuffer.getPreviousTextureId();
                    }
                    drawPassthrough(0, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
                }
            }else {
                drawPassthrough(0, mvpMatrix, vertexBuffer, coordsPerVertex, vertexStride, texture0Index, texture1Index, texMatrix, texBuffer, backgroundId, textureId);
            }
        }
        // Because these fields are cleared, external-face mode needs setUseOtherFaceData,
        // setFaceData and setFaceSize again before every onDraw.
        useOtherFaceData = false;
        faceData = null;
        faceSize = 0;
        faceIndex = 0;
    }

    @Override
    public void releaseProgram() {
        // With the group and framebuffer null, later onDraw calls take the passthrough branch
        // until both are set again.
        super.releaseProgram();
        filterGroup = null;
        mGLFramebuffer = null;
    }

    public void setFaceData(IFace faceData) {
        this.faceData = faceData;
    }

    /**
     * Read only in external-face mode; both values are zeroed after each onDraw.
     */
    public void setFaceSize(int faceSize, int faceIndex) {
        this.faceSize = faceSize;
        this.faceIndex = faceIndex;
    }

    @Override
    public void setFilterGroups(IFilterGroup... filters) {
        // Only the first group is kept, and it is cast to BeautifyFilterGroup; a null or empty
        // argument leaves the current group in place.
        if (filters != null && filters.length > 0) {
            this.filterGroup = (BeautifyFilterGroup) filters[0];
        }
    }

    public void setMakeUpWrapFilter(MakeUpWrapFilter makeUpWrapFilter) {
        this.makeUpWrapFilter = makeUpWrapFilter;
    }

    public void setMakeUpsData(IBeautyMakeUpsData makeUpsData) {
        this.makeUpsData = makeUpsData;
    }

    @Override
    public void setRenderScale(float scale) {
        super.setRenderScale(scale);
        if(makeUpWrapFilter != null) {
            makeUpWrapFilter.setRenderScale(scale);
        }
    }

    public void setShapeData(IShapeData shapeData) {
        this.shapeData = shapeData;
    }

    public void setUseOtherFaceData(boolean useOtherFaceData) {
        this.useOtherFaceData = useOtherFaceData;
    }

    @Override
    public void setViewSize(int viewWidth, int viewHeight) {
        super.setViewSize(viewWidth, viewHeight);
        if(makeUpWrapFilter != null) {
            makeUpWrapFilter.setViewSize(viewWidth, viewHeight);
        }
    }
}

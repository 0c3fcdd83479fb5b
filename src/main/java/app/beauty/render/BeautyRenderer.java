/*
 * Runs each camera frame through a chain of GL filters held in numbered slots, from a source
 * filter in slot 0 to a pass-through filter in slot 14, and draws the result. reset fills the
 * slots, setSizeAndScale sizes them and stopTracking allocates the two framebuffers at the scaled
 * size; after that, transform calls drawFilters once per frame. The beauty, colour-filter and
 * effect setters only store data and flags, and drawFilters turns them into per-slot enable states
 * at the start of the next frame. Each enabled pass that has a successor draws into the main
 * framebuffer, and the last one goes to framebuffer 0 or through the RenderSync callback. After
 * setMirror releases everything, drawFilters returns without drawing.
 */
package app.beauty.render;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import com.elnenor.beauty.data.ShapeDataMale2;
import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.FacePointFilter280;
import com.elnenor.gl.filter.OESFilter;
import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.Drawable2d;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.beauty.BeautyFilterGroup;
import com.elnenor.gl.filter.beauty.SkinColorFilter;
import com.elnenor.gl.filter.color.ColorFilterGroup;
import com.elnenor.gl.filter.color.DynamicColorFilter;
import com.elnenor.gl.filter.composite.CompositeFilterGroup;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gl.filter.shape.BeautifyFilterGroup;
import com.elnenor.gl.filter.specialeffects.CartoonFilter;
import com.elnenor.gl.filter.specialeffects.SpecialEffectFilter;
import com.elnenor.gl.filter.specialeffects.SpecialEffectsFilterGroup;
import com.elnenor.setting.AppUserMode;

import app.storage.AppConfig;
import app.storage.AppPreferences;
import app.beauty.sync.RenderSync;
import app.render.TrackRenderer;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Expected call order is setSizeAndScale, then reset and stopTracking, then transform per frame;
 * setSizeAndScale drops the main framebuffer, so stopTracking must follow any size change before
 * chaining works again.
 */
public class BeautyRenderer extends BaseRenderManager implements TrackRenderer<IFace> {

    private Context context;
    /**
     * Camera size is only forwarded to the beauty group; the draw path itself uses the scaled
     * size.
     */
    private int cameraWidth, cameraHeight;
    private int sourceWidth, sourceHeight;
    /**
     * Source size times renderScale, rounded; used for the viewport, both framebuffers and every
     * filter's view size.
     */
    private int scaledWidth, scaledHeight;
    /**
     * When true, the search for a following pass stops, so the current filter is drawn as the
     * final one.
     */
    private boolean stopDrawing;
    private float renderScale = 1;

    private boolean beautyEnabled = true;
    private boolean colorEnabled = true;
    /**
     * Per-frame cursor over filterMap, rewritten at the start of each drawFilters call.
     */
    private Integer currentFilterId = 0;
    private Integer nextFilterId = 0;
    private AbstractFilter currentFilter;
    private AbstractFilter nextFilter;
    private float[] mvpMatrix;
    private float[] textureMatrix;
    private float[] modelMatrix;
    /**
     * Only compared with 1 in reset, where 1 makes the pass-through filter the source in slot 0
     * instead of the OES filter.
     */
    private int mode = -1;
    /**
     * useFramebuffer is set by stopTracking when a positive size is known and cleared by
     * setMirror; while it is false, no pass is chained, so only one filter is drawn per frame.
     */
    private boolean useFramebuffer, directOutput, blendEnabled, nextBound;
    private BeautyFilterGroup beautyGroup;
    private ColorFilterGroup colorGroup;
    private CompositeFilterGroup compositeGroup;
    private BeautifyFilterGroup shapeGroup;
    private SpecialEffectsFilterGroup effectsGroup;
    /**
     * Ensures faceMatrix is applied to only the first pass drawn in a frame.
     */
    private boolean firstPass = true;

    /**
     * Slot number to filter; drawFilters visits slots in ascending order, so the key decides a
     * filter's place in the chain. Null after setMirror.
     */
    private HashMap<Integer, AbstractFilter> filterMap;
    private GLFramebuffer mainFramebuffer;
    private GLFramebuffer secondFramebuffer;
    private int textureId;
    /**
     * Model matrix for the first pass of a frame when set; later passes use the caller's model
     * matrix.
     */
    private float[] faceMatrix;

    private IBeautyData beautyData;
    private IShapeData shapeData;
    private IColorFilterRes colorFilterRes;
    private SkinColorFilter skinColorFilter;
    private RenderSync drawCallback;
    private float[] combinedMatrix;
    /**
     * The matrix last given to transform; used only for the final pass.
     */
    private float[] previewMatrix;
    private boolean previewMode = false;
    private Drawable2d drawable;
    private Rect sourceRect;
    private Rect scaledRect;
    /**
     * True only when the special-effect filter accepted the current colour resource's effect data;
     * gates slot 11.
     */
    private boolean hasEffectData;
    /**
     * True when the colour resource has filter type 2, which enables slot 12 and disables slot 10.
     */
    private boolean filterTypeTwo;
    private boolean specialType;
    private boolean faceEnabled;

    public BeautyRenderer(Context context) {
        this.context = context;
        filterMap = new HashMap<>();
        mvpMatrix = new float[16];
        Matrix.setIdentityM(mvpMatrix, 0);
        textureMatrix = new float[16];
        Matrix.setIdentityM(textureMatrix, 0);
        modelMatrix = new float[16];
        Matrix.setIdentityM(modelMatrix, 0);
        drawable = new Drawable2d();
        sourceRect = new Rect();
        scaledRect = new Rect();
        new Rect();
        // Read once here, so a change to the flags later has no effect on this instance.
        faceEnabled = AppConfig.enabled && AppPreferences.isDebug(context);
    }

    /**
     * Slot 14 holds the pass-through filter that reset installs.
     */
    private AbstractFilter getLastFilter() {
        return getFilter(14);
    }

    /**
     * Creates the skin colour filter once and keeps a direct reference so setBeautyData can set
     * its strength; the size and scale are refreshed on every call, even when the filter already
     * exists.
     */
    private void ensureSkinColorFilter() {
        AbstractFilter filter = getFilter(4);
        if (filter == null) {
            try {
                skinColorFilter = new SkinColorFilter(context);
                filter = skinColorFilter;
                putFilter(4, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (filter != null) {
            filter.setRenderScale(renderScale);
            filter.setViewSize(scaledWidth, scaledHeight);
        }
    }

    /**
     * Caches the last state so repeated calls with the same value make no GL calls. The colour
     * blend is ONE / ONE_MINUS_SRC_ALPHA, the premultiplied-alpha form, and alpha is added with
     * ONE / ONE. Depth writes are turned off while blending is on.
     */
    private void setBlendEnabled(boolean enabled) {
        if (enabled == blendEnabled) {
            return;
        }
        blendEnabled = enabled;
        if (enabled) {
            GLES20.glDepthMask(false);
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDepthMask(true);
        }
    }

    @Override
    public void startTracking() {
    }

    /**
     * Rebuilds both framebuffers at the current scaled size. If no positive size has been set, the
     * old ones are destroyed and none are made; useFramebuffer then keeps its earlier value.
     */
    @Override
    public void stopTracking() {
        if (mainFramebuffer != null) {
            mainFramebuffer.destroy();
            mainFramebuffer = null;
        }

        if (scaledWidth > 0 && scaledHeight > 0) {
            mainFramebuffer = new GLFramebuffer(5, scaledWidth, scaledHeight);
            mainFramebuffer.setDoClearMask(true);
            useFramebuffer = true;
        }

        if (secondFramebuffer != null) {
            secondFramebuffer.destroy();
        }

        if (scaledWidth > 0 && scaledHeight > 0) {
            secondFramebuffer = new GLFramebuffer(scaledWidth, scaledHeight);
        }
    }

    /**
     * Asks every filter in the slot map to load its next texture.
     */
    @Override
    public void pauseTracking() {
        if (filterMap != null) {
            for (Map.Entry<Integer, AbstractFilter> entry : filterMap.entrySet()) {
                AbstractFilter filter = entry.getValue();
                if (filter != null) {
                    filter.loadNextTexture(true);
                }
            }
        }
    }

    @Override
    public void resumeTracking() {
    }

    /**
     * Reports the flag set by setRotation, true only for type 6.
     */
    @Override
    public boolean isRecording() {
        return specialType;
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public void onFrame(byte[] frame, int width, int height) {
    }

    /**
     * Fills any empty slots and creates missing groups, so calling it more than once keeps filters
     * that already exist. A constructor that throws is printed and leaves its slot empty, and
     * drawFilters skips empty slots.
     */
    @Override
    public void reset() {
        // Preview mode takes its frames from updatePreviewFrame2 and takes precedence over mode;
        // when mode is 1, slot 0 is filled further down by the pass-through filter.
        if (previewMode) {
            if (!(getFilter(0) instanceof PreviewFrameFilter)) {
                try {
                    putFilter(0, new PreviewFrameFilter(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (mode != 1) {
            if (!(getFilter(0) instanceof OESFilter)) {
                try {
                    putFilter(0, new OESFilter(context));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ensureSkinColorFilter();
        // A new beauty group is given the inherited user mode at once, so its filter choice and
        // slot 4 match skin colour mode before the first frame.
        if (beautyGroup == null) {
            try {
                beautyGroup = new BeautyFilterGroup(context);
                onUserModeChanged(appUserMode);
            } catch (Exception e) {
                e.printStackTrace();
                beautyGroup = null;
            }
        }
        // The colour group is only created while colour is enabled.
        if (colorEnabled) {
            if (colorGroup == null) {
                try {
                    colorGroup = new ColorFilterGroup(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    colorGroup = null;
                }
            }
        }
        if (compositeGroup == null) {
            try {
                compositeGroup = new CompositeFilterGroup(context);
            } catch (Exception e) {
                e.printStackTrace();
                compositeGroup = null;
            }
        }
        // The effects group is attached only when slot 11 is newly created here.
        AbstractFilter filter = getFilter(11);
        if (filter == null) {
            try {
                filter = new SpecialEffectFilter(context);
                putFilter(11, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (filter != null && effectsGroup == null) {
                effectsGroup = new SpecialEffectsFilterGroup(context);
                filter.setFilterGroups(effectsGroup);
            }
        }

        if (getFilter(12) == null) {
            try {
                CartoonFilter cartoonFilter = new CartoonFilter(context);
                putFilter(12, cartoonFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The face point filter is only created when faceEnabled was true at construction.
        if (faceEnabled && getFilter(13) == null) {
            try {
                FacePointFilter280 facePointFilter = new FacePointFilter280(context);
                putFilter(13, facePointFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // In mode 1 the same instance fills both slot 0 and slot 14, so it can be drawn twice in
        // one frame. This happens only when slot 14 is created here.
        if (getFilter(14) == null) {
            try {
                PassThroughFilter passThroughFilter = new PassThroughFilter(context);
                if (mode == 1) {
                    putFilter(0, passThroughFilter);
                }
                putFilter(14, passThroughFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when teeth whitening is above zero or the colour resource asks to skip the face; never
     * null despite the boxed return type.
     */
    public Boolean shouldSkipFace() {
        return beautyData != null && beautyData.getTeethWhitening() > 0
                || colorFilterRes != null && colorFilterRes.isSkipFace();
    }

    /**
     * Calls resetFilterData on each filter in the slot map; the groups themselves are not touched
     * here.
     */
    public void resetAllFilters() {
        if (filterMap != null) {
            for (Map.Entry<Integer, AbstractFilter> entry : filterMap.entrySet()) {
                AbstractFilter filter = entry.getValue();
                if (filter != null) {
                    filter.resetFilterData();
                }
            }
        }
    }

    public void setDrawCallback(RenderSync callback) {
        this.drawCallback = callback;
    }

    /**
     * Frames are dropped unless slot 0 holds the preview filter, which reset installs only in
     * preview mode.
     */
    public void updatePreviewFrame2(byte[] data, int width, int height) {
        AbstractFilter filter = getFilter(0);
        if (filter instanceof PreviewFrameFilter) {
            ((PreviewFrameFilter) filter).updatePreviewFrame(data, width, height);
        }
    }

    @Override
    public void setRotation(int type) {
        specialType = type == 6;
    }

    /**
     * No effect until reset has created the colour group.
     */
    public void setColorAlpha(int alpha) {
        if (colorGroup != null) {
            colorGroup.setFilterResAlpha(alpha);
        }
    }

    /**
     * Releases every slot program, every group (passing the flag on to each release), both
     * framebuffers and all stored data, and clears the shared face data. filterMap becomes null,
     * so putFilter and getFilter turn into no-ops and drawFilters returns before it reaches the
     * matrices nulled here.
     */
    @Override
    public void setMirror(boolean mirror) {
        context = null;
        mvpMatrix = null;
        textureMatrix = null;
        currentFilterId = null;
        nextFilterId = null;
        currentFilter = null;
        nextFilter = null;
        if (filterMap != null) {
            for (Map.Entry<Integer, AbstractFilter> entry : filterMap.entrySet()) {
                AbstractFilter filter = entry.getValue();
                if (filter != null) {
                    filter.releaseProgram();
                }
            }
            filterMap.clear();
            filterMap = null;
        }

        if (beautyGroup != null) {
            beautyGroup.release(mirror);
            beautyGroup = null;
        }
        if (colorGroup != null) {
            colorGroup.release(mirror);
            colorGroup = null;
        }
        if (compositeGroup != null) {
            compositeGroup.release(mirror);
            compositeGroup = null;
        }
        if (effectsGroup != null) {
            effectsGroup.release(mirror);
            effectsGroup = null;
        }
        if (shapeGroup != null) {
            shapeGroup.release(mirror);
            shapeGroup = null;
        }
        if (mainFramebuffer != null) {
            mainFramebuffer.destroy();
            mainFramebuffer = null;
        }
        if (secondFramebuffer != null) {
            secondFramebuffer.destroy();
            secondFramebuffer = null;
        }
        useFramebuffer = false;
        beautyData = null;
        shapeData = null;
        colorFilterRes = null;
        FaceDataHelper.getInstance().clearAll();
    }

    public void setPreviewMode(boolean isPreview) {
        this.previewMode = isPreview;
    }

    /**
     * Only forwarded to the slot 14 filter; the directOutput field is not changed by this call.
     */
    @Override
    public void setDrawType(boolean directOutput) {
        AbstractFilter filter = getLastFilter();
        if (filter != null) {
            filter.setDrawType(directOutput);
        }
    }

    /**
     * Silently does nothing after setMirror, because filterMap is null then.
     */
    private void putFilter(Integer index, AbstractFilter filter) {
        if (filterMap != null) {
            filterMap.put(index, filter);
        }
    }

    /**
     * If the main framebuffer reports a previous texture id of 1 or more, that id is drawn instead
     * of the caller's. With id 0, or with no framebuffer, the caller's texture is used; for
     * example, a reported 7 replaces an input of 3.
     */
    private int resolveTextureId(int textureId) {
        if (mainFramebuffer != null) {
            int previousTextureId = mainFramebuffer.getPreviousTextureId();
            if (previousTextureId >= 1) {
                return previousTextureId;
            }
        }
        return textureId;
    }

    private AbstractFilter getFilter(Integer index) {
        return filterMap == null ? null : filterMap.get(index);
    }

    /**
     * Returns false when the slot is empty, so callers can toggle slots that reset failed to fill.
     */
    private boolean setFilterEnabled(Integer index, boolean enabled) {
        AbstractFilter filter = getFilter(index);
        if (filter != null) {
            filter.setFilterEnable(enabled);
            return true;
        }
        return false;
    }

    /**
     * Skin colour mode uses beauty filter 5 plus slot 4, and the other mode uses beauty filter 4
     * without slot 4. drawFilters recomputes slot 4 each frame, so this enable state only lasts
     * until the next frame.
     */
    @Override
    public void onUserModeChanged(@NonNull AppUserMode userMode) {
        super.onUserModeChanged(userMode);
        if (beautyGroup != null) {
            if (isSkinColorMode()) {
                setFilterEnabled(4, true);
                beautyGroup.changeFilterById(5);
            } else {
                setFilterEnabled(4, false);
                beautyGroup.changeFilterById(4);
            }
        }
    }

    /**
     * Non-positive input is ignored and the old sizes are kept. For example, 1080×1920 at scale
     * 0.5 gives a scaled size of 540×960, and that size is pushed to each slot filter and each
     * group that exists.
     */
    @Override
    public void setSizeAndScale(int sourceWidth, int sourceHeight, float renderScale) {
        if (sourceWidth <= 0 || sourceHeight <= 0 || renderScale <= 0) {
            return;
        }
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.renderScale = renderScale;
        this.scaledWidth = Math.round(sourceWidth * renderScale);
        this.scaledHeight = Math.round(sourceHeight * renderScale);
        sourceRect.set(0, 0, this.sourceWidth, this.sourceHeight);
        this.scaledRect.set(0, 0, this.scaledWidth, this.scaledHeight);
        // Because the rect starts at 0,0, right and bottom equal the scaled width and height that
        // glViewport expects.
        GLES20.glViewport(this.scaledRect.left, this.scaledRect.top, this.scaledRect.right, this.scaledRect.bottom);
        // The framebuffer is dropped but not recreated here; until stopTracking runs, the
        // next-pass search finds nothing, so no pass is chained.
        if (mainFramebuffer != null) {
            mainFramebuffer.destroy();
            mainFramebuffer = null;
        }
        if (filterMap != null) {
            for (Map.Entry<Integer, AbstractFilter> entry : filterMap.entrySet()) {
                AbstractFilter filter = entry.getValue();
                if (filter != null) {
                    filter.setRenderScale(this.renderScale);
                    filter.setViewSize(scaledWidth, scaledHeight);
                }
            }
        }
        if (beautyGroup != null) {
            beautyGroup.setRenderScale(this.renderScale);
            beautyGroup.setViewSize(scaledWidth, scaledHeight);
        }
        if (colorGroup != null) {
            colorGroup.setRenderScale(this.renderScale);
            colorGroup.setViewSize(scaledWidth, scaledHeight);
        }
        if (shapeGroup != null) {
            shapeGroup.setRenderScale(this.renderScale);
            shapeGroup.setViewSize(scaledWidth, scaledHeight);
        }
        if (effectsGroup != null) {
            effectsGroup.setRenderScale(this.renderScale);
            effectsGroup.setViewSize(scaledWidth, scaledHeight);
        }
    }

    @Override
    public void setSize(int width, int height) {
        this.cameraWidth = width;
        this.cameraHeight = height;
        if (beautyGroup != null) {
            beautyGroup.setCameraSize(cameraWidth, cameraHeight);
        }
    }

    /**
     * Face tracks go to the shared helper; drawFilters converts them once per frame before
     * drawing.
     */
    @Override
    public void setTracks(ArrayList<IFace> tracks) {
        FaceDataHelper.getInstance().setFaceData(tracks);
    }

    public void setFaceMatrix(float[] matrix) {
        faceMatrix = matrix;
    }

    /**
     * The caller's matrix is kept for the final pass only. Intermediate passes get the identity
     * texture matrix, the caller's model-view matrix and the full quad from Drawable2d.
     */
    @Override
    public void transform(float[] matrix, int textureId, float[] modelView) {
        previewMatrix = matrix;
        drawFilters(textureMatrix, drawable.getVertexArray(), 0, drawable.getVertexCount(), drawable.getCoordsPerVertex(), drawable.getVertexStride(), modelView, drawable.getTexCoordArray(), textureId, drawable.getTexCoordStride());
    }

    /**
     * Applies the stored settings to the slot enable flags, then walks the slots from 0. Each pass
     * that has an enabled successor draws into the main framebuffer, and the last pass is drawn as
     * the final output. Returns without drawing once filterMap is null or empty.
     */
    private void drawFilters(float[] matrix, FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, int coordsPerVertex, int vertexStride,
                             float[] model, FloatBuffer texBuffer, int textureId, int texStride) {
        // Needs beauty enabled, data present and at least one of smoothing or whitening above
        // zero; for example, smoothing 0 with whitening 0 turns slot 2 off.
        boolean beautyAvailable = beautyEnabled && beautyData != null && !(beautyData.getSmoothSkin() <= 0 && beautyData.getSkinWhitening() <= 0);

        if (beautyGroup != null && beautyGroup.filterIsChange()) {
            // 人像效果滤镜
            putFilter(2, beautyGroup.getFilter());
            // In skin colour mode smoothing is scaled to 0–1 (60 becomes 0.6). Whitening goes to
            // slot 4 in that mode and for ShapeDataMale2, so the beauty group gets 0 in those
            // cases.
            if (beautyData != null) {
                float smooth = isSkinColorMode() ? beautyData.getSmoothSkin() / 100f * 1.0f : beautyData.getSmoothSkin();
                float whitening = isSkinColorMode() || beautyData instanceof ShapeDataMale2 ? 0 : beautyData.getSkinWhitening();
                beautyGroup.setBeautyParams(smooth, whitening);
            }
        }

        // 颜色滤镜/纯色滤镜
        if (colorEnabled && colorGroup != null && colorGroup.filterIsChange()) {
            // The colour group's current filter replaces slot 10 only when the group reports a
            // change.
            putFilter(10, colorGroup.getFilter());
            if (colorGroup.getFilter() instanceof DynamicColorFilter) {
                ((DynamicColorFilter) colorGroup.getFilter()).setNeedInitAllBeforeDraw(true);
            }
        }

        setFilterEnabled(2, beautyAvailable);
        // The SkinColorFilter slot runs only in skin colour mode or for ShapeDataMale2, with
        // non-zero whitening.
        setFilterEnabled(4, (isSkinColorMode() || beautyData instanceof ShapeDataMale2) && beautyData != null && beautyData.getSkinWhitening() != 0);
        // Slots 5 and 6 are only toggled here; neither slot is filled in this class.
        setFilterEnabled(5, beautyData != null && beautyData.getTeethWhitening() > 0);
        setFilterEnabled(6, shapeData != null);
        // Slots 10 and 12 never run together: a type 2 colour resource selects slot 12, and any
        // other type selects slot 10.
        setFilterEnabled(10, colorFilterRes != null && !filterTypeTwo);
        setFilterEnabled(11, hasEffectData && colorFilterRes != null);
        setFilterEnabled(12, filterTypeTwo);
        setFilterEnabled(13, faceEnabled);

        if (filterMap == null || filterMap.isEmpty()) {
            return;
        }
        GLES20.glViewport(scaledRect.left, scaledRect.top, scaledRect.right, scaledRect.bottom);
        // Face data is converted before any pass runs, so every filter in the frame sees the same
        // tracks.
        FaceDataHelper.getInstance().checkAndConvertData();

        // Cursor state is reset here, so the walk always restarts at slot 0.
        currentFilterId = 0;
        nextFilterId = 0;
        currentFilter = null;
        nextFilter = null;
        nextBound = false;
        firstPass = true;

        // Resetting the framebuffer before the walk makes resolveTextureId see only what this
        // frame draws.
        if (mainFramebuffer != null) {
            mainFramebuffer.reset();
        }

        // At most 16 steps. The current slot is not checked for enabled, so slot 0 is drawn
        // whenever it is filled, and later slots are reached only as the enabled successor of a
        // pass.
        for (int i = 0; i < 16 && currentFilterId <= 16; i++) {
            if ((currentFilter = filterMap.get(currentFilterId)) == null) {
                currentFilterId += 1;
                continue;
            }

            // Searches forward for the next enabled filter. Finding one only counts when
            // framebuffers are in use and the main framebuffer exists; otherwise the current
            // filter becomes the final pass.
            nextFilterId = currentFilterId + 1;
            nextBound = false;
            for (int j = nextFilterId; j < 16 && useFramebuffer; j++) {
                if (stopDrawing || nextFilterId > 16) {
                    break;
                }
                // 交换FBO
                nextFilter = filterMap.get(nextFilterId);
                if (nextFilter == null || !nextFilter.isFilterEnable() || mainFramebuffer == null) {
                    nextFilterId += 1;
                    continue;
                }
                // Slots 2, 4, 5, 6, 10, 11 and 12 are given the main framebuffer as their target,
                // and slot 10 also gets the composite group. Slots 0, 13 and 14 get neither.
                if (currentFilterId == 2) {
                    currentFilter.setFramebuffer(mainFramebuffer);
                } else if (currentFilterId == 5) {
                    currentFilter.setFramebuffer(mainFramebuffer);
                } else if (currentFilterId == 6) {
                    currentFilter.setFramebuffer(mainFramebuffer);
                } else if (currentFilterId == 10) {
                    currentFilter.setFilterGroups(compositeGroup);
                    currentFilter.setFramebuffer(mainFramebuffer);
                } else if (currentFilterId == 11) {
                    currentFilter.setFramebuffer(mainFramebuffer);
                } else if (currentFilterId == 12) {
                    currentFilter.setFramebuffer(mainFramebuffer);
                } else if (currentFilterId == 4) {
                    currentFilter.setFramebuffer(mainFramebuffer);
                }
                // Binding the next target before onDraw sends this pass into the framebuffer
                // instead of the screen.
                nextBound = mainFramebuffer.bindNext(true);
                break;
            }
            // Blending is set per filter, and setBlendEnabled skips GL calls when the state is
            // unchanged.
            setBlendEnabled(currentFilter.isNeedBlend());
            // Recomputed before every pass, so each pass takes the framebuffer's previous texture
            // when there is one.
            this.textureId = resolveTextureId(textureId);
            if (nextBound) {
                if (this.firstPass && this.faceMatrix != null) {
                    this.firstPass = false;
                    currentFilter.onDraw(this.textureMatrix, vertexBuffer, vertexOffset, vertexCount, coordsPerVertex, vertexStride, this.faceMatrix, texBuffer, this.textureId, texStride);
                } else {
                    currentFilter.onDraw(matrix, vertexBuffer, vertexOffset, vertexCount, coordsPerVertex, vertexStride, model, texBuffer, this.textureId, texStride);
                }
                // Jumps the cursor to the successor found above, skipping the disabled slots in
                // between.
                currentFilterId = nextFilterId;
                currentFilter = nextFilter;
                nextFilter = null;
            } else {
                // With a callback, the final pass uses the preview matrix and the identity
                // mvpMatrix instead of the model matrix, wrapped in beforeDraw and afterDraw.
                if (drawCallback != null) {
                    drawCallback.beforeDraw();
                    currentFilter.onDraw(previewMatrix, vertexBuffer, vertexOffset, vertexCount, coordsPerVertex, vertexStride, mvpMatrix, texBuffer, this.textureId, texStride);
                    drawCallback.afterDraw();
                    setBlendEnabled(false);
                } else {
                    if (directOutput) {
                        nextBound = mainFramebuffer.bindNext(true);
                        if (mainFramebuffer != null) {
                            mainFramebuffer.setHasBind(false);
                        }
                    } else {
                        // Unbinding to framebuffer 0 sends the final pass to the default
                        // framebuffer.
                        if (mainFramebuffer != null) {
                            mainFramebuffer.setHasBind(false);
                        }
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    }

                    if (previewMatrix != null) {
                        if (this.firstPass && this.faceMatrix != null) {
                            this.firstPass = false;
                            // Allocated once and reused for later frames.
                            if (this.combinedMatrix == null) {
                                this.combinedMatrix = new float[16];
                                Matrix.setIdentityM(this.combinedMatrix, 0);
                            }

                            // multiplyMM stores model × faceMatrix, so the face transform is
                            // applied before the caller's model-view.
                            Matrix.multiplyMM(this.combinedMatrix, 0, model, 0, this.faceMatrix, 0);
                            currentFilter.onDraw(previewMatrix, vertexBuffer, vertexOffset, vertexCount, coordsPerVertex, vertexStride, this.combinedMatrix, texBuffer, this.textureId, texStride);
                        } else {
                            currentFilter.onDraw(previewMatrix, vertexBuffer, vertexOffset, vertexCount, coordsPerVertex, vertexStride, model, texBuffer, this.textureId, texStride);
                        }
                    } else {
                        currentFilter.onDraw(matrix, vertexBuffer, vertexOffset, vertexCount, coordsPerVertex, vertexStride, model, texBuffer, this.textureId, texStride);
                    }
                    if (directOutput) {
                        this.textureId = resolveTextureId(textureId);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    }
                    setBlendEnabled(false);
                }
                // The final pass ends the walk even if unvisited slots remain.
                break;
            }
        }
        // Leaves blending off after each frame, whichever path ended the walk.
        setBlendEnabled(false);
    }

    /**
     * Pushes the values at once when the targets exist; drawFilters pushes them again whenever the
     * beauty group changes filter, using the same smoothing and whitening rules.
     */
    public void setBeautyData(IBeautyData beautyData) {
        this.beautyData = beautyData;
        if (this.beautyData != null) {
            if (beautyGroup != null) {
                float smooth = isSkinColorMode() ? beautyData.getSmoothSkin() / 100f * 1.0f : beautyData.getSmoothSkin();
                float whitening = isSkinColorMode() || beautyData instanceof ShapeDataMale2 ? 0 : beautyData.getSkinWhitening();
                beautyGroup.setBeautyParams(smooth, whitening);
            }

            // Whitening strength goes to the skin colour filter only in the cases where the beauty
            // group is given 0 whitening.
            if (skinColorFilter != null && (isSkinColorMode() || beautyData instanceof ShapeDataMale2)) {
                skinColorFilter.setStrengthScale(beautyData.getSkinWhitening());
            }
        }
    }

    /**
     * Only stores the resource and updates the colour group and effect flags; drawFilters applies
     * the matching slot states on the next frame. A null resource turns off slots 10, 11 and 12.
     */
    public void setColorFilterRes(IColorFilterRes colorFilterRes) {
        this.colorFilterRes = colorFilterRes;
        if (this.colorFilterRes != null) {
            // Type 2 skips the colour group and effect data entirely.
            if (colorFilterRes.getFilterType() == 2) {
                filterTypeTwo = true;
                hasEffectData = false;
            } else {
                filterTypeTwo = false;
                if (colorGroup != null) {
                    int resId = mapFilterResId(colorFilterRes.getResId());
                    // Id 11, the mapped default, falls back to 0 when the resource has no first
                    // filter data entry with a resource.
                    if (resId == 11 && (colorFilterRes.getFilterData() == null || colorFilterRes.getFilterData().length < 1 ||
                            colorFilterRes.getFilterData()[0] == null || colorFilterRes.getFilterData()[0].getRes() == null)) {
                        resId = 0;
                    }
                    // For id 0 the data is given before the switch; for other ids it is given
                    // after. Keep this order when changing either call.
                    if (resId == 0) {
                        colorGroup.setFilterData(colorFilterRes);
                        colorGroup.changeFilterById(resId);
                    } else {
                        colorGroup.changeFilterById(resId);
                        colorGroup.setFilterData(colorFilterRes);
                    }
                }

                // hasEffectData keeps its previous value if slot 11 is empty or holds another
                // filter type.
                if (colorFilterRes.getSpecialEffectData() != null) {
                    AbstractFilter filter = getFilter(11);
                    if (filter != null) {
                        if (filter instanceof SpecialEffectFilter) {
                            hasEffectData = ((SpecialEffectFilter) filter).setSpecialEffectData(colorFilterRes.getSpecialEffectData());
                        }
                    }
                } else {
                    hasEffectData = false;
                }
            }
        } else {
            hasEffectData = false;
            filterTypeTwo = false;
        }
    }

    // Maps a colour filter resource id to the filter id used by the colour filter group
    private int mapFilterResId(int resId) {
        if (resId == 0) {
            return 11;
        } else if (resId >= 1066300 && resId <= 1066309) {
            return resId - 1066299;
        } else if (resId == 2000000) {
            return resId;
        } else {
            return 11;
        }
    }

    /**
     * Never runs the runnable and always reports false.
     */
    @Override
    public boolean post(Runnable runnable) {
        return false;
    }

}

/*
 * Runs camera frames or still bitmaps through a numbered chain of GPU filters, then draws the
 * result to the bound surface or reads it back as a Bitmap. reset lazily builds the filters and
 * filter groups and puts most filters into filterMap. drawFilters copies the current filter of the
 * camera, beauty, shape and color groups into slots 0, 2, 8 and 10, then walks the slots in
 * ascending order. Each enabled filter renders into the next texture of a shared framebuffer, and
 * the last one draws to the surface. The setters store beauty, shape, makeup and color data and
 * pass it to the matching slot or group, while face tracks are shared through the FaceDataHelper
 * singleton. setSizeAndScale and then stopTracking must run before passes can chain, because
 * stopTracking creates the framebuffers and sets framebufferReady.
 */
package app.beauty.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.Matrix;

import androidx.annotation.NonNull;

import cn.garmevio.image.PocoFace;

import com.elnenor.face.IFace;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.DisplayFilter;
import com.elnenor.gl.filter.FacePointFilter280;
import com.elnenor.gl.filter.base.AbstractFilter;
import com.elnenor.gl.filter.base.Drawable2d;
import com.elnenor.gl.filter.base.GLFramebuffer;
import com.elnenor.gl.filter.base.GlUtil;
import com.elnenor.gl.filter.base.IFilter;
import com.elnenor.gl.filter.beauty.BeautyFilterGroup;
import com.elnenor.gl.filter.beauty.BeautySharpFilter;
import com.elnenor.gl.filter.beauty.SkinColorFilter;
import com.elnenor.gl.filter.camera.CameraFilterGroup;
import com.elnenor.gl.filter.color.CircleBlurFilter;
import com.elnenor.gl.filter.color.ColorFilterGroup;
import com.elnenor.gl.filter.composite.CompositeFilterGroup;
import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.gl.filter.data.makeup.IBeautyMakeUpsData;
import com.elnenor.gl.filter.data.shape.IShapeData;
import com.elnenor.gl.filter.data.specialeffects.ISpecialEffectRes;
import com.elnenor.gl.filter.data.specialeffects.glitch.iml.GlitchData;
import com.elnenor.gl.filter.data.watermark.IWaterMarkRes;
import com.elnenor.gl.filter.makeup.MakeUpFilterGroup;
import com.elnenor.gl.filter.makeup.MakeUpMouthV2;
import com.elnenor.gl.filter.makeup.MakeUpWrapFilter;
import com.elnenor.gl.filter.makeup.MouthTeethFilter;
import com.elnenor.gl.filter.shape.BeautifyFilterGroup;
import com.elnenor.gl.filter.shape.BeautifyFilterV3;
import com.elnenor.gl.filter.specialeffects.CartoonFilter;
import com.elnenor.gl.filter.specialeffects.SpecialEffectFilter;
import com.elnenor.gl.filter.specialeffects.SpecialEffectsFilterGroup;
import com.elnenor.image.CameraImageBuilder;
import com.elnenor.image.FaceFilterData;
import com.elnenor.image.ImageData;
import com.elnenor.image.ImageRenderer;
import com.elnenor.image.TextureFilter;
import com.elnenor.setting.AppUserMode;
import com.elnenor.setting.SettingStorage;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.LogUtils;

import app.render.TrackRenderer;
import app.render.egl.EglCore2;
import app.render.egl.RenderSurface;
import app.storage.AppConfig;
import app.storage.AppPreferences;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Slots used in filterMap are 0 for the camera group filter, 1 for StrengthFilter, 2 for the
 * beauty group filter, 3 for BeautySharpFilter, 4 for SkinColorFilter and 5 for the makeup group's
 * pre-built filter. Slot 6 holds BeautifyFilterV3, 8 the shape group filter, 9 CircleBlurFilter,
 * 10 the color group filter, 11 SpecialEffectFilter, 12 CartoonFilter and 13 FacePointFilter280,
 * and 14 holds DisplayFilter. renderStaticImage also fills slot 15.
 */
public class RenderManager extends BaseRenderManager implements TrackRenderer<IFace> {
    //公共默认区域
    // filters keyed by their position in the draw chain
    private HashMap<Integer, AbstractFilter> filterMap;
    /**
     * When true, drawFilters switches off slots 2, 3, 5, 6, 9, 10, 11 and 12 on every frame; slots
     * 4 and 13 are set without regard to it.
     */
    boolean filtersDisabled;
    /**
     * Filter being drawn in the chain loop; after a frame it normally still points at the filter
     * that ended the chain, which the still-mode branch of drawFilters redraws.
     */
    private AbstractFilter currentFilter;
    /**
     * Next enabled filter found by the successor search; it becomes currentFilter once the current
     * pass has drawn into the framebuffer.
     */
    private AbstractFilter nextFilter;
    /**
     * Starts true and is not reassigned in this class, so drawFilters always seeds needUpdate with
     * true.
     */
    private boolean firstFrame = true;
    private Context context;
    /**
     * Full-screen quad whose vertex and texture coordinate buffers feed every onDraw call in this
     * class.
     */
    private final Drawable2d drawable = new Drawable2d();
    /**
     * Identity 4x4 matrix used as the MVP and default texture matrix; setMirror sets it to null.
     */
    private float[] identityMatrix;
    /**
     * These rects hold x, y, width and height in left, top, right and bottom, because they are
     * passed straight to glViewport, which takes a width and height; surfaceRect covers the
     * unscaled output size.
     */
    private Rect surfaceRect;
    /**
     * Viewport for offscreen chain passes, sized to the scaled render size.
     */
    private Rect viewportRect;
    /**
     * Viewport for the still-mode redraw, filled by computeCrop; its x or y can be negative when
     * the crop is larger than the video.
     */
    private Rect cropRect;
    /**
     * Whether the current pass got the next framebuffer texture as its target; false means the
     * pass is the last and draws to the bound surface.
     */
    private boolean bindSucceeded;
    private Integer currentFilterId = 0;
    private Integer nextFilterId = 0;
    /**
     * Set when a final pass in still mode was also drawn into secondBuffer; the still-mode branch
     * then reads that texture instead of the framebuffer's previous one.
     */
    private boolean usingSecondBuffer;
    /**
     * Framebuffer the chain passes through: drawFilters reads its previous texture as each pass's
     * source and binds its next texture as the target.
     */
    private GLFramebuffer frameBuffer;
    /**
     * Single-texture target at render size, drawn into only by the last pass in still mode.
     */
    private GLFramebuffer secondBuffer;
    private GLFramebuffer extraBuffer;
    /**
     * Set by stopTracking once a framebuffer of positive size exists and cleared by setMirror;
     * while false drawFilters does not chain, so only the first visible slot draws, straight to
     * the surface.
     */
    private boolean framebufferReady;
    /**
     * True only during renderStaticImage; it keeps the framebuffer from being reset at the start
     * of a chain, gives slot 14 the supplied texture matrix and ends the chain once slot 14 has
     * drawn.
     */
    private boolean staticImageMode;
    /**
     * True only around the transform call in renderImage, so that slot 14 receives the supplied
     * texture matrix.
     */
    private boolean exportingImage;
    /**
     * Set by setRotation(6) and reported by isRecording; it enables the secondBuffer copy and the
     * cropped redraw path in drawFilters.
     */
    private boolean stillMode;
    /**
     * Set by setRotation with 3 or 5; it limits the chain to slots 0, 7 and 14 and is cleared
     * after the next transform, so it lasts one frame.
     */
    private boolean reducedMode;
    /**
     * Texture matrix chosen for each pass, either the caller's texMatrix or identityMatrix.
     */
    private float[] mirrorMatrix;
    /**
     * Cached GL blend state so setBlend only issues GL calls on a change; it stays correct only
     * while blending is toggled through setBlend.
     */
    private boolean blendEnabled;
    //公共默认区域end

    //滤镜组合管理区域
    private CameraFilterGroup cameraGroup;
    /**
     * When the beauty, color and shape groups report a change through filterIsChange, drawFilters
     * copies their current filter into slots 2, 10 and 8; setSizeAndScale pushes the render size
     * to each group.
     */
    private BeautyFilterGroup beautyGroup;
    private ColorFilterGroup colorGroup;
    private BeautifyFilterGroup shapeGroup;
    private MakeUpFilterGroup makeUpGroup;
    /**
     * Created by initBeautify and attached to the BeautifyFilterV3 in slot 6.
     */
    private BeautifyFilterGroup beautifyGroup;
    /**
     * Attached to slot 10's filter each frame, just before that filter draws into the framebuffer.
     */
    private CompositeFilterGroup compositeGroup;
    /**
     * Created only alongside a new SpecialEffectFilter in reset and attached to it.
     */
    private SpecialEffectsFilterGroup specialEffectsGroup;
    //滤镜组合管理区域end

    //数据保存区域
    private IBeautyData beautyData;
    private IShapeData shapeData;
    private IBeautyMakeUpsData makeUpsData;
    //数据保存区域end

    //滤镜一些状态
    private boolean mirrorEnabled;
    /**
     * Copy of the value given to setDrawType; together with stillMode it selects the single
     * cropped redraw in drawFilters.
     */
    private boolean drawTypeEnabled;
    /**
     * True when makeup data carries a lip resource with non-zero alpha; while true, slot 5 is kept
     * off.
     */
    private boolean lipMakeUpActive;
    /**
     * Drives slot 9, the circle blur, in drawFilters.
     */
    private boolean blurEnabled;
    /**
     * Result of the last SpecialEffectFilter.setSpecialEffectData call; cleared by cartoon
     * resources or missing effect data.
     */
    private boolean specialEffectEnabled;
    /**
     * Set by a color resource of filter type 2; it switches slot 12 on and slot 10 off.
     */
    private boolean cartoonEnabled;
    /**
     * transform draws nothing while this is false.
     */
    private boolean drawEnabled = true;
    /**
     * Set once in the constructor; reset creates the face point overlay in slot 13 only when it is
     * true, and drawFilters enables that slot from it.
     */
    private boolean faceTrackEnabled = false;
    //滤镜一些状态end

    //渲染大小
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * Surface size times renderScale, rounded; used for the framebuffers and for every filter's
     * view size.
     */
    private int renderWidth;
    private int renderHeight;
    /**
     * Preview frame size given by setSize and passed to the camera, beauty and makeup groups.
     */
    private int cameraWidth;
    private int cameraHeight;
    /**
     * Last video size and rotation passed to setVideoSize, kept so that the crop is only
     * recomputed on a change.
     */
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private float renderScale = 1;
    //渲染大小end
    private boolean fullSmooth = false;
    /**
     * Set by setFullSmooth and consumed by the next drawFilters to resend beauty parameters;
     * volatile, so a write from another thread is seen by the thread that draws.
     */
    private volatile boolean paramsDirty = false;
    /**
     * Same object as slot 9, kept typed so setOrientation can reach it.
     */
    private CircleBlurFilter circleBlurFilter;
    /**
     * Same object as slot 4, kept typed for setBeautyData and setSizeAndScale.
     */
    private SkinColorFilter skinColorFilter;

    /**
     * Sets up CPU-side state only; no GL objects are made here, so reset, setSizeAndScale and
     * stopTracking must run with a current GL context before drawing.
     */
    public RenderManager(Context context) {
        this.context = context;
        filterMap = new HashMap<Integer, AbstractFilter>();
        identityMatrix = new float[16];
        Matrix.setIdentityM(identityMatrix, 0);
        surfaceRect = new Rect();
        viewportRect = new Rect();
        cropRect = new Rect();
        mirrorEnabled = true;
        // The face point overlay needs face support on in AppConfig and AppPreferences.isDebug
        // returning true.
        faceTrackEnabled = AppConfig.faceEnabled && AppPreferences.isDebug(context);
        appUserMode = SettingStorage.getAppUserMode();
    }

    /**
     * Creates each missing filter and group and leaves existing ones alone, so repeated calls are
     * harmless; a failed construction is logged and leaves that slot or group empty. Order
     * matters: makeUpGroup must exist before initBeautify, which hands it to the makeup wrap
     * filter, and the beauty group is switched to the current user mode as soon as it is built.
     */
    @Override
    public void reset() {
        if (cameraGroup == null) {
            try {
                cameraGroup = new CameraFilterGroup(context);
                // mirrorEnabled is set true in the constructor, so this selects camera group
                // filter 2 unless that flag changes.
                cameraGroup.changeFilterById(mirrorEnabled ? 2 : 0);
            } catch (Exception e) {
                e.printStackTrace();
                cameraGroup = null;
            }
        }
        if (beautyGroup == null) {
            try {
                beautyGroup = new BeautyFilterGroup(context);
                // On the first call slot 4 is not created yet, so only the beauty group switch
                // takes effect here; drawFilters sets slot 4's flag again every frame.
                onUserModeChanged(appUserMode);
            } catch (Exception e) {
                e.printStackTrace();
                beautyGroup = null;
            }
        }

        AbstractFilter filter;

        filter = getFilter(3);
        if (filter == null) {
            try {
                filter = new BeautySharpFilter(context);
                putFilter(3, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (makeUpGroup == null) {
            try {
                makeUpGroup = new MakeUpFilterGroup(context);
                // Slot 5 gets the makeup group's pre-built filter 7; setBeautyData later passes
                // teeth whitening to it when it is a MakeUpMouthV2 or MouthTeethFilter.
                filter = makeUpGroup.preInitFilter(7);
            } catch (RuntimeException e) {
                e.printStackTrace();
                makeUpGroup = null;
            }
            if (filter != null) {
                putFilter(5, filter);
            }
        }

        // Must follow the makeup group block above, because the wrap filter built inside receives
        // makeUpGroup.
        initBeautify();
        // 肤色
        initSkinColor();
        if (colorGroup == null) {
            try {
                colorGroup = new ColorFilterGroup(context);
            } catch (Exception e) {
                e.printStackTrace();
                colorGroup = null;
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


        filter = getFilter(11);
        if (filter == null) {
            try {
                filter = new SpecialEffectFilter(context);
                putFilter(11, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The special effect group is created only when a SpecialEffectFilter was just made,
            // and it is attached to that filter.
            if (filter != null && specialEffectsGroup == null) {
                specialEffectsGroup = new SpecialEffectsFilterGroup(context);
                filter.setFilterGroups(specialEffectsGroup);
            }
        }

        filter = getFilter(12);
        if (filter == null) {
            try {
                filter = new CartoonFilter(context);
                putFilter(12, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //初始化模糊
        initCircleBlur();

        //脸部追踪调试
        if (faceTrackEnabled) {
            filter = getFilter(13);
            if (filter == null) {
                try {
                    filter = new FacePointFilter280(context);
                    putFilter(13, filter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        filter = getFilter(1);
        if (filter == null) {
            try {
                // setLutStrength sets this filter's strength.
                filter = new StrengthFilter(context);
                putFilter(1, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        filter = getFilter(14);
        if (filter == null) {
            try {
                // Slot 14 is the display pass; the watermark, mirror, face rect and video offset
                // setters all cast it to DisplayFilter.
                filter = new DisplayFilter(context);
                putFilter(14, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null-tolerant lookup; filterMap is null after setMirror, so every slot then reads as empty.
     */
    private AbstractFilter getFilter(Integer id) {
        if (filterMap == null) {
            return null;
        }
        return filterMap.get(id);
    }

    /**
     * Does nothing once setMirror has dropped the map.
     */
    private void putFilter(Integer id, AbstractFilter filter) {
        if (filterMap != null) {
            filterMap.put(id, filter);
        }
    }

    /**
     * Premultiplied-alpha blending: colour becomes src + dst * (1 - srcAlpha) and alpha becomes
     * src + dst; depth writes are off while blending is on.
     */
    private void setBlend(boolean enable) {
        if (enable == blendEnabled) {
            return;
        }
        blendEnabled = enable;
        if (enable) {
            GLES20.glDepthMask(false);
            GLES20.glEnable(GLES20.GL_BLEND);
            //正常混合
            GLES20.glBlendEquation(GLES20.GL_FUNC_ADD);
            GLES20.glBlendFuncSeparate(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA, GLES20.GL_ONE, GLES20.GL_ONE);
        } else {
            GLES20.glDisable(GLES20.GL_BLEND);
            GLES20.glDepthMask(true);
        }
    }

    /**
     * Acts only when rendering was scaled down; setSizeAndScale destroys the framebuffer and
     * stopTracking rebuilds both buffers at full size, so the two calls must stay in this order.
     */
    public void restoreFullScale() {
        if (renderScale < 1) {
            setSizeAndScale(surfaceWidth, surfaceHeight, 1f);
            stopTracking();
        }
    }

    /**
     * Asks each filter in the map to reset its filter data; groups that are not in the map are not
     * reached.
     */
    @Override
    public void startTracking() {
        if (filterMap != null) {
            for (Map.Entry<Integer, AbstractFilter> entry : filterMap.entrySet()) {
                AbstractFilter filter = entry.getValue();
                if (filter != null) {
                    filter.resetFilterData();
                }
            }
        }
    }

    /**
     * Rebuilds both offscreen framebuffers at the current render size. With a zero size
     * frameBuffer stays null and framebufferReady keeps its old value. setSizeAndScale drops
     * frameBuffer without making a new one, so this call has to follow it.
     */
    @Override
    public void stopTracking() {
        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }
        if (renderWidth > 0 && renderHeight > 0) {
            frameBuffer = new GLFramebuffer(5, renderWidth, renderHeight);
            framebufferReady = true;
        }
        if (secondBuffer != null) {
            secondBuffer.destroy();
        }
        if (renderWidth > 0 && renderHeight > 0) {
            secondBuffer = new GLFramebuffer(renderWidth, renderHeight);
        }
    }

    /**
     * Only filters in the map are asked to load their next texture; groups are not reached.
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
     * Reports stillMode, which setRotation(6) turns on.
     */
    @Override
    public boolean isRecording() {
        return stillMode;
    }

    /**
     * Reports mirrorEnabled, which the constructor sets to true.
     */
    @Override
    public boolean isPaused() {
        return mirrorEnabled;
    }

    /**
     * Has no effect until reset has created slot 11.
     */
    public void setSpecialEffectRatio(float ratio) {
        AbstractFilter filter = getFilter(11);
        if (filter instanceof SpecialEffectFilter) {
            ((SpecialEffectFilter) filter).setRatio(ratio);
        }
    }

    /**
     * Tears down the whole pipeline. It releases every filter program, passes the flag to each
     * group's release, destroys both framebuffers and clears the stored data. Afterwards filterMap
     * and context are null, so getFilter finds nothing, putFilter does nothing and drawFilters
     * returns early. reset cannot put filters back, because filterMap is only created in the
     * constructor, so drawing again needs a new RenderManager.
     */
    @Override
    public void setMirror(boolean mirror) {
        identityMatrix = null;
        mirrorMatrix = null;
        currentFilterId = null;
        nextFilterId = null;
        currentFilter = null;
        nextFilter = null;
        context = null;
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
        if (cameraGroup != null) {
            cameraGroup.release(mirror);
            cameraGroup = null;
        }
        if (beautyGroup != null) {
            beautyGroup.release(mirror);
            beautyGroup = null;
        }
        if (colorGroup != null) {
            colorGroup.release(mirror);
            colorGroup = null;
        }

        if (specialEffectsGroup != null) {
            specialEffectsGroup.release(mirror);
            specialEffectsGroup = null;
        }

        if (compositeGroup != null) {
            compositeGroup.release(mirror);
            compositeGroup = null;
        }
        if (shapeGroup != null) {
            shapeGroup.release(mirror);
            shapeGroup = null;
        }
        if (makeUpGroup != null) {
            makeUpGroup.release(mirror);
            makeUpGroup = null;
        }
        if (beautifyGroup != null) {
            beautifyGroup.release(mirror);
            beautifyGroup = null;
        }
        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }
        if (secondBuffer != null) {
            secondBuffer.destroy();
            secondBuffer = null;
        }
        framebufferReady = false;
        beautyData = null;
        shapeData = null;
        makeUpsData = null;
        // The singleton's face data is cleared too, so the next frame sees no faces until
        // setTracks runs again.
        FaceDataHelper.getInstance().clearAll();
    }

    /**
     * The second setRecordMirror argument is 0 for orientations divisible by 180 and 1 otherwise,
     * so 90 gives 1 and 180 gives 0.
     */
    public void setWaterMarkOrientation(int orientation) {
        AbstractFilter filter = getFilter(14);
        if (filter != null) {
            DisplayFilter displayFilter = (DisplayFilter) filter;
            displayFilter.setWaterMarkOrientation(orientation);
            displayFilter.setRecordMirror(-1, orientation % 180 == 0 ? 0 : 1);
        }
    }

    /**
     * Outside reduced mode every slot is visible.
     */
    private boolean isFilterVisible(int filterId) {
        if (reducedMode) {
            return filterId == 0
                    || filterId == 7
                    || filterId == 14;
        }
        return true;
    }

    /**
     * Any value other than 3, 5 or 6 clears both modes; the value is not used as an angle here.
     */
    @Override
    public void setRotation(int rotation) {
        reducedMode = rotation == 3 || rotation == 5;
        stillMode = rotation == 6;
    }

    public void setColorAlpha(int alpha) {
        if (colorGroup != null) {
            colorGroup.setFilterResAlpha(alpha);
        }
    }

    public void setMirrorMode(int mirrorMode) {
        AbstractFilter filter = getFilter(14);
        if (filter != null) {
            ((DisplayFilter) filter).setRecordMirror(mirrorMode, 0);
        }
    }

    public void setFaceRectVisible(boolean visible) {
        AbstractFilter filter = getFilter(14);
        if (filter != null) {
            ((DisplayFilter) filter).setFaceRectEnable(visible);
        }
    }

    /**
     * Only a real change marks the parameters dirty, so repeated calls with the same value do not
     * resend beauty parameters.
     */
    public void setFullSmooth(boolean isFullSmooth) {
        if (fullSmooth != isFullSmooth) {
            fullSmooth = isFullSmooth;
            paramsDirty = true;
        }
    }

    public void setBlurEnabled(boolean enabled) {
        blurEnabled = enabled;
    }

    public void setWaterMarkVisible(boolean visible) {
        AbstractFilter filter = getFilter(14);
        if (filter != null) {
            ((DisplayFilter) filter).setWaterMarkEnable(visible);
        }
    }


    /**
     * The flag is also kept here, because drawFilters combines it with stillMode.
     */
    @Override
    public void setDrawType(boolean type) {
        AbstractFilter filter = getFilter(14);
        if (filter != null) {
            filter.setDrawType(type);
        }
        drawTypeEnabled = type;
    }

    /**
     * Ignores non-positive input. For example, 1080 x 1920 at scale 0.5 gives a 540 x 960 render
     * size, while surfaceRect keeps 1080 x 1920 for final passes. frameBuffer is destroyed and not
     * rebuilt here, so stopTracking must follow before the chain can draw offscreen.
     */
    @Override
    public void setSizeAndScale(int width, int height, float scale) {
        if (width <= 0 || height <= 0 || scale <= 0) {
            return;
        }
        surfaceWidth = width;
        surfaceHeight = height;
        renderScale = scale;
        renderWidth = Math.round(width * scale);
        renderHeight = Math.round(height * scale);
        surfaceRect.set(0, 0, surfaceWidth, surfaceHeight);
        viewportRect.set(0, 0, renderWidth, renderHeight);
        // right and bottom carry the width and height, matching glViewport's arguments.
        GLES20.glViewport(viewportRect.left, viewportRect.top, viewportRect.right, viewportRect.bottom);
        if (frameBuffer != null) {
            frameBuffer.destroy();
            frameBuffer = null;
        }
        if (filterMap != null) {
            for (Map.Entry<Integer, AbstractFilter> entry : filterMap.entrySet()) {
                AbstractFilter filter = entry.getValue();
                if (filter != null) {
                    filter.setRenderScale(renderScale);
                    filter.setViewSize(renderWidth, renderHeight);
                }
            }
        }
        if (cameraGroup != null) {
            cameraGroup.setRenderScale(renderScale);
            cameraGroup.setViewSize(renderWidth, renderHeight);
        }
        if (beautyGroup != null) {
            beautyGroup.setRenderScale(renderScale);
            beautyGroup.setViewSize(renderWidth, renderHeight);
        }
        if (colorGroup != null) {
            colorGroup.setRenderScale(renderScale);
            colorGroup.setViewSize(renderWidth, renderHeight);
        }
        if (specialEffectsGroup != null) {
            specialEffectsGroup.setRenderScale(renderScale);
            specialEffectsGroup.setViewSize(renderWidth, renderHeight);
        }
        if (shapeGroup != null) {
            shapeGroup.setRenderScale(renderScale);
            shapeGroup.setViewSize(renderWidth, renderHeight);
        }
        if (makeUpGroup != null) {
            makeUpGroup.setRenderScale(renderScale);
            makeUpGroup.setViewSize(renderWidth, renderHeight);
        }
        if (beautifyGroup != null) {
            beautifyGroup.setRenderScale(renderScale);
            beautifyGroup.setViewSize(renderWidth, renderHeight);
        }
        if (skinColorFilter != null) {
            skinColorFilter.setRenderScale(renderScale);
            skinColorFilter.setViewSize(renderWidth, renderHeight);
        }
    }

    /**
     * Only the groups receive the camera size; filters in the map do not.
     */
    @Override
    public void setSize(int width, int height) {
        cameraWidth = width;
        cameraHeight = height;
        if (cameraGroup != null) {
            cameraGroup.setCameraSize(cameraWidth, cameraHeight);
        }
        if (beautyGroup != null) {
            beautyGroup.setCameraSize(cameraWidth, cameraHeight);
        }
        if (makeUpGroup != null) {
            makeUpGroup.setCameraSize(cameraWidth, cameraHeight);
        }
    }

    /**
     * Non-positive sizes are ignored, and an unchanged size and rotation skip the work.
     * surfaceWidth and surfaceHeight are read here, so setSizeAndScale should come first. Example:
     * surface 1080 x 1920, video 720 x 960 and rotation 100 give modelWidth 960 / 720 = 1.333 and
     * rotationY = 1920 - 100 - 1440 = 380.
     */
    public void setVideoSize(int videoWidth, int videoHeight, int rotation, boolean forceNotToFit) {
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth != this.videoWidth || videoHeight != this.videoHeight || rotation != this.videoRotation) {
                this.videoWidth = videoWidth;
                this.videoHeight = videoHeight;
                this.videoRotation = rotation;
                // rotation is also passed as computeCrop's vertical shift.
                computeCrop(rotation, forceNotToFit, surfaceWidth, surfaceHeight, videoWidth, videoHeight);

                // Despite its name, modelWidth is the video's height-to-width ratio.
                float modelWidth = 1.0f * videoHeight / videoWidth;
                float rotationY;
                if (rotation > 0) {
                    // 如果底边露出来，偏移动下
                    rotationY = surfaceHeight - rotation - surfaceWidth * modelWidth;
                } else {
                    rotationY = 0;
                }

                AbstractFilter filter = getFilter(14);
                if (filter != null)
                    ((DisplayFilter) filter).setVideoWaterMarkOffset(modelWidth, rotation, rotationY);
            }
        }
    }

    /**
     * Fits the surface aspect ratio over the video and centres it, writing x, y, width and height
     * into cropRect; with no surface width the whole video is used. Example: a 1080 x 1920 surface
     * (ratio 1.778) over a 1080 x 1080 video (ratio 1) takes the else branch, so out_h = 1920 and
     * out_y = round(aTranslateY / 1920 * 1920) + (1080 - 1920) / 2, which is aTranslateY - 420.
     */
    private void computeCrop(float aTranslateY, boolean forceNotToFit, int surfaceWidth, int surfaceHeight, int videoWidth, int videoHeight) {
        if (surfaceWidth <= 0) {
            cropRect.set(0, 0, videoWidth, videoHeight);
            return;
        }
        int out_x = 0;
        int out_y = 0;
        int out_w = videoWidth;
        int out_h = videoHeight;
        float renderer_ratio = 1.0f * surfaceHeight / surfaceWidth;
        float video_ratio = 1.0f * videoHeight / videoWidth;
        // A video taller than the surface keeps its full height and widens the crop; for example a
        // 1080 x 1080 surface over a 720 x 1280 video gives out_w 1280 and out_x -280.
        if (video_ratio > renderer_ratio) {
            out_w = Math.round(out_h / renderer_ratio);
            out_x = (videoWidth - out_w) / 2;
        } else {
            out_h = Math.round(out_w * renderer_ratio);
            // The shift is scaled from surface pixels to crop pixels, and only this branch applies
            // it.
            out_y = Math.round(aTranslateY / surfaceHeight * out_h);
        }
        out_y += (videoHeight - out_h) / 2;
        cropRect.set(out_x, out_y, out_w, out_h);
    }

    public void setWaterMark(IWaterMarkRes waterMark) {
        AbstractFilter filter = getFilter(14);
        if (filter != null) {
            ((DisplayFilter) filter).setWaterMarkRes(waterMark);
        }
    }

    /**
     * Raw preview bytes go to the camera group only; without that group the frame is dropped.
     */
    @Override
    public void onFrame(byte[] data, int width, int height) {
        if (cameraGroup != null) {
            cameraGroup.updatePreviewFrame(data, width, height);
        }
    }

    /**
     * Faces go into the FaceDataHelper singleton, which drawFilters reads for the face count and
     * converts before drawing.
     */
    @Override
    public void setTracks(ArrayList<IFace> tracks) {
        FaceDataHelper.getInstance().setFaceData(tracks);
    }

    /**
     * Per-frame entry point: it runs the chain with the shared quad and then clears reducedMode,
     * so a reduced frame lasts for exactly one call.
     */
    @Override
    public void transform(float[] mvpMatrix, int texId, float[] texMatrix) {
        if (!drawEnabled) {
            return;
        }
        this.drawFilters(mvpMatrix, drawable.getVertexArray(), 0, drawable.getVertexCount(), drawable.getCoordsPerVertex(), drawable.getVertexStride(), texMatrix, drawable.getTexCoordArray(), texId, drawable.getTexCoordStride());
        if (reducedMode) {
            reducedMode = false;
        }
    }

    /**
     * Draws the current framebuffer texture through slot 14 at full surface size into a temporary
     * framebuffer. The runnable runs synchronously while that framebuffer is bound, so it sees
     * that image; the default framebuffer is then rebound and the temporary one destroyed. Without
     * a frameBuffer it only clears the current target to red. It always returns true.
     */
    @Override
    public boolean post(Runnable runnable) {
        GLES20.glViewport(surfaceRect.left, surfaceRect.top, surfaceRect.right, surfaceRect.bottom);
        if (frameBuffer == null) {
            GLES20.glClearColor(1, 0, 0, 1);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return true;
        }
        final IFilter filter = getFilter(14);
        if (filter != null) {
            int texId = frameBuffer.getCurrentTextureId();
            GLFramebuffer framebuffer = new GLFramebuffer(surfaceWidth, surfaceHeight);
            framebuffer.bind(true);
            filter.onDraw(identityMatrix, drawable.getVertexArray(), 0, drawable.getVertexCount(), drawable.getCoordsPerVertex(), drawable.getVertexStride(), identityMatrix, drawable.getTexCoordArray(), texId, drawable.getTexCoordStride());
            if (runnable != null) {
                runnable.run();
            }
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            framebuffer.destroy();
        }
        return true;
    }

    /**
     * Runs once per frame. It first decides which slots are enabled, pulling changed filters out
     * of the groups and resending beauty parameters. Then it either redraws one filter into the
     * crop (still mode with draw type set) or walks the slots upward. Each pass draws into the
     * next framebuffer texture when a later enabled slot exists, reading the texture the previous
     * pass wrote; the first pass with no successor draws to the surface and ends the frame.
     */
    private void drawFilters(float[] mvpMatrix, final FloatBuffer vertexBuffer, int vertexOffset, int vertexCount, int coordsPerVertex, int vertexStride, float[] texMatrix, FloatBuffer texBuffer, int texId, int texStride) {
        // needUpdate starts true and the checks below turn it off when there is nothing to smooth
        // or, outside lite mode, to whiten.
        boolean needUpdate = firstFrame;
        boolean faceFlag = FaceDataHelper.getInstance().getFaceSize() > 0;
        if (beautyData == null
                || (isLiteUserMode() && beautyData.getSmoothSkin() <= 0f)
                || (!isLiteUserMode() && beautyData.getSmoothSkin() <= 0f && beautyData.getSkinWhitening() <= 0f)) {
            needUpdate = false;
        }

        // When the camera group can beautify by itself, it takes the flag and needUpdate is
        // cleared, which keeps slot 2 off.
        if (cameraGroup != null) {
            cameraGroup.isYuvFilter();
            if (cameraGroup.hasBeauty()) {
                cameraGroup.setBeautyEnable(needUpdate);
                needUpdate = false;
            }
            // The camera group's current filter is copied into slot 0 only when switching is
            // allowed and the filter changed.
            if (cameraGroup.canSwitchToYuvFilter() && cameraGroup.filterIsChange()) {
                putFilter(0, cameraGroup.getFilter());
            }
        }
        // Beauty parameters are resent when the beauty group swapped its filter or setFullSmooth
        // changed the mode.
        boolean paramsChanged = false;
        if (beautyGroup != null && beautyGroup.filterIsChange()) {
            putFilter(2, beautyGroup.getFilter());
            paramsChanged = true;
        }
        if (paramsDirty) {
            paramsDirty = false;
            paramsChanged = true;
        }
        if (paramsChanged) {
            if (beautyData != null && beautyGroup != null) {
                //美肤
                float smoothDegree = beautyData.getSmoothSkin();
                // Example: smoothing 0.8 is sent as 0.4 unless full smoothing is on; lite mode
                // always sends 0 whitening, and slot 4 is enabled for whitening there instead.
                if (!fullSmooth) {
                    smoothDegree = smoothDegree * 0.5f;
                }
                float brightDegree = isLiteUserMode() ? 0f : beautyData.getSkinWhitening();
                beautyGroup.setBeautyParams(smoothDegree, brightDegree);
            }
        }
        if (colorGroup != null && colorGroup.filterIsChange()) {
            putFilter(10, colorGroup.getFilter());
        }
        if (shapeGroup != null && shapeGroup.filterIsChange()) {
            putFilter(8, shapeGroup.getFilter());
        }
        // Enable flags are recomputed every frame from the stored data and modes, so a flag set
        // elsewhere holds only until the next frame; slots 5 and 6 also need at least one tracked
        // face.
        setFilterEnabled(4, isLiteUserMode() && beautyData != null && beautyData.getSkinWhitening() != 0F);
        setFilterEnabled(13, faceTrackEnabled);
        setFilterEnabled(2, !filtersDisabled && needUpdate);
        // Teeth whitening stays off while lip makeup is active.
        setFilterEnabled(5, !filtersDisabled && faceFlag && !lipMakeUpActive && beautyData != null && beautyData.getTeethWhitening() > 0);
        setFilterEnabled(3, !filtersDisabled && beautyData != null && beautyData.getClarityAlpha() > 0);
        setFilterEnabled(6, !filtersDisabled && faceFlag && (shapeData != null || makeUpsData != null));
        setFilterEnabled(9, !filtersDisabled && blurEnabled);
        // The color lookup and cartoon filters exclude each other: cartoonEnabled switches slot 10
        // off and slot 12 on.
        setFilterEnabled(10, !filtersDisabled && !cartoonEnabled);
        setFilterEnabled(11, !filtersDisabled && specialEffectEnabled); //特效
        setFilterEnabled(12, !filtersDisabled && cartoonEnabled);

        // Before reset or after setMirror nothing is drawn and the target is left untouched.
        if (filterMap == null || filterMap.isEmpty()) {
            return;
        }

        // In still mode with draw type set, the chain is skipped and only the filter that ended
        // the last frame is redrawn, into cropRect. Its source is the secondBuffer copy when the
        // last frame made one, otherwise the previous framebuffer texture.
        if (drawTypeEnabled && stillMode && currentFilter != null) {
            GLES20.glViewport(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
            setBlend(currentFilter.isNeedBlend());
            mirrorMatrix = identityMatrix;
            // As in the chain below, slot 0 takes the caller's texture matrix here.
            if (currentFilterId == 0) {
                mirrorMatrix = texMatrix;
            }
            int target;
            if (usingSecondBuffer && secondBuffer != null) {
                target = secondBuffer.getTextureId();
            } else {
                target = getPreviousTexture(texId);
            }
            currentFilter.onDraw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, coordsPerVertex, vertexStride, mirrorMatrix, texBuffer, target, texStride);
            setBlend(false);
            return;
        }

        GLES20.glViewport(viewportRect.left, viewportRect.top, viewportRect.right, viewportRect.bottom);

        // Face data is converted once per frame, before any face filter draws.
        FaceDataHelper.getInstance().checkAndConvertData();

        currentFilterId = 0;
        nextFilterId = 0;
        currentFilter = null;
        nextFilter = null;
        bindSucceeded = false;
        usingSecondBuffer = false;
        // Static image mode skips the reset, so the framebuffer state left by renderStaticImage's
        // first pass is kept.
        if (frameBuffer != null && !staticImageMode) {
            frameBuffer.reset();
        }
        // The loop makes at most 16 passes and stops once the slot id passes 16, so a filter put
        // above slot 16 never draws.
        int maxFilterId = 16;
        int maxTimes = 16;
        for (int i = 0; i < maxTimes; i++) {
            if (currentFilterId > maxFilterId) {
                break;
            }
            currentFilter = filterMap.get(currentFilterId);
            // Empty or hidden slots are skipped. The first slot drawn is not checked for its own
            // enable flag; every later one is, through the successor search below.
            if (currentFilter == null || !isFilterVisible(currentFilterId)) {
                currentFilterId++;
                continue;
            }
            nextFilterId = currentFilterId + 1;
            bindSucceeded = false;
            // skip moves in step with nextFilterId, so the search stops before slot 16; slot 15 is
            // the highest slot that can follow another pass.
            int skip = nextFilterId;
            // find the next enabled filter and render the current one into the framebuffer for it
            while (framebufferReady && skip < maxTimes && nextFilterId <= maxFilterId) {
                nextFilter = filterMap.get(nextFilterId);
                // Without a frameBuffer no successor is accepted, so the current pass becomes the
                // last one.
                if (nextFilter == null || !isFilterVisible(nextFilterId) || !nextFilter.isFilterEnable() || frameBuffer == null) {
                    nextFilterId++;
                    skip++;
                    continue;
                }
                currentFilter.setFramebuffer(frameBuffer);
                // The color filter in slot 10 gets the composite group each time it draws into the
                // framebuffer.
                if (currentFilterId == 10) {
                    currentFilter.setFilterGroups(compositeGroup);
                }
                // bindNext makes the next texture the render target; if it fails, the current pass
                // is treated as the last one.
                bindSucceeded = frameBuffer.bindNext(true);
                break;
            }
            setBlend(currentFilter.isNeedBlend());
            // Slot 0 gets the caller's texture matrix, and so does slot 14 in the image export
            // modes; renderImage and renderStaticImage use this to flip the image. Every other
            // slot uses identity.
            mirrorMatrix = identityMatrix;
            if (currentFilterId == 0) {
                mirrorMatrix = texMatrix;
            } else if ((staticImageMode || exportingImage) && currentFilterId == 14) {
                mirrorMatrix = texMatrix;
            }
            // Source is the texture the previous pass wrote, or the input texture when none has
            // been written.
            int src = getPreviousTexture(texId);
            // Last pass: in still mode it is first drawn into secondBuffer for later redraws. It
            // is then drawn again at full surface size to the default framebuffer, or to
            // extraBuffer when one is set.
            if (!bindSucceeded) {
                if (frameBuffer != null) {
                    frameBuffer.setHasBind(false);
                }
                if (stillMode && secondBuffer != null) {
                    usingSecondBuffer = secondBuffer.bind(true);
                    if (usingSecondBuffer) {
                        currentFilter.onDraw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, coordsPerVertex, vertexStride, mirrorMatrix, texBuffer, src, texStride);
                        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    }
                }
                // When slot 0 is the only pass and no secondBuffer copy was made, it draws into
                // whatever framebuffer the caller had bound.
                if (!usingSecondBuffer && currentFilterId != 0) {
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                }
                if (extraBuffer != null) {
                    extraBuffer.bind(true);
                }
                GLES20.glViewport(surfaceRect.left, surfaceRect.top, surfaceRect.right, surfaceRect.bottom);
                currentFilter.onDraw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, coordsPerVertex, vertexStride, mirrorMatrix, texBuffer, src, texStride);
                break;
            } else {
                currentFilter.onDraw(mvpMatrix, vertexBuffer, vertexOffset, vertexCount, coordsPerVertex, vertexStride, mirrorMatrix, texBuffer, src, texStride);
                // In static image mode the chain stops right after slot 14, leaving its target
                // bound for the read-back in renderStaticImage.
                if (staticImageMode && currentFilterId == 14) {
                    return;
                }
            }
            // Jump straight to the successor found above; the slots in between were empty, hidden
            // or disabled.
            currentFilterId = nextFilterId;
            currentFilter = nextFilter;
            nextFilter = null;
        }
        // Reached after the last pass; the early returns above skip it, and the still-mode branch
        // turns blending off itself.
        setBlend(false);
    }

    /**
     * Returns whether the slot existed; missing slots are skipped without error.
     */
    private boolean setFilterEnabled(Integer filterId, boolean enabled) {
        AbstractFilter filter = getFilter(filterId);
        if (filter != null) {
            filter.setFilterEnable(enabled);
            return true;
        }
        return false;
    }

    /**
     * Slot 1 gets the strength unchanged; for example, 0.75 also sets the color group alpha to 75.
     */
    public void setLutStrength(float strength) {
        AbstractFilter filter = getFilter(1);
        if (filter instanceof StrengthFilter) {
            ((StrengthFilter) filter).setStrength(strength);
        }
        // the lookup in slot 10 draws the strength (0..1) as its alpha (0..100)
        setColorAlpha(Math.round(strength * 100));
    }

    /**
     * Stores the data and pushes each value to its consumer at once: smoothing and whitening to
     * the beauty group, whitening to slot 4 in lite mode, teeth whitening to slot 5 and clarity to
     * slot 3. A null argument only clears the stored data, which turns slots 2, 3, 4 and 5 off on
     * the next frame. The final cast requires the object to also implement IBeautyMakeUpsData,
     * otherwise it throws ClassCastException.
     */
    public void setBeautyData(IBeautyData data) {
        beautyData = data;
        if (beautyData != null) {
            if (beautyGroup != null) {
                float smoothDegree = beautyData.getSmoothSkin();
                if (!fullSmooth) {
                    smoothDegree = smoothDegree * 0.5f;
                }
                float brightDegree = isLiteUserMode() ? 0f : beautyData.getSkinWhitening();
                beautyGroup.setBeautyParams(smoothDegree, brightDegree);
            }

            if (isLiteUserMode()) {
                if (skinColorFilter != null) {
                    skinColorFilter.setStrengthScale(beautyData.getSkinWhitening());
                }
            }

            IFilter filter = getFilter(5);
            if (filter instanceof MakeUpMouthV2) {
                ((MakeUpMouthV2) filter).setWhitenTeethParams(beautyData.getTeethWhitening());
            } else if (filter instanceof MouthTeethFilter) {
                ((MouthTeethFilter) filter).setWhitenTeethParams(beautyData.getTeethWhitening());
            }

            filter = getFilter(3);
            if (filter instanceof BeautySharpFilter) {
                ((BeautySharpFilter) filter).setClarityAlpha((beautyData.getClarityAlpha()));
            }

            // 美妆也传了一个数据
            setMakeUpsData2((IBeautyMakeUpsData) beautyData);
        }
    }

    /**
     * A null argument only clears the stored reference; slot 6 runs while either shape or makeup
     * data is set and a face is tracked.
     */
    public void setShapeData(IShapeData data) {
        shapeData = data;
        if (shapeData != null) {
            IFilter filter = getFilter(6);
            if (filter instanceof BeautifyFilterV3) {
                ((BeautifyFilterV3) filter).setShapeData(shapeData);
            }
        }
    }

    /**
     * lipMakeUpActive is only recalculated when slot 6 is a BeautifyFilterV3, and a null argument
     * leaves it unchanged.
     */
    public void setMakeUpsData2(IBeautyMakeUpsData data) {
        makeUpsData = data;
        if (makeUpsData != null) {
            IFilter filter = getFilter(6);
            if (filter instanceof BeautifyFilterV3) {
                ((BeautifyFilterV3) filter).setMakeUpsData(makeUpsData);

                // Lip makeup counts as active only with lip data, a lip resource and non-zero lip
                // alpha.
                if (makeUpsData == null) {
                    lipMakeUpActive = false;
                } else if (makeUpsData.getLipData() == null || makeUpsData.getLipData().getLipRes() == null || data.getLipData().getLipAlpha() == 0) {
                    lipMakeUpActive = false;
                } else {
                    lipMakeUpActive = true;
                }
            }
        }
    }

    /*
     * 整体色彩的设置，通用
     * */
    public void setColorFilter(IColorFilterRes res) {
        if (res == null)
            return;
        // Filter type 2 selects cartoon mode and leaves the color group and its data as they were;
        // any other type leaves cartoon mode.
        if (res.getFilterType() == 2) {
            cartoonEnabled = true;
            specialEffectEnabled = false;
        } else {
            cartoonEnabled = false;

            if (colorGroup != null) {
                int filterId = res.getResId();
                // Example: resId 1066303 maps to 1066303 - 1066299 = 4, giving ids 1 to 10 for
                // that range; 0 and unknown ids map to 11, and 2000000 is kept as is.
                int colorFilterId = toFilterType(filterId);
                // Id 11 without usable first filter data falls back to id 0.
                boolean hasColor = !(colorFilterId == 11 && (res.getFilterData() == null || res.getFilterData().length < 1 || res.getFilterData()[0] == null || res.getFilterData()[0].getRes() == null));
                if (!hasColor) {
                    colorFilterId = 0;
                }
                // For id 0 the data is set before switching filters; for other ids it is set after
                // the switch.
                if (colorFilterId == 0) {
                    colorGroup.setFilterData(res);
                    colorGroup.changeFilterById(colorFilterId);
                } else {
                    colorGroup.changeFilterById(colorFilterId);
                    colorGroup.setFilterData(res);
                }
            }

            // The special effect stays on only if slot 11 accepts the effect data.
            if (res.getSpecialEffectData() != null) {
                AbstractFilter filter = getFilter(11);
                if (filter instanceof SpecialEffectFilter) {
                    specialEffectEnabled = ((SpecialEffectFilter) filter).setSpecialEffectData(res.getSpecialEffectData());
                }
            } else {
                specialEffectEnabled = false;
            }
        }
    }

    /**
     * Slot 11 is cast without a type check, which holds because reset puts only a
     * SpecialEffectFilter there.
     */
    public void setOrientation(float viewRatio, int orientation, int rotate) {
        if (colorGroup != null) {
            colorGroup.setRatioAndOrientation(viewRatio, orientation, rotate);
        }
        if (circleBlurFilter != null) {
            circleBlurFilter.setOrientation(orientation);
        }
        //设置特效视频偏移
        AbstractFilter filter = getFilter(11);
        if (filter != null) {
            ((SpecialEffectFilter) filter).setUpCut(rotate);
        }
    }

    /**
     * Renders one ImageData offscreen on the given EGL core and returns it as a Bitmap, or null
     * for missing input or an empty output size. It reuses this manager's chain and resets the
     * size and framebuffers to the output size, so live preview sizing is replaced. Type 1 sources
     * go through the full filter chain; others are drawn by a single image renderer. Rendering
     * errors are logged and the pixels are read back anyway.
     */
    public Bitmap renderImage(EglCore2 eglCore, ImageData source, FaceFilterData filterData) {
        if (eglCore == null || source == null || source.source == null) {
            return null;
        }

        // prepare must run before getOutputSize.
        source.prepare();
        int[] outputSize = source.getOutputSize();
        int outWidth = outputSize[0];
        int outHeight = outputSize[1];
        if (outWidth <= 0 || outHeight <= 0) {
            return null;
        }

        //可见surface
        RenderSurface windowRS = new RenderSurface(eglCore);

        long tt4 = System.currentTimeMillis();
        // The new surface must be current before any GL call below.
        windowRS.createSurface(outWidth, outHeight);
        windowRS.makeCurrent();
        LogUtils.logErrorWithTag("bbb MyRenderManager", "renderImg: initSurface:" + (System.currentTimeMillis() - tt4));

        GLES20.glViewport(0, 0, outWidth, outHeight);

        Bitmap bitmap = null;


        try {
            setSizeAndScale(outWidth, outHeight, 1.0f);

            // Rebuilds both framebuffers at the output size.
            stopTracking();
            if (source.type == 1) {
                long time = System.currentTimeMillis();
                if (filterData != null) {
                    setTracks(filterData.faces);
                    // offsetX serves as the wanted height-to-width ratio; only a ratio of 1 passes
                    // the vertical offset to setOrientation.
                    if (source.offsetX == 1) {
                        int h = Math.round(source.zoom * outHeight);
                        // A frameIndex of -1 becomes orientation 0; other values are used
                        // unchanged.
                        int orientation = source.frameIndex == -1 ? 0 : source.frameIndex;
                        setOrientation(1 / source.offsetX, orientation, h);
                    }
                }
                int inputTextureId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D, (Bitmap) source.source);
                // source.source is cleared once the texture exists, so a second renderImage call
                // with this ImageData returns null.
                source.source = null;
                GlitchData glitchData = null;

                if (filterData != null && filterData.colorFilter != null) {
                    ISpecialEffectRes colorFilter = filterData.colorFilter;
                    // Effect type 0 data is cast to GlitchData and set to use an external
                    // animation timestamp for this render; the flag is switched back after
                    // drawing.
                    if (colorFilter.getSpecialEffectData() != null && colorFilter.getSpecialEffectData().getEffectType() == 0) {
                        glitchData = (GlitchData) colorFilter.getSpecialEffectData();
                        glitchData.setUseExtAnimTimeStamp(true);
                    }
                }

                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                float[] mvpMatrix = new float[16];
                Matrix.setIdentityM(mvpMatrix, 0);
                float[] texMatrix = new float[16];
                Matrix.setIdentityM(texMatrix, 0);
                //这里再加上上下镜像
                Matrix.translateM(texMatrix, 0, 0.5f, 0.5f, 0);
                // Scaling y by -1 about the centre (0.5, 0.5) flips the rows, because bitmap rows
                // run top-down while GL texture rows run bottom-up.
                Matrix.scaleM(texMatrix, 0, 1, -1, 1);
                Matrix.translateM(texMatrix, 0, -0.5f, -0.5f, 0);
                AbstractFilter cameraFilter = getFilter(0);
                AbstractFilter displayFilter = getFilter(14);
                if (displayFilter != null) {
                    displayFilter.setDrawType(true);
                    ((DisplayFilter) displayFilter).setRecordMirror(0, -1);
                }
                // The display filter temporarily takes slot 0 so the chain starts with it, and the
                // camera filter is put back after the draw.
                putFilter(0, displayFilter);

                long startTime = System.currentTimeMillis();
                // exportingImage makes slot 14 use texMatrix inside drawFilters.
                exportingImage = true;
                transform(mvpMatrix, inputTextureId, texMatrix);
                exportingImage = false;
                GLES20.glDeleteTextures(1, new int[]{inputTextureId}, 0);
                LogUtils.logErrorWithTag("bbb MyRenderManager", "MyRenderManager --> drawFrame: " + (System.currentTimeMillis() - startTime));
                putFilter(0, cameraFilter);

                if (glitchData != null) {
                    glitchData.setUseExtAnimTimeStamp(false);
                }
                // glFinish waits for the GPU so the pixels are complete before they are read.
                GLES20.glFinish();
                LogUtils.logErrorWithTag("bbb MyRenderManager", "onDraw: time:" + (System.currentTimeMillis() - time));
            } else {
                ImageRenderer renderer;
                // scaleMode 1 uses CropImageRenderer; either renderer is cast to TextureFilter to
                // release its program.
                if (source.scaleMode == 1) {
                    renderer = new CropImageRenderer(context);
                } else {
                    renderer = new TextureFilter(context);
                }

                long time = System.currentTimeMillis();
                renderer.setSize(outWidth, outHeight);
                renderer.loadImage(source);
                source.source = null;
                renderer.draw();
                GLES20.glFinish();
                ((TextureFilter) renderer).releaseProgram();
                LogUtils.logErrorWithTag("bbb MyRenderManager", "onDraw: time:" + (System.currentTimeMillis() - time));
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }


        // Read-back rectangle: x comes from offsetY and y from zoom, both as fractions of the
        // output, and offsetX is the wanted height-to-width ratio. Example: output 1080 x 1920
        // (ratio 1.778) with offsetX 2 gives width round(1920 / 2) = 960, x = (1080 - 960) / 2 =
        // 60 and height 1920. offsetX 1 gives 1080 x 1080 starting at y = zoom * 1920.
        int x = Math.round(source.offsetY * outWidth);
        int y = Math.round(source.zoom * outHeight);
        int width;
        int height;

        float ratio = 1f * outHeight / outWidth;
        if (source.offsetX != 0 && source.offsetX != ratio) {
            if (source.offsetX > ratio) {
                width = Math.round(outHeight / source.offsetX);
                x = (outWidth - width) / 2;
                height = outHeight;
            } else {
                height = Math.round(outWidth * source.offsetX);
                width = outWidth;
            }
        } else {
            height = outHeight;
            width = outWidth;
        }


        // Clamp so the rectangle ends inside the output.
        if (x + width > outWidth) {
            x = outWidth - width;
        }
        if (y + height > outHeight) {
            y = outHeight - height;
        }

        long readStart = System.currentTimeMillis();
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
        ((Buffer) buffer).rewind();
        // glReadPixels reads from the currently bound framebuffer with a bottom-left origin, four
        // RGBA bytes per pixel.
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        LogUtils.logErrorWithTag("bbb MyRenderManager", "renderImg: " + (System.currentTimeMillis() - readStart));

        if (extraBuffer != null) {
            extraBuffer.destroy();
            extraBuffer = null;
        }
        // The surface can be released here because the pixels are already in the buffer.
        windowRS.release();
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ((Buffer) buffer).rewind();
        // RGBA bytes match the in-memory layout of ARGB_8888, so they copy without conversion.
        bitmap.copyPixelsFromBuffer(buffer);
        // quality is used as a rotation in degrees; for example, 90 returns a bitmap with width
        // and height swapped.
        if (source.quality != 0) {
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setRotate(source.quality);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    /**
     * Renders a camera still from a CameraImageBuilder. It detects faces on the bitmap, then draws
     * the bitmap rotated and flipped into the framebuffer with a pass-through filter. That texture
     * then runs through the chain and the crop is read back. Slots 0, 14 and 15 are replaced by
     * the pass-through filter and the camera group is released, and neither is restored here.
     * Returns null when the builder has no bitmap.
     */
    public Bitmap renderStaticImage(CameraImageBuilder builder) {
        staticImageMode = true;
        int outWidth = builder.getScaledWidth();
        int outHeight = builder.getScaledHeight();
        // Same crop rule as renderImage, except that centring along the cropped axis happens only
        // when isScreenRatioUsed is true; otherwise x and y keep the builder's offsets.
        int x = Math.round(builder.getWidthRatio() * outWidth);
        int y = Math.round(builder.getHeightRatio() * outHeight);
        int width;
        int height;

        float ratio = 1f * outHeight / outWidth;
        if (builder.getRatio() != 0 && builder.getRatio() != ratio) {
            if (builder.getRatio() > ratio) {
                width = Math.round(outHeight / builder.getRatio());
                if (builder.isScreenRatioUsed()) {
                    x = (outWidth - width) / 2;
                }
                height = outHeight;
            } else {
                height = Math.round(outWidth * builder.getRatio());
                y = builder.isScreenRatioUsed() ? (outHeight - height) / 2 : y;
                width = outWidth;
            }
        } else {
            width = outWidth;
            height = outHeight;
        }
        if (x + width > outWidth) {
            x = outWidth - width;
        }
        if (y + height > outHeight) {
            y = outHeight - height;
        }
        // staticImageMode is cleared on this early return, and no GL work has been done yet.
        if (builder.getBitmap() == null) {
            staticImageMode = false;
            return null;
        }
        //识别人脸
        ArrayList<PocoFace> faces = PocoFaceTracker.getInstance().trackFacesToList(
                builder.getBitmap(), (360 - builder.getRotation()) % 360 / 90);
        // The tracker orientation index is (360 - rotation) % 360 / 90, so rotation 90 gives 3 and
        // rotation 0 gives 0. Each face is rotated by the same degree and flipped when
        // isKeepOriginal is set; no faces clears the shared data.
        if (faces != null) {
            ArrayList<IFace> tracks = new ArrayList<IFace>(faces.size());
            int degree = (360 - builder.getRotation()) % 360;
            boolean verticalMirror = builder.isKeepOriginal();
            for (int i = 0; i < faces.size(); i++) {
                PocoFace face = faces.get(i);
                tracks.add(face.rotateFace(false, degree).flipFace(false, verticalMirror ? 1 : 0));
            }
            FaceDataHelper.getInstance().setFaceData(tracks);
        } else {
            FaceDataHelper.getInstance().setFaceData(null);
        }
        // The builder's bitmap is dropped once it is uploaded.
        int inputTextureId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D, builder.getBitmap());
        builder.setBitmap(null);
        // With a non-positive output size frameBuffer stays null, and the bindNext call below
        // throws NullPointerException.
        setSizeAndScale(outWidth, outHeight, 1.0f);
        stopTracking();
        PassThroughFilter filter = new PassThroughFilter(context);
        filter.setRenderScale(1.0f);
        filter.setViewSize(surfaceWidth, surfaceHeight);
        // Slot 15 gives slot 14 a successor, so when the pass-through filter is enabled slot 14
        // draws into the framebuffer and the chain returns there in static image mode.
        putFilter(0, filter);
        putFilter(14, filter);
        putFilter(15, filter);
        // With the camera group gone, drawFilters cannot copy its filter back into slot 0.
        if (cameraGroup != null) {
            cameraGroup.release(true);
            cameraGroup = null;
        }
        float[] texMatrix = new float[16];
        Matrix.setIdentityM(texMatrix, 0);
        Matrix.translateM(texMatrix, 0, 0.5f, 0.5f, 0);
        // First-pass matrix: rotate by the builder rotation about the centre; targetSize 1 then
        // flips x, 2 flips y and 3 flips both.
        Matrix.rotateM(texMatrix, 0, builder.getRotation(), 0, 0, 1);
        if (builder.getTargetSize() == 1) {
            Matrix.scaleM(texMatrix, 0, -1, 1, 1);
        } else if (builder.getTargetSize() == 2) {
            Matrix.scaleM(texMatrix, 0, 1, -1, 1);
        } else if (builder.getTargetSize() == 3) {
            Matrix.scaleM(texMatrix, 0, -1, -1, 1);
        }
        Matrix.translateM(texMatrix, 0, -0.5f, -0.5f, 0);
        // This pass writes the upright image into a framebuffer texture, which becomes the chain's
        // input.
        frameBuffer.bindNext(true);
        filter.onDraw(identityMatrix, drawable.getVertexArray(), 0, drawable.getVertexCount(),
                drawable.getCoordsPerVertex(), drawable.getVertexStride(), texMatrix, drawable.getTexCoordArray(), inputTextureId, drawable.getTexCoordStride());
        int textureId = frameBuffer.getCurrentTextureId();
        frameBuffer.unbind();
        GLES20.glDeleteTextures(1, new int[]{inputTextureId}, 0);
        // Only a ratio of 1 passes the crop y to setOrientation.
        if (builder.getRatio() == 1) {
            setOrientation(1 / builder.getRatio(), 0, y);
        }
        Matrix.setIdentityM(texMatrix, 0);
        Matrix.translateM(texMatrix, 0, 0.5f, 0.5f, 0);
        // The second matrix always flips y and also flips x when isKeepRatio is true.
        if (builder.isKeepRatio()) {
            Matrix.scaleM(texMatrix, 0, -1, 1, 1);
        }
        Matrix.scaleM(texMatrix, 0, 1, -1, 1);
        Matrix.translateM(texMatrix, 0, -0.5f, -0.5f, 0);
        GLES20.glClearColor(1, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // staticImageMode is still true here, so drawFilters keeps the framebuffer state and stops
        // after slot 14.
        transform(identityMatrix, textureId, texMatrix);
        // The buffer is sized for the whole output, which also covers the smaller crop read into
        // it.
        ByteBuffer buffer = ByteBuffer.allocateDirect(outWidth * outHeight * 4);
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        ((Buffer) buffer).rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buffer);
        staticImageMode = false;
        return bitmap;
    }

    /**
     * GL never hands out texture name 0, so a value below 1 means no pass has written yet and the
     * input texture is used.
     */
    private int getPreviousTexture(int inputTexture) {
        if (frameBuffer != null) {
            int previous = frameBuffer.getPreviousTextureId();
            if (previous >= 1) {
                return previous;
            }
        }
        return inputTexture;
    }

    /**
     * Shares the mapping traced in setColorFilter: only the listed range is shifted, 2000000
     * passes through and all other ids become 11.
     */
    private int toFilterType(int resId) {
        int filterId = resId;
        if (filterId == 0) {
            return 11;
        }
        if (filterId >= 1066300 && filterId <= 1066309) {
            return filterId - 1066299;
        } else if (filterId == 2000000) {
            return filterId;
        }
        return 11;
    }

    /**
     * Lite mode turns slot 4 on and selects beauty group filter 5; other modes turn slot 4 off and
     * select 4. drawFilters recomputes slot 4's flag each frame, so this enable holds only until
     * the next frame.
     */
    @Override
    public void onUserModeChanged(@NonNull AppUserMode userMode) {
        super.onUserModeChanged(userMode);
        if (beautyGroup != null) {
            if (isLiteUserMode()) {
                setFilterEnabled(4, true);
                beautyGroup.changeFilterById(5);
            } else {
                setFilterEnabled(4, false);
                beautyGroup.changeFilterById(4);
            }
        }
    }

    /**
     * The blur filter is sized at once because it can be created after setSizeAndScale has already
     * run.
     */
    private void initCircleBlur() {
        if (getFilter(9) == null) {
            try {
                circleBlurFilter = new CircleBlurFilter(context);
                putFilter(9, circleBlurFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (circleBlurFilter != null) {
                circleBlurFilter.setRenderScale(renderScale);
                circleBlurFilter.setViewSize(renderWidth, renderHeight);
            }
        }
    }

    /**
     * Slot 6 gets a BeautifyFilterV3 linked to a new BeautifyFilterGroup and to a makeup wrap
     * filter that shares makeUpGroup. The group and wrap filter are only set up when the slot was
     * empty, and a failed group build attaches null.
     */
    private void initBeautify() {
        AbstractFilter filter = getFilter(6);
        if (filter == null) {
            try {
                filter = new BeautifyFilterV3(context);
                putFilter(6, filter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (filter != null && beautifyGroup == null) {
                try {
                    beautifyGroup = new BeautifyFilterGroup(context);
                } catch (Exception e) {
                    e.printStackTrace();
                    beautifyGroup = null;
                }
                filter.setFilterGroups(beautifyGroup);

                try {
                    MakeUpWrapFilter makeUpWrapFilter = new MakeUpWrapFilter(context);
                    makeUpWrapFilter.setFilterGroups(makeUpGroup);
                    ((BeautifyFilterV3) filter).setMakeUpWrapFilter(makeUpWrapFilter);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike the other init helpers, this one applies the render size even when slot 4 already
     * existed.
     */
    private void initSkinColor() {
        AbstractFilter filter = getFilter(4);
        if (filter == null) {
            try {
                filter = skinColorFilter = new SkinColorFilter(context);
                putFilter(4, skinColorFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (filter != null) {
            filter.setRenderScale(renderScale);
            filter.setViewSize(renderWidth, renderHeight);
        }
    }
}

/*
 * Renders the exported video frames onto the recorder's surface on a fixed 40 ms grid, acting as a
 * SurfaceRecorder.RecorderCallback. onStart builds the frame renderer, the filter chain and two
 * FrameBuffers, and the listener wires those buffers to a decoder; onSizeChanged then sets the
 * viewport, the watermark and the effect cache. On each onStop, the current buffer's frame goes
 * through the filter chain into a render target, and so does the next clip's frame while a looping
 * transition runs. Every grid time up to the decoded timestamp is then drawn and reported through
 * onFrameTime. At clip boundaries, onClipFinished and seekToFrame move the shared timeOffset,
 * lastTime and transition state.
 */
package com.elnenor.video.save;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.Matrix;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.elnenor.beauty.data.IBeautyShapeDataImpl;
import com.elnenor.gl.face.FaceDataHelper;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.video.save.render.OriginRenderer;
import com.elnenor.video.save.transition.KeyUtils;
import com.elnenor.video.save.transition.NoneTransition;
import com.elnenor.video.save.transition.TransitionEffect;
import com.elnenor.videosupportlibs.b.Identifiable;
import com.elnenor.videosupportlibs.c.a.FrameBuffer;
import com.elnenor.videosupportlibs.c.a.MatrixUtils;

import app.beauty.sync.RenderSync;
import app.media.video.render.gl.ShaderLoader;
import app.beauty.render.BeautyRenderer;

import java.util.ArrayList;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glViewport;

public class VideoSaveRenderer implements SurfaceRecorder.RecorderCallback {

    // duration of one output frame in microseconds
    private static final long FRAME_INTERVAL = 40000L;

    /**
     * Export settings: clips with per-clip size, rotation, matrices and duration, color filters
     * and beauty shapes keyed by clip id, and the watermark; release sets it to null.
     */
    private ExportParams project;

    private Context context;
    private PlaybackListener callback;
    private int viewWidth, viewHeight;

    /**
     * The transition being drawn, the cache key it is stored under, and the finish listener that
     * is attached only to whichever effect is current.
     */
    private TransitionEffect currentEffect;
    private int effectId;
    private TransitionEffect.OnFinishListener effectListener;

    // video frame decoder
    private FrameBuffer decoder;

    /**
     * Buffer for the clip after the current one; swapTextures exchanges it with decoder at every
     * clip boundary except the last.
     */
    private FrameBuffer nextDecoder;

    /**
     * Last raw frame taken from decoder; renderRemainingFrames reuses it to draw the tail of the
     * final transition.
     */
    private byte[] currentFrame;

    private byte[] nextFrame;

    /**
     * Logo overlay blended after each drawn frame; null when there is no watermark, showWatermark
     * is false or the image fails to decode.
     */
    private OriginRenderer watermark;

    /**
     * Texture ids that swapTextures exchanges and release deletes; -1 means none is held.
     */
    private int texture = -1;
    private int spareTexture = -1;
    /**
     * Render-target texture ids from the latest renderTexture calls; a nextTexture of -1 means no
     * incoming clip is drawn.
     */
    private int nextTexture;
    private int currentTexture;

    private FrameRenderer renderer;

    // filter texture processor
    private BeautyRenderer filterChain;

    private int frameWidth, frameHeight;

    /**
     * Clip rotation in degrees, copied from the clip in prepareClip and used by applyRotation and
     * by face detection.
     */
    private int rotation;

    /**
     * Refreshed from the listener at the start of each onStop; prepareClip compares against it to
     * pick the current or the next matrix slot.
     */
    private int currentIndex;

    /**
     * Per-slot flip-and-rotate matrices rebuilt by applyRotation, then multiplied with each clip's
     * transformMatrix into currentTransform or nextTransform.
     */
    private float[] currentMatrix;

    private float[] nextMatrix;
    private float[] currentTransform = new float[16];
    private float[] nextTransform = new float[16];

    /**
     * Transitions keyed by id; selectEffect creates entries on demand and releaseEffects frees
     * them all.
     */
    private SparseArray<TransitionEffect> effects = new SparseArray<>();

    /**
     * Grid time of the last drawn frame; starting at -FRAME_INTERVAL lets a frame with timestamp 0
     * pass the render check.
     */
    private long lastTime = -FRAME_INTERVAL;
    /**
     * Added to every clip-local time before it is reported, so timestamps keep growing across
     * clips.
     */
    private long timeOffset = 0;

    /**
     * Set by onClipFinished when the transition is starting; the next onStop then re-anchors the
     * grid instead of drawing.
     */
    private boolean pendingSeek = false;

    public VideoSaveRenderer(Context context, ExportParams project, PlaybackListener callback) {
        this.context = context;
        this.project = project;
        this.callback = callback;
        initMatrices();
    }

    /**
     * renderer and filterChain must be built here because onSizeChanged and onStop use them; the
     * buffers are handed to the listener only after both exist.
     */
    @Override
    public void onStart() {
        glClearColor(0f, 0f, 0f, 1f);

        renderer = new FrameRenderer(context);

        //total filter chain
        filterChain = new BeautyRenderer(context);
        filterChain.resetAllFilters();

        decoder = new FrameBuffer();
        nextDecoder = new FrameBuffer();
        if (callback != null) {
            callback.onDecodersReady(decoder, nextDecoder);
        }
    }


    /**
     * Besides the viewport, this rebuilds the watermark and resets the effect cache to a single
     * NoneTransition, so it has to run before the first onStop.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;
        renderer.resetPipeline(width, height);
        if (project.watermark != null && project.showWatermark) {
            Bitmap logo = null;
            // A String watermark is decoded as a file path and an Integer as a resource id; any
            // other type, or a failed decode, leaves no watermark.
            if (project.watermark instanceof String) {
                logo = BitmapFactory.decodeFile((String) project.watermark);
            } else if (project.watermark instanceof Integer) {
                logo = BitmapFactory.decodeResource(context.getResources(), (Integer) project.watermark);
            }
            if (logo != null) {
                watermark = new OriginRenderer(context);
                // Views with height/width below 1 shrink the logo to 0.8. Views wider than 1080 px
                // scale the logo and the margin by width/1080, while narrower ones keep 1. For
                // 1920×1080 this gives scaleHW 0.8, mul 1.78 and marPx 71.1.
                float scaleHW = 1.0f;
                if (viewHeight * 1.f / viewWidth < 1) {
                    scaleHW = 0.8f;
                }
                float lenOfVideo = 1.f*viewWidth;
                float mul = lenOfVideo/1080;
                if (mul < 1){
                    mul = 1;
                }
                float marPx = 40* mul;
                // Margins and scales are fractions of the view. A 200×80 logo in a 720×1280 view
                // gives marginH 0.056, marginV 0.031, scaleV 0.278 and scaleH 0.0625, so the
                // translation is about (-0.667, -0.906): each axis is offset from -1 by margin
                // plus scale.
                float marginH = marPx / viewWidth;
                float marginV = marPx / viewHeight;
                float scaleV = ((float) logo.getWidth()) / viewWidth * scaleHW * mul;
                float scaleH = ((float) logo.getHeight()) / viewHeight * scaleHW * mul;
                watermark.setTranslateScale(marginH +scaleV - 1, marginV +scaleH - 1, scaleV, scaleH);
                watermark.setBitmap(logo);
            }
        }
        resetEffects();
        renderPreview();
    }

    @Override
    public void onFinish() {
        release();
    }

    /**
     * Draws every grid frame the decoded timestamp has reached. With lastTime 0 and a timestamp of
     * 90000, frames 40000 and 80000 are drawn and 120000 waits for a later call.
     */
    @Override
    public void onStop() {
        glClear(GL_COLOR_BUFFER_BIT);

        currentIndex = callback.getCurrentIndex();
        // On the last clip there is no incoming clip, so the transition receives -1 as its second
        // texture.
        if (currentIndex + 1 >= project.clips.size()) {
            nextTexture = -1;
        }

        long time = decoder.getTimestamp();

        if (pendingSeek) {
            // The seek re-anchors the grid. A timestamp of 130000 rounds to (3-1)*40000 = 80000,
            // which becomes lastTime. If the previous clip ended at lastTime 2000000, timeOffset
            // had grown by 2040000; subtracting 120000 makes the next frame at 120000 report
            // 2040000, so the previous clip's timeline continues. Because time now equals
            // lastTime, nothing is drawn in this call.
            time = (time / FRAME_INTERVAL - 1) * FRAME_INTERVAL;
            lastTime = time;
            timeOffset = timeOffset - lastTime - FRAME_INTERVAL;
        }

        boolean nextRendered = false;
        if (time >= lastTime + FRAME_INTERVAL) {
            long frame = lastTime + FRAME_INTERVAL;
            if (frame <= time) {
                currentFrame = decoder.getData();

                // prepareClip sets the rotation, matrices and per-clip filters; the width and
                // height it copies from the clip are then replaced by the decoded buffer's size
                // before rendering.
                prepareClip(currentIndex);

                frameWidth = decoder.getWidth();

                frameHeight = decoder.getHeight();

                currentTexture = renderTexture(currentFrame, currentTexture,
                        getBaseMatrix(currentIndex), currentTransform);

                // The incoming clip is filtered only while a next clip exists and the transition
                // loops; its filters and frame size then overwrite the current clip's in the
                // shared filter chain and fields.
                if (nextTexture != -1 && currentEffect.isLooping()) {
                    nextFrame = nextDecoder.getData();
                    prepareClip(currentIndex + 1);
                    frameWidth = nextDecoder.getWidth();
                    frameHeight = nextDecoder.getHeight();
                    nextTexture = renderTexture(nextFrame, nextTexture,
                            getBaseMatrix(currentIndex + 1), nextTransform);
                    nextRendered = true;
                }
            }

            // Catch-up loop: every missed grid time up to the decoded timestamp is drawn from the
            // same two textures.
            while (frame <= time) {
                renderFrameAt(frame);
                frame += FRAME_INTERVAL;
            }

            // Each renderTexture call creates a new render target, so the targets created in this
            // callback are given back here.
            renderer.releaseRenderTarget(currentTexture);
            if (nextRendered) {
                renderer.releaseRenderTarget(nextTexture);
            }
        }

        pendingSeek = false;
    }

    /**
     * Out-of-range indices, such as the one after the last clip, fall back to the default matrix.
     */
    private float[] getBaseMatrix(int index) {
        if (index >= 0 && index < project.clips.size()) {
            return project.clips.get(index).baseMatrix;
        } else {
            return ShaderLoader.DEFAULT_MATRIX;
        }
    }

    /**
     * Passes time/1000 and the clip duration to the transition's update, draws the transition over
     * both textures, overlays the watermark and reports time + timeOffset. A transition that
     * reports finished is reset to the id-0 NoneTransition before the next frame.
     */
    private void renderFrameAt(long time) {

        long timeInFrame = time;
        long clipDuration = project.clips.get(this.currentIndex).duration;
        boolean finished = currentEffect.update(timeInFrame / 1000, clipDuration);

        renderer.attachSource(currentEffect, currentTexture, nextTexture);

        //add watermark
        if (watermark != null) {
            renderer.renderWithBlend(watermark);
        }

        if (finished) {
            resetCurrentEffect(currentIndex + 1);
        }

        lastTime = time;
        notifyTime(time + timeOffset);
    }

    /**
     * Plays out the final transition from the last captured frame with no incoming texture. It
     * steps 0.04 per frame and reports timeOffset plus 0, 40000, 80000 and so on. The pass that
     * first sees isFinished draws its frame, and the loop ends on the next pass that also sees it
     * finished; timeOffset then grows by the total drawn time.
     */
    private void renderRemainingFrames(int index) {
        prepareClip(index);
        int last = renderTexture(currentFrame, texture,
                getBaseMatrix(index), currentTransform);
        int timeInFrame = 0;
        int extraFrames = 0;
        while (true) {
            boolean isEnd = currentEffect.isFinished();
            currentEffect.advance(0.04f);
            renderer.attachSource(currentEffect, last, -1);
            if (watermark != null) {
                renderer.renderWithBlend(watermark);
            }
            notifyTime(timeOffset + timeInFrame);
            timeInFrame += FRAME_INTERVAL;
            if (isEnd) {
                // render one more frame after the effect has ended
                if (extraFrames == 0) {
                    extraFrames++;
                    continue;
                }
                break;
            }
        }
        timeOffset += timeInFrame;
        renderer.releaseRenderTarget(last);
    }


    /**
     * Puts the filter chain into preview mode at the view size with scale 1, and stops its
     * tracking.
     */
    private void renderPreview() {
        filterChain.setPreviewMode(true);
        filterChain.reset();
        filterChain.setSizeAndScale(viewWidth, viewHeight, 1.0f);
        filterChain.stopTracking();
    }

    /**
     * Runs one frame through the filter chain into a new render target and returns that target's
     * texture id, which the caller must hand back through releaseRenderTarget. frameWidth and
     * frameHeight must already describe the frame; a null frame skips the upload.
     */
    private int renderTexture(byte[] frame, int dst, float[] baseMatrix, float[] transformMatrix) {
        if (filterChain.shouldSkipFace()) {
            detectFaces(frame);
        }

        if (frame != null) {
            filterChain.updatePreviewFrame2(frame, frameWidth, frameHeight);
        }

        RenderSync target = renderer.createRenderTarget();
        filterChain.setDrawCallback(target);
        filterChain.transform(baseMatrix, dst, transformMatrix);
        return target.getTextureId();
    }

    /**
     * Setting index 5 to -1 and index 13 to 1 in the column-major matrix maps y to 1 - y, a
     * vertical flip over the 0..1 range; the clip's rotation is applied after that.
     */
    private void applyRotation(float[] matrix) {
        Matrix.setIdentityM(matrix, 0);
        matrix[5] = -1;
        matrix[13] = 1;
        MatrixUtils.rotateMatrix(matrix, 0, rotation);
    }

    private void initMatrices() {
        currentMatrix = new float[16];
        nextMatrix = new float[16];
        Matrix.setIdentityM(currentMatrix, 0);
        Matrix.setIdentityM(nextMatrix, 0);
    }

    /**
     * Called at a clip boundary: the buffer that decoded the next clip becomes current, and the
     * old current buffer will take the following clip. The spare texture ids swap along with them.
     */
    private void swapTextures() {
        FrameBuffer t = decoder;
        decoder = nextDecoder;
        nextDecoder = t;
        int temp = texture;
        texture = spareTexture;
        spareTexture = temp;
    }

    private void detectFaces(byte[] data) {
        // rotation / 90 gives the number of quarter turns, e.g. 270 gives 3; the tracked face list
        // is then stored in FaceDataHelper.
        int din = rotation / 90;
        final ArrayList pocoFaceList = PocoFaceTracker.getInstance().
            trackFacesForVideo2(data, frameWidth, frameHeight,
                din, true, 5, rotation);
        FaceDataHelper.getInstance().setFaceData(pocoFaceList);
    }

    /**
     * Starts again from a NoneTransition under id 0 that carries the finish listener.
     */
    private void resetEffects() {
        effects.clear();
        effectId = 0;
        currentEffect = new NoneTransition(context);
        effects.put(effectId, currentEffect);
        currentEffect.setFinishListener(effectListener);
    }

    private void releaseEffects() {
        for (int key = 0; key < effects.size(); key++) {
            effects.get(effects.keyAt(key)).release();
        }
        effects.clear();
        currentEffect = null;
    }

    /**
     * A null argument selects id 0 with duration 0. The effect changes only when the id differs:
     * the old effect's listener is detached so that only the current one reports finish, and an
     * unknown id gets a new NoneTransition cached under it. The value from getKind becomes the
     * duration, and it is applied even when the id is unchanged.
     */
    private void selectEffect(@Nullable Identifiable e) {
        int id = 0;
        int duration = 0;
        if (e != null) {
            id = e.getId();
            duration = e.getKind();
        }

        if (effectId != id) {
            effectId = id;
            currentEffect.setFinishListener(null);
            TransitionEffect effect = effects.get(effectId);
            if (effect == null) {
                effect = new NoneTransition(context);
                effects.put(effectId, effect);
            }
            currentEffect = effect;
            currentEffect.setFinishListener(effectListener);
        }
        currentEffect.setDuration(duration);
    }

    /**
     * Rewinds the transition and returns to the id-0 effect, playing forward.
     */
    private void resetCurrentEffect(int position) {
        currentEffect.reset();
        selectEffect(null);
        currentEffect.setReverse(false);
    }

    /**
     * Only the current clip and the one after it get their matrix rebuilt, each into its own slot;
     * filters are applied for any index. The color filter is looked up by clip id and set even
     * when it is null, but its alpha is applied only when a filter exists.
     */
    private void prepareClip(int index) {

        frameWidth = project.clips.get(index).width;
        frameHeight = project.clips.get(index).height;
        rotation = project.clips.get(index).rotation;

        int clipId = project.clips.get(index).id;
        if (index == currentIndex) {
            applyRotation(currentMatrix);
            Matrix.multiplyMM(currentTransform, 0, getTransformMatrix(index), 0, currentMatrix, 0);
        } else if (index == currentIndex + 1) {
            applyRotation(nextMatrix);
            Matrix.multiplyMM(nextTransform, 0, getTransformMatrix(index), 0, nextMatrix, 0);
        }

        if (project.colorFilters != null) {
            IColorFilterRes colorFilter = project.colorFilters.get(clipId);
            filterChain.setColorFilterRes(colorFilter);
            if (colorFilter != null) {
                filterChain.setColorAlpha(colorFilter.getAlpha());
            }
        }
        if (project.beautyShapes != null) {
            IBeautyShapeDataImpl beautyShape = project.beautyShapes.get(clipId);
            filterChain.setBeautyData(beautyShape);
        }
    }

    private float[] getTransformMatrix(int index) {
        if (index >= 0 && index < project.clips.size()) {
            return project.clips.get(index).transformMatrix;
        } else {
            return ShaderLoader.DEFAULT_MATRIX;
        }
    }

    /**
     * Frees the effects, the watermark, the renderer and the GL textures, resets both buffers, and
     * drops the frame and project references.
     */
    private void release() {
        releaseEffects();
        releaseWatermark();

        if (renderer != null) {
            renderer.release();
            renderer = null;
        }

        if (filterChain != null) {
            filterChain.setMirror(true);
            filterChain = null;
        }

        if (decoder != null) {
            decoder.reset();
            decoder = null;
        }

        if (texture != -1) {
            int[] textures = new int[1];
            textures[0] = texture;
            glDeleteTextures(1, textures, 0);
            texture = -1;
        }

        if (nextDecoder != null) {
            nextDecoder.reset();
            nextDecoder = null;
        }

        if (spareTexture != -1) {
            int[] textures = new int[1];
            textures[0] = spareTexture;
            glDeleteTextures(1, textures, 0);
            spareTexture = -1;
        }
        currentFrame = null;
        nextFrame = null;
        project = null;
    }

    public void setEffectListener(TransitionEffect.OnFinishListener listener) {
        effectListener = listener;
    }

    private void notifyTime(long time) {
        if (callback != null) {
            callback.onFrameTime(time);
        }
    }

    /**
     * Called at each clip boundary. timeOffset grows by the span the clip drew, lastTime +
     * FRAME_INTERVAL, so a last frame at 2000000 adds 2040000. A starting transition defers the
     * grid reset to the next onStop through pendingSeek; otherwise lastTime returns to
     * -FRAME_INTERVAL so the next clip's frame 0 is drawn. Before the last clip the buffers swap;
     * on the last clip, an unfinished transition whose id KeyUtils accepts is played out.
     */
    public void onClipFinished(int position) {

        currentEffect.onExtra(position);

        timeOffset += lastTime + FRAME_INTERVAL;

        if (currentEffect.isStarting()) {
            pendingSeek = true;
            resetCurrentEffect(position + 1);
        } else {
            lastTime = -FRAME_INTERVAL;
        }

        boolean lastClip = position == project.clips.size() - 1;
        if (lastClip) {
            if (KeyUtils.rendersRemainingFrames(effectId)) {
                if (currentEffect != null && !currentEffect.isFinished()) {
                    renderRemainingFrames(position);
                }
            }
        } else {
            swapTextures();
        }
    }

    /**
     * Called when a clip starts: the transition is reset to id 0, set to reverse and restarted
     * from index.
     */
    public void seekToFrame(int index) {
        currentEffect.reset();
        selectEffect(null);
        currentEffect.setReverse(true);
        currentEffect.restart(index);
    }

    private void releaseWatermark(){
        if (watermark != null) {
            watermark.release();
            watermark = null;
        }
    }

    /**
     * The decoders are handed over once from onStart, getCurrentIndex is queried on every onStop,
     * and onFrameTime reports each drawn frame's timestamp.
     */
    public interface PlaybackListener {
        /**
         * @param timeStamp render timestamp
         */
        void onFrameTime(long timeStamp);


        /**
         * Receives the current buffer first and the next-clip buffer second.
         */
        void onDecodersReady(FrameBuffer first, FrameBuffer second);


        /**
         * Gets the index of the clip that is being played.
         *
         * @return the index of the clip that is being played.
         */
        int getCurrentIndex();
    }
}

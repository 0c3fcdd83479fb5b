/*
 * Renders video playback frame by frame with GL. Each draw latches the newest texture from the
 * VideoSurface, loads the current item's color filter and beauty data when the host's index
 * changes, and can run face tracking on frames decoded from the item's file before passing the
 * host's matrices and texture to the BeautyRenderer. The host's play time goes into a
 * ProgressMonitor, whose callback lets the active transition decide when to start. Transition
 * events forward to host callbacks, and a transition release asks the surface for another frame
 * while a surface swap releases the transition. onSurfaceCreated creates the renderer, transition
 * and surface, so it must run before drawing, pausing, resuming, seeking or setTransition.
 */
package app.render.gl;

import android.content.Context;
import android.opengl.GLES20;

import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.AVVideoDecoder;
import com.elnenor.tracker.PocoFaceTracker;
import com.elnenor.utils.LogUtils;

import app.beauty.render.BeautyRenderer;
import image.zoom.ZoomMatrix;
import media.player.ProgressMonitor;
import media.player.VideoSurface;
import app.transition.core.OneShotTransition;
import app.transition.core.TransitionDriver;
import app.transition.core.TransitionHelper;
import app.video.play.render.view.core.Renderer;

import java.util.ArrayList;
import java.util.List;

public class PlayRenderer implements Renderer {
    private BeautyRenderer glRenderer;
    private Context context;
    private PlayHost host;
    private VideoSurface frameRenderer;
    /**
     * Last type given to setTransition; it is 0 after onSurfaceCreated, so setTransition(0) then
     * only stops and resumes without reapplying the fill color.
     */
    private int transitionType;
    private TransitionDriver transition;
    /**
     * The transition that gets progress, pause and seek calls; setTransition points it back at the
     * single instance held in the field above.
     */
    private TransitionDriver activeTransition;
    /**
     * Set by stop(); from then on onDrawFrame returns at once.
     */
    private boolean released;
    private int viewWidth;
    private int viewHeight;
    private int videoWidth;
    private int videoHeight;
    private int videoRotation;
    private ProgressMonitor timeline;
    private List<ZoomMatrix> items;
    private int currentIndex;
    private AVVideoDecoder decoder;
    /**
     * Starts empty so the first setItems builds a decoder; a later item with the same name keeps
     * the open decoder.
     */
    private String currentPath = "";
    private AVFrameInfo frameInfo;
    /**
     * True at start so the first draw that has items loads its filter and beauty data.
     */
    private boolean needsReload = true;

    public PlayRenderer(Context context, PlayHost host) {
        this.context = context;
        this.host = host;
        this.timeline = new ProgressMonitor(progressListener);
    }


    private ProgressMonitor.ProgressCallback progressListener = new ProgressMonitor.ProgressCallback() {
        @Override
        public void onProgress(long pos) {
            // Each timeline position goes to the transition together with the host's total
            // duration.
            activeTransition.startIfReady(pos, host.getDuration());
        }
    };
    private VideoSurface.SwapListener frameListener = new VideoSurface.SwapListener() {
        @Override
        public void onSwapped() {
            activeTransition.release();
        }
    };
    private TransitionDriver.TransitionListener transitionListener = new TransitionDriver.TransitionListener() {
        @Override
        public void onStart() {
            if (host != null) host.onPlayStart();
        }

        @Override
        public void onStop() {
            if (host != null) host.onPlayEnd();
        }

        @Override
        public void onEnd() {
            if (host != null) host.onPlayStop();
        }

        @Override
        public void onRelease() {
            // A released transition asks the surface for another frame.
            frameRenderer.notifyFrame();
        }
    };

    public BeautyRenderer getRenderer() {
        return glRenderer;
    }


    public void onPause() {
        // The timeline is reset on pause and started again by onResume.
        timeline.reset();
        if (activeTransition != null) activeTransition.pause();
    }

    public void onResume() {
        timeline.start();

        if (activeTransition != null) activeTransition.continuePlayback();
    }


    public void stop() {
        released = true;
        timeline.release();
    }


    @Override
    public void onSurfaceCreated() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        glRenderer = new BeautyRenderer(context);
        glRenderer.resetAllFilters();
        transition = new OneShotTransition(context, timeline.getLooper());
        transition.setParams((Object) null);
        transition.setListener(transitionListener);
        // Created only here, so callers that dereference activeTransition need this to have run
        // first.
        activeTransition = transition;
        transitionType = 0;
        frameRenderer = new VideoSurface(frameListener);
    }


    @Override
    public void onDrawFrame() {
        if (released) return;
        // When the host's index moves, for example from 0 to 1, the flag is set and the new item's
        // settings load once in this frame.
        if (currentIndex != host.getCurrentIndex()) {
            needsReload = true;
        }
        currentIndex = host.getCurrentIndex();
        if (needsReload && items != null) {
            needsReload = false;
            glRenderer.setColorFilterRes(items.get(currentIndex).colorFilterRes);
            // Alpha is read only when the item has a filter; a null filter is still passed on.
            if (items.get(currentIndex).colorFilterRes != null)
                glRenderer.setColorAlpha(items.get(currentIndex).colorFilterRes.getAlpha());
            glRenderer.setBeautyData(items.get(currentIndex).beautyData);
            // When faces are needed, setItems runs again with the already updated index, so the
            // decoder switches to the new item's file and size.
            if (glRenderer != null && glRenderer.shouldSkipFace()) {
                setItems(items);
            }
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // Latches the newest video frame before the renderer samples it.
        frameRenderer.updateTexImage();

        long currentTimeMs = host.getPlayTime();
        timeline.setPosition(currentTimeMs);
        // Tracking runs before the transform so this frame is drawn with fresh face tracks.
        if (glRenderer.shouldSkipFace()) {
            trackFaces(currentTimeMs);
        }
        glRenderer.setFaceMatrix(frameRenderer.getTransformMatrix());
        glRenderer.transform(host.getTexMatrix(), frameRenderer.getFrontTextureId(), host.getMvpMatrix());
    }


    @Override
    public void release() {
        // The listener is detached first so teardown does not call back into the host.
        activeTransition.setListener(null);
        if (frameRenderer != null) {
            frameRenderer.release();
            frameRenderer = null;
        }
        if (decoder != null) {
            decoder.release();
        }

        if (glRenderer != null) {
            glRenderer.setMirror(true);
            glRenderer = null;
        }
    }


    /**
     * Resizes the renderer at scale 1.0, stops face tracking and hands the surface to the host.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        viewWidth = width;
        viewHeight = height;
        if (glRenderer != null) {
            glRenderer.reset();
            glRenderer.setSizeAndScale(viewWidth, viewHeight, 1.0f);
            glRenderer.stopTracking();
        }

        if (host != null) {
            host.setFrameRenderer(frameRenderer);
        }
    }

    public void seek(int position) {
        timeline.start();
        // The transition reverses from the given position, but the face decoder is always rewound
        // to time 0.
        activeTransition.startReverse(position);
        if (decoder != null) {
            decoder.seek(0, false);
        }
    }


    public void setItems(List<ZoomMatrix> items) {
        // A null list or an index beyond the list ends the call with the old items kept.
        if (items == null || currentIndex >= items.size()) return;
        ZoomMatrix matrix = items.get(currentIndex);
        videoWidth = matrix.imageInfo.width;
        videoHeight = matrix.imageInfo.height;
        videoRotation = matrix.imageInfo.rotation;
        if (!currentPath.equals(matrix.name)) {
            if (decoder != null) {
                decoder.release();
            }
            decoder = AVVideoDecoder.build(false);
            currentPath = matrix.name;
            // Logs the result of opening the file with the decoder.
            LogUtils.logErrorWithTag("PlayRenderer", "PlayRenderer --> setPath: " + decoder.create(currentPath, 0, 26));
        }
        this.items = items;
    }


    public void onProgramReady(int status) {
        // A transition that does not loop resets the timeline.
        if (!activeTransition.isLooping()) timeline.reset();
    }

    private void trackFaces(long currentTimeMs) {
        if (decoder == null) return;
        if (frameInfo == null) {
            frameInfo = new AVFrameInfo();
        }
        byte[] frame = decoder.nextFrame(frameInfo);
        if (frame == null) {
            // out of frames: rewind the decoder and read again
            decoder.seek(0, true);
            frame = decoder.nextFrame(frameInfo);
        }
        PocoFaceTracker tracker = PocoFaceTracker.getInstance();
        // Rotation over 90 gives quarter turns, for example 270 gives 3; the raw degrees are
        // passed as well.
        ArrayList faceList = tracker.trackFacesForVideo2(frame, videoWidth, videoHeight, videoRotation / 90, true, 5, videoRotation);
        glRenderer.setTracks(faceList);
    }

    public void seekFrame(int frameIndex, long timeMs) {
        long videoDuration = host.getDuration();
        // Reports frame index, time and total duration to the transition, then moves the decoder
        // to the same time in milliseconds.
        activeTransition.updateProgress(frameIndex, timeMs, videoDuration);
        if (decoder != null) {
            decoder.seek((int) timeMs, false);
        }
    }

    public void setTransition(int type) {
        if (activeTransition == null) return;
        // Always stops and then resumes; the listener is swapped and the fill color reapplied only
        // when the type changes.
        activeTransition.stop();
        if (transitionType != type) {
            transitionType = type;
            activeTransition.setListener(null);
            activeTransition = transition;
            if (activeTransition != null) {
                TransitionHelper.applyFillColor(activeTransition, type);
                activeTransition.setListener(transitionListener);
            } else {
                throw new RuntimeException("mTransition is null");
            }
        }
        activeTransition.resume();
    }

    /**
     * Callbacks the renderer fires and the values it reads on every frame.
     */
    public interface PlayHost {
        void onPlayStart();

        void setFrameRenderer(VideoSurface videoRenderer);

        long getPlayTime();

        int getCurrentIndex();

        float[] getMvpMatrix();

        float[] getTexMatrix();

        long getDuration();

        void onPlayStop();

        void onPlayEnd();
    }
}

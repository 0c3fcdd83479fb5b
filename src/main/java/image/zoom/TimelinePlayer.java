/*
 * Plays a list of clips one after another: a MediaPlayer per clip draws into the surface
 * PlayRenderer provides, and PlayRenderer draws each frame through the filters on the
 * GLSurfaceView. Only one clip player exists at a time, opened lazily by play or a seek and
 * released on clip end or index change. Timeline positions are summed clip durations plus the
 * current player's position. The main thread drives playback and listeners, while seeks and
 * release reach the renderer as events queued on the GL thread once glReady is set.
 */
package image.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elnenor.gl.filter.data.beauty.IBeautyData;
import com.elnenor.gl.filter.data.filter.IColorFilterRes;
import com.elnenor.media.AVUtils;
import com.elnenor.video.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.media.video.info.BaseVideoInfo;
import app.render.gl.PlayRenderer;
import cn.garmevio.tianutils.ShareData;
import media.player.VideoSurface;

/**
 * The video player of the preview and the editor: plays the clips one after another through the
 * filter chain (PlayRenderer on a GLSurfaceView), each clip framed by its ZoomMatrix inside a
 * surface of the chosen aspect ratio, with optional music kept in step. The canvas operations
 * (zoom, drag, rotate, fit, fill) act on the current clip's matrix. Times are milliseconds on the
 * whole list's timeline unless a method says otherwise.
 */
public class TimelinePlayer extends FrameLayout implements PlayRenderer.PlayHost {

    /**
     * ids are clip indexes into the list.
     */
    public interface PlayCallBack {
        void onVideoStart(int id);

        void onVideoEnd(int id);

        /** A seek moved clip id's playback to currentPosition. */
        void onPositionChanged(int id, long currentPosition);
    }

    /**
     * Called on the main thread once the renderer's output surface has been handed over.
     */
    public interface OnCreateSurfaceListener {
        void onSurfaceCreated();
    }

    /** What the editor hands on to the export: the current clip's framing. */
    public class OutputParams {
        /**
         * Null when no clip is loaded.
         */
        public ZoomMatrix getMatrix() {
            return current();
        }
    }

    /**
     * About 33 progress updates a second while playing.
     */
    private static final int PROGRESS_INTERVAL_MS = 30;

    /** The current clip's canvas matrix (zoom, drag, rotation). */
    public float[] mvpMatrix = new float[16];

    private final boolean preview;
    private final GLSurfaceView surfaceView;
    private final PlayRenderer renderer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ZoomMatrix> items = new ArrayList<>();
    /**
     * Copy-on-write so a listener can remove itself while notifications are being sent.
     */
    private final List<ZoomListeners.ValueListener> progressListeners = new CopyOnWriteArrayList<>();
    private final List<ZoomListeners.LifecycleListener> playbackListeners = new CopyOnWriteArrayList<>();
    private final OutputParams outputParams = new OutputParams();
    /**
     * Returned in place of a clip's matrices when the list is empty.
     */
    private final float[] identity = new float[16];

    private ZoomListeners.ValueListener valueListener;
    private PlayCallBack playCallBack;
    private OnCreateSurfaceListener surfaceListener;
    private MediaPlayer player;
    private MediaPlayer musicPlayer;
    private Surface outputSurface;
    /**
     * Written on the GL thread, read on the main thread before queueing events to the renderer.
     */
    private volatile boolean glReady;
    private int currentIndex;
    private boolean looping;
    private boolean autoPlay;
    private boolean playing;
    private boolean canvasMode;
    private boolean wasPlayingBeforeCanvas;
    /**
     * 4 falls to ratioValue's default, a square output.
     */
    private int playRatio = 4;
    private int viewWidth;
    private int viewHeight;
    private int surfaceLeft;
    private int surfaceTop;
    private int surfaceWidth;
    private int surfaceHeight;
    /**
     * GL x of the surface's left edge and y of its top edge; -1 and 1 are the view's own edges,
     * used until layoutSurface runs.
     */
    private float offsetX = -1;
    private float offsetY = 1;
    /**
     * Music time in ms that lines up with timeline 0.
     */
    private int musicStart;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // The loop ends itself once playing is false, even if a removeCallbacks was missed.
            if (!playing) return;
            long total = getTotalDuration();
            // Example: clips of 3000 and 2000 ms, 500 ms into the second, gives 3500 / 5000 = 0.7;
            // clamped to 1 if the player runs past the stored durations.
            float progress = total > 0 ? Math.min(1f, getCurrentPosition() / (float) total) : 0;
            notifyProgress(progress, false);
            mainHandler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /** preview: the recorded-clips preview (true) or the editor (false). */
    public TimelinePlayer(Context context, boolean preview) {
        super(context);
        this.preview = preview;
        Matrix.setIdentityM(identity, 0);
        Matrix.setIdentityM(mvpMatrix, 0);
        // The renderer reads position, matrices and index back through this object as its
        // PlayHost.
        renderer = new PlayRenderer(context, this);
        surfaceView = new GLSurfaceView(context);
        surfaceView.setEGLContextClientVersion(2);
        surfaceView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                renderer.onSurfaceCreated();
                // Set only after the renderer has set itself up, so events queued later find it
                // ready.
                glReady = true;
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                renderer.onSurfaceChanged(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                renderer.onDrawFrame();
            }
        });
        // Frames are drawn only on requestRender, which the new-frame listener and every edit
        // call.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    // ---- clips ----

    public void setVideoInfoList(VideoBean bean) {
        setVideoInfoList(new VideoBean[]{bean});
    }

    public void setVideoInfoList(VideoBean[] beans) {
        // The old player was playing a clip of the old list.
        releasePlayer();
        items.clear();
        for (VideoBean bean : beans) {
            ZoomMatrix item = new ZoomMatrix();
            item.name = bean.path;
            // Without stored info, duration and size are read from the file.
            item.imageInfo = bean.data != null ? bean.data : BaseVideoInfo.fromPath(bean.path);
            items.add(item);
        }
        currentIndex = 0;
        layoutSurface();
        // Every clip starts from the default framing for the current view and ratio.
        for (ZoomMatrix item : items) resetItem(item);
        renderer.setItems(items);
        syncMvp();
        // Without a surface yet, autoplay starts later from setFrameRenderer.
        if (autoPlay && outputSurface != null) play();
    }

    public List<ZoomMatrix> getVideoInfos() {
        // The live list, not a copy.
        return items;
    }

    public OutputParams getOutputParams() {
        return outputParams;
    }

    public void setCurrentIndex(int index) {
        // Out-of-range indexes are ignored.
        if (index < 0 || index >= items.size()) return;
        if (index != currentIndex) {
            // Only drops the old clip's player; play or a seek opens the new one.
            releasePlayer();
            currentIndex = index;
        }
        syncMvp();
    }

    public void setBeautyData(IBeautyData data) {
        // The same data goes to every clip, and the renderer is given the list again to pick it
        // up.
        for (ZoomMatrix item : items) item.beautyData = data;
        renderer.setItems(items);
        surfaceView.requestRender();
    }

    public void setFilter(IColorFilterRes filter) {
        for (ZoomMatrix item : items) item.colorFilterRes = filter;
        renderer.setItems(items);
        surfaceView.requestRender();
    }

    public void setMusic(String path, int startMs, float volume) {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        // A null path just removes the music.
        if (path == null) return;
        musicStart = startMs;
        try {
            musicPlayer = new MediaPlayer();
            musicPlayer.setDataSource(path);
            // Looping keeps music shorter than the timeline going.
            musicPlayer.setLooping(true);
            musicPlayer.setVolume(volume, volume);
            musicPlayer.prepare();
            // Example: start 5000 with the timeline at 1200 seeks the music to 6200.
            musicPlayer.seekTo(musicStart + (int) getCurrentPosition());
            if (playing) musicPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            // A file that fails to open leaves no music.
            musicPlayer = null;
        }
    }

    // ---- playback ----

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        // Does nothing while the canvas is being edited.
        if (items.isEmpty() || canvasMode) return;
        // Taken before openCurrent, which creates the player, to tell a resume from a fresh clip
        // start.
        boolean resumed = player != null;
        if (!openCurrent()) return;
        player.start();
        if (musicPlayer != null) musicPlayer.start();
        playing = true;
        // Removed first so two tick loops never run at once.
        mainHandler.removeCallbacks(progressTask);
        mainHandler.post(progressTask);
        for (ZoomListeners.LifecycleListener l : playbackListeners) {
            if (resumed) l.onResume();
            else l.onStart();
        }
        // onVideoStart fires only when a clip is opened, not on a resume.
        if (!resumed && playCallBack != null) playCallBack.onVideoStart(currentIndex);
    }

    public void playFromStart() {
        seekTo(0, 0);
        play();
    }

    public void pause() {
        // Guarded because pause on a stopped MediaPlayer throws.
        if (player != null && player.isPlaying()) player.pause();
        if (musicPlayer != null && musicPlayer.isPlaying()) musicPlayer.pause();
        // Listeners hear onPause only on the change from playing.
        if (playing) {
            playing = false;
            for (ZoomListeners.LifecycleListener l : playbackListeners) l.onPause();
        }
        mainHandler.removeCallbacks(progressTask);
    }

    /** Pauses at the start. */
    public void stop() {
        pause();
        seekTo(0, 0);
    }

    /** Ends playback and lets the clip's decoder go. */
    public void stopPlay() {
        pause();
        // A later play reopens the current clip from its start.
        releasePlayer();
    }

    public void release() {
        stopPlay();
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
        // renderer.stop runs at once; renderer.release is queued on the GL thread.
        renderer.stop();
        // like a seek, the release waits for the parts the GL thread sets up; a released player
        // queues no more seeks to the renderer that has let its decoder go
        if (glReady) surfaceView.queueEvent(renderer::release);
        // Cleared so later seeks queue nothing to the released renderer.
        glReady = false;
        progressListeners.clear();
        playbackListeners.clear();
    }

    /** Seeks on the whole timeline. */
    public void seekTo(long position) {
        long start = 0;
        for (int i = 0; i < items.size(); i++) {
            long duration = clipDuration(i);
            // Positions past the end land in the last clip and are clamped there. Clips of 3000
            // and 2000 ms: 4000 gives clip 1 at 1000; 9000 gives clip 1 clamped to 2000. An empty
            // list does nothing.
            if (position < start + duration || i == items.size() - 1) {
                seekTo(i, position - start);
                return;
            }
            start += duration;
        }
    }

    /** Seeks clip index to position ms within it. */
    public void seekTo(int index, long position) {
        if (index < 0 || index >= items.size()) return;
        boolean switched = index != currentIndex;
        setCurrentIndex(index);
        // Clamped to 0..clip length.
        long local = Math.max(0, Math.min(position, clipDuration(index)));
        // A switch has already released the old player; a new one is opened only to seek to a
        // nonzero point, otherwise the renderer's frame alone shows the position.
        if (player != null || (switched && local > 0 && openCurrent())) player.seekTo((int) local);
        // the renderer's transition exists once the GL thread has set it up
        if (glReady) surfaceView.queueEvent(() -> renderer.seekFrame(index, local));
        // Keeps music at musicStart plus the new timeline position.
        if (musicPlayer != null) musicPlayer.seekTo(musicStart + (int) getCurrentPosition());
        if (playCallBack != null) playCallBack.onPositionChanged(index, local);
        long total = getTotalDuration();
        // fromUser is true so listeners can tell seeks from playback ticks.
        notifyProgress(total > 0 ? getCurrentPosition() / (float) total : 0, true);
        surfaceView.requestRender();
    }

    public long getCurrentPosition() {
        long position = 0;
        // Durations of earlier clips plus the position in the current one.
        for (int i = 0; i < currentIndex && i < items.size(); i++) position += clipDuration(i);
        return position + getPlayTime();
    }

    public long getTotalDuration() {
        long total = 0;
        // Each clip's transition overlap is subtracted; getTransitionTime returns 0, so this is
        // the plain sum.
        for (int i = 0; i < items.size(); i++) total += clipDuration(i) - getTransitionTime(i);
        return total;
    }

    /** The overlap of clip index with the next one; the player cuts straight from clip to clip. */
    public int getTransitionTime(int index) {
        return 0;
    }

    /** The current frame of the current clip, as decoded from its file; null when it can't be read. */
    public Bitmap getFrame() {
        ZoomMatrix item = current();
        // Decodes the file at the player's position, so filters and framing aren't in the bitmap.
        return item == null ? null : AVUtils.avDecodeOneFrame(item.name, getPlayTime(), false, false, 0);
    }

    private long clipDuration(int index) {
        ZoomMatrix item = items.get(index);
        // A clip without info counts as 0 ms on the timeline.
        return item.imageInfo != null ? item.imageInfo.duration : 0;
    }

    private ZoomMatrix current() {
        // Null when the list is empty.
        return currentIndex < items.size() ? items.get(currentIndex) : null;
    }

    /** Opens the current clip on the render surface; false when it can't be played. */
    private boolean openCurrent() {
        // An existing player is kept, whatever position it holds.
        if (player != null) return true;
        ZoomMatrix item = current();
        // Fails until setFrameRenderer has delivered the surface.
        if (item == null || outputSurface == null) return false;
        try {
            MediaPlayer mp = new MediaPlayer();
            mp.setDataSource(item.name);
            mp.setSurface(outputSurface);
            // The editor mutes the clip's own sound; the preview plays it.
            mp.setVolume(preview ? 1f : 0f, preview ? 1f : 0f);
            // Completion drives the move to the next clip.
            mp.setOnCompletionListener(done -> onClipEnd());
            mp.prepare();
            player = mp;
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void onClipEnd() {
        // Kept before the player is released and the index moves.
        int ended = currentIndex;
        if (playCallBack != null) playCallBack.onVideoEnd(ended);
        releasePlayer();
        boolean last = ended + 1 >= items.size();
        // The last clip without looping ends playback with progress at 1 and listeners paused.
        if (last && !looping) {
            playing = false;
            mainHandler.removeCallbacks(progressTask);
            notifyProgress(1f, false);
            for (ZoomListeners.LifecycleListener l : playbackListeners) l.onPause();
            return;
        }
        // Wraps to the first clip when looping.
        currentIndex = last ? 0 : ended + 1;
        syncMvp();
        // Music rewinds with the timeline on wrap.
        if (last && musicPlayer != null) musicPlayer.seekTo(musicStart);
        playing = false;
        // The player was released, so play opens the next clip and sends onStart and onVideoStart
        // for it.
        play();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void notifyProgress(float progress, boolean fromUser) {
        // The single value listener is told before the added ones.
        if (valueListener != null) valueListener.onValueChanged(progress, fromUser);
        for (ZoomListeners.ValueListener l : progressListeners) l.onValueChanged(progress, fromUser);
    }

    // ---- listeners ----

    public void addProgressListener(ZoomListeners.ValueListener listener) {
        // The same listener is never added twice.
        if (!progressListeners.contains(listener)) progressListeners.add(listener);
    }

    public void removeProgressListener(ZoomListeners.ValueListener listener) {
        progressListeners.remove(listener);
    }

    public void addPlaybackListener(ZoomListeners.LifecycleListener listener) {
        if (!playbackListeners.contains(listener)) playbackListeners.add(listener);
    }

    public void removePlaybackListener(ZoomListeners.LifecycleListener listener) {
        playbackListeners.remove(listener);
    }

    public void setValueListener(ZoomListeners.ValueListener listener) {
        valueListener = listener;
    }

    public void setPlayCallBack(PlayCallBack callBack) {
        playCallBack = callBack;
    }

    public void setonCreateSurfaceListener(OnCreateSurfaceListener listener) {
        surfaceListener = listener;
    }

    // ---- geometry ----

    public void setViewSize(int width, int height) {
        // A nonzero size set here overrides the measured one in all geometry.
        viewWidth = width;
        viewHeight = height;
        // Updates existing layout params or creates them when the view has none yet.
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = width;
            lp.height = height;
            setLayoutParams(lp);
        } else {
            setLayoutParams(new ViewGroup.LayoutParams(width, height));
        }
        layoutSurface();
    }

    public void setPreviewSize(int width, int height) {
        setViewSize(width, height);
    }

    /** The aspect code of the output: 1 = 9:16, 2 = 16:9, 3 = 2.35, 4 = 1:1, 6/7 = the screen's. */
    public void setPlayRatio(int ratio) {
        playRatio = ratio;
        layoutSurface();
        // Resets every clip's framing, so zoom, drag and rotation are lost.
        for (ZoomMatrix item : items) resetItem(item);
        syncMvp();
    }

    public void refreshSurface() {
        layoutSurface();
        surfaceView.requestRender();
    }

    private float ratioValue() {
        // Width over height. 5 gives 3:4; 4 and unknown codes give 1:1.
        switch (playRatio) {
            case 1: return 9 / 16f;
            case 2: return 16 / 9f;
            case 3: return 2.35f;
            case 5: return 3 / 4f;
            // Falls back to 9:16 (or 16:9 for 7) until the screen size is known.
            case 6: return ShareData.m_screenRealHeight > 0 ? ShareData.m_screenRealWidth / (float) ShareData.m_screenRealHeight : 9 / 16f;
            case 7: return ShareData.m_screenRealWidth > 0 ? ShareData.m_screenRealHeight / (float) ShareData.m_screenRealWidth : 16 / 9f;
            default: return 1f;
        }
    }

    /** The largest surface of the ratio, centred in the view, and its edges in GL units. */
    private void layoutSurface() {
        int w = viewWidth > 0 ? viewWidth : getWidth();
        int h = viewHeight > 0 ? viewHeight : getHeight();
        // Nothing is laid out before the view has a size.
        if (w <= 0 || h <= 0) return;
        float ratio = ratioValue();
        surfaceWidth = w;
        surfaceHeight = h;
        // A view wider than the ratio gets bars at the sides, otherwise at top and bottom; +0.5
        // rounds.
        if (w / (float) h > ratio) surfaceWidth = (int) (h * ratio + 0.5f);
        else surfaceHeight = (int) (w / ratio + 0.5f);
        surfaceLeft = (w - surfaceWidth + 1) / 2;
        surfaceTop = (h - surfaceHeight + 1) / 2;
        // Example: 1080x1920 at ratio 1 gives a 1080x1080 surface, top 420, offsetX -1 and offsetY
        // (960 - 420) / 960 = 0.5625.
        offsetX = (surfaceLeft - w / 2f) / (w / 2f);
        offsetY = (h / 2f - surfaceTop) / (h / 2f);
    }

    private void resetItem(ZoomMatrix item) {
        // At least 1 so an unmeasured view doesn't divide by zero.
        int w = viewWidth > 0 ? viewWidth : Math.max(1, getWidth());
        int h = viewHeight > 0 ? viewHeight : Math.max(1, getHeight());
        item.reset(w / (float) h, ratioValue());
    }

    private void syncMvp() {
        ZoomMatrix item = current();
        // An empty list keeps the last matrix.
        if (item != null) mvpMatrix = item.matrix;
        surfaceView.requestRender();
    }

    public int getViewWidth() {
        return viewWidth > 0 ? viewWidth : getWidth();
    }

    public int getViewHeight() {
        return viewHeight > 0 ? viewHeight : getHeight();
    }

    public int getSurfaceLeft() {
        return surfaceLeft;
    }

    public int getSurfaceTop() {
        return surfaceTop;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public float getLeftRatio() {
        // The surface's left edge as a share of the view width; 0 while the view has no width.
        return getViewWidth() > 0 ? surfaceLeft / (float) getViewWidth() : 0;
    }

    public float getTopRatio() {
        return getViewHeight() > 0 ? surfaceTop / (float) getViewHeight() : 0;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only changes the layout when setViewSize hasn't fixed the size.
        layoutSurface();
    }

    // ---- canvas (editor) ----

    public void enterCanvasMode() {
        // Recorded before pause clears playing, so exitCanvasMode knows whether to resume.
        wasPlayingBeforeCanvas = playing;
        pause();
        canvasMode = true;
    }

    public void exitCanvasMode() {
        canvasMode = false;
        // Resumes only what entering the canvas paused.
        if (wasPlayingBeforeCanvas) play();
    }

    public void zoom(float focusX, float focusY, float scale) {
        ZoomMatrix item = current();
        if (item == null) return;
        // The surface offsets keep the zoom relative to the surface, not the whole view.
        item.zoomAt(getViewWidth(), getViewHeight(), focusX, focusY, scale, offsetX, offsetY);
        surfaceView.requestRender();
    }

    /** Moves the picture by px on screen. */
    public void drag(float dx, float dy) {
        ZoomMatrix item = current();
        if (item == null || getViewWidth() <= 0) return;
        // Pixels become GL units at 2 per view width: dx 54 on a 1080-wide view gives -0.1, x
        // negated and y not. The width check avoids dividing by zero.
        item.constrainTranslate(-dx * 2 / getViewWidth(), dy * 2 / getViewHeight(), offsetX, offsetY);
        surfaceView.requestRender();
    }

    public void endDrag(float x, float y) {
        // The lift point is ignored; the picture is snapped back into bounds as after a pinch.
        finishScale();
    }

    public void finishScale() {
        ZoomMatrix item = current();
        // requestRender is passed so each step of the snap gets drawn.
        if (item != null) item.snapIntoBounds(offsetX, offsetY, surfaceView::requestRender);
    }

    public void rotateVideo(boolean left) {
        ZoomMatrix item = current();
        // Gets the view's aspect and the output ratio to refit the rotated picture.
        if (item != null) item.rotate(left, getViewWidth() / (float) Math.max(1, getViewHeight()), ratioValue(), surfaceView::requestRender);
    }

    public void shrinkToFit() {
        ZoomMatrix item = current();
        if (item != null) item.zoomToFit(getViewWidth(), getViewHeight(), offsetX, offsetY, surfaceView::requestRender);
    }

    public void fillCenter() {
        ZoomMatrix item = current();
        if (item != null) item.zoomToOriginal(getViewWidth(), getViewHeight(), offsetX, offsetY, surfaceView::requestRender);
    }

    // ---- PlayRenderer.PlayHost ----

    @Override
    public void onPlayStart() {
    }

    @Override
    public void setFrameRenderer(VideoSurface videoRenderer) {
        // Each new decoded frame triggers a redraw.
        videoRenderer.setFrameListener(surface -> surfaceView.requestRender());
        // Posted so the surface handoff, the listener and play run on the main thread, where the
        // player is used.
        mainHandler.post(() -> {
            outputSurface = videoRenderer.getFrontSurface();
            if (surfaceListener != null) surfaceListener.onSurfaceCreated();
            if (autoPlay && !items.isEmpty() && !playing) play();
        });
    }

    /** Position in the current clip. */
    @Override
    public long getPlayTime() {
        // Read once into a local; a player in a state that rejects getCurrentPosition counts as 0.
        MediaPlayer mp = player;
        try {
            return mp != null ? mp.getCurrentPosition() : 0;
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    @Override
    public int getCurrentIndex() {
        return currentIndex;
    }

    @Override
    public float[] getMvpMatrix() {
        ZoomMatrix item = current();
        // The clip's matrix combined with the surface offsets; identity when no clip is loaded.
        return item != null ? item.getFinalMatrix(offsetX, offsetY) : identity;
    }

    @Override
    public float[] getTexMatrix() {
        ZoomMatrix item = current();
        return item != null ? item.baseMatrix : identity;
    }

    /** Length of the current clip. */
    @Override
    public long getDuration() {
        // 0 when the index is past the list.
        return currentIndex < items.size() ? clipDuration(currentIndex) : 0;
    }

    @Override
    public void onPlayStop() {
    }

    @Override
    public void onPlayEnd() {
    }
}

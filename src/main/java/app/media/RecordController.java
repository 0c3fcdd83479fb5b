/*
 * Records rendered frames to an MP4 by pairing an Mp4Muxer with a VideoEncoder, plus an
 * AudioEncoder2 when audio is enabled, and tracks its progress in two integer fields. startState
 * follows encoder setup: startRecording moves it from WAITING_START through STARTING to
 * IN_PROCESS, and the encoder's onStarted sets RECORDING. state is the per-frame recording state,
 * changed through StateTransition.nextState, by the encoder callbacks and by renderFrame.
 * drawFrame runs renderFrame each frame to prepare, start, resume, pause or stop the muxer and to
 * draw into the encoder. A CountDownTimer started from onPrepared reports progress and ends the
 * recording at maxDuration.
 */
package app.media;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.elnenor.gl.filter.data.watermark.IWaterMarkRes;
import com.elnenor.utils.FileUtils2;

import app.beauty.render.RenderManager;
import app.render.RenderController;
import app.render.TrackRenderer;
import app.storage.AppPaths;
import app.video.encode.AudioEncoder2;
import app.video.encode.BaseEncoder;
import app.video.encode.Mp4Muxer;
import app.video.encode.StateTransition;
import app.video.encode.VideoEncoder;

import java.io.File;
import java.util.Date;
import java.util.concurrent.ExecutorService;

public class RecordController implements RenderController, BaseEncoder.SegmentListener {

    /**
     * Output path of the current muxer; it is cleared only when cleanupRecording deletes the file.
     */
    private String currentFilePath;
    private boolean hasValidRecord;
    /**
     * Wall-clock milliseconds from startCountdown to stopRecording, later handed to onRecordSaved.
     */
    private long recordedDuration;
    /**
     * Becomes true after the timer's own stop, so later stopRecording calls return false until the
     * next countdown clears it.
     */
    private boolean finishedByTimer;
    private CountDownTimer progressTimer;
    private int minRecordMs = 500;
    /**
     * Stays -1 until startCountdown runs; stopRecording treats -1 as no valid recording.
     */
    private long startTime = -1;
    private Mp4Muxer currentRecorder;
    private boolean mirror;

    public void initVideoDir() {
        this.videoDir = AppPaths.getVideoTempDir();
    }

    public boolean isRecordingState() {
        // State 3 is set by onPrepared before the muxer starts, and state 5 by renderFrame once
        // the muxer has started or resumed.
        return this.state == 3 || this.state == 5;
    }

    /**
     * Holds both this object's monitor and lock, so it cannot run at the same time as the
     * lock-guarded callbacks.
     */
    public synchronized void startRecording() throws Exception {
        synchronized (this.lock) {
            if (this.videoDir == null) {
                throw new NullPointerException("video file directory is null");
            } else {
                File rootFile = Environment.getExternalStorageDirectory();
                // Without writable external storage the call returns with nothing changed and no
                // error reported.
                if (rootFile != null && rootFile.canWrite()) {
                    // Only a request from WAITING_START goes ahead; a second call while starting
                    // or recording does nothing.
                    if (this.startState != WAITING_START) {
                        return;
                    }
                    this.startState = STARTING;
                    // Encoders left from an earlier run are released before new ones are built on
                    // the new muxer.
                    if (this.encoder != null) {
                        this.encoder.release();
                        this.encoder = null;
                    }
                    if (audioRecorder != null) {
                        audioRecorder.release();
                        audioRecorder = null;
                    }
                    if (currentRecorder != null) {
                        currentRecorder = null;
                    }
                    // The file name is the current epoch time in milliseconds followed by .mp4, so
                    // each start writes a new file.
                    this.currentRecorder = new Mp4Muxer(videoDir, new Date().getTime() + ".mp4");
                    this.currentRecorder.setAudioEnabled(this.audioEnabled);
                    this.currentFilePath = this.currentRecorder.getOutputPath();
                    this.encoder = new VideoEncoder(this.currentRecorder, this, videoWidth, videoHeight);
                    // The bitRate field, 18 by default, is the value passed to setFrameRate.
                    this.encoder.setFrameRate(this.bitRate);
                    if (this.audioEnabled) {
                        // audioEnabled is read once here; later changes reach only the muxer,
                        // through setAudioEnabled.
                        this.audioRecorder = new AudioEncoder2(this.currentRecorder, null);
                    }

                    this.released = false;
                    this.startState = IN_PROCESS;
                    // Events 0 and then 1 go through StateTransition.nextState; renderFrame
                    // prepares the muxer once state reads 1.
                    this.updateState(0);
                    this.updateState(1);
                    if (this.callback != null) {
                        this.callback.onRecordCreated(this.currentRecorder);
                    }

                }
            }
        }
    }

    public void shutdownExecutor() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * From WAITING_START this starts a recording; while STARTING it returns without a callback; in
     * any other startState it only fires onRecordReady. If startRecording returned early,
     * onRecordReady still fires, with the previous recorder or with null.
     */
    public void onStartRequest() throws Exception {
        if (this.startState == WAITING_START) {
            this.startRecording();
        } else if (this.startState == STARTING) {
            return;
        }

        if (this.callback != null) {
            this.callback.onRecordReady(this.currentRecorder);
        }
    }

    public boolean stopRecording() {
        // Acts only while state is 5 and the timer has not already ended the recording.
        if (state == 5 && !finishedByTimer) {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
            hasValidRecord = true;

            recordedDuration = 0;
            if (startTime == -1) {
                hasValidRecord = false;
            } else {
                long recordTime = System.currentTimeMillis() - startTime;
                recordedDuration = recordTime;
                // Example: with minRecordMs 500, a 320 ms take is still stopped but is reported as
                // unsuccessful.
                if (recordTime < minRecordMs) {
                    hasValidRecord = false;
                }
            }

            // The resulting state comes from StateTransition; renderFrame stops the muxer when it
            // finds state 7.
            updateState(7);
            if (hasValidRecord) {
                if (callback != null) {
                    // onRecordFinished comes first; onRecordSaved follows from onStopped once the
                    // encoder has stopped.
                    callback.onRecordFinished(true, recordedDuration, currentFilePath);
                }
            } else {
                if (callback != null) {
                    callback.onRecordFinished(false, recordedDuration, currentFilePath);
                }
            }

            return true;
        }
        return false;
    }


    /**
     * These four are startState values; state is a separate field that uses NORMAL and the raw
     * numbers 1 to 8.
     */
    private static final int WAITING_START = 0;
    private static final int STARTING = 1;
    private static final int IN_PROCESS = 2;
    private static final int RECORDING = 3;
    private int state = NORMAL;
    private static final int NORMAL = 0;

    private IWaterMarkRes waterMark;

    private int bitRate = 18;
    private RecordCallback callback;
    /**
     * When this is null, the countdown never starts, and neither errors nor saved results reach
     * the callback.
     */
    private Handler mainHandler;

    private String videoDir;
    private ExecutorService executor;
    private int startState = WAITING_START;
    private VideoEncoder encoder;
    private AudioEncoder2 audioRecorder;

    private int videoWidth;
    private int videoHeight;
    private boolean frontCamera = false;
    private int drawSource;
    private final Object lock = new Object();

    private boolean audioEnabled = false;
    /**
     * Set by release and reset, so onStopped does nothing afterwards; startRecording clears it.
     */
    private boolean released;

    public void setBitRate(int values) {
        this.bitRate = values;
    }

    public RecordController(Context context) {
    }

    public void setRotation(int orientation) {
        // Rotation is applied only while a muxer exists and state is 0, 1 or 2, which is before
        // the muxer starts.
        if (this.currentRecorder == null || this.state != 0 && this.state != 1 && this.state != 2) {
            return;
        }

        // Any other angle, such as 45, falls back to 0.
        if (orientation != 0 && orientation != 90 && orientation != 180 && orientation != 270) {
            orientation = 0;
        }

        this.rotation = orientation;
        this.currentRecorder.setOrientation(orientation);
    }

    public void release() {
        this.released = true;
        // Passes false, so the recorded file is kept; cleanupRecording acts only when startState
        // is RECORDING.
        this.cleanupRecording(false);
        if (this.currentRecorder != null) {
            this.currentRecorder.stop();
        }
        this.currentRecorder = null;
        if (this.encoder != null) {
            this.encoder.release();
            this.encoder = null;
        }
        if (this.audioRecorder != null) {
            this.audioRecorder.release();
            this.audioRecorder = null;
        }
        // Unlike reset, this leaves state unchanged.
        this.startState = WAITING_START;
    }

    public void setMinRecordDuration(int values) {
        minRecordMs = values;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    private void startCountdown() {
        progressTimer = new CountDownTimer(maxDuration, 30L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with maxDuration 10000 and 7000 ms left, progress is 3000/10000 = 0.3.
                // With maxDuration 0 this is 0/0, which gives a float NaN.
                float progress = (float) (maxDuration - millisUntilFinished) * 1F / (float) maxDuration;
                if (callback != null) {
                    callback.onProgress(progress);
                }
            }

            @Override
            public void onFinish() {
                if (callback != null) {
                    callback.onProgress(1F);
                }
                // stopRecording runs before finishedByTimer is set, so it still sees false; the
                // flag then blocks a second stop.
                stopRecording();
                finishedByTimer = true;
            }
        };
        progressTimer.start();
        // Taken on the main thread right after the timer starts; this is the start point for the
        // duration checks.
        startTime = System.currentTimeMillis();
        finishedByTimer = false;
    }

    public void updateState(int event) {
        this.state = StateTransition.nextState(state, event);
    }

    public void setHandler(Handler handler) {
        this.mainHandler = handler;
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }


    public void cancelRecord() {
        hasValidRecord = false;

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (isRecordingState()) {
            // Assigned directly, bypassing StateTransition, so the next rendered frame stops the
            // muxer.
            this.state = 7;
        } else {
            // Deletes the file, but only if startState is RECORDING.
            cleanupRecording(true);
        }

    }

    public void reset() {
        this.released = true;
        // Unlike release, this deletes the current file and returns state to NORMAL.
        this.cleanupRecording(true);
        if (this.currentRecorder != null) {
            this.currentRecorder.stop();
        }
        this.currentRecorder = null;
        if (this.encoder != null) {
            this.encoder.release();
            this.encoder = null;
        }
        if (this.audioRecorder != null) {
            this.audioRecorder.release();
            this.audioRecorder = null;
        }

        this.state = NORMAL;
        this.startState = WAITING_START;
    }

    public void setCallback(RecordCallback c) {
        this.callback = c;
    }

    public boolean canStartRecord() {
        // Example: a maxDuration of 300 with a minRecordMs of 500 cannot start.
        return this.state == NORMAL && this.maxDuration >= minRecordMs;
    }

    public boolean canPauseAt(int time) {
        // Example: 2000 ms in, with maxDuration 15000 and minRecordMs 500, gives 2000 ≥ 500 and
        // 13000 > 500, so the result is true. While startTime is -1 the elapsed value is huge and
        // the second test fails.
        long passTime = System.currentTimeMillis() - startTime;
        return passTime >= minRecordMs &&
                maxDuration - passTime > minRecordMs;
    }

    public void setMaxDuration(long maxDuration) {

        this.maxDuration = maxDuration;
        // Negative values are clamped to 0.
        if (this.maxDuration <= 0) {
            this.maxDuration = 0;
        }
    }

    public void setAudioEnabled(boolean enabled) {
        if (enabled == this.audioEnabled) {
            return;
        }
        if (this.lock != null) {
            synchronized (this.lock) {
                this.audioEnabled = enabled;

                // Before setup is in progress, startRecording reads the new value; after that, the
                // value is pushed to the live muxer.
                if (this.startState != IN_PROCESS && this.startState != RECORDING) {
                    return;
                }

                if (this.currentRecorder != null) {
                    this.currentRecorder.setAudioEnabled(this.audioEnabled);
                }
            }
        }
    }

    public void setFrontCamera(boolean front) {
        this.frontCamera = front;
    }

    public void setFilterType(int filterType) {
        this.filterType = filterType;
    }

    @Override
    public void onPrepared(BaseEncoder t) {
        // Acts only once onStarted has set RECORDING; startTime goes back to -1 until the
        // countdown sets it on the main thread.
        if (this.startState != RECORDING) {
            return;
        }
        synchronized (this.lock) {
            this.startTime = -1;
            // Set directly to 3, which renderFrame uses to start the muxer.
            this.state = 3;
            if (this.mainHandler != null) {
                this.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        startCountdown();
                    }
                });
            }
        }
    }

    @Override
    public void onSegmentPaused(BaseEncoder t) {
    }

    @Override
    public void onSegmentResumed(BaseEncoder encoder) {
    }

    @Override
    public void onSegmentDone(BaseEncoder t) {
        if (this.callback != null) {
            this.callback.onSegmentDone();
        }
    }

    @Override
    public void onStopped(BaseEncoder t) {
        if (this.released) {
            return;
        }
        synchronized (this.lock) {
            // Keeps the file, then reports the result on the main thread.
            this.cleanupRecording(false);
            if (this.mainHandler != null) {
                this.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (hasValidRecord) {
                            // Cleared first so the saved result is reported only once; a short or
                            // untimed take reports duration 0 and a null path.
                            hasValidRecord = false;
                            if (callback != null) {
                                callback.onRecordSaved(recordedDuration, currentFilePath);
                            }
                        } else {
                            if (callback != null) {
                                callback.onRecordSaved(0, null);
                            }
                        }
                    }
                }, 0);
            }
        }
    }

    @Override
    public void onStarted(BaseEncoder t) {
        // Acts only after startRecording has reached IN_PROCESS; state is then set directly to 1.
        if (this.startState != IN_PROCESS) {
            return;
        }
        synchronized (this.lock) {
            this.startState = RECORDING;
            this.state = 1;
            if (this.callback != null) {
                this.callback.onRecordStarted();
            }
        }
    }

    @Override
    public void onRecordError(BaseEncoder t, String msg) {
        // Set without the lock; state is left as it was.
        this.startState = WAITING_START;
        if (this.mainHandler != null) {
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            });
        }
    }

    private void cleanupRecording(boolean deleteFile) {
        synchronized (this.lock) {
            // Does nothing unless startState is RECORDING, so a failed or unstarted setup leaves
            // the file and state alone.
            if (this.startState == RECORDING) {
                if (isRecordingState() && progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
                if (this.currentRecorder != null) {
                    this.currentRecorder.stop();
                }

                this.currentRecorder = null;
                this.startState = WAITING_START;
                this.state = NORMAL;
                this.startTime = -1;

                if (deleteFile && this.currentFilePath != null) {
                    FileUtils2.clearFolder(this.currentFilePath);
                    this.currentFilePath = null;
                }
            }
        }
    }

    private int rotation;
    private int filterType;
    private long maxDuration;

    @Override
    public void setFilter(int type) {
        this.drawSource = type;
    }

    @Override
    public boolean drawFrame(TrackRenderer renderer, float[] mvpMatrix, int textureId, float[] surfaceTransform) {
        if (renderer == null) {
            return false;
        }
        // The cast requires a RenderManager; any other TrackRenderer throws ClassCastException.
        return this.renderFrame(this.drawSource, (RenderManager) renderer, mvpMatrix, textureId, surfaceTransform);
    }

    private boolean renderFrame(int source, RenderManager renderer, float[] mvpMatrix, int textureId, float[] surfaceTransform) {
        if (this.state == 0) {
            return false;
        } else if (this.currentRecorder != null && this.encoder != null) {
            // State 1 prepares the muxer once. A failure sets both fields back to their start
            // values, so later frames return early at the state-0 check.
            if (this.state == 1) {
                this.encoder.setEglFlags(source);
                boolean ready = true;
                if (!this.currentRecorder.isPrepared()) {
                    try {
                        this.currentRecorder.prepare();
                    } catch (Throwable t) {
                        t.printStackTrace();
                        this.currentRecorder.setPrepared(false);
                        this.state = 0;
                        this.startState = WAITING_START;
                    }

                    ready = this.currentRecorder.isPrepared();
                }
                if (ready) {
                    renderer.setWaterMark(this.waterMark);
                    if (this.state == 1) {
                        // Moves state from 1 to 2 only when the muxer is prepared, and takes the
                        // encoder's actual size for the later setVideoSize call.
                        this.state = 2;
                    }

                    this.videoWidth = this.encoder.getWidth();
                    this.videoHeight = this.encoder.getHeight();
                }
            }
            int tempState = this.state;
            // State 3, set by onPrepared: the muxer starts only if it is still prepared and its
            // output file exists, and then state becomes 5.
            if (tempState == 3) {
                if (!this.currentRecorder.isPrepared()) {
                    // Falls back to 1 so the next frame prepares the muxer again.
                    this.state = 1;
                    return false;
                }
                String file = this.currentRecorder.getOutputPath();
                if (TextUtils.isEmpty(file)) {
                    this.state = NORMAL;
                    this.startState = WAITING_START;
                    return false;
                } else if (!new File(file).exists()) {
                    this.state = NORMAL;
                    this.startState = WAITING_START;
                    return false;
                } else {
                    renderer.setWaterMarkOrientation(this.rotation);

                    this.currentRecorder.start();
                    this.state = 5;
                    renderer.setVideoSize(this.videoWidth, this.videoHeight, this.filterType, this.frontCamera);
                }
            } else if (tempState == 4) {
                this.currentRecorder.resume();
                this.state = 5;
            } else if (tempState == 6) {
                this.currentRecorder.pause();
            }
            // Checked after the steps above, so a state of 7 set by cancelRecord or reached
            // through StateTransition stops the muxer on this frame.
            if (this.state == 7) {
                this.currentRecorder.stop();
                this.state = NORMAL;
                this.startState = WAITING_START;
                return false;
            }
            // Frames reach the encoder only in states 5 and 8 after the muxer has started; if
            // makeCurrent fails, this returns true without drawing.
            if ((this.state == 5 || this.state == 8) && this.currentRecorder.isStarted() && this.encoder != null) {
                try {
                    this.encoder.makeCurrent();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return true;
                }
                renderer.setDrawType(true);
                renderer.setWaterMarkVisible(this.mirror);

                renderer.transform(mvpMatrix, textureId, surfaceTransform);
                this.encoder.drawFrame();
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public void setPreviewSize(int width, int height) {
    }

    @Override
    public void clearAll() {

    }


    @Override
    public boolean isReady() {
        // Stops the muxer when state is 7, but leaves state at 7.
        if (this.currentRecorder != null && this.encoder != null && this.state == 7) {
            try {
                this.currentRecorder.stop();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            return true;
        } else {
            return false;
        }
    }

}

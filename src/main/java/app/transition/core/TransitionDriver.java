/*
 * Drives a transition's progress value and hands it to a shader subclass through onProgress,
 * either from a timer or from the playback position. In the timed path, startIfReady asks
 * shouldStart and startPlayback runs the timer over getDuration. Each tick then reaches
 * applyProgress through frameCallback, and the finish calls resetProgress, where subclasses post
 * end or stop notifications. In the seek path, updateProgress computes progress directly from
 * elapsed and frame times. Both paths share the playing, reversing, stopped and progress fields,
 * and stop detaches the timer listener until resume attaches it again.
 */
package app.transition.core;

import android.content.Context;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.RawRes;

import app.media.video.render.gl.FrameClock;
import app.media.video.render.gl.ShaderLoader;

public abstract class  TransitionDriver {
    public interface TransitionListener {
        void onStart();

        void onStop();

        void onEnd();

        void onRelease();
    }

    protected boolean playing;
    protected boolean reversing = false;
    protected boolean enabled = true;
    private int program = 0;
    private Context context;
    private TransitionTimer timer;
    private float progress = 0.0f;
    /**
     * End and stop callbacks are posted here on the main looper, while the timer is built with the
     * looper given to the constructor.
     */
    private Handler mainHandler;
    private Runnable endTask = new Runnable() {
        @Override
        public void run() {
            if (null != listener) {
                listener.onEnd();
            }
        }
    };
    private Runnable stopTask = new Runnable() {
        @Override
        public void run() {
            if (null != listener) {
                listener.onStop();
            }
        }
    };
    private TransitionListener listener;

    public TransitionDriver(Context context, Looper looper) {
        new FrameClock();
        // start notification, built but never posted
        new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.onStart();
                }
            }
        };
        this.context = context;
        this.timer = new TransitionTimer(looper);
        timer.setListener(frameCallback);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    protected abstract boolean canReverse();

    protected abstract boolean shouldStart(long elapsedTime, long frameDuration);

    public abstract void setParams(Object params);

    protected abstract long getDuration();

    protected abstract void onProgress(float p);

    public boolean isLooping() {
        return false;
    }

    protected void resetProgress() {
        progress = 0.0f;
    }

    protected void startPlayback() {
        playing = true;
        reversing = false;
        timer.start(progress, getDuration());
    }

    protected void postEnd() {
        mainHandler.post(endTask);
    }

    protected void postStop() {
        mainHandler.post(stopTask);
    }

    public void resume() {
        stopped = false;
        timer.setListener(frameCallback);
    }

    public void pause() {
        // Timer progress is read before stopping so continuePlayback can carry on from the same
        // point.
        progress = timer.getProgress();
        timer.stop();
    }

    public void continuePlayback() {
        // Only a partly played run resumes, over the time left: progress 0.4 with a 500 ms
        // duration restarts the timer at 0.4 for (1 - 0.4) * 500 = 300 ms.
        if (progress > 0f && progress < 1f) {
            long remainingTime = (long) ((1 - progress) * getDuration());
            timer.start(progress, remainingTime);
        }
    }

    /**
     * Zero progress is applied before the timer halts, so the subclass shows the start state and
     * the listener hears onRelease; ticks are ignored until resume clears stopped.
     */
    public void stop() {
        stopped = true;
        playing = false;
        progress = 0f;
        applyProgress(progress);
        timer.stop();
        timer.setListener(null);
    }

    protected void loadProgram(@RawRes int vertexRes, @RawRes int fragmentRes) {
        program = ShaderLoader.createProgram(context, vertexRes, fragmentRes);
        fetchLocations(program);
    }

    protected void fetchLocations(int program) {
        GLES20.glGetAttribLocation(program, "aPosition");
        GLES20.glGetAttribLocation(program, "aTextureCoord");
        GLES20.glGetUniformLocation(program, "uMVPMatrix");
        GLES20.glGetUniformLocation(program, "uTexMatrix");
        GLES20.glGetUniformLocation(program, "firstImage");
        GLES20.glGetUniformLocation(program, "secondImage");
    }

    public void startReverse(int direction) {
        playing = false;
        // Needs a reversible subclass and a nonzero direction; the reverse run restarts the timer
        // from 0 over the full duration, so resetProgress later sees reversing set.
        if (canReverse() && direction != 0) {
            reversing = true;
            timer.start(0f, getDuration());
        }
    }

    private void applyProgress(float p) {
        onProgress(p);
        if (null != listener) {
            // The listener hears onRelease after every applied value, whether it came from a tick,
            // a seek or stop.
            listener.onRelease();
        }
    }

    public boolean startIfReady(long elapsedTime, long frameDuration) {
        // Returns true only on the call that starts playback; while playing or after stop it
        // returns false.
        if (!playing && !stopped && shouldStart(elapsedTime, frameDuration)) {
            startPlayback();
            return true;
        }
        return false;
    }

    // Seeks the transition to match the given playback position
    public void updateProgress(int direction, long elapsedTime, long frameDuration) {
        if (enabled) {
            // Example: frameDuration 3000, duration 500, elapsedTime 2800 gives playing because
            // 2800 > 2500, and progress (2800 - 2500) / 500 = 0.6.
            if (!canReverse() || elapsedTime >= getDuration()) {
                playing = elapsedTime > frameDuration - getDuration();
                reversing = false;
                if (playing) {
                    progress = (elapsedTime - (frameDuration - getDuration())) * 1.0f / getDuration();
                } else {
                    progress = 0f;
                }
                applyProgress(progress);
            } else {
                playing = false;
                reversing = direction == 0 ? false : true;
                if (reversing) {
                    progress = elapsedTime * 1.0f / getDuration();
                    applyProgress(progress);
                }
            }
        }
    }

    public void setListener(TransitionListener listener) {
        this.listener = listener;
    }

    public void release() {

    }

    /**
     * Set by stop and cleared by resume; while set, startIfReady refuses to start and timer
     * callbacks are dropped.
     */
    private boolean stopped;

    private TransitionTimer.TimerListener frameCallback = new TransitionTimer.TimerListener() {
        @Override
        public void onTick(float p) {
            if (enabled && !stopped) {
                applyProgress(p);
            }
        }

        @Override
        public void onFinish() {
            // A stopped driver skips resetProgress, so no end or stop notification follows a
            // manual stop.
            if (!stopped) {
                resetProgress();
            }
        }
    };
}

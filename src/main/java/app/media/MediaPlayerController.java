/*
 * Plays one local file through a MediaPlayerApi, an AVMediaPlayerWrapper built at construction,
 * and holds seek, speed and start requests until the player reports that it is prepared.
 * setDataSource clears that pending state and begins preparation. startPlayback either triggers
 * preparation or applies the pending seek and speed and then starts. The listener's onPrepared
 * sets prepared and calls startPlayback again if playback was requested. After release the player
 * field is null and most calls return early.
 */
package app.media;

import android.content.Context;

import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.avmediaplayer.AVMediaPlayer;
import com.elnenor.utils.FileUtils2;

import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerController {

    /**
     * Public and null after release, so outside callers must check it before use.
     */
    public MediaPlayerApi player;
    private String path = "";
    /**
     * -1 means no seek is queued; seekTo stores the time here while the player is not yet
     * prepared.
     */
    private int pendingSeek = -1;
    private float speed = 1F;
    /**
     * Holds the pitch argument of setSpeed, so startPlayback can replay both values.
     */
    private float volume = 1F;
    private boolean speedPending = false;

    private boolean preparing = false;
    private boolean prepared = false;
    private boolean playWhenReady = false;

    public MediaPlayerController(Context context) {
        setupPlayer();
    }

    private void setupPlayer() {
        if (this.player == null) {
            this.player = new AVMediaPlayerWrapper(false, false);
            this.player.setListener(this.listener);
            this.player.setVolume(1f);
        }
    }

    private void prepareIfNeeded() {
        if (this.player == null || this.preparing || this.prepared) {
            return;
        }

        try {
            this.player.prepare();
            // preparing is set only after prepare returns, so a prepare that throws leaves it
            // false and the next call tries again.
            this.preparing = true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void stopProgressTimer() {
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
            this.progressTask.cancel();
            this.progressTask = null;
        }
    }

    private void resetState() {
        this.preparing = false;
        this.prepared = false;
        this.playWhenReady = false;
        this.speedPending = false;
        this.pendingSeek = -1;
    }

    public void pausePlayback() {
        this.playWhenReady = false;
        this.stopProgressTimer();
        if (this.isPlaying()) {
            // Volume drops to 0 before pausing; startPlayback sets it back to 1.
            this.player.setVolume(0f);
            this.player.pause();
        }
    }

    public void release() {
        stopProgressTimer();
        if (this.player != null) {
            if (this.player.isPlaying()) {
                this.player.stop();
            }
            this.player.release();
            this.player = null;
        }
    }

    public void startPlayback() {
        if (this.player == null) {
            return;
        }

        this.playWhenReady = true;
        if (!this.prepared) {
            prepareIfNeeded();
            // onPrepared calls startPlayback again, and with prepared now true it takes the path
            // below; there, seekTo clears pendingSeek so a queued seek runs only once.
            return;
        }

        if (this.pendingSeek != -1) {
            this.seekTo(this.pendingSeek);
        }
        this.player.setVolume(1f);

        if (this.speedPending) {
            this.setSpeed(this.speed, this.volume);
        }
        if (!this.player.isPlaying()) {
            this.player.start();
        }
    }

    public String getPath() {
        return this.path;
    }

    public boolean isPlaying() {
        return this.player != null && this.player.isPlaying();
    }

    public void setDataSource(String path) {
        // A path that is not a file is ignored, and the current path and state stay unchanged.
        if (!FileUtils2.isFile2(path)) {
            return;
        }

        this.path = path;
        this.resetState();
        if (this.player == null) {
            return;
        }
        try {
            this.player.reset();
            this.player.setLooping(true);
            this.player.setSource(this.path);
            prepareIfNeeded();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void playPath(String path) {
        this.playPathWithSeek(path, true);
    }

    public void playPathWithSeek(String path, boolean looping) {
        // A new path reloads, and onPrepared starts it. The same path keeps its position, drops
        // any queued seek and restarts through setLooping.
        if (this.path.equals(path) == false) {
            this.setDataSource(path);
            if (this.player != null) {
                this.player.setLooping(looping);
            }
            this.playWhenReady = true;
        } else {
            this.pendingSeek = -1;
            this.setLooping(looping);
        }
    }

    public void setLooping(boolean looping) {
        if (this.player != null) {
            this.player.setLooping(looping);
        }
        // Every call, including the one from playSection, also starts or resumes playback.
        this.startPlayback();
    }

    public void setSpeed(float speed, float pitch) {
        this.speed = speed;
        this.volume = pitch;
        if (this.prepared) {
            try {
                if (this.player instanceof AVMediaPlayerWrapper) {
                    // The wrapper gets reciprocals: speed 2 becomes 0.5 and speed 0.5 becomes 2. A
                    // speed of 0 gives Infinity in float division, not an exception.
                    this.player.setSpeed(1 / speed, 1 / pitch);
                } else {
                    this.player.setSpeed(speed, pitch);
                }
                this.speedPending = false;
            } catch (Throwable t) {
                // On failure the values stay queued, and startPlayback retries them.
                this.speedPending = true;
                t.printStackTrace();
            }
        } else {
            this.speedPending = true;
        }
    }

    public void seekTo(int time) {
        if (this.prepared) {
            this.pendingSeek = -1;
            try {
                this.player.seekTo(time);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            this.pendingSeek = time;
        }
    }

    private Timer progressTimer;

    private TimerTask progressTask;

    /**
     * Turns looping off and starts playback, then polls every 20 ms on the Timer thread. For
     * startTime 1000 and endTime 4000, it pauses once the position reaches 3980.
     */
    public void playSection(final int startTime, final int endTime) {
        this.seekTo(startTime);
        this.setLooping(false);
        this.stopProgressTimer();
        this.progressTimer = new Timer();
        this.progressTask = new TimerTask() {
            @Override
            public void run() {
                // Copied to a local because release on another thread may null the field between
                // the check and the call.
                MediaPlayerApi currentPlayer = player;
                if (currentPlayer == null) {
                    stopProgressTimer();
                    return;
                }
                long position = currentPlayer.getPosition();
                int deltaTime = (int) (position - endTime);
                if (deltaTime >= -20) {
                    // pausePlayback also cancels this timer, so the task stops once the section
                    // ends; it runs on the Timer thread, not the main thread.
                    pausePlayback();
                }
            }
        };
        progressTimer.schedule(this.progressTask, 0, 20);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * setupPlayer hands it to the player.
     */
    private MediaPlayerApi.PlayerListener listener = new MediaPlayerApi.PlayerListener() {
        @Override
        public void onPrepared(MediaPlayerApi mp) {
            preparing = false;
            prepared = true;
            if (playWhenReady) {
                startPlayback();
            }
        }

        @Override
        public void onSeekComplete(MediaPlayerApi mp) {

        }

        @Override
        public void onCompletion(MediaPlayerApi mp) {

        }

        @Override
        public void onDrawFrame(AVMediaPlayer p, AVFrameInfo avFrameInfo) {

        }
    };
}

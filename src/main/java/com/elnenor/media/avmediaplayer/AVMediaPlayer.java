/*
 * Keeps one MediaPlayer at a time for the current file of the list. Opening a file releases the
 * previous player, then builds, synchronously prepares and configures a new one with the stored
 * volume, looping and speed. When a file completes, the next one is opened and started, and offset
 * grows by the finished file's duration so positions and seeks use the whole list's timeline. The
 * calls go setVideoSource, prepare, then start, and a main-thread Handler repeats position reports
 * while playing.
 */
package com.elnenor.media.avmediaplayer;

import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;

/**
 * Plays a list of media files one after another on Android's MediaPlayer, reporting preparation,
 * seeks, the change to each file, the end and the position.
 */
public class AVMediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(AVMediaPlayer p);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(AVMediaPlayer p);
    }

    public interface OnPlayStatusListener {
        void onCompletion(AVMediaPlayer p);

        void onVideoChanged(AVMediaPlayer player, int index, String videoPath, AVInfo videoInfo, boolean audioChanged);
    }

    public interface OnPositionListener {
        void onPosition(AVMediaPlayer p);
    }

    public interface IDrawFrameCallback {
        void onDrawFrame(AVMediaPlayer p, AVFrameInfo avFrameInfo);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String[] sources;
    private int index;
    /** Start of the current file on the whole list's timeline, in ms. */
    private long offset;
    private boolean looping;
    private float volume = 1f;
    private float speed = 1f;
    private boolean asyncOutput;
    private OnPreparedListener preparedListener;
    private OnSeekCompleteListener seekListener;
    private OnPlayStatusListener statusListener;
    private OnPositionListener positionListener;
    private int positionInterval;
    private IDrawFrameCallback drawFrameCallback;

    /**
     * Reports and reschedules itself every positionInterval ms only while playing; once playback
     * stops or pauses the chain ends, and start begins it again.
     */
    private final Runnable positionTask = new Runnable() {
        @Override
        public void run() {
            if (positionListener != null && isPlaying()) {
                positionListener.onPosition(AVMediaPlayer.this);
                handler.postDelayed(this, positionInterval);
            }
        }
    };

    public AVMediaPlayer(boolean asyncOutput, boolean superNearestAccurate) {
        this.asyncOutput = asyncOutput;
    }

    public void setAsyncOutput(boolean asyncOutput) {
        this.asyncOutput = asyncOutput;
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        seekListener = l;
    }

    public void setOnPlayStatusListener(OnPlayStatusListener l) {
        statusListener = l;
    }

    /** intervalMs 0 leaves the position reports off. */
    public void setOnPositionListener(OnPositionListener l, int intervalMs) {
        positionListener = l;
        positionInterval = intervalMs;
    }

    public void setDrawFrameCallback(IDrawFrameCallback callback) {
        drawFrameCallback = callback;
    }

    public void setVideoSource(String[] paths) {
        sources = paths;
    }

    /** Opens the first file; onPrepared follows. */
    public void prepare() throws Exception {
        if (sources == null || sources.length == 0) throw new IllegalStateException("no source");
        // offset returns to 0 because the list restarts at its first file.
        offset = 0;
        open(0);
        if (preparedListener != null) preparedListener.onPrepared(this);
    }

    private void open(int i) throws Exception {
        // The previous player is released first, so only one is ever held.
        releasePlayer();
        index = i;
        player = new MediaPlayer();
        player.setDataSource(sources[i]);
        // prepare blocks until the file is ready and throws if it cannot be played; prepare or
        // onFileEnd then sees the exception.
        player.prepare();
        player.setVolume(volume, volume);
        // With a single file MediaPlayer repeats it itself; for longer lists, looping is done by
        // onFileEnd wrapping to the first file.
        player.setLooping(looping && sources.length == 1);
        player.setOnCompletionListener(mp -> onFileEnd());
        applySpeed();
        if (statusListener != null) {
            AVInfo info = new AVInfo();
            // Reads the file's size, rotation and durations for the listener; audioChanged is
            // always reported true.
            AVUtils.avInfo(sources[i], info, false);
            statusListener.onVideoChanged(this, i, sources[i], info, true);
        }
    }

    private void onFileEnd() {
        try {
            // Goes on when a file follows, or wraps to the first when looping; otherwise, or if
            // opening fails, the list is complete.
            if (index + 1 < sources.length || looping) {
                boolean wrap = index + 1 >= sources.length;
                // The next offset is taken before open releases the player whose duration it
                // needs. Files of 4,000 and 6,000 ms give offsets 0, 4,000, then 10,000 for a
                // third file; a wrap goes back to 0.
                long next = wrap ? 0 : offset + player.getDuration();
                open(wrap ? 0 : index + 1);
                offset = next;
                player.start();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.removeCallbacks(positionTask);
        if (statusListener != null) statusListener.onCompletion(this);
    }

    public void start() {
        if (player == null) return;
        player.start();
        // Any pending report is removed before posting so two chains never run at once.
        if (positionListener != null && positionInterval > 0) {
            handler.removeCallbacks(positionTask);
            handler.post(positionTask);
        }
    }

    public void pause() {
        if (player != null && player.isPlaying()) player.pause();
    }

    public void stop() {
        handler.removeCallbacks(positionTask);
        if (player != null) player.stop();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getCurrentPosition() {
        // 1,500 ms into the second of two files lasting 4,000 and 6,000 ms reads 5,500.
        return player == null ? 0 : offset + player.getCurrentPosition();
    }

    /** Seeks within the current file; onSeekComplete follows. */
    public void seek(long timeMs, boolean accurate) {
        if (player == null) return;
        // The list time becomes a time in the current file, floored at 0: with offset 4,000,
        // seeking to 5,500 goes to 1,500, and an earlier time goes to the file's start.
        // onSeekComplete is called as soon as seekTo is requested.
        player.seekTo((int) Math.max(0, timeMs - offset));
        if (seekListener != null) seekListener.onSeekComplete(this);
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (player != null) player.setVolume(volume, volume);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        // Applied only when the list has one file, as in open.
        if (player != null && sources != null) player.setLooping(looping && sources.length == 1);
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (player != null) player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    private void applySpeed() {
        // A new player starts at normal speed, so only a changed speed needs setting again.
        if (player != null && speed != 1f) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    public void release() {
        handler.removeCallbacks(positionTask);
        releasePlayer();
    }
}

/*
 * Adapts the AVMediaPlayer library player to the app's MediaPlayerApi, forwarding each control
 * call to one player instance built in the constructor. The constructor also registers library
 * callbacks that pass prepared, seek-complete, completion and draw-frame events to a single
 * PlayerListener given later through setListener. Each callback reads the listener field when it
 * fires, so a listener may be set after construction. Events that arrive while the listener is
 * null are dropped.
 */
package app.media;

import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.AVInfo;
import com.elnenor.media.avmediaplayer.AVMediaPlayer;

public class AVMediaPlayerWrapper implements MediaPlayerApi {
    private AVMediaPlayer player;
    private PlayerListener listener;

    public AVMediaPlayerWrapper(boolean asyncOutput, boolean superNearestAccurate) {
        this.player = new AVMediaPlayer(asyncOutput, superNearestAccurate);
        // Async output is turned off straight after construction, whatever asyncOutput value was
        // passed to the constructor.
        this.player.setAsyncOutput(false);

        this.player.setOnPreparedListener(new AVMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(AVMediaPlayer p) {
                if (listener == null) {
                    return;
                }
                listener.onPrepared(AVMediaPlayerWrapper.this);
            }
        });

        this.player.setOnSeekCompleteListener(new AVMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(AVMediaPlayer p) {
                if (listener == null) {
                    return;
                }
                listener.onSeekComplete(AVMediaPlayerWrapper.this);
            }
        });

        this.player.setOnPlayStatusListener(new AVMediaPlayer.OnPlayStatusListener() {
            @Override
            public void onCompletion(AVMediaPlayer p) {
                if (listener == null) {
                    return;
                }
                listener.onCompletion(AVMediaPlayerWrapper.this);
            }

            @Override
            public void onVideoChanged(AVMediaPlayer player, int index, String videoPath, AVInfo videoInfo, boolean audioChanged) {
            }
        });

        // Position updates are registered with an empty body and a 0 argument, so none of them
        // reach the PlayerListener.
        this.player.setOnPositionListener(new AVMediaPlayer.OnPositionListener() {
            @Override
            public void onPosition(AVMediaPlayer p) {
            }
        }, 0);

        this.player.setDrawFrameCallback(new AVMediaPlayer.IDrawFrameCallback() {
            @Override
            public void onDrawFrame(AVMediaPlayer p, AVFrameInfo avFrameInfo) {
                if (listener == null) {
                    return;
                }
                // Unlike the other callbacks, this passes the library player itself rather than
                // the wrapper, which is why PlayerListener.onDrawFrame takes an AVMediaPlayer.
                listener.onDrawFrame(p, avFrameInfo);
            }
        });
    }

    @Override
    public long getPosition() {
        return this.player.getCurrentPosition();
    }

    @Override
    public boolean isPlaying() {
        return this.player.isPlaying();
    }

    @Override
    public void pause() {
        this.player.pause();
    }

    @Override
    public void prepare() throws Exception {
        this.player.prepare();
    }

    @Override
    public void release() {
        this.player.release();
    }

    @Override
    public void reset() {
    }

    @Override
    public void seekTo(long msec) {
        // Delegates to the library seek with its flag set to true; the end of the seek comes back
        // through onSeekComplete.
        this.player.seek(msec, true);
    }

    @Override
    public void start() {
        this.player.start();
    }

    @Override
    public void stop() {
        this.player.stop();
    }

    @Override
    public void setSource(String path) throws Exception {
        // The library takes an array of sources, so the single path is wrapped in a one-element
        // array.
        String[] paths = new String[]{path};
        this.player.setVideoSource(paths);
    }

    @Override
    public void setVolume(float volume) {
        this.player.setVolume(volume);
    }

    @Override
    public void setLooping(boolean looping) {
        this.player.setLooping(looping);
    }

    @Override
    public void setSpeed(float speed, float pitch) {
        // Only speed reaches the library; pitch is not passed on, so the reciprocal pitch that
        // MediaPlayerController computes has no effect here.
        this.player.setSpeed(speed);
    }

    @Override
    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }
}

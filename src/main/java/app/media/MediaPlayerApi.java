/*
 * Defines the player operations that MediaPlayerController drives, and the listener through which
 * an implementation reports preparation, seek completion, playback completion and drawn frames.
 */
package app.media;

import com.elnenor.media.AVFrameInfo;
import com.elnenor.media.avmediaplayer.AVMediaPlayer;

public interface MediaPlayerApi {

    void pause();

    void prepare() throws Exception;

    boolean isPlaying();

    void release();

    void reset();

    void seekTo(long time);

    void start();

    void stop();

    void setListener(PlayerListener listener);

    void setSource(String path) throws Exception;

    void setVolume(float volume);

    void setLooping(boolean looping);

    /**
     * May throw; MediaPlayerController catches the failure and keeps the speed pending for the
     * next start.
     */
    void setSpeed(float speed, float pitch) throws Exception;

    long getPosition();

    interface PlayerListener {
        void onCompletion(MediaPlayerApi mp);

        void onSeekComplete(MediaPlayerApi mp);

        void onPrepared(MediaPlayerApi mp);

        void onDrawFrame(AVMediaPlayer p, AVFrameInfo avFrameInfo);
    }
}

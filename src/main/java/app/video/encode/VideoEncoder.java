/*
 * AVC encoder that takes frames through an EGL window surface wrapped around the codec's input
 * surface, extending BaseEncoder with an Mp4Muxer. prepare must run on a thread with a current EGL
 * context, which the new EglCore shares. After that, the render thread calls makeCurrent, draws,
 * and calls drawFrame to timestamp and submit each frame. Bitrate comes from the static frame rate
 * and the fixed size. release calls the base release and then frees the surface and the EGL core.
 */
package app.video.encode;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.util.Log;

import app.render.egl.EglCore;
import app.render.egl.EglWindowSurface;

import java.io.IOException;

@SuppressLint("NewApi")
public class VideoEncoder extends BaseEncoder
{
	private static final String TAG = "MediaVideoEncoder";
	/**
	 * Static, so setFrameRate on any instance changes the rate for every later prepare.
	 */
	private static int frameRate = 15;
	private static final int[] recognizedFormats = new int[] {
			MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface,
	};

	private final int width;
	private final int height;
	private static int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
	private EglCore eglCore;
	private int eglFlags;
	private EglWindowSurface windowSurface;
	
	public VideoEncoder(Mp4Muxer mp4Muxer, SegmentListener listener, int width, int height)
	{
		super(mp4Muxer, listener);
		this.isVideo = true;
		this.width = width;
		this.height = height;
	}


	private int computeBitrate() {
		// For example, 15 fps at 1280x720 gives 15 * 0.4 * 921600 = 5529600 bit/s.
		return (int) (frameRate * 0.4f * width * height);
	}
	public void setEglFlags(int flags) {
		eglFlags = flags;
	}

	public void setFrameRate(int frameRate) {
		VideoEncoder.frameRate = frameRate;
	}

	@Override
	public void stop() {
		super.stop();
	}

	@Override
	public boolean prepare() throws IOException {

		// A second prepare while a codec exists returns false and changes nothing.
		if (mediaCodec != null)
			return false;

		trackIndex = -1;
		endOfStream = false;
		muxerStarted = false;

		MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);

		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		format.setInteger(MediaFormat.KEY_BIT_RATE, computeBitrate());
		format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
		// Requests a key frame every second.
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);

		try
		{
			mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Fallback when creation by MIME type throws: it looks the codec up by name instead.
			mediaCodec = MediaCodec.createByCodecName("H264/AVC");
		}

		// Configured before createInputSurface, which MediaCodec allows only between configure and
		// start.
		mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

		try {
			if (eglCore==null){
				// Shares whatever EGL context is current on the calling thread, so call prepare()
				// from the GL thread. FLAG_RECORDABLE is always added to the caller's flags.
				eglCore = new EglCore(EGL14.eglGetCurrentContext(), eglFlags | EglCore.FLAG_RECORDABLE);
			}
			if (eglCore == null) throw new Exception("createInputSurface fail");
			windowSurface = new EglWindowSurface(eglCore, mediaCodec.createInputSurface(), true);
			mediaCodec.start();
		} catch (Throwable e) {
			Log.e(TAG, "Something failed during recorder init: " + e);
			setRecording(false);
			if (listener != null) listener.onRecordError(this, "init fail:" + e);
			// Any setup failure clears recording, reports onRecordError, and then throws a
			// RuntimeException.
			throw new RuntimeException("prepare fail");
		}
		if (listener != null) {
			// An exception thrown from onPrepared is logged and swallowed, so prepare still
			// returns true.
			try {
				listener.onPrepared(this);
			} catch (Throwable e) {
				e.printStackTrace();
				Log.e(TAG, "prepare:", e);
			}
		}
		return true;
	}

	@Override
	public void release() {
		super.release();
		if (windowSurface != null) {
			windowSurface.release();
			windowSurface = null;
		}
		if (eglCore != null){
			eglCore.release();
			eglCore = null;
		}
	}

	@Override
	protected void signalEndOfStream() {
		if (mediaCodec!=null){
			try {
				mediaCodec.signalEndOfInputStream();
			} catch (Throwable e) {
				e.printStackTrace();
			}
			// endOfStream is set even when signalling threw.
			endOfStream = true;
		}
	}
	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public void makeCurrent(){
		if (windowSurface!=null)
			windowSurface.makeCurrent();
	}

	public void drawFrame() {
		if (mediaCodec==null) return;
		frameAvailableSoon();
		if (windowSurface != null){
			// Stamps the frame with System.nanoTime before swapBuffers submits it to the codec's
			// input surface.
			windowSurface.setPresentationTime(System.nanoTime());
			windowSurface.swapBuffers();
		}
	}
}

/*
 * Holds a clip's file path, duration in milliseconds, frame size and rotation, and converts it to
 * a VideoInfo that spans the whole clip. cachePath starts equal to path, and the preprocessing
 * code later rewrites one or both when it swaps in a processed file.
 */
package app.media.model;

import androidx.annotation.Nullable;

import com.elnenor.video.sequenceMosaics.VideoInfo;

public class MediaClip
{

	public String cachePath;
	public String path;
	public long durationMs;
	public int width;
	public int height;
	public int rotation;

	public MediaClip(String path, long durationMs, int width, int height, int rotation)
	{
		this.path = path;
		this.cachePath = path;
		this.durationMs = durationMs;
		this.width = width;
		this.height = height;
		this.rotation = rotation;
	}

	@Nullable
	public MediaClip copy(final MediaClip clip) {
		if (clip != null) {
			return new MediaClip(clip.path, clip.durationMs, clip.width, clip.height, clip.rotation);
		}
		return null;
	}

	public VideoInfo toVideoInfo() {
		VideoInfo videoInfo = new VideoInfo();
		videoInfo.initPath(path);
		videoInfo.mDuration = durationMs;
		videoInfo.setRotation(rotation);
		videoInfo.setWidth(width);
		videoInfo.setHeight(height);
		// The VideoInfo covers the full clip: it starts at 0 and ends at durationMs.
		videoInfo.SetEndTime(durationMs);
		videoInfo.SetStartTime(0);
		return videoInfo;
	}
}

/*
 * Decides whether video clips can be used as they are, and transcodes oversized ones to AVC at a
 * size chosen by EncoderSizeSelector. The limit on either side is 1.5 times the screen's real
 * height. transcodeIfNeeded runs each transcode on the calling thread and rewrites the clip's
 * path, cachePath and size. Results are cached by input path, so a source is transcoded once while
 * its output file exists. canPlayDirectly checks the first video track's frame rate and color
 * standard, plus model-specific size rules.
 */
package app.media.process;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import androidx.annotation.Nullable;

import cn.garmevio.tianutils.ShareData;

import app.media.codec.CodecRegistry;
import app.media.model.MediaClip;
import app.media.transcode.VideoTranscodeTask;
import app.storage.AppPaths;
import app.video.encode.EncoderSizeSelector;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 视频预处理
 */
public class VideoPreprocessor
{
	private static HashMap<String, MediaClip> transcodeCache;
	/**
	 * Frame-rate ceiling for direct playback; the static block lowers it to 35 on models whose
	 * name contains "redmi note".
	 */
	private static int maxFrameRate = 60;

	static
	{
		if (Build.MODEL != null && Build.MODEL.toLowerCase().contains("redmi note"))
		{
			maxFrameRate = 35;
		}
		CodecRegistry.register(MediaFormat.MIMETYPE_VIDEO_AVC);
		transcodeCache = new HashMap<>();
	}

	public static boolean isSizeAllowed(int width, int height)
	{
		// Accepts every size; the arguments are not checked.
		return true;
	}

	private static MediaClip getCachedInfo(String key)
	{
		MediaClip info = transcodeCache.get(key);
		// An entry is kept only while its transcoded file still exists.
		if (info != null && !new File(info.cachePath).exists())
		{
			transcodeCache.remove(key);
			info = null;
		}
		return info;
	}

	public static boolean isDirectlyUsable(MediaClip clip)
	{
		// With a real screen height of 1920, maxLength is 2880, so a 3840x2160 clip is not
		// directly usable.
		int maxLength = (int) (ShareData.m_screenRealHeight * 1.5f);
		return canPlayDirectly(clip.path, clip.width, clip.height)
				&& clip.width <= maxLength && clip.height <= maxLength;
	}

	public static void transcodeIfNeeded(Context context, List<MediaClip> videoList)
	{
		for (MediaClip clip : videoList)
		{
			// Only clips over the limit get a target size; every other clip is left untouched.
			int[] wh = getTargetSize(clip);
			if (wh != null)
			{
				// Keyed by cachePath, which on first use is still the path before transcoding.
				MediaClip info = getCachedInfo(clip.cachePath);
				if (info != null)
				{
					String filePath = info.cachePath;
					clip.path = filePath;
					clip.cachePath = filePath;
					clip.width = info.width;
					clip.height = info.height;
				}
				else
				{
					String inputPath = clip.cachePath;
					// The unique file name is a random UUID followed by the current time in
					// milliseconds.
					String outputPath = AppPaths.getVideoTempDir()+ File.separator + UUID.randomUUID() + new Date().getTime() + ".mp4";
					VideoTranscodeTask.TranscodeBuilder transcodeBuilder = new VideoTranscodeTask.TranscodeBuilder(context);
					transcodeBuilder.setSource(inputPath);
					transcodeBuilder.setOutput(outputPath);
					transcodeBuilder.setSize(wh[0], wh[1]);
					VideoTranscodeTask transcodeTask = transcodeBuilder.build();
					// The transcode runs on this thread before the clip is pointed at the output.
					transcodeTask.run();
					clip.path = outputPath;
					clip.cachePath = outputPath;
					clip.width = wh[0];
					clip.height = wh[1];
					transcodeCache.put(inputPath, clip);
				}
			}
		}
	}

	@Nullable
	private static int[] getTargetSize(MediaClip clip)
	{
		int maxLength = (int) (ShareData.m_screenRealHeight * 1.5f);
		if (clip.width > maxLength || clip.height > maxLength)
		{
			return EncoderSizeSelector.select(MediaFormat.MIMETYPE_VIDEO_AVC, clip.width, clip.height, clip.rotation);
		}
		return null;
	}

	private static boolean canPlayDirectly(String path, int width, int height)
	{
		int w;
		int h;
		// Puts the longer side in w, so 720x1280 and 1280x720 both match the checks below.
		if (width > height)
		{
			w = width;
			h = height;
		}
		else
		{
			w = height;
			h = width;
		}
		// Exact 720p and 1080p frames skip the probe entirely.
		if ((h == 720 && w == 1280) || (h == 1080 && w == 1920))//can directly play
		{
			return true;
		}
		MediaExtractor extractor = new MediaExtractor();
		try
		{
			extractor.setDataSource(path);
			int trackIndex = -1;
			int trackCount = extractor.getTrackCount();
			for (int i = 0; i < trackCount; i++)
			{
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (mime.startsWith("video/"))
				{
					trackIndex = i;
					break;
				}
			}
			if (trackIndex < 0)//没有找到视频track，也不能播放
			{
				return false;
			}
			MediaFormat format = extractor.getTrackFormat(trackIndex);
			if (format.containsKey(MediaFormat.KEY_FRAME_RATE))
			{
				int frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
				if (frameRate > maxFrameRate)
				{
					return false;
				}
			}
			// Any positive color-standard value rules out direct playback.
			if (format.containsKey("color-standard"))
			{
				if (format.getInteger("color-standard") > 0)
				{
					return false;
				}
			}
			// these models need width and height to be multiples of 16
			if ("NEM-AL10".equalsIgnoreCase(Build.MODEL)
					|| "HUAWEI P8max".equalsIgnoreCase(Build.MODEL))
			{
				// On these models, both dimensions must be multiples of 16; for example, 1080
				// fails because 1080 % 16 is 8.
				return width % 16 == 0 && height % 16 == 0;
			}
			else if ("vivo Y51A".equalsIgnoreCase(Build.MODEL))
			{
				return width % 16 == 0 && height % 16 == 0;
			}
		}
		catch (IOException e)
		{
			// An unreadable file falls through to true once the extractor has been released.
			e.printStackTrace();
		}
		finally
		{
			extractor.release();
		}
		return true;
	}
}

/*
 * Video helpers built on AVUtils and the platform media classes. They cover clipping, audio
 * extraction, duration lookup, aspect-ratio checks and classification. A compatibility test
 * combines the file extension with the codec of the first video track.
 */
package app.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.text.TextUtils;

import com.elnenor.media.AVUtils;

import java.io.IOException;

public class VideoUtils
{
	public static boolean clipVideo(String srcVideo, long start, long duration, String dstVideo)
	{
		return AVUtils.avClip(srcVideo, start, duration, dstVideo);
	}

	public static boolean extractAudio(String srcVideo, String dstAudio)
	{
		return AVUtils.avAudioExtract(srcVideo, dstAudio);
	}

	public static long getDuration(String videoPath)
	{
		long duration = 0;

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(videoPath);

			// extractMetadata can return null, and the resulting NumberFormatException from
			// Long.valueOf is caught like any other failure, so 0 is returned.
			duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		finally
		{
			try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
		}
		return duration;
	}

	public static boolean isValidRatio(int width, int height)
	{
		boolean ret = false;
		if (width >= 0 && height >= 0)
		{
			// A zero side makes the ratio infinite, or NaN when both sides are zero, and either
			// value fails the test below. For example, 1080x2400 gives 2.22 and passes.
			float ratio = Math.max(width, height) * 1F / Math.min(width, height);
			if (ratio <= 2.4F)
			{
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * 视频文件是否支持
	 * @param path 视频路径
	 * @return 支持返回 true，否则返回 false
	 */
	public static boolean isCompatibleVideo(String path)
	{
		if (TextUtils.isEmpty(path)) return false;

		// 暂时来说视频文件格式是mp4或者3gp，其他格式先不支持
		if (!hasVideoExtension(path)) return false;

		// For one device model, a video track in mp4v-es is rejected up front. An IOException here
		// is only logged, and the general check below still runs.
		if ("OPPO A57".equalsIgnoreCase(Build.MODEL))
		{
			// 该机型不支持 mp4v-es 编码的视频
			MediaExtractor ex = null;
			try
			{
				ex = new MediaExtractor();
				ex.setDataSource(path);
				int nTracks = ex.getTrackCount();
				for (int i = 0; i < nTracks; i++)
				{
					MediaFormat format = ex.getTrackFormat(i);

					String mime = format.getString(MediaFormat.KEY_MIME);
					if (mime.startsWith("video/"))
					{
						if (mime.equalsIgnoreCase("video/mp4v-es"))
						{
							return false;
						}
						break;
					}
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if (ex != null)
				{
					ex.release();
				}
			}
		}

		// 视频类型检测，判断是否支持视频
		MediaExtractor ex = null;
		try
		{
			ex = new MediaExtractor();
			ex.setDataSource(path);
			int nTracks = ex.getTrackCount();
			for (int i = 0; i < nTracks; i++)
			{
				MediaFormat format = ex.getTrackFormat(i);

				String mime = format.getString(MediaFormat.KEY_MIME);
				// Only the first video track decides: one of the four listed MIME types gives
				// true, and any other gives false. No video track, or a failure to open the file,
				// gives false.
				if (mime.startsWith("video/"))
				{
					if ("video/mp4v-es".equalsIgnoreCase(mime)
							|| "video/3gpp".equalsIgnoreCase(mime)
							|| "video/avc".equalsIgnoreCase(mime)
							|| "video/hevc".equalsIgnoreCase(mime))
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (ex != null)
			{
				ex.release();
			}
		}
		return false;
	}

	private static boolean hasVideoExtension(String path)
	{
		boolean ret = false;

		int pos = path.lastIndexOf('.');
		// The dot must have at least one character after it, so "a.MP4" passes while "a." and
		// "mp4" do not.
		if (pos >= 0 && pos + 1 < path.length())
		{
			String ext = path.substring(pos + 1);
			if ("mp4".equalsIgnoreCase(ext)
					|| "3gp".equalsIgnoreCase(ext))
			{
				ret = true;
			}
		}

		return ret;
	}

	public static int getAspectType(int rawWidth, int rawHeight, int rotation)
	{
		float aspect;

		// Rotation 90 or 270 swaps the sides so the aspect describes the displayed frame.
		if (rotation == 90 || rotation == 270)
		{
			aspect = rawHeight * 1F / rawWidth;
		}
		else
		{
			aspect = rawWidth * 1F / rawHeight;
		}

		// 定义不同视频比例阈值
		float[] aspects = {9F / 16, 3F / 4, 1F, 16F / 9, 2.35F};
		// The thresholds are midpoints between neighbouring ratios, about 0.656, 0.875, 1.389 and
		// 2.064. For example, 1920x1080 at rotation 90 gives 0.5625 and returns 1, and 1080x1080
		// gives 1.0 and returns 4.
		float threshN = (aspects[0] + aspects[1]) / 2;
		float thresh1 = (aspects[1] + aspects[2]) / 2;
		float thresh2 = (aspects[2] + aspects[3]) / 2;
		float thresh3 = (aspects[3] + aspects[4]) / 2;

		if (aspect < threshN)
		{
			return 1;
		}
		else if (aspect < thresh1)
		{
			return 5;
		}
		else if (aspect < thresh2)
		{
			return 4;
		}
		else if (aspect < thresh3)
		{
			return 2;
		}
		else
		{
			return 3;
		}
	}
}

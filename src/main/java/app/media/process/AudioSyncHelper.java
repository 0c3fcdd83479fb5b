/*
 * Finds clips whose audio track runs at least 100 ms past the video track and replaces each with a
 * remuxed MP4 whose audio is cut to the video length plus 30 ms. fixAudioSync walks a clip list
 * and first reuses a static cache keyed by the original path. If there is no entry it calls
 * extractFixedAudio, which extracts the audio to AAC, clips it and puts it back into a new MP4. A
 * cache entry is dropped once its processed file no longer exists.
 */
package app.media.process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnenor.media.AVInfo;
import com.elnenor.media.AVUtils;

import app.media.model.MediaClip;
import app.util.FileUtils2;
import app.util.VideoUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音、视轨同步
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class AudioSyncHelper
{
	// Maps an original path to the clip object that now points at the fixed file. The map is
	// static and unsynchronized, so every caller shares it.
	private static Map<String, MediaClip> cache = new HashMap<>();

	public static boolean isAudioSynced(@NonNull MediaClip mediaInfo)
	{
		AVInfo avInfo = new AVInfo();
		// A failed probe counts as synced.
		if (!AVUtils.avInfo(mediaInfo.path, avInfo, false))
		{
			return true;
		}

		long diff = avInfo.audioDuration - avInfo.videoDuration;
		// Only audio overrun counts. Audio 5100 against video 5000 gives a diff of 100, which is
		// not synced; a longer video gives a negative diff, which is synced.
		return diff < 100;
	}

	private static MediaClip getCachedClip(String mediaPath)
	{
		MediaClip clip = cache.get(mediaPath);
		if (clip != null && !new File(clip.path).exists())
		{
			cache.remove(mediaPath);
			clip = null;
		}
		return clip;
	}

	/**
	 * 修正音视轨不同步的问题
	 */
	public static void fixAudioSync(@NonNull List<MediaClip> clipList)
	{
		for (MediaClip clip : clipList)
		{
			MediaClip cached = getCachedClip(clip.path);
			if (cached != null)
			{
				clip.path = cached.path;
				clip.durationMs = cached.durationMs;
			}
			else
			{
				String newPath = extractFixedAudio(clip.path);
				if (newPath != null)
				{
					String oldPath = clip.path;
					clip.path = newPath;
					clip.durationMs = VideoUtils.getDuration(newPath);
					// Stores the same object that sits in the caller's list, so later edits to
					// that clip also show up in the cache.
					cache.put(oldPath, clip);
				}
			}
		}
	}

	/**
	 * 修正音视轨不同步的问题
	 */
	@Nullable
	private static String extractFixedAudio(@NonNull String path)
	{
		ArrayList<String> tempFiles = new ArrayList<>();
		AVInfo avInfo = new AVInfo();
		// The probe result is not checked here, so a failed probe continues with whatever
		// durations AVInfo holds.
		AVUtils.avInfo(path, avInfo, false);

		if (avInfo.audioDuration - avInfo.videoDuration < 100)
		{
			return null;
		}
		String rawAudio = FileUtils2.createTempPath(".aac");
		boolean result = VideoUtils.extractAudio(path, rawAudio);
		String outputPath = FileUtils2.createTempPath(".mp4");
		if (result && FileUtils2.fileExists(rawAudio))
		{
			String trimmed = FileUtils2.createTempPath(".aac");
			// Keeps the audio from 0 to the video duration plus 30 ms; for example, a 5000 ms
			// video keeps 0 to 5030.
			result = AVUtils.avClip(rawAudio, 0, avInfo.videoDuration + 30, trimmed);
			tempFiles.add(rawAudio);
			if (result && FileUtils2.fileExists(trimmed))
			{
				result = AVUtils.avAudioReplace(path, trimmed, false, false, 0, false, 0, outputPath);
				tempFiles.add(trimmed);
				for (String file : tempFiles)
				{
					// Temporary AAC files are cleared once the replacement has been attempted,
					// whether or not it succeeded.
					FileUtils2.clearDirectory(file, true);
				}
				if (result && FileUtils2.fileExists(outputPath))
				{
					return outputPath;
				}
			}
			else
			{
				tempFiles.add(trimmed);
			}
		}
		else
		{
			tempFiles.add(rawAudio);
			// When audio extraction fails, this falls back to avAudioReplace with an empty audio
			// argument and returns its output if that file was produced.
			result = AVUtils.avAudioReplace(path, "", false, false, 0, false, 0, outputPath);
			if (result && FileUtils2.fileExists(outputPath))
			{
				return outputPath;
			}
		}
		return null;
	}
}

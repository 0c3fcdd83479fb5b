/*
 * Decides whether audio recording is possible. On API 23+ devices whose model matches none of the
 * three strings, it reads the RECORD_AUDIO permission. On all other devices it opens the
 * microphone, reads one buffer, and releases the recorder.
 */
package com.elnenor.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import androidx.core.content.ContextCompat;

public class RecordPermissionChecker
{
	public static boolean hasRecordPermission(Context context)
	{
		boolean result = true;
		// "oppo" and "vivo" are matched case-insensitively, but "ZUK" only in that exact case.
		if(!(Build.MODEL.toLowerCase().contains("oppo") || Build.MODEL.toLowerCase().contains("vivo") || Build.MODEL.contains("ZUK")) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			result = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
		}
		else
		{
			int sampleRateInHz = 44100;
			int channelConfig = AudioFormat.CHANNEL_IN_MONO;
			int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			int bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

			// getMinBufferSize can return a negative error code. The floor also makes the buffer
			// big enough for the 2048-byte read below.
			bufferSize = bufferSize < 2048 ? 2048 : bufferSize;

			AudioRecord audioRecord = null;
			try
			{
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRateInHz, channelConfig, audioFormat, bufferSize);
				audioRecord.startRecording();
			}
			catch(IllegalStateException e)
			{
				e.printStackTrace();
				result = false;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				result = false;
			}

			if(result)
			{
				if(audioRecord != null)
				{
					// The probe counts as a pass only if the recorder entered the recording state
					// and a read returned at least one byte.
					boolean recording = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;
					if(recording)
					{
						byte[] pcmData = new byte[2048];
						int readSize = audioRecord.read(pcmData, 0, 2048);
						recording = readSize > 0;
					}
					result = recording;
				}
				else
				{
					result = false;
				}
			}

			// Runs whether or not the probe passed, so the microphone is freed on every path.
			if(audioRecord != null)
			{
				try
				{
					audioRecord.release();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}

			}
		}

		return result;
	}

}

/*
 * Runnable that decodes a source file to raw PCM with PcmDecoder and keeps only the samples from
 * the start offset to the end offset. Unless the output path ends in .pcm, it then encodes that
 * PCM into the output with AudioEncoder. Decoder callbacks fill the format fields and write
 * through the shared stream, so run has to call prepareFiles before decode. Start, finish and
 * error are posted to a TaskCallback on the main thread, and an error deletes the output file.
 */
package app.media.process;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.media.decode.PcmDecoder;
import app.util.FileUtils2;
import app.video.encode.AudioEncoder;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("unused")
public class PcmRecorder implements Runnable
{
	private final String sourcePath;
	private final long startMillis;
	private final long endMillis;
	private final String outputPath;
	/**
	 * True for any output not ending in .pcm. In that case the PCM goes to a temporary file that
	 * is deleted after encoding.
	 */
	private boolean needsAacEncode;
	private TaskCallback listener;
	private Handler handler;

	private PcmDecoder pcmDecoder;
	private FileOutputStream outputStream;
	private String pcmPath;
	private String errorMessage;

	private String mimeType;
	private int sampleRate;
	private int channels;
	/**
	 * Filled by onFormat during decode and read afterwards by encodeToAac.
	 */
	private long durationUs;

	/**
	 * Turns true at the first sample inside the window and stays true for the rest of the decode.
	 */
	private boolean started;

	public PcmRecorder(String sourcePath, long startMillis, long endMillis, String outputPath)
	{
		this.sourcePath = sourcePath;
		this.startMillis = startMillis;
		this.endMillis = endMillis;
		this.outputPath = outputPath;
		this.needsAacEncode = !this.outputPath.endsWith(".pcm");
		this.handler = new Handler(Looper.getMainLooper());
	}

	private PcmDecoder.PcmDecoderListener pcmCallback = new PcmDecoder.PcmDecoderListener()
	{
		@Override
		public void onFormat(String mime, int sampleRate, int channelCount, long duration)
		{
			mimeType = mime;
			PcmRecorder.this.sampleRate = sampleRate;
			channels = channelCount;
			durationUs = duration;
		}

		@Override
		public boolean onData(byte[] sampleData, long presentationTimeUs)
		{
			if (!started)
			{
				// 判断包含pts刚好在startTime之后的
				if (startMillis - presentationTimeUs / 1000 < 100)
				{
					// Writing begins once the pts is later than 100 ms before the start. With a
					// start of 2000, a pts of 1950000 us gives 2000 - 1950 = 50, so writing
					// starts; any pts after the start gives a negative difference.
					started = true;
				}
			}
			if (started)
			{
				try
				{
					outputStream.write(sampleData);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				// The sample at or past endMillis is still written before true is returned to the
				// decoder.
				if (presentationTimeUs / 1000 >= endMillis)
				{
					return true;
				}
			}
			return false;
		}
	};

	@Override
	public void run()
	{
		notifyStart();
		prepareFiles();

		// A failure to open the PCM file is reported here, before any decoding.
		if (!TextUtils.isEmpty(errorMessage))
		{
			notifyError(errorMessage);
			return;
		}

		pcmDecoder.decode();
		// The stream is closed before encoding, so the encoder reads a complete PCM file.
		FileUtils2.closeQuietly(outputStream);
		outputStream = null;
		if (needsAacEncode)
		{
			encodeToAac();
			if (!TextUtils.isEmpty(errorMessage))
			{
				notifyError(errorMessage);
				return;
			}
		}

		notifyFinish();
	}

	private void notifyStart()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener != null)
				{
					listener.onStart();
				}
			}
		});
	}

	private void prepareFiles()
	{
		// For a .pcm output, samples are written straight to the output path.
		pcmPath = needsAacEncode ? FileUtils2.createTempPath(".pcm") : outputPath;
		try
		{
			outputStream = new FileOutputStream(pcmPath);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			// The decoder is still created below; run checks errorMessage before it uses the
			// decoder.
			errorMessage = e.getMessage();
		}
		pcmDecoder = new PcmDecoder(sourcePath);
		pcmDecoder.setListener(pcmCallback);
	}

	private void notifyFinish()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener != null)
				{
					listener.onFinish();
				}
			}
		});
	}

	private void encodeToAac()
	{
		// Defaults of 44100 Hz and mono apply when onFormat never reported these values.
		if (sampleRate == 0)
		{
			sampleRate = 44100;
		}

		if (channels == 0)
		{
			channels = 1;
		}
		AudioEncoder.EncoderConfig config = new AudioEncoder.EncoderConfig(pcmPath, outputPath);
		config.sampleRate = sampleRate;
		config.channels = channels;
		try
		{
			AudioEncoder encoder = new AudioEncoder(config);
			encoder.encode();
		}
		catch (IOException e)
		{
			// An encoding failure is logged and recorded so run() reports an error.
			e.printStackTrace();
			errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
		}
		// The temporary PCM file is removed whether or not encoding succeeded.
		FileUtils2.deleteRecursive(pcmPath);
	}

	private void notifyError(final String message)
	{
		FileUtils2.deleteRecursive(outputPath);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener != null)
				{
					listener.onError(message);
				}
			}
		});
	}
}

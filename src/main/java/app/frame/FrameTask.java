/*
 * Runnable that decodes the frame at a request's time, then rotates and scales it to the requested
 * size. It hands the result, or null on any failure, to a callback held through a weak reference.
 * A callback with no other strong reference may therefore be collected, and reporting is then
 * skipped.
 */
package app.frame;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.elnenor.media.AVUtils;

import java.lang.ref.WeakReference;

public class FrameTask implements Runnable
{
	public interface FrameCallback {
		void onFrameDecoded(FrameLoader.FrameRequest request, Bitmap bitmap);
	}

	// 指定帧
	private FrameLoader.FrameRequest request;

	// 回调通知
	private WeakReference<FrameCallback> callback;

	FrameTask(FrameLoader.FrameRequest request)
	{
		this.request = request;
	}

	void setCallback(FrameCallback callback)
	{
		this.callback = new WeakReference<>(callback);
	}

	@Override
	public void run()
	{
		// A task interrupted before it runs, as shutdownNow does, neither decodes nor reports.
		if (!Thread.currentThread().isInterrupted())
		{
			// 解码指定帧
			Bitmap bitmap = decodeFrame(request.path, request.timeMs);

			// 通知回调
			FrameCallback fc = callback.get();
			if (fc != null)
			{
				fc.onFrameDecoded(request, bitmap);
			}
		}
	}

	private Bitmap decodeFrame(String videoPath, long frameTime)
	{
		Bitmap bitmap = null;

		try
		{
			bitmap = AVUtils.avDecodeOneFrame(videoPath,
					frameTime,
					false,
					false,
					0);
			bitmap = fitBitmap(bitmap, request.rotation, request.width, request.height);
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	private static Bitmap fitBitmap(Bitmap bitmap, int rotate, int width, int height)
	{
		if (bitmap != null)
		{
			if (!(bitmap.getWidth() == width && bitmap.getHeight() == height && rotate == 0))
			{
				Matrix matrix = new Matrix();

				// 旋转
				matrix.postRotate(rotate);

				// 缩放
				boolean swap = rotate % 180 != 0;
				// The larger ratio is used so the result covers the target. For example, a
				// 1920x1080 frame at rotation 90 with a 720x1280 target swaps to 1080x1920 and
				// scales by max(720/1080, 1280/1920) = 0.667, giving 720x1280.
				float scale = Math.max(width * 1F / (swap ? bitmap.getHeight() : bitmap.getWidth()),
						height * 1F / (swap ? bitmap.getWidth() : bitmap.getHeight()));
				matrix.postScale(scale, scale);

				return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
		}

		return bitmap;
	}
}

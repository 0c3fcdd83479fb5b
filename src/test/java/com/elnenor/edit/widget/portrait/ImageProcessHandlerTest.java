/*
 * Runs one adjust task through ImageProcessHandler on a real HandlerThread and catches the reply
 * on a Handler bound to the main looper. The test sends message 10005 carrying an AdjustTask and
 * pumps the main looper until a reply lands. It then checks the reply code 10001, the brightened
 * result and the untouched source.
 */
package com.elnenor.edit.widget.portrait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.elnenor.edit.AdjustPageV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The adjust tool's worker (job 7): an adjust task on the image thread comes back as 10001 with
 * the sliders applied to a copy; the source is left as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageProcessHandlerTest {

    @Test
    public void adjustTaskAppliesTheSliders() throws Exception {
        AtomicReference<Message> reply = new AtomicReference<>();
        Handler results = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The message is copied because the looper recycles the original after
                // handleMessage returns, which clears its what and obj before the test could read
                // them.
                reply.set(Message.obtain(msg));
            }
        };
        HandlerThread thread = new HandlerThread("img_thread");
        thread.start();
        ImageProcessHandler handler = new ImageProcessHandler(thread.getLooper(), RuntimeEnvironment.getApplication(), results);

        Bitmap source = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.rgb(100, 100, 100));
        ImageProcessHandler.AdjustTask task = new ImageProcessHandler.AdjustTask();
        task.m_image = source;
        task.m_adjust = new AdjustPageV2.AdjustParams();
        task.m_adjust.brightness = 50;
        task.m_adjust.saturation = -100;
        Message msg = handler.obtainMessage(10005, task);
        handler.sendMessage(msg);

        // Waits up to 200 rounds of 10 ms, about two seconds. The worker runs on its own thread,
        // while the reply posted to the main looper is only handled when the test idles that
        // looper.
        for (int i = 0; i < 200 && reply.get() == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The thread is quit before the asserts, so a failing assert does not leave it running.
        thread.quit();
        assertNotNull(reply.get());
        assertEquals(10001, reply.get().what);
        Bitmap result = ((ImageProcessHandler.AdjustTask) reply.get().obj).m_result;
        // Brightness 50 applied to grey 100 must lift the red channel above 100.
        assertTrue(Color.red(result.getPixel(5, 5)) > 100);
        // The source still reads rgb(100,100,100), so the sliders were applied to a separate
        // bitmap.
        assertEquals(Color.rgb(100, 100, 100), source.getPixel(5, 5));
    }
}

/*
 * Handler on a given Looper that keeps drawing settings: size, a command switch and the
 * background. The setters update them under THREAD_LOCK, so code that reads them under the same
 * lock sees consistent values.
 */
package cn.garmevio.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;

public class BaseViewHandler extends Handler {
    public final Object THREAD_LOCK = new Object();
    protected int m_w;
    protected int m_h;

    protected boolean m_cmdEnabled = true;

    public BaseViewHandler(Looper l)
    {
        super(l);
    }

    public void SetCmdEnabled(boolean enabled)
    {
        synchronized(THREAD_LOCK)
        {
            m_cmdEnabled = enabled;
        }
    }

    protected int m_bkColor = 0xffffffff;
    protected BitmapShader m_bkBmpShader = null;

    public void SetSize(int w, int h)
    {
        synchronized(THREAD_LOCK)
        {
            m_w = w;
            m_h = h;
        }
    }

    //背景
    public void SetBkColor(int color)
    {
        synchronized(THREAD_LOCK)
        {
            m_bkBmpShader = null;
            // Forces full opacity and drops any bitmap, so color and bitmap backgrounds exclude
            // each other: 0x00336699 becomes 0xff336699.
            m_bkColor = 0xff000000 | color;
        }
    }
    public void SetBkBmp(Bitmap bmp)
    {
        synchronized(THREAD_LOCK)
        {
            // Tiles the bitmap in both directions and resets the color to opaque white.
            m_bkBmpShader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            m_bkColor = 0xffffffff;
        }
    }
}

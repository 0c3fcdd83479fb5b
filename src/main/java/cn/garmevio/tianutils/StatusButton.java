/*
 * Shows one of two images in an ImageView, "out" while the state is false and "over" while it is
 * true. SetData stores both images and shows "out", and SetOver and SetOut switch only when the
 * state differs, so repeated calls do not reload the image. An image may be a resource id Integer,
 * a file path String or a Bitmap.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StatusButton extends ImageView
{
    protected Object m_resOver;
    protected Object m_resOut;
    protected boolean m_state;

    public StatusButton(Context context)
    {
        super(context);
        Init();
    }

    public StatusButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Init();
    }

    public StatusButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        Init();
    }

    public boolean GetState()
    {
        return m_state;
    }

    protected void Init()
    {
        m_state = false;
    }

    public void SetData(Object out, Object over, ScaleType type)
    {
        setScaleType(type);
        m_resOut = out;
        m_resOver = over;
        SetImage(m_resOut);
        m_state = false;
    }

    /**
     * Returns false and leaves the image unchanged for null or any other type; a String path is
     * decoded from the file on every call.
     */
    protected boolean SetImage(Object res)
    {
        if(res != null)
        {
            if(res instanceof Integer)
            {
                setImageResource((Integer)res);
                return true;
            }
            else if(res instanceof String)
            {
                setImageBitmap(BitmapFactory.decodeFile((String)res));
                return true;
            }
            else if(res instanceof Bitmap)
            {
                setImageBitmap((Bitmap)res);
                return true;
            }
        }
        return false;
    }

    /**
     * The state flips even when SetImage could not show the image.
     */
    public void SetOut()
    {
        if(m_state)
        {
            SetImage(m_resOut);
            m_state = false;
        }
    }

    public void SetOver()
    {
        if(!m_state)
        {
            SetImage(m_resOver);
            m_state = true;
        }
    }
}

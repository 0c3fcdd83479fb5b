/*
 * Keeps recent bitmaps in order: PushBmp drops the oldest entries until m_size - 1 remain and then
 * appends, while PopBmp returns the newest entry without removing it, or null when empty.
 */
package cn.garmevio.graffiti;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class BmpBuffer
{
	protected ArrayList<Object> m_buffer = new ArrayList<Object>(); //存放除当前外的图片，最多为m_size - 1
	protected int m_size = 1;
	
	public BmpBuffer()
	{
		
	}
	
	public void SetSize(int value)
	{
		m_size = value;
	}
	
	public void PushBmp(Bitmap bmp)
	{
		int e = m_buffer.size() - (m_size - 1);
			for(int i = 0; i < e; i ++)
				m_buffer.remove(0);
		m_buffer.add(bmp);
	}
	
	public Bitmap PopBmp()
	{
		Bitmap ret = null;
			
		int size = m_buffer.size();
		if(size > 0)
		{
			ret = (Bitmap)m_buffer.get(size - 1);
		}
		
		return ret;
	}
}

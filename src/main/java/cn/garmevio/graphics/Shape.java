package cn.garmevio.graphics;

import android.graphics.Bitmap;

/**
 * A bitmap placed on a view: its box (m_w x m_h, offset m_x/m_y), the centre it scales and turns
 * about, its scale, rotation in degrees and flip. MIN/DEF/MAX_SCALE bound SetScaleXY.
 */
public class Shape implements Cloneable
{
	public enum Flip
	{
		NONE, HORIZONTAL, VERTICAL
	}

	public Bitmap m_bmp;
	public float m_x;
	public float m_y;
	public int m_w;
	public int m_h;
	public float m_centerX;
	public float m_centerY;
	public float m_scaleX = 1f;
	public float m_scaleY = 1f;
	public float m_degree;
	public Flip m_flip = Flip.NONE;

	public float MIN_SCALE = 0.1f;
	public float DEF_SCALE = 1f;
	public float MAX_SCALE = 10f;

	/** Sets the scale, each axis kept between MIN_SCALE and MAX_SCALE. */
	public void SetScaleXY(float scaleX, float scaleY)
	{
		m_scaleX = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scaleX));
		m_scaleY = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scaleY));
	}

	/** Copies every figure of src (the bitmap is shared). */
	public void Set(Shape src)
	{
		m_bmp = src.m_bmp;
		m_x = src.m_x;
		m_y = src.m_y;
		m_w = src.m_w;
		m_h = src.m_h;
		m_centerX = src.m_centerX;
		m_centerY = src.m_centerY;
		m_scaleX = src.m_scaleX;
		m_scaleY = src.m_scaleY;
		m_degree = src.m_degree;
		m_flip = src.m_flip;
		MIN_SCALE = src.MIN_SCALE;
		DEF_SCALE = src.DEF_SCALE;
		MAX_SCALE = src.MAX_SCALE;
	}

	public Shape Clone()
	{
		try
		{
			return (Shape)super.clone();
		}
		catch(CloneNotSupportedException e)
		{
			throw new AssertionError(e);
		}
	}
}

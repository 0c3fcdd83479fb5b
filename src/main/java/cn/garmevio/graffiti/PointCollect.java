/*
 * Turns raw touch samples into points spaced about m_spacing apart along a smoothed path. Each
 * sample becomes the control point of a quadratic Bezier running between midpoints of consecutive
 * samples, so the path bends toward the samples. The temp start, control and end fields carry the
 * curve from call to call, so Reset must run before a new stroke. Every call returns the shared
 * list m_new, and optional buffers, once created, also collect output points and raw samples.
 */
package cn.garmevio.graffiti;

import android.graphics.PointF;

import cn.garmevio.tianutils.ImageUtils;

import java.util.ArrayList;

//收集点，用于绘制涂鸦以及鼠绘
public class PointCollect
{
	protected float m_spacing; //点之间的距离
	protected ArrayList<PointF> m_orgPoints;
	protected ArrayList<PointF> m_points;
	/**
	 * Reused for every return value and cleared at the start of the next add, so callers must copy
	 * any points they keep.
	 */
	protected ArrayList<PointF> m_new = new ArrayList<PointF>();
	protected boolean m_isFirst;
	
	//temp variable
	protected float temp_c_x, temp_c_y; //current
	protected float temp_s_x, temp_s_y; //start
	protected float temp_e_x, temp_e_y; //end
	
	public PointCollect()
	{
		SetDensity(2.0f);
		m_isFirst = true;
	}
	
	//二次贝塞尔曲线插值
	static public float PB(float s, float c, float e, float p)
	{
		// Example: s 0, c 10 and e 0 at p 0.5 give 0.25 * 0 + 0.5 * 10 + 0.25 * 0 = 5.
		float m = 1 - p;
		return m * m * s + 2 * p * m * c + p * p * e;
	}
	
	protected void AddItem(float x, float y)
	{
		// The same PointF object goes into both lists.
		PointF p = new PointF(x, y);
		if(m_points != null) m_points.add(p);
		m_new.add(p);
	}
	
	//x, y是当前点
	//两种情况，敲下去，拉动
	//规格化，点与点之间的距离密度基本均匀
	public ArrayList<PointF> AddPoint(float x, float y)
	{
		m_new.clear();
			
		if(m_isFirst == false)
		{
			//中点
			float ex = (temp_c_x + x) / 2.0f;
			// The end is the midpoint of the previous and new samples, so (0, 0) then (20, 0)
			// gives (10, 0); the previous sample serves as the control point.
			float ey = (temp_c_y + y) / 2.0f;
			//控制点默认等于当前点
			
			//计算长度
			float len = ImageUtils.Spacing(ex - temp_s_x, ey - temp_s_y);
			// n rounds len / m_spacing. Below half a spacing it returns empty before updating state, so
			// small moves accumulate against the same start and control point.
			int n = (int)((len / m_spacing) + 0.5f);
			if(n < 1) return m_new;
			else
			{
				temp_e_x = ex;
				temp_e_y = ey;
				// When n is exactly 1, only the end point is appended.
				if(n > 1)
				{
					// Samples about one point per pixel of chord length and keeps those at least
					// m_spacing from the last kept one. For example, len 30 and m_spacing 10 give 30 samples.
					n = (int)len;
					float perc = 1.0f / n;
					float lx = temp_s_x;
					float ly = temp_s_y; //last point
					for(int i = 1; i < n; i += 1)
					{
						float tx = PB(temp_s_x, temp_c_x, temp_e_x, perc * i);
						float ty = PB(temp_s_y, temp_c_y, temp_e_y, perc * i);

						float l = ImageUtils.Spacing(lx - tx, ly - ty);
						if(l >= m_spacing)
						{
							AddItem(tx, ty);

							lx = tx;
							ly = ty;
						}
					}

					//最后多余的柔化
					float length = ImageUtils.Spacing(lx - temp_e_x, ly - temp_e_y);
					// Drops the last kept point if it lies within half a spacing of the end, which
					// is added next; with spacing 10, a gap of 4 removes it.
					if(length < m_spacing / 2.0f && m_new.size() > 0)
					{
						if(m_points != null) m_points.remove(m_points.size() - 1);
						m_new.remove(m_new.size() - 1);
					}
				}
				
				AddItem(temp_e_x, temp_e_y);
			}
		}
		else
		{
			m_isFirst = false;
			temp_e_x = x;
			temp_e_y = y;
			
			AddItem(temp_e_x, temp_e_y);
		}
		
		// The new sample becomes the next control point, and this end becomes the next start.
		temp_c_x = x;
		temp_c_y = y;
		temp_s_x = temp_e_x;
		temp_s_y = temp_e_y;
		
		if(m_orgPoints != null)
		{
			// The early return above also skips this, so raw samples are kept only for calls that
			// emit points.
			m_orgPoints.add(new PointF(x, y));
		}
		
		return m_new;
	}
	
	/**
	 * Draws the same curve as AddPoint, but state always advances and the midpoint end is always
	 * appended, so each call emits at least one point.
	 */
	public ArrayList<PointF> AddPointNoMin(float x, float y)
	{
		m_new.clear();
		
		if(m_isFirst == false)
		{
			//中点
			temp_e_x = (temp_c_x + x) / 2.0f;
			temp_e_y = (temp_c_y + y) / 2.0f;
			//控制点默认等于当前点
			
			//计算长度
			float len = ImageUtils.Spacing(temp_e_x - temp_s_x, temp_e_y - temp_s_y);
			int n = (int)((len / m_spacing) + 0.5f);
			if(n > 1)
			{
				n = (int)len;
				float perc = 1.0f / n;
				float lx = temp_s_x;
				float ly = temp_s_y; //last point
				for(int i = 1; i < n; i += 1)
				{
					float tx = PB(temp_s_x, temp_c_x, temp_e_x, perc * i);
					float ty = PB(temp_s_y, temp_c_y, temp_e_y, perc * i);

					float l = ImageUtils.Spacing(lx - tx, ly - ty);
					if(l >= m_spacing)
					{
						AddItem(tx, ty);

						lx = tx;
						ly = ty;
					}
				}

				//最后多余的柔化
				float length = ImageUtils.Spacing(lx - temp_e_x, ly - temp_e_y);
				if(length < m_spacing / 2.0f && m_new.size() > 0)
				{
					if(m_points != null) m_points.remove(m_points.size() - 1);
					m_new.remove(m_new.size() - 1);
				}
				
				AddItem(temp_e_x, temp_e_y);
			}
			else
			{
				AddItem(temp_e_x, temp_e_y);
			}
		}
		else
		{
			m_isFirst = false;
			temp_e_x = x;
			temp_e_y = y;
			
			AddItem(temp_e_x, temp_e_y);
		}
		
		temp_c_x = x;
		temp_c_y = y;
		temp_s_x = temp_e_x;
		temp_s_y = temp_e_y;
		
		if(m_orgPoints != null)
		{
			m_orgPoints.add(new PointF(x, y));
		}
		
		return m_new;
	}
	
	public void CreateOrgPointsBuffer()
	{
		// Any earlier buffer is emptied and dropped first.
		DestroyOrgPointsBuffer();
		m_orgPoints = new ArrayList<PointF>();
	}
	
	public void CreatePointsBuffer()
	{
		DestroyPointsBuffer();
		m_points = new ArrayList<PointF>();
	}
	
	public void DestroyOrgPointsBuffer()
	{
		if(m_orgPoints != null)
		{
			m_orgPoints.clear();
			m_orgPoints = null;
		}
	}
	
	public void DestroyPointsBuffer()
	{
		if(m_points != null)
		{
			m_points.clear();
			m_points = null;
		}
	}
	
	public ArrayList<PointF> GetOrgPoints()
	{
		return m_orgPoints;
	}
	
	public ArrayList<PointF> GetPoints()
	{
		return m_points;
	}
	
	public void Reset()
	{
		// Keeps the buffers allocated but empty, and makes the next add start a fresh curve.
		if(m_points != null) m_points.clear();
		if(m_orgPoints != null) m_orgPoints.clear();
		m_new.clear();
		m_isFirst = true;
	}
	
	public void SetDensity(float value)
	{
		m_spacing = value;
		// The minimum of 1 keeps len / m_spacing finite and the spacing test meaningful.
		if(m_spacing < 1.0f) m_spacing = 1.0f;
	}
}

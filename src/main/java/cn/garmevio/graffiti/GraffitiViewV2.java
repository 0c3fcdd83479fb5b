/*
 * Stamps randomly chosen mask bitmaps along a finger stroke straight into the displayed bitmap.
 * SetImg fits the bitmap centered in the frame and binds m_bmpCanvas to it; touches are mapped
 * back into bitmap pixels by GetX and GetY, evened out by PointCollect, and each point gets a mask
 * with random scale and rotation. onDraw shows the bitmap with the same fit, and the Callback
 * receives the bitmap when a stroke starts and ends. Touches are consumed but ignored before
 * SetImg or while UI is disabled.
 */
package cn.garmevio.graffiti;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.ShapeEx;

import java.util.ArrayList;

public class GraffitiViewV2 extends View
{
	//回调
	public interface Callback
	{
		void DrawStart(Bitmap img);
		void DrawFinish(Bitmap img);
	}
	
	//data
	public ShapeEx m_img;
	protected Bitmap[] m_masks; //图案的集合，随机出现
	protected float m_resScale; //资源放大系数
	
	//draw
	protected float m_minScale;
	protected float m_maxScale;
	protected int m_minRotation;
	protected int m_maxRotation;
	/**
	 * One collector serves every stroke; OnDown resets it so that a new stroke never curves on
	 * from the last one.
	 */
	protected PointCollect m_pc;
	//draw space
	protected Canvas m_bmpCanvas;
	protected int m_frW;
	protected int m_frH;

	//ui
	protected boolean m_uiEnabled;
	protected boolean m_isTouch = false;
	
	//call back
	protected Callback m_cb;
	
	//temp
	protected PaintFlagsDrawFilter temp_filter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	/**
	 * SCREEN only lightens: black parts of a mask leave the image unchanged, and brighter parts
	 * brighten it.
	 */
	protected PorterDuffXfermode temp_mode = new PorterDuffXfermode(PorterDuff.Mode.SCREEN);
	protected Matrix temp_matrix = new Matrix();
	protected Paint temp_paint = new Paint();
	
	public GraffitiViewV2(Context context, int frameW, int frameH, Callback cb)
	{
		super(context);
		
		m_frW = frameW;
		m_frH = frameH;
		m_cb = cb;
		
		m_pc = new PointCollect();
		
		// m_pc must exist before this call, since SetDensity forwards to it; the defaults are ten
		// pixels between stamps, a fixed scale of 1 and no rotation.
		SetDensity(10.0f);
		SetScale(1, 1);
		SetRotation(0, 0);
		SetUIEnabled(true);
	}
	
	/**
	 * Recycles every mask passed to SetMasks, so callers must not use those bitmaps afterwards;
	 * the image bitmap is only dropped, not recycled.
	 */
	public void ClearAll()
	{
		if(m_masks != null)
		{
			for(int i = 0; i < m_masks.length; i ++)
			{
				if(m_masks[i] != null) m_masks[i].recycle();
			}
			m_masks = null;
		}
		
		m_img = null;
	}
	
	protected void DrawMask(float x, float y)
	{
		Bitmap mask = GetMask();
		if(mask != null && mask.isRecycled() == false)
		{
			float hw = mask.getWidth() / 2.0f;
			float hh = mask.getHeight() / 2.0f;
			
			temp_paint.reset();
			temp_paint.setFilterBitmap(true);
			temp_paint.setAntiAlias(true);
			temp_paint.setXfermode(temp_mode);
			
			temp_matrix.reset();
			//缩放
			float s = GetScale() * m_resScale;
			// Scales and rotates about the mask center, then moves that center onto the point; a
			// 40 by 40 mask stamped at (100, 50) is translated by (80, 30).
			temp_matrix.postScale(s, s, hw, hh);
			//角度
			temp_matrix.postRotate(GetRotation(), hw, hh);
			//坐标
			temp_matrix.postTranslate(x - hw, y - hh);
			
			m_bmpCanvas.drawBitmap(mask, temp_matrix, temp_paint);
		}
	}
	
	protected Bitmap GetMask()
	{
		Bitmap ret = null;
		
		if(m_masks != null && m_masks.length > 0)
		{
			int r = (int)(Math.random() * m_masks.length);
			ret = m_masks[r];
		}
		
		return ret;
	}
	
	protected int GetRotation()
	{
		double r = Math.random();
		// Uniform in [m_minRotation, m_maxRotation); the cast truncates toward zero.
		return (int)(m_minRotation + r * (m_maxRotation - m_minRotation));
	}
	
	protected float GetScale()
	{
		double r = Math.random();
		return (float)(m_minScale + r * (m_maxScale - m_minScale));
	}
	
	/**
	 * Inverts the onDraw matrix. With m_x 250, center 250 and scale 2, a touch at x 1000 gives
	 * (1000 - 500) / 2 + 250 = 500, the right edge of a 500-pixel-wide image.
	 */
	protected float GetX(float x)
	{
		x -= (m_img.m_x + m_img.m_centerX);
		x /= m_img.m_scaleX;
		
		return x + m_img.m_centerX;
	}
	
	protected float GetY(float y)
	{
		y -= (m_img.m_y + m_img.m_centerY);
		y /= m_img.m_scaleY;
		
		return y + m_img.m_centerY;
	}
	
	protected void OnDown(float x, float y)
	{
		m_isTouch = true;
		
		float nx = GetX(x);
		float ny = GetY(y);
		
		m_pc.Reset();
		m_pc.AddPoint(nx, ny);
		
		// Stamping the first point at once means a tap with no movement still leaves a mark.
		DrawMask(nx, ny);
		
		invalidate(); //刷新，onDraw会执行
	}
	protected void OnMove(float x, float y)
	{
		if(m_isTouch)
		{
			float nx = GetX(x);
			float ny = GetY(y);
			
			// The returned list is the collector's reused buffer, cleared by its next call, so it
			// is drawn immediately.
			ArrayList<PointF> points = m_pc.AddPoint(nx, ny);
			
			int size = points.size();
			for(int i = 0; i < size; i ++)
			{
				PointF p = points.get(i);
				DrawMask(p.x, p.y);
			}
			
			invalidate();
		}
	}
	protected void OnUp(float x, float y)
	{
		m_isTouch = false;
	}
	protected void OnEventUp(MotionEvent event)
	{
		
	}
	
	public void SetDensity(float value)
	{
		m_pc.SetDensity(value);
	}
	
	/**
	 * Example: a 1000 by 500 image in a 720 by 1280 frame gets s1 0.72 and s2 2.56, keeps 0.72,
	 * and m_x -140, so the scaled 720-pixel width starts at the left edge.
	 */
	public void SetImg(Bitmap img)
	{
		m_img = new ShapeEx();
		m_img.m_bmp = img;
		m_img.m_w = m_img.m_bmp.getWidth();
		m_img.m_h = m_img.m_bmp.getHeight();
		m_img.m_centerX = m_img.m_w / 2.0f;
		m_img.m_centerY = m_img.m_h / 2.0f;
		m_img.m_x = (m_frW - m_img.m_w) / 2.0f;
		m_img.m_y = (m_frH - m_img.m_h) / 2.0f;
		
		float s1 = (float)m_frW / (float)m_img.m_w;
		float s2 = (float)m_frH / (float)m_img.m_h;
		m_img.m_scaleX = (s1 > s2)? s2 : s1;
		m_img.m_scaleY = m_img.m_scaleX;
		
		// m_bmpCanvas draws into this bitmap, so Canvas needs it to be mutable.
		UpdateImg(m_img.m_bmp);
	}
	
	public void SetMasks(Bitmap[] masks, float scale)
	{
		m_masks = masks;
		m_resScale = scale;
	}
	
	public void SetRotation(int min, int max)
	{
		m_minRotation = min;
		m_maxRotation = max;
	}
	
	public void SetScale(float min, float max)
	{
		m_minScale = min;
		m_maxScale = max;
	}
	
	public void SetUIEnabled(boolean enabled)
	{
		m_uiEnabled = enabled;
	}
	
	/**
	 * Does nothing before SetImg; otherwise it rebinds the image and its drawing canvas to the
	 * given bitmap.
	 */
	public void UpdateImg(Bitmap img)
	{
		if(m_img != null)
		{
			m_img.m_bmp = img;
			m_bmpCanvas = new Canvas(m_img.m_bmp);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{	
		if(m_img != null && m_img.m_bmp != null && m_img.m_bmp.isRecycled() == false)
		{
			canvas.save();
			
			canvas.setDrawFilter(temp_filter);
			
			temp_matrix.reset();
			temp_matrix.postScale(m_img.m_scaleX, m_img.m_scaleY, m_img.m_centerX, m_img.m_centerY);
			temp_matrix.postTranslate(m_img.m_x, m_img.m_y);
			
			temp_paint.reset();
			temp_paint.setFilterBitmap(true);
			temp_paint.setAntiAlias(true);
			
			canvas.drawBitmap(m_img.m_bmp, temp_matrix, temp_paint);
			
			canvas.restore();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if(m_uiEnabled && m_img != null)
		{
			// Masking drops the pointer index so that POINTER_DOWN and POINTER_UP match for any
			// finger.
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			switch(action)
			{
				case MotionEvent.ACTION_DOWN:
				{
					if(m_cb != null && m_img != null) m_cb.DrawStart(m_img.m_bmp);
					
					float x = event.getX(0);
					float y = event.getY(0);
					
					OnDown(x, y);
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN:
				{
					break;
				}
				case MotionEvent.ACTION_MOVE:
				{
					float x = event.getX(0);
					float y = event.getY(0);

					OnMove(x, y);

					break;
				}
				case MotionEvent.ACTION_POINTER_UP:
				{
					int index = event.getActionIndex();
					// When the first finger lifts, the stroke restarts under pointer 1, which
					// becomes index 0 for later moves, so no segment joins the two fingers.
					if(index == 0)
					{
						float x = event.getX(index);
						float y = event.getY(index);
						OnUp(x, y);
						//第一个手指抬起，改从第二个手指继续
						OnDown(event.getX(1), event.getY(1));
					}
					break;
				}
				case MotionEvent.ACTION_UP:
				{
					float x = event.getX(0);
					float y = event.getY(0);
					OnUp(x, y);

					if(m_cb != null && m_img != null) m_cb.DrawFinish(m_img.m_bmp);
					break;
				}
				// A cancel ends the stroke like a lift and still reports DrawFinish.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
				{
					float x = event.getX(0);
					float y = event.getY(0);

					OnUp(x, y);

					if(m_cb != null && m_img != null) m_cb.DrawFinish(m_img.m_bmp);
					break;
				}

			}
		}

		return true; //拦截事件
	}
}

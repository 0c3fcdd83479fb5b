/*
 * Shows a still bitmap or an animated GIF on a SurfaceView, lets the user drag and pinch-zoom the
 * still image, and eases it back into bounds when the fingers lift. Touch handlers on the UI
 * thread change m_img, then PostInvalidate queues a clone of it on CoreHandler and sends a
 * message. CoreHandler is built on the looper of a dedicated HandlerThread, so all drawing onto
 * the SurfaceHolder happens there, under THREAD_LOCK. The surface callbacks store the holder, and
 * InitImgShowPos computes the fit, minimum and maximum scales once the view size is known. GIF
 * frames reschedule themselves about every 34 ms.
 */
package cn.garmevio.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.garmevio.graphics.BaseViewHandler;
import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.MakeBmpV2;
import cn.garmevio.tianutils.ProcessQueue;
import cn.garmevio.tianutils.SimpleTimer;
import cn.garmevio.transitions.TweenLite;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

@Deprecated
public class SimplePreview extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Margin in pixels kept on each side when fitting and clamping the image; shifted left by one
	 * to cover both sides.
	 */
	public int DEF_SPACE_SIZE = 5;

	public SimplePreview(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		Init();
	}

	public SimplePreview(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		Init();
	}

	public SimplePreview(Context context)
	{
		super(context);

		Init();
	}

	/**
	 * Stops the render thread and cancels any spring animation. It recycles the shown bitmap only
	 * when it differs by identity from what SetImage received, so a Bitmap passed in by the caller
	 * is left alone. Recycling happens under the handler's lock so a draw in progress never meets
	 * a recycled bitmap.
	 */
	public void ClearAll()
	{
		if(m_thread != null)
		{
			m_thread.quit();
		}

		ClearAnimation();
		if(m_img != null && m_img.m_bmp != null && m_img.m_bmp != m_orgInfo)
		{
			if(m_handler != null)
			{
				synchronized(m_handler.THREAD_LOCK)
				{
					m_img.m_bmp.recycle();
					m_img.m_bmp = null;
				}

			}
		}
	}

	/**
	 * Takes a file path or a Bitmap; an Integer is accepted but changes nothing. Clearing m_isInit
	 * makes InitImgShowPos recompute the scales for the new image. If a path can't be decoded,
	 * outMimeType stays null and only m_orgInfo and m_isInit change.
	 */
	public void SetImage(Object img)
	{
		m_orgInfo = img;
		m_isInit = false;
		if(img instanceof String)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A bounds-only decode reads the MIME type without allocating pixels, which picks
			// between Movie and bitmap mode.
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile((String)img, opts);
			if(opts.outMimeType != null && !opts.outMimeType.equals(""))
			{
				if(opts.outMimeType.equals("image/gif"))
				{
					m_mode = CoreHandler.MODE_MOVIE;

					try
					{
						InputStream is = new FileInputStream((String)img);
						byte[] data = readAllBytes(is);
						Movie m = Movie.decodeByteArray(data, 0, data.length);
						m_handler.SetMovie(m);
						// Has no effect while the view is not laid out (size 0); surfaceChanged
						// repeats it once a size exists.
						InitImgShowPos(getWidth(), getHeight());
					}
					catch(Throwable ex)
					{
						ex.printStackTrace();
					}
				}
				else
				{
					m_mode = CoreHandler.MODE_IMAGE;
					m_handler.SetMovie(null);
					m_img = new ShapeEx();
					m_img.m_bmp = MakeBmpV2.DecodeImage(getContext(), (String)img, 0, -1.0f, -1, -1, Bitmap.Config.ARGB_8888);
					m_img.m_w = m_img.m_bmp.getWidth();
					m_img.m_h = m_img.m_bmp.getHeight();
					m_img.m_centerX = m_img.m_w / 2.0f;
					m_img.m_centerY = m_img.m_h / 2.0f;
					InitImgShowPos(getWidth(), getHeight());
				}
			}
		}
		else if(img instanceof Bitmap)
		{
			m_mode = CoreHandler.MODE_IMAGE;
			m_handler.SetMovie(null);
			m_img = new ShapeEx();
			m_img.m_bmp = (Bitmap)img;
			m_img.m_w = m_img.m_bmp.getWidth();
			m_img.m_h = m_img.m_bmp.getHeight();
			m_img.m_centerX = m_img.m_w / 2.0f;
			m_img.m_centerY = m_img.m_h / 2.0f;

			InitImgShowPos(getWidth(), getHeight());
		}
		else if(img instanceof Integer)
		{
		}
	}

	/**
	 * Reads in 1 KB chunks until read returns -1; on a read error it stops and returns the bytes
	 * gathered so far.
	 */
	private static byte[] readAllBytes(InputStream is)
	{
		ByteArrayOutputStream buff = new ByteArrayOutputStream(1024);
		byte[] data_buff = new byte[1024];
		while(true)
		{
			try
			{
				int len = is.read(data_buff);
				if(len >= 0)
				{
					buff.write(data_buff, 0, len);
				}
				else
				{
					break;
				}
			}
			catch(Throwable ex)
			{
				ex.printStackTrace();
				break;
			}
		}
		return buff.toByteArray();
	}




	/**
	 * Only image mode with an image reacts to touch. Every event is consumed so the view keeps
	 * getting the rest of the gesture. One pointer drags, two pointers pinch, and more are
	 * ignored. Actions are compared unmasked, which is why the pointer-indexed constants match.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(!(m_mode == CoreHandler.MODE_IMAGE && m_img != null))
		{
			return true;
		}

		switch(ev.getPointerCount())
		{
			case 1://单点
			{
				switch(ev.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						m_downX = ev.getX();
						m_downY = ev.getY();
						OddDown(ev);
						break;

					case MotionEvent.ACTION_MOVE:
						Move(ev);
						break;

					case MotionEvent.ACTION_UP:
						OddUp(ev);
						break;

					default:
						// Any other single-pointer action, such as a cancel, is finished the same
						// way as a lift.
						Unknown(ev);
						break;
				}

				break;
			}

			case 2://双点
			{
				switch(ev.getAction())
				{
					// The event that brings the second finger already has two pointers, so both
					// start points are captured here.
					case MotionEvent.ACTION_POINTER_1_DOWN:
					case MotionEvent.ACTION_POINTER_2_DOWN:
						m_downX1 = ev.getX(0);
						m_downY1 = ev.getY(0);
						m_downX2 = ev.getX(1);
						m_downY2 = ev.getY(1);
						EvenDown(ev);
						break;

					case MotionEvent.ACTION_MOVE:
						MoveScale(ev);
						break;

					// When one of two fingers lifts, the drag is re-anchored on the finger that
					// stays, so the image does not jump.
					case MotionEvent.ACTION_POINTER_1_UP:
						EvenUp1(ev);
						break;

					case MotionEvent.ACTION_POINTER_2_UP:
						EvenUp2(ev);
						break;

					default:
						break;
				}
				break;
			}

			default://多点
				break;
		}

		return true;
	}

	public void setBackgroundBitmap(Bitmap bmp)
	{
		if(m_handler != null)
		{
			m_handler.SetBkBmp(bmp);
		}
	}

	@Override
	public void setBackgroundColor(int color)
	{
		if(m_handler != null)
		{
			m_handler.SetBkColor(color);
		}
	}



	/**
	 * Synchronized because the UI thread writes the holder and the render thread reads it.
	 */
	public synchronized void SetHolder(SurfaceHolder holder)
	{
		m_holder = holder;
	}

	public synchronized SurfaceHolder GetHolder()
	{
		return m_holder;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		// The surface size is known here, so this sets the fit scale, passes the size to the
		// handler and turns drawing on.
		InitImgShowPos(w, h);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		SetHolder(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		if(m_handler != null)
		{
			// Drawing is turned off before the holder is cleared, so the render thread stops
			// locking canvases on this surface.
			m_handler.SetCmdEnabled(false);
		}
		SetHolder(null);
	}


	/////////////////////////////////////////////
	
	protected HandlerThread m_thread;
	protected CoreHandler m_handler;
	protected SurfaceHolder m_holder;
	
	/**
	 * Holds one of the CoreHandler MODE_ values; it picks the drawing path and whether touch input
	 * is handled.
	 */
	protected int m_mode = CoreHandler.MODE_NONE;

	protected void Init()
	{
		// The thread must be started before getLooper, which waits until the thread's looper
		// exists.
		m_thread = new HandlerThread("preview");
		m_thread.start();
		getHolder().addCallback(this);
		m_handler = new CoreHandler(m_thread.getLooper());
	}

	protected boolean m_isInit = false;
	/**
	 * Runs the fit only once per image; later size changes just update the handler. Example: view
	 * 1080x1920, image 2000x1000, margin 5. Horizontal ratio 1070/2000 = 0.535, vertical 1910/1000
	 * = 1.91, so the fit scale is 0.535, which also becomes the minimum. The fit scale is capped
	 * at 1 so small images are not enlarged. The maximum is the larger of 2160/2000 and 3840/1000,
	 * which is 3.84, and never below 1.
	 */
	protected void InitImgShowPos(int w, int h)
	{
		if(m_handler != null && w > 0 && h > 0)
		{
			if(!m_isInit)
			{
				if(m_img != null)
				{
					// m_x and m_y are the unscaled top-left corner. DrawImage scales about the
					// image centre, so centring the unscaled rectangle also centres the scaled
					// one.
					m_img.m_x = w / 2.0f - m_img.m_centerX;
					m_img.m_y = h / 2.0f - m_img.m_centerY;
					float temp_h = (float)(w - (DEF_SPACE_SIZE << 1)) / m_img.m_w;
					float temp_v = (float)(h - (DEF_SPACE_SIZE << 1)) / m_img.m_h;
					float temp = (temp_h > temp_v) ? temp_v : temp_h;
					if(temp > 1){temp = 1;}
					m_img.DEF_SCALE = temp;
					m_img.m_scaleX = m_img.DEF_SCALE;
					m_img.m_scaleY = m_img.DEF_SCALE;

					m_img.MIN_SCALE = m_img.DEF_SCALE;
					temp_h = (float)(w * 2) / m_img.m_w;
					temp_v = (float)(h * 2) / m_img.m_h;
					m_img.MAX_SCALE = (temp_h > temp_v) ? temp_h : temp_v;
					if(m_img.MAX_SCALE < 1)
					{
						m_img.MAX_SCALE = 1;
					}
				}

				m_isInit = true;
			}

			m_handler.SetSize(w, h);
			m_handler.SetCmdEnabled(true);
			PostInvalidate();
		}
	}
	
	/////////////////////////////////////////////

	protected void Unknown(MotionEvent ev)
	{
		OddUp(ev);
	}
	
	/////////////////////////////////////////////
	//单点
	
	protected float m_downX;
	protected float m_downY;
	
	/**
	 * Image position when the current drag or pinch began.
	 */
	protected float m_oldX;
	protected float m_oldY;
	
	/**
	 * Finger position (or pinch midpoint) when the current gesture began; Run_M moves the image by
	 * the distance from here.
	 */
	protected float m_gammaX;
	protected float m_gammaY;
	
	protected boolean m_isTouch;
	
	protected ShapeEx m_img;
	
	protected SimpleTimer m_timer;
	
	/**
	 * Whatever SetImage last received; ClearAll compares it by identity before recycling.
	 */
	protected Object m_orgInfo;
	
	/**
	 * Precomputed frames for the spring-back, used up from the front, one per timer tick.
	 */
	protected ArrayList<Shape> m_anim = new ArrayList<Shape>();
	
	protected void OddDown(MotionEvent ev)
	{
		m_isTouch = true;
		ClearAnimation();
		Init_M_Data(m_downX, m_downY);
		PostInvalidate();
	}
	
	protected void Move(MotionEvent ev)
	{
		Run_M(ev.getX(), ev.getY());
		PostInvalidate();
	}
	
	/**
	 * Picks the target scale: above MAX it is MAX, between DEF and MAX it is kept, otherwise it is
	 * MIN. Then, per axis, an image wider than the view minus margins keeps its centre inside a
	 * band; a narrower one is centred. Example: view width 1080, image 2000 at scale 1, so the
	 * band is [75, 1005]; a centre at 1200 becomes 1005, which puts the left edge at 5.
	 */
	protected void OddUp(MotionEvent ev)
	{
		m_isTouch = false;
		
		//计算缩放
		float scale = 0;
		if(m_img.m_scaleX > m_img.MAX_SCALE)
		{
			scale = m_img.MAX_SCALE;
		}
		else if(m_img.m_scaleX > m_img.DEF_SCALE)
		{
			scale = m_img.m_scaleX;
		}
		else
		{
			scale = m_img.MIN_SCALE;
		}
		
		//计算x坐标
		float x;
		float temp_w = m_img.m_w * scale;
		if(temp_w > (getWidth() - ((DEF_SPACE_SIZE << 1))))
		{
			float temp_x1 = (getWidth() - DEF_SPACE_SIZE) - temp_w / 2.0f;//左
			float temp_x2 = DEF_SPACE_SIZE + temp_w / 2.0f;//右
			if(m_img.m_x + m_img.m_centerX < temp_x1)
			{
				x = temp_x1 - m_img.m_centerX;
			}
			else if(m_img.m_x + m_img.m_centerX > temp_x2)
			{
				x = temp_x2 - m_img.m_centerX;
			}
			else
			{
				//保持不变
				x = m_img.m_x;
			}
		}
		else
		{
			//居中
			x = getWidth() / 2.0f - m_img.m_centerX;
		}
		
		//计算y坐标
		float y;
		float temp_h = m_img.m_h * scale;
		if(temp_h > (getHeight() - ((DEF_SPACE_SIZE << 1))))
		{
			float temp_y1 = (getHeight() - DEF_SPACE_SIZE) - temp_h / 2.0f;//上
			float temp_y2 = DEF_SPACE_SIZE + temp_h / 2.0f;//下
			if(m_img.m_y + m_img.m_centerY < temp_y1)
			{
				y = temp_y1 - m_img.m_centerY;
			}
			else if(m_img.m_y + m_img.m_centerY > temp_y2)
			{
				y = temp_y2 - m_img.m_centerY;
			}
			else
			{
				//保持不变
				y = m_img.m_y;
			}
		}
		else
		{
			//居中
			y = getHeight() / 2.0f - m_img.m_centerY;
		}
		
		// Animates only for a visible change (scale off by more than 0.1 or position by more than
		// 5 px); otherwise it snaps directly.
		if(Math.abs(m_img.m_scaleX - scale) > 0.1 || Math.abs(m_img.m_x - x) > 5 || Math.abs(m_img.m_y - y) > 5)
		{
			TweenLite lite = new TweenLite();
			lite.Init(m_img.m_scaleX, scale, 500);
			// All three tracks are sampled with the same arguments so their arrays line up index
			// by index; the loop takes its length from the scale track.
			float[] posS = lite.M2GetPos(258, 30);
			
			lite.Init(m_img.m_x, x, 500);
			float[] posX = lite.M2GetPos(258, 30);
			
			lite.Init(m_img.m_y, y, 500);
			float[] posY = lite.M2GetPos(258, 30);
			
			int len = posS.length;
			{
				m_anim.clear();
				for(int i = 0; i < len; i++)
				{
					Shape item = new Shape();
					item.m_x = posX[i];
					item.m_y = posY[i];
					item.m_scaleX = posS[i];
					item.m_scaleY = item.m_scaleX;
					m_anim.add(item);
				}
				StartAnimation();
			}
		}
		else
		{
			m_img.m_x = x;
			m_img.m_y = y;
			m_img.m_scaleX = scale;
			m_img.m_scaleY = scale;
		}
		
		PostInvalidate();
	}
	
	protected void ClearAnimation()
	{
		if(m_timer != null)
		{
			m_timer.Cancel();
			m_timer = null;
		}
	}
	
	/**
	 * Each tick removes the front frame and copies its position and scale into m_img. A new touch
	 * calls ClearAnimation, which cancels the timer so the finger takes over.
	 */
	protected void StartAnimation()
	{
		ClearAnimation();
		int count = m_anim.size();
		if(count > 0)
		{
			m_timer = new SimpleTimer(30, count, new SimpleTimer.TimerEventListener()
			{
				@Override
				public void OnTimer(int total)
				{
					if(m_img != null && m_timer != null && m_anim.size() > 0)
					{
						Shape item = m_anim.remove(0);
						m_img.m_x = item.m_x;
						m_img.m_y = item.m_y;
						m_img.m_scaleX = item.m_scaleX;
						m_img.m_scaleY = item.m_scaleY;
						
						PostInvalidate();
					}
				}
			});
			m_timer.Start();
		}
	}
	
	/**
	 * New position is start position plus finger travel. Example: image at 100, finger down at 300
	 * and now at 350, so the image is at 150.
	 */
	protected void Run_M(float x, float y)
	{
		m_img.m_x = x - m_gammaX + m_oldX;
		m_img.m_y = y - m_gammaY + m_oldY;
	}
	
	protected void Init_M_Data(float x, float y)
	{
		m_gammaX = x;
		m_gammaY = y;
		
		m_oldX = m_img.m_x;
		m_oldY = m_img.m_y;
	}
	
	/////////////////////////////////////////////
	
	/////////////////////////////////////////////
	//双点
	
	protected float m_downX1;
	protected float m_downY1;
	protected float m_downX2;
	protected float m_downY2;
	
	protected float m_oldScaleX;
	protected float m_oldScaleY;
	
	/**
	 * Distance between the two fingers when the pinch began; the base of the zoom ratio.
	 */
	protected float m_delta;
	
	protected void EvenDown(MotionEvent ev)
	{
		m_isTouch = true;
		ClearAnimation();
		Init_ZM_Data(m_downX1, m_downY1, m_downX2, m_downY2);
		PostInvalidate();
	}
	
	protected void MoveScale(MotionEvent ev)
	{
		Run_NCZM(ev.getX(0), ev.getY(0), ev.getX(1), ev.getY(1));
		PostInvalidate();
	}
	
	protected void EvenUp1(MotionEvent ev)
	{
		// Pointer 0 lifted, so pointer 1 is the one left to drag with.
		m_downX = ev.getX(1);
		m_downY = ev.getY(1);
		Init_M_Data(m_downX, m_downY);
	}
	
	protected void EvenUp2(MotionEvent ev)
	{
		m_downX = ev.getX(0);
		m_downY = ev.getY(0);
		Init_M_Data(m_downX, m_downY);
	}

	/**
	 * Zoom is the current finger spacing divided by the starting spacing; spacings of 10 px or
	 * less leave the scale alone. Scaling happens about the image centre, so the image is shifted
	 * by (centre − pinch point) × (scale − 1) to keep the pinched point fixed. Example: centre
	 * 500, pinch at 300, scale 2: the point would land at 100, and the shift of 200 puts it back
	 * at 300. The midpoint movement adds a pan on top.
	 */
	protected void Run_NCZM(float x1, float y1, float x2, float y2)
	{
		float x = 0, y = 0;
		float c_delta = ImageUtils.Spacing(x1 - x2, y1 - y2);
		if(c_delta > 10)
		{
			float temp_scale = c_delta / m_delta;
			x = (m_oldX + m_img.m_centerX - m_gammaX) * (temp_scale - 1);
			y = (m_oldY + m_img.m_centerY - m_gammaY) * (temp_scale - 1);
			m_img.m_scaleX = m_oldScaleX * temp_scale;
			m_img.m_scaleY = m_img.m_scaleX;
		}
		
		m_img.m_x = (x1 + x2) / 2.0f - m_gammaX + m_oldX + x;
		m_img.m_y = (y1 + y2) / 2.0f - m_gammaY + m_oldY + y;
	}

	protected void Init_ZM_Data(float x1, float y1, float x2, float y2)
	{
		// The midpoint acts as the drag anchor, so pan and zoom share m_oldX, m_oldY, m_gammaX and
		// m_gammaY.
		Init_M_Data((x1 + x2) / 2.0f, (y1 + y2) / 2.0f);

		m_delta = ImageUtils.Spacing(x1 - x2, y1 - y2);

		m_oldScaleX = m_img.m_scaleX;
		m_oldScaleY = m_img.m_scaleY;
	}
	
	/////////////////////////////////////////////


	protected class CoreHandler extends BaseViewHandler
	{
		/**
		 * These mode values are also the message codes that handleMessage switches on.
		 */
		public static final int MODE_NONE = 0;
		public static final int MODE_IMAGE = 16;
		public static final int MODE_MOVIE = 32;

		protected Movie m_movie;
		protected long m_movieStart;

		protected ProcessQueue m_queue = new ProcessQueue();

		public CoreHandler(Looper looper)
		{
			super(looper);
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Holding THREAD_LOCK stops ClearAll and SetMovie from recycling or swapping content
			// while a frame is drawn. Throwables are caught so the looper keeps running.
			synchronized(THREAD_LOCK)
			{
				if(m_cmdEnabled)
				{
					try
					{
						SurfaceHolder holder = GetHolder();
						if(holder != null)
						{
							switch(msg.what)
							{
								case MODE_IMAGE:
									DrawImage(holder);
									break;
								case MODE_MOVIE:
									DrawMovie(holder);
									break;
								case MODE_NONE:
								default:
									DrawBK(holder);
									break;
							}
						}
					}
					catch(Throwable ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}

		protected void DrawBK(SurfaceHolder holder)
		{
			Canvas canvas = holder.lockCanvas();
			if(canvas != null)
			{

				DrawBK(canvas);

				holder.unlockCanvasAndPost(canvas);
			}
		}

		protected void DrawImage(SurfaceHolder holder)
		{
			// Draws the snapshot queued by PostInvalidate, not the live m_img that touch handling
			// keeps changing.
			ShapeEx img = (ShapeEx)m_queue.GetItem();
			if(img != null && img.m_bmp != null && !img.m_bmp.isRecycled())
			{
				Canvas canvas = holder.lockCanvas();
				if(canvas != null)
				{
					DrawBK(canvas);

					canvas.save();

					canvas.setDrawFilter(temp_filter);

					temp_paint.reset();
					temp_paint.setAntiAlias(true);
					temp_paint.setFilterBitmap(true);

					temp_matrix.reset();
					// First moves to the top-left corner, then scales and rotates about the moved
					// centre. This is the convention InitImgShowPos and OddUp rely on.
					temp_matrix.postTranslate(img.m_x, img.m_y);
					temp_matrix.postScale(img.m_scaleX, img.m_scaleY, img.m_x + img.m_centerX, img.m_y + img.m_centerY);
					temp_matrix.postRotate(img.m_degree, img.m_x + img.m_centerX, img.m_y + img.m_centerY);
					canvas.drawBitmap(img.m_bmp, temp_matrix, temp_paint);

					canvas.restore();

					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		protected void DrawMovie(SurfaceHolder holder)
		{
			final long MOVIE_FPS_TIME = 33;
			final long MOVIE_DEFAULT_DURATION = 1000;

			if(m_movie != null)
			{
				Canvas canvas = holder.lockCanvas();

				if(canvas != null)
				{

					long now = SystemClock.uptimeMillis();

					DrawBK(canvas);

					canvas.save();

					canvas.setDrawFilter(temp_filter);

					// The first frame sets the clock; later frames use elapsed time modulo the
					// duration, so the GIF loops.
					if(m_movieStart == 0)
					{
						m_movieStart = now;
					}
					int duration = m_movie.duration();
					// A zero duration would make the modulo below divide by zero, so 1000 ms is
					// used instead.
					if(duration == 0)
					{
						duration = (int)MOVIE_DEFAULT_DURATION;
					}
					int relTime = (int)((now - m_movieStart) % duration);
					m_movie.setTime(relTime);

					// Only shrinks, never enlarges. Scaling about the view centre keeps a movie
					// drawn centred at native size still centred.
					if((m_w < m_movie.width() || m_h < m_movie.height()))
					{
						float v_scale = (float)m_w / m_movie.width();
						float h_scale = (float)m_h / m_movie.height();
						float scale = (v_scale < h_scale) ? v_scale : h_scale;
						canvas.scale(scale, scale, (float)m_w / 2.0f, (float)m_h / 2.0f);//缩放
					}

					m_movie.draw(canvas, (m_w - m_movie.width()) / 2, (m_h - m_movie.height()) / 2);

					canvas.restore();

					//安排下一帧
					long delay = SystemClock.uptimeMillis() - now;
					if(delay > MOVIE_FPS_TIME)
					{
						delay = MOVIE_FPS_TIME;
					}
					delay = MOVIE_FPS_TIME + 1 - delay;
					sendEmptyMessageDelayed(MODE_MOVIE, delay);

					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		protected void DrawBK(Canvas canvas)
		{
			canvas.save();
			// Clears to transparent first so a translucent background colour does not pile up over
			// earlier frames.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			if(m_bkBmpShader != null)
			{
				canvas.setDrawFilter(temp_filter);
				temp_paint.reset();
				temp_paint.setAntiAlias(true);
				temp_paint.setFilterBitmap(true);
				temp_paint.setShader(m_bkBmpShader);
				canvas.drawRect(0, 0, m_w, m_h, temp_paint);
			}
			else
			{
				canvas.drawColor(m_bkColor);
			}
			canvas.restore();
		}

		public void PostInvalidate(int mode)
		{
			// The 1 ms delay hands the draw to the render thread's queue instead of drawing on the
			// caller's thread.
			sendEmptyMessageDelayed(mode, 1);
		}

		public void PostInvalidate(int mode, ShapeEx img)
		{
			m_queue.AddItem(img);
			sendEmptyMessageDelayed(mode, 1);//延迟1毫秒刷新界面
		}

		/**
		 * Reused on every frame; they are used only by the drawing methods, which run on the
		 * handler's thread.
		 */
		protected PaintFlagsDrawFilter temp_filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		protected Paint temp_paint = new Paint();
		protected Matrix temp_matrix = new Matrix();

		public void SetMovie(Movie m)
		{
			synchronized(THREAD_LOCK)
			{
				m_movie = m;
			}
		}
	}

	protected void PostInvalidate()
	{
		// Image mode queues a clone so the render thread draws a fixed copy. Other modes send a
		// plain message, which in movie mode starts the self-rescheduling frame loop.
		if(m_mode == CoreHandler.MODE_IMAGE)
		{
			if(m_img != null && m_handler != null)
			{
				m_handler.PostInvalidate(CoreHandler.MODE_IMAGE, (ShapeEx)m_img.Clone());
			}
		}
		else
		{
			m_handler.PostInvalidate(m_mode);
		}
	}
}

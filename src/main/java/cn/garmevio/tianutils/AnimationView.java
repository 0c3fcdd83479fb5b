/*
 * Plays a list of frames in a View: Start decodes and shows the first frame at once, and ToNext
 * hands each later frame to ProcessThread, which decodes it on a background HandlerThread while a
 * UI-thread delay of the previous frame's duration runs. When both finish, OnPop swaps the bitmap,
 * redraws and schedules the next frame, unless the frame is marked as a stop, in which case a
 * click advances. Pushing null past the last frame makes its pop report OnAnimationEnd, and with
 * repeat set the index wraps to 0 instead. ClearAll turns off clicks and pops, recycles the bitmap
 * and quits the decode thread.
 */
package cn.garmevio.tianutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;

public class AnimationView extends View
{
	public AnimFrameData m_info;
	public Bitmap m_bmp;
	public int m_gravity;
	
	protected Callback m_cb;
	protected ProcessThread m_thread;
	//是否允许进行UI响应
	protected boolean m_uiEnabled;
	//是否允许进行动画命令处理IsEnabled
	protected boolean m_cmdEnabled;
	//逻辑层管理数组
	protected ArrayList<? extends AnimFrameData> m_datas;
	/**
	 * Index into m_datas of the frame most recently pushed; ToNext advances it at push time, so
	 * once that frame pops it matches the frame on screen.
	 */
	protected int m_currentPos;
	//是否非高清
	protected boolean m_isNoDpi;
	//是否重复
	protected boolean mIsRepeat;
	
	public AnimationView(Context context)
	{
		super(context);
		Init();
	}
	
	public AnimationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}
	
	public AnimationView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init();
	}
	
	protected static Bitmap MakeBmp(Context context, Object res, boolean isNoDpi)
	{
		if(isNoDpi)return(MakeBmp_nodpi(context, res));
		else return(MakeBmp_xhdpi(context, res));
	}
	
	protected static Bitmap MakeBmp_nodpi(Context context, Object res)
	{
		Bitmap bmp = null;
		if(res instanceof String || res instanceof Integer)
		{
			bmp = MakeBmpV2.DecodeImage(context, res, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
		}
		else if(res instanceof Bitmap)
		{
			bmp = (Bitmap)res;
		}
		return(bmp);
	}
	
	protected static Bitmap MakeBmp_xhdpi(Context context, Object res)
	{
		Bitmap bmp = null;
		if(res instanceof String)
		{
			// Halves ShareData.m_resScale before scaling file images; for example a value of 1.5
			// gives 0.75, turning a 400x200 file into 300x150.
			float scale = ShareData.m_resScale / 2f;

			//取图片宽高
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are decoded; a file that cannot be read leaves them at -1, so bmp stays null.
			Bitmap b = BitmapFactory.decodeFile((String)res, opts);
			int imgW = opts.outWidth;
			int imgH = opts.outHeight;
			if(imgW >= 1 && imgH >= 1)
			{
				//计算实际需要的尺寸
				imgW *= scale;
				imgH *= scale;
				imgW = (imgW < 1)? 1 : imgW;
				imgH = (imgH < 1)? 1 : imgH;

				b = MakeBmpV2.DecodeImage(context, res, 0, -1, imgW, imgH, Bitmap.Config.ARGB_8888);
				if(b != null)
				{
					bmp = MakeBmp.CreateFixBitmap(b, imgW, imgH, 512, 0, Bitmap.Config.ARGB_8888);
					b.recycle();
					b = null;
				}
			}
		}
		else if(res instanceof Integer)
		{
			bmp = MakeBmpV2.DecodeImage(context, res, 0, -1, -1, -1, Bitmap.Config.ARGB_8888);
		}
		else if(res instanceof Bitmap)
		{
			bmp = (Bitmap) res;
		}
		return(bmp);
	}
	
	public void ClearAll()
	{
		m_uiEnabled = false;
		m_cmdEnabled = false;
		if(m_bmp != null)
		{
			m_bmp.recycle();
			m_bmp = null;
		}
		if(m_thread != null)
		{
			m_thread.ClearAll();
			m_thread = null;
		}
	}
	
	protected void Init()
	{
		setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v){
				if(m_uiEnabled)
				{
					if(m_cb != null)m_cb.OnClick();

					// A click only advances when the shown frame is a stop frame: m_info switches
					// to the next frame and ToNext pushes that same frame with a 1 ms delay, so it
					// appears as soon as it is decoded. On the last frame the click reports the
					// end instead.
					if(m_info != null && m_info.m_isStop)
					{
						int nextPos = m_currentPos + 1;
						if(m_datas != null && nextPos < m_datas.size())
						{
							m_info = m_datas.get(nextPos);
							ToNext(1);
						}
						else
						{
							if(m_cb != null)m_cb.OnAnimationEnd();
						}
					}
				}
			}
		});
		m_thread = new ProcessThread(getContext(), m_isNoDpi, new ProcessThreadCallback()
		{
			@Override
			public void OnPop(AnimFrameData info, Bitmap bmp){
				// m_cmdEnabled is false after ClearAll, so late pops only recycle the bitmap they
				// decoded.
				if(m_cmdEnabled)
				{
					// The previous frame's bitmap is recycled before it is replaced, unless the
					// caller supplied it as the frame data; onDraw skips recycled bitmaps.
					if(m_bmp != null && (m_info == null || m_bmp != m_info.m_res))
					{
						m_bmp.recycle();
						m_bmp = null;
					}
					if(info != null)
					{
						m_info = info;
						m_bmp = bmp;

						invalidate();
						if(!m_info.m_isStop)ToNext(m_info.m_duration);
					}
					else
					{
						if(m_cb != null)m_cb.OnAnimationEnd();
					}
				}
				else
				{
					if(bmp != null)bmp.recycle();
				}
			}
		});
	}
	
	//非高清(不缩放图片)
	public void SetData_nodpi(ArrayList<? extends AnimFrameData> datas, Callback cb)
	{
		m_datas = datas;
		m_isNoDpi = true;
		m_cb = cb;
		// The thread reads m_isNoDpi on its decode thread for every later frame, while Start uses
		// the view's own copy for the first frame.
		if(m_thread != null)m_thread.m_isNoDpi = true;
	}
	
	//拉升模拟高清
	public void SetData_xhdpi(ArrayList<? extends AnimFrameData> datas, Callback cb)
	{
		m_datas = datas;
		m_isNoDpi = false;
		m_cb = cb;
		if(m_thread != null)m_thread.m_isNoDpi = false;
	}

	public void SetGravity(int gravity)
	{
		m_gravity = gravity;
		invalidate();
	}

	public void SetRepeat(boolean isRepeat) {
		mIsRepeat = isRepeat;
	}

	public void Start()
	{
		m_uiEnabled = true;
		m_cmdEnabled = true;
		
		m_currentPos = 0;
		if (m_datas != null && m_currentPos < m_datas.size()) {
			m_info = m_datas.get(m_currentPos);
			// The first frame is decoded on the calling thread, not through ProcessThread, so it
			// shows without waiting for any delay.
			m_bmp = MakeBmp(getContext(), m_info.m_res, m_isNoDpi);
			invalidate();
			
			if (!m_info.m_isStop) {
				ToNext(m_info.m_duration);
			}
		} else {
			if (m_cb != null)
				m_cb.OnAnimationEnd();
		}
	}
	
	protected void ToNext(long duration)
	{
		m_currentPos++;
		//是否重复
		if (mIsRepeat && m_currentPos >= m_datas.size()) {
			m_currentPos = 0;
		}

		if (m_datas != null && m_currentPos < m_datas.size())
		{
			m_thread.Push(m_datas.get(m_currentPos), duration);
		}
		else
		{
			// The null frame still waits for duration, so OnAnimationEnd fires only after the last
			// frame's time has passed.
			m_thread.Push(null, duration);//--利用此延时，完成逻辑层的动画更新
		}
	}
	
	Matrix matrix = new Matrix();
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (m_bmp != null && !m_bmp.isRecycled())
		{
			int x = 0, y = 0;
			float scaleX = 1.0f;
			float scaleY = 1.0f;
			
			switch (m_gravity & Gravity.HORIZONTAL_GRAVITY_MASK){
			case Gravity.CENTER_HORIZONTAL:
				x = (getWidth() - m_bmp.getWidth()) / 2;
				break;
			case Gravity.RIGHT:
				x = getWidth() - m_bmp.getWidth();
				break;
			case Gravity.FILL_HORIZONTAL:
				{
					int w = m_bmp.getWidth();
					if (w > 0)
					{
						scaleX = (float)getWidth() / w;
					}
				}
				break;
			}
			
			switch (m_gravity & Gravity.VERTICAL_GRAVITY_MASK){
			case Gravity.CENTER_VERTICAL:
				y = (getHeight() - m_bmp.getHeight()) / 2;
				break;
			case Gravity.BOTTOM:
				y = getHeight() - m_bmp.getHeight();
				break;
			case Gravity.FILL_VERTICAL:
				{
					int h = m_bmp.getHeight();
					if (h > 0)
					{
						scaleY = (float)getHeight() / h;
					}
				}
				break;
			}
			
			// When only one axis fills, its scale is copied to the other to keep the aspect ratio,
			// and that axis's centre or right/bottom offset is recomputed with the scaled size.
			// Example: a view 600 high and a 200x300 bitmap with FILL_VERTICAL and
			// CENTER_HORIZONTAL give scale 2, drawn width 400 and x = (viewWidth - 400) / 2. With
			// both axes filling, the scales stay independent and the image stretches.
			if (scaleX == 1.0f && scaleY != 1.0f)
			{
				scaleX = scaleY;
				switch (m_gravity & Gravity.HORIZONTAL_GRAVITY_MASK){
				case Gravity.CENTER_HORIZONTAL:
					x = (getWidth() - (int)(m_bmp.getWidth() * scaleX)) / 2;
					break;
				case Gravity.RIGHT:
					x = getWidth() - (int)(m_bmp.getWidth() * scaleX);
					break;
				}
			}
			else if (scaleX != 1.0f && scaleY == 1.0f)
			{
				scaleY = scaleX;
				switch (m_gravity & Gravity.VERTICAL_GRAVITY_MASK){
				case Gravity.CENTER_VERTICAL:
					y = (getHeight() - (int)(m_bmp.getHeight() * scaleY)) / 2;
					break;
				case Gravity.BOTTOM:
					y = getHeight() - (int)(m_bmp.getHeight() * scaleY);
					break;
				}
			}
			
			// Scale is applied before translation, so x and y stay in view pixels rather than
			// being scaled too.
			matrix.reset();
			matrix.postScale(scaleX, scaleY);
			matrix.postTranslate(x, y);
			
			canvas.drawBitmap(m_bmp, matrix, null);
		}
	}

	public interface Callback
	{
		void OnClick();//--反馈外部是否响应
		void OnAnimationEnd();//--反馈外部动画结束
	}
	
	//--------------------------------------------------------------
	public static class AnimFrameData
	{
		//--帧数据，可用object
		public Object m_res;
		//--帧持续的毫秒数，这个时长包括下一帧出来的等待时长
		public long m_duration;
		//--标记是否暂停
		public boolean m_isStop = false;
		
		public AnimFrameData(){}
		public AnimFrameData(Object res, long duration, boolean isStop){m_res = res; m_duration = duration; m_isStop = isStop;}
		
		/**
		 * Static counter shared by all instances; each new frame takes the next value, the first
		 * one getting 2.
		 */
		protected static int SOLE_URI = 1;
		//--每个实例的唯一编号
		protected int m_uri = ++SOLE_URI;
	}
	
	protected interface ProcessThreadCallback
	{
		//--反馈处理后的图片资源，通知UI刷新界面
		void OnPop(AnimFrameData info, Bitmap bmp);
	}
	
	protected static class ThreadInfo
	{
		public AnimFrameData m_data;
		public long m_duration;
		/**
		 * Filled on the decode thread and read on the UI thread after the reply message arrives.
		 */
		public Bitmap m_bmp;
		public ThreadInfo(AnimFrameData data, long duration)
		{
			m_data = data;
			m_duration = duration;
		}
	}
	
	protected static class ProcessThread
	{
		/**
		 * Counts the outstanding events for the current frame: RunOnce sets it to 2, and the
		 * duration delay and the decode reply each subtract one.
		 */
		protected int m_pendingCount = 0;
		protected ArrayList<ThreadInfo> m_infos = new ArrayList<ThreadInfo>();
		protected ThreadInfo m_currentInfo;
		
		protected boolean m_isRun;
		
		protected ProcessThreadCallback m_threadCB;
		
		protected boolean m_isNoDpi;
		
		//----------------------
		protected Context m_context;
		
		protected HandlerThread m_imageThread;
		protected Handler m_imageHandler;
		protected Handler m_uiHandler;
		public ProcessThread(Context context, boolean isNoDpi, ProcessThreadCallback cb)
		{
			m_context = context;
			m_isNoDpi = isNoDpi;
			m_threadCB = cb;
			
			m_imageThread = new HandlerThread("my_anim_thread");
			m_imageThread.start();
			// Runs on the HandlerThread: decodes the frame's bitmap, stores it in the ThreadInfo
			// and forwards the same object to m_uiHandler; a null frame is forwarded without
			// decoding.
			m_imageHandler = new Handler(m_imageThread.getLooper())
			{
				@Override
				public void handleMessage(Message msg){
					if(msg.obj != null)
					{
						Message uiMsg = m_uiHandler.obtainMessage();
						uiMsg.obj = msg.obj;
						if(msg.obj instanceof ThreadInfo)
						{
							if(((ThreadInfo)msg.obj).m_data != null)
							{
								((ThreadInfo)msg.obj).m_bmp = AnimationView.MakeBmp(m_context, ((ThreadInfo)msg.obj).m_data.m_res, m_isNoDpi);
							}
						}
						m_uiHandler.sendMessage(uiMsg);
					}
				}
			};
			// Created without a Looper, so it binds to the thread that constructs ProcessThread,
			// the one calling Init; the delays and pop callbacks run there.
			m_uiHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg){
					if(msg.obj != null)
					{
						--m_pendingCount;
						IsFinish();
					}
				}
			};
			m_isRun = true;
		}
		
		public void ClearAll()
		{
			if(m_imageThread != null)
			{
				m_imageThread.quit();
				m_imageThread = null;
			}
			m_currentInfo = null;
			// m_currentInfo is nulled so a delay or decode reply still in flight pops nothing.
			m_isRun = false;
			m_infos.clear();
		}
		
		protected void RunOnce()
		{
			// m_pendingCount is 0 only when idle. A Push while a frame is pending just queues it, and
			// IsFinish starts the next frame.
			if(m_isRun && m_pendingCount == 0 && m_infos.size() > 0)
			{
				//--解决帧持续的延时时长
				m_pendingCount = 2;//--等待延时和解码两者完成
				m_currentInfo = m_infos.remove(0);
				m_uiHandler.postDelayed(new Runnable()
				{
					@Override
					public void run(){
						--m_pendingCount;
						IsFinish();
					}
				}, m_currentInfo.m_duration);
				
				Message msg = m_imageHandler.obtainMessage();
				msg.obj = m_currentInfo;
				m_imageHandler.sendMessage(msg);
			}
		}
		
		public void Push(AnimFrameData data, long duration)
		{
			m_infos.add(new ThreadInfo(data, duration));
			RunOnce();
		}
		
		protected void IsFinish()
		{
			// Runs on the second of the two events; m_currentInfo and the count are cleared before
			// OnPop, so a Push made from inside OnPop starts the next frame at once through
			// RunOnce.
			if(m_pendingCount <= 0)
			{
				ThreadInfo done = m_currentInfo;
				m_currentInfo = null;
				m_pendingCount = 0;
				
				if(done != null)m_threadCB.OnPop(done.m_data, done.m_bmp);
				
				// Starts any frame queued while this one was pending; it does nothing if OnPop
				// already started one, since the count is then 2.
				RunOnce();
			}
		}
	}
}

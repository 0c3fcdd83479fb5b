/*
 * Shows one picture from a file path, a Bitmap or a drawable resource id, which the user can drag
 * and pinch-zoom. GIF files are handled differently and are played as a looping Movie. SetImage
 * drops the old content, decodes the new source and records its size for wrap-content measuring.
 * InitImgShowPos then fits the picture inside the view, less a margin. Touch callbacks from the
 * base class move or scale m_img, and OddUp clamps the result and tweens back into bounds through
 * m_anim, which onDraw advances frame by frame. A tap that barely moves ends in performClick.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.MakeBmpV2;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.tianutils.SimpleHorizontalListView;
import cn.garmevio.transitions.TweenLite;

public class SimplePreviewV2 extends BaseViewV3
{
	/**
	 * Decoded bitmap together with its position, scale and limits; it stays null when a GIF is
	 * playing or nothing could be decoded.
	 */
	protected ShapeEx m_img;
	protected Movie m_movie;
	/**
	 * The source exactly as it was passed in. ClearAll recycles m_img's bitmap only when it is not
	 * this same object, so a Bitmap handed in by the caller is left alone.
	 */
	public Object m_orgInfo;
	protected int m_mode;
	public static final int MODE_CENTER = 1;
	public static final int MODE_CENTER_CROP = 2;
	/**
	 * Intrinsic source size that onMeasure uses for wrap-content.
	 */
	protected int m_wrapW;
	protected int m_wrapH;

	/**
	 * Ease type passed to M1Start and length passed to m_anim.Init for the settle tween that OddUp
	 * starts.
	 */
	public int def_anim_type = 18;
	public int def_anim_time = 400;

	protected TweenLite m_anim;

	/**
	 * Tween start values; onDraw sets each property to old + pos * delta as pos runs from 0 to 1.
	 */
	protected float anim_old_x;
	protected float anim_old_y;
	protected float anim_old_scale;

	protected float anim_dx;
	protected float anim_dy;
	protected float anim_ds;

	/**
	 * Set by any down event and cleared only in OddUp; while it is set onDraw does not step the
	 * tween.
	 */
	protected boolean m_isTouch;

	/**
	 * Margin in pixels kept on each side when fitting and clamping; the code uses it doubled via
	 * << 1.
	 */
	public int def_space_size = 5;

	/**
	 * Largest finger travel from the down point that still counts as a tap.
	 */
	protected int def_click_size;
	
	protected boolean m_isClick = false;

	public SimplePreviewV2(Context context)
	{
		super(context);
		Init();
	}

	public SimplePreviewV2(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}

	public SimplePreviewV2(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init();
	}

	/**
	 * Resetting movie_start makes the next GIF start its timing from the frame where it is first
	 * drawn.
	 */
	public void ClearAll()
	{
		if(m_img != null)
		{
			if(m_img.m_bmp != null && m_orgInfo != m_img.m_bmp)
			{
				m_img.m_bmp.recycle();
				m_img.m_bmp = null;
			}
		}
		m_orgInfo = null;
		m_img = null;

		m_movie = null;
		movie_start = 0;
	}

	public void SetMode(int mode)
	{
		if(mode == MODE_CENTER || mode == MODE_CENTER_CROP)
		{
			m_mode = mode;
		}
	}

	/**
	 * For a path, only the bounds are decoded first. A null or empty MIME type means the file was
	 * not recognised, so nothing is shown, although m_orgInfo is still kept.
	 */
	public void SetImage(Object orgInfo)
	{
		ClearAll();

		m_orgInfo = orgInfo;
		if(orgInfo instanceof String)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeFile((String)orgInfo, opts);
			if(opts.outMimeType != null && opts.outMimeType.length() > 0)
			{
				m_wrapW = opts.outWidth;
				m_wrapH = opts.outHeight;

				if(opts.outMimeType.equals("image/gif"))
				{
					CommonUtils.CancelViewGPU(this);

					//创建Movie对象
					try
					{
						// If reading or decoding fails, the exception is only printed and m_movie
						// stays null, so onDraw draws nothing.
						byte[] data = CommonUtils.ReadFile((String)m_orgInfo);
						m_movie = Movie.decodeByteArray(data, 0, data.length);
					}
					catch(Throwable e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					CommonUtils.LaunchViewGPU(this);

					m_img = new ShapeEx();
					m_img.m_bmp = MakeBmpV2.DecodeImage(getContext(), (String)orgInfo, 0, -1f, -1, -1, Bitmap.Config.ARGB_8888);
					m_img.m_w = m_img.m_bmp.getWidth();
					m_img.m_h = m_img.m_bmp.getHeight();

					// The pivot is half the bitmap size; onDraw scales and rotates about it.
					m_img.m_centerX = m_img.m_w / 2f;
					m_img.m_centerY = m_img.m_h / 2f;

					// Before layout getWidth() is 0, so this does nothing; onSizeChanged places
					// the image later.
					InitImgShowPos(getWidth(), getHeight());
				}
			}
		}
		else if(orgInfo instanceof Bitmap)
		{
			Bitmap bitmap = (Bitmap)orgInfo;

			m_wrapW = bitmap.getWidth();
			m_wrapH = bitmap.getHeight();

			CommonUtils.LaunchViewGPU(this);

			m_img = new ShapeEx();
			m_img.m_bmp = bitmap;
			m_img.m_w = m_img.m_bmp.getWidth();
			m_img.m_h = m_img.m_bmp.getHeight();

			m_img.m_centerX = m_img.m_w / 2f;
			m_img.m_centerY = m_img.m_h / 2f;

			InitImgShowPos(getWidth(), getHeight());
		}
		else if(orgInfo instanceof Integer)
		{
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), (Integer)orgInfo);

			m_wrapW = bitmap.getWidth();
			m_wrapH = bitmap.getHeight();

			CommonUtils.LaunchViewGPU(this);

			m_img = new ShapeEx();
			m_img.m_bmp = bitmap;
			m_img.m_w = m_img.m_bmp.getWidth();
			m_img.m_h = m_img.m_bmp.getHeight();

			m_img.m_centerX = m_img.m_w / 2f;
			m_img.m_centerY = m_img.m_h / 2f;

			InitImgShowPos(getWidth(), getHeight());
		}

		invalidate();
		// The wrap size may have changed, so measuring must run again.
		requestLayout();
	}

	@Override
	protected void Init()
	{
		SetMode(MODE_CENTER_CROP);

		m_anim = new TweenLite();

		m_uiEnabled = true;

		def_click_size = ShareData.PxToDpi_xhdpi(20);
	}

	/**
	 * Example with a 1080x1920 view and a 2000x1000 image: the fit scale is min(1070/2000,
	 * 1910/1000) = 0.535. The max scale is max(2160/2000, 3840/1000) = 3.84. Any zoom applied
	 * earlier is discarded.
	 */
	protected void InitImgShowPos(int w, int h)
	{
		if(w > 0 && h > 0)
		{
			if(m_img != null)
			{
				m_img.m_x = w / 2f - m_img.m_centerX;
				m_img.m_y = h / 2f - m_img.m_centerY;

				float scale_xy_w = (w - (def_space_size << 1)) / m_img.m_w;
				float scale_xy_h = (h - (def_space_size << 1)) / m_img.m_h;
				// The smaller ratio keeps the whole image inside both dimensions.
				float scale = scale_xy_w > scale_xy_h? scale_xy_h : scale_xy_w;
				// MODE_CENTER never enlarges a small image beyond its natural size.
				if(m_mode == MODE_CENTER && scale > 1.f)
				{
					scale = 1.f;
				}
				m_img.DEF_SCALE = scale;
				m_img.m_scaleX = scale;
				m_img.m_scaleY = scale;
				// DEF_SCALE and MIN_SCALE are the same value, and OddUp snaps back to it.
				m_img.MIN_SCALE = scale;
				float scale_wh = 2f * w / m_img.m_w;
				float scale_hh = 2f * h / m_img.m_h;
				scale = scale_wh > scale_hh? scale_wh : scale_hh;
				m_img.MAX_SCALE = scale;
				if(m_img.MAX_SCALE < 1.f)
				{
					m_img.MAX_SCALE = 1.f;
				}
			}
		}
	}

	/**
	 * Anchors a pinch at the midpoint of the two fingers and records their distance and the
	 * current scale as the baseline.
	 */
	protected void Init_ZM_Data(ShapeEx obj, float x1, float y1, float x2, float y2)
	{
		Init_M_Data(obj, (x1 + x2) / 2f, (y1 + y2) / 2f);
		m_delta = ImageUtils.Spacing(x1 - x2, y1 - y2);
		m_oldScaleX = obj.m_scaleX;
		m_oldScaleY = obj.m_scaleY;
	}

	@Override
	protected void Run_NCZM(ShapeEx obj, float x1, float y1, float x2, float y2)
	{
		float scale = 0;
		float dx = 0;
		float dy = 0;

		float len = ImageUtils.Spacing(x1 - x2, y1 - y2);
		// Distances of 10 px or less skip scaling so that a near-zero ratio is avoided; the image
		// still follows the midpoint.
		if(len > 10f)
		{
			// Fingers that start 200 px apart and are now 300 px apart give scale 1.5, so the
			// image becomes 1.5 times its scale at pinch start.
			scale = len / m_delta;

			float delta_x = m_oldX + obj.m_centerX - m_gammaX;
			float delta_y = m_oldY + obj.m_centerY - m_gammaY;
			// Scaling pivots on the image centre, so the offset from the anchor to the centre,
			// stretched by (scale - 1), shifts the image. This keeps the content under the
			// original midpoint.
			dx = delta_x * (scale - 1);
			dy = delta_y * (scale - 1);

			obj.m_scaleX = m_oldScaleX * scale;
			obj.m_scaleY = obj.m_scaleX;
		}

		obj.m_x = (x1 + x2) / 2f - m_gammaX + m_oldX + dx;
		obj.m_y = (y1 + y2) / 2f - m_gammaY + m_oldY + dy;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// A size change refits the image and resets any zoom.
		InitImgShowPos(w, h);

		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		widthMeasureSpec = SimpleHorizontalListView.GetMyMeasureSpec(m_wrapW, widthMeasureSpec);
		heightMeasureSpec = SimpleHorizontalListView.GetMyMeasureSpec(m_wrapH, heightMeasureSpec);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	protected long movie_start;
	protected Paint temp_paint = new Paint();
	protected Matrix temp_matrix = new Matrix();
	/**
	 * These drawing objects are reused on every frame.
	 */
	protected PaintFlagsDrawFilter temp_filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	@Override
	protected void onDraw(Canvas canvas)
	{
		if(m_img != null)
		{
			canvas.save();

			canvas.setDrawFilter(temp_filter);
			temp_paint.reset();
			temp_paint.setAntiAlias(true);
			temp_paint.setFilterBitmap(true);

			temp_matrix.reset();
			// Translate first, then scale and rotate about the image centre in view coordinates.
			temp_matrix.postTranslate(m_img.m_x, m_img.m_y);
			temp_matrix.postScale(m_img.m_scaleX, m_img.m_scaleY, m_img.m_x + m_img.m_centerX, m_img.m_y + m_img.m_centerY);
			temp_matrix.postRotate(m_img.m_degree, m_img.m_x + m_img.m_centerX, m_img.m_y + m_img.m_centerY);
			canvas.drawBitmap(m_img.m_bmp, temp_matrix, temp_paint);

			canvas.restore();

			// Each frame applies the tween and invalidates until the tween is finished.
			if(!m_isTouch)
			{
				if(!m_anim.M1IsFinish())
				{
					float pos = m_anim.M1GetPos();
					m_img.m_scaleX = anim_old_scale + pos * anim_ds;
					m_img.m_scaleY = m_img.m_scaleX;
					m_img.m_x = anim_old_x + pos * anim_dx;
					m_img.m_y = anim_old_y + pos * anim_dy;
					invalidate();
				}
			}
		}
		else if(m_movie != null)
		{
			float w = getWidth();
			float h = getHeight();
			float def = ShareData.PxToDpi_xhdpi(540);
			if(w > 0f && h > 0f)
			{
				canvas.save();

				canvas.setDrawFilter(temp_filter);

				long now = SystemClock.uptimeMillis();

				if(movie_start == 0)
				{
					movie_start = now;
				}

				int duration = m_movie.duration();
				// A zero duration is treated as 1000 so the modulo cannot divide by zero.
				duration = (duration == 0)? 1000 : duration;

				// With 2500 ms elapsed and a duration of 1000, the frame time is 500.
				int relTime = (int)((now - movie_start) % duration);

				m_movie.setTime(relTime);

				// The GIF is fitted into a def-sized square about the view centre when in crop
				// mode or when it exceeds that square. A smaller GIF in MODE_CENTER is drawn at
				// its native size.
				if(m_mode == MODE_CENTER_CROP || def < m_movie.width() || def < m_movie.height())
				{
					float scale_w = def / ((float)m_movie.width());
					float scale_h = def / ((float)m_movie.height());
					scale_w = (scale_w < scale_h)? scale_w : scale_h;

					canvas.scale(scale_w, scale_w, w / 2f, h / 2f);
				}

				m_movie.draw(canvas, (w - m_movie.width()) / 2f, (h - m_movie.height()) / 2f);

				canvas.restore();

				// Invalidating continuously keeps the GIF animating.
				invalidate();
			}
		}
	}

	@Override
	protected void EvenDown(MotionEvent e)
	{
		m_isTouch = true;
		// A second finger cancels tap detection.
		m_isClick = false;
		if(m_img != null)
		{
			m_anim.M1End();
			Init_ZM_Data(m_img, m_downX1, m_downY1, m_downX2, m_downY2);
			invalidate();
		}
	}

	@Override
	protected void EvenUp(MotionEvent e)
	{
		m_isClick = false;
		if(m_isTouch)
		{
			if(m_img != null)
			{
				int id = 0;
				// When one of two fingers lifts, the other becomes the drag anchor. With three or
				// more, two remaining pointers re-anchor the pinch; for example, lifting index 1
				// of 3 picks indices 0 and 2.
				if(e.getPointerCount() == 2)
				{
					id = (e.getActionIndex() == 0)? 1 : 0;
					m_downX = e.getX(id);
					m_downY = e.getY(id);
					Init_M_Data(m_img, m_downX, m_downY);
					invalidate();
				}
				else if(e.getPointerCount() > 2)
				{
					id = (e.getActionIndex() == 0)? 1 : 0;
					m_downX1 = e.getX(id);
					m_downY1 = e.getY(id);
					id = (e.getActionIndex() == 0 || e.getActionIndex() == 1)? 2 : 1;
					m_downX2 = e.getX(id);
					m_downY2 = e.getY(id);
					Init_ZM_Data(m_img, m_downX1, m_downY1, m_downX2, m_downY2);
					invalidate();
				}
			}
		}
	}

	@Override
	protected void OddDown(MotionEvent e)
	{
		m_isTouch = true;
		m_isClick = true;
		if(m_img != null)
		{
			// Touching stops any running settle tween so the finger takes over at the current
			// position.
			m_anim.M1End();
			Init_M_Data(m_img, m_downX, m_downY);
			invalidate();
		}
	}

	@Override
	protected void OddMove(MotionEvent e)
	{
		if(m_isTouch)
		{
			if(m_img != null)
			{
				Run_M(m_img, e.getX(), e.getY());
				invalidate();
			}
		}
		
		// The tap is cancelled once the finger strays more than def_click_size from its down
		// point.
		if(m_isClick){
			float offsetX=m_downX-e.getX();
			float offsetY=m_downY-e.getY();
			float r=ImageUtils.Spacing(offsetX, offsetY);
			if(r>def_click_size){
				m_isClick=false;
			}
		}
	}

	@Override
	protected void EvenMove(MotionEvent e)
	{
		if(m_isTouch)
		{
			if(m_img != null)
			{
				Run_NCZM(m_img, e.getX(0), e.getY(0), e.getX(1), e.getY(1));
				invalidate();
			}
		}
	}

	@Override
	protected void OddUp(MotionEvent e)
	{
		if(m_isTouch)
		{
			if(m_img != null)
			{
				float anim_scale = m_img.m_scaleX;
				// Scales above MAX are clamped. Anything at or below DEF_SCALE snaps back to the
				// fitted MIN_SCALE.
				if(anim_scale > m_img.MAX_SCALE)
				{
					anim_scale = m_img.MAX_SCALE;
				}
				else if(!(anim_scale > m_img.DEF_SCALE))
				{
					anim_scale = m_img.MIN_SCALE;
				}

				float anim_x;
				float anim_y;

				float w = m_img.m_w * anim_scale;
				// When the image is wider than the view minus margins, its centre is kept between
				// max_x (the lower bound) and min_x so no gap shows at either edge. Example: view
				// 1000, image width 2000, margin 5 gives a centre range of -5 to 1005.
				if(w > getWidth() - (def_space_size << 1))
				{
					float max_x = getWidth() - def_space_size - w / 2f;
					float min_x = def_space_size + w / 2f;
					anim_x = m_img.m_x;
					if(anim_x + m_img.m_centerX < max_x)
					{
						anim_x = max_x - m_img.m_centerX;
					}
					else if(anim_x + m_img.m_centerX > min_x)
					{
						anim_x = min_x - m_img.m_centerX;
					}
				}
				else
				{
					// An image narrower than the view is centred horizontally.
					anim_x = getWidth() / 2f - m_img.m_centerX;
				}

				float h = m_img.m_h * anim_scale;
				if(h > getHeight() - (def_space_size << 1))
				{
					float max_y = getHeight() - def_space_size - h / 2f;
					float min_y = def_space_size + h / 2f;
					anim_y = m_img.m_y;
					if(anim_y + m_img.m_centerY < max_y)
					{
						anim_y = max_y - m_img.m_centerY;
					}
					else if(anim_y + m_img.m_centerY > min_y)
					{
						anim_y = min_y - m_img.m_centerY;
					}
				}
				else
				{
					anim_y = getHeight() / 2f - m_img.m_centerY;
				}

				// A change in scale above 0.1 or a move above 5 px is animated; smaller
				// corrections are applied at once.
				if(Math.abs(m_img.m_scaleX - anim_scale) > 0.1
						|| Math.abs(m_img.m_x - anim_x) > 5
						|| Math.abs(m_img.m_y - anim_y) > 5
						)
				{
					anim_old_scale = m_img.m_scaleX;
					anim_old_x = m_img.m_x;
					anim_old_y = m_img.m_y;
					anim_ds = anim_scale - anim_old_scale;
					anim_dx = anim_x - anim_old_x;
					anim_dy = anim_y - anim_old_y;
					m_anim.Init(0, 1, def_anim_time);
					m_anim.M1Start(def_anim_type);
				}
				else
				{
					m_img.m_x = anim_x;
					m_img.m_y = anim_y;
					m_img.m_scaleX = anim_scale;
					m_img.m_scaleY = anim_scale;
				}
				invalidate();
			}
		}
		// Cleared even when there is no image, so the next down starts fresh.
		m_isTouch = false;
		if(m_isClick){
			m_isClick=false;
			this.performClick();
		}
	}
}

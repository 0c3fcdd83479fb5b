/*
 * Shows an image inside a crop frame, lets the user drag a crop rectangle over it, and renders the
 * image with a 3D flip: a Z rotation followed by camera turns about the Y and X axes. SetImg keeps
 * the unflipped picture in srcBitmap and fills m_bmp with the flipped render. onDraw fits m_bmp
 * into the frame and overlays a dimming mask, a grid, a border and corner handles.
 * setImageRotation re-renders m_bmp from srcBitmap, and both GetClipBmp variants adjust size or
 * content for the current angles before ClipView does the crop. Most crop drags are reported
 * through ScaleChangeListener, and each draw pass through AnimationListener.
 */
package com.elnenor.edit.clip2;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.os.Build;

import cn.garmevio.display.ClipView;
import cn.garmevio.display.ClipViewV2;
import cn.garmevio.tianutils.ShareData;

public class ClipViewFlip extends ClipView
{

	/**
	 * Receives true after a drag changes the crop box, and false when SetClipWHScale gets -1,
	 * which SetImg and setViewSize pass when they reset the crop.
	 */
	public interface ScaleChangeListener
	{
		void onScaleChanged(boolean isFixed);
	}

	/**
	 * onDraw calls this on every pass: with true while a tween frame is drawn, and with false once
	 * the static crop view is drawn.
	 */
	public interface AnimationListener
	{
		void onAnimationUpdate(boolean isStart);
	}

	/**
	 * Angles in degrees passed to applyFlip3D: rotation is the Z turn, and rotationY and rotationX
	 * are the camera turns applied after it.
	 */
	protected float rotation;
	protected float rotationY;
	protected float rotationX;
	private int btnColor = 0xffB8A5F2;
	/**
	 * Factor applied to a corner handle's radius while that handle is the touched one
	 * (m_touchIndex).
	 */
	private float btnScale = 1.25f;
	private Paint paint = new Paint();
	/**
	 * Number of grid cells per side; onDraw draws areaCount - 1 lines in each direction, so 3
	 * gives a three by three grid.
	 */
	protected int areaCount = 3;
	/**
	 * Shared by every applyFlip3D call; each use is wrapped in save and restore so rotations do
	 * not accumulate between passes or renders.
	 */
	protected Camera camera = new Camera();

	/**
	 * Space kept around the fitted image; it is subtracted from both frame sides whenever the fit
	 * scale is computed.
	 */
	private float margin = (ShareData.PxToDpi_xxhdpi(30) + 1) / 2 * 2;
	private float padding = (ShareData.PxToDpi_xhdpi(0) + 1) / 2 * 2;
	private float btnRadius = ShareData.PxToDpi_xxhdpi(30) / 2f;

	/**
	 * Unflipped image; m_bmp is a same-sized bitmap redrawn from it by applyFlip3D.
	 */
	protected Bitmap srcBitmap;

	public ClipViewFlip(Activity context, int w, int h, Callback mCb)
	{
		super(context, w, h, mCb);

		def_rect_color = 0xffB8A5F2;

		def_bg = 0xF0F0F0F0;
		rotationY = 0;
	}

	private ScaleChangeListener scaleListener;
	private AnimationListener animationListener;

	public void setClipScaleChangLisenner(ScaleChangeListener l)
	{
		this.scaleListener = l;
	}

	public void setAnimationLisenner(AnimationListener animationListener)
	{
		this.animationListener = animationListener;
	}

	/**
	 * onDraw has already translated the canvas to the handle point, so the circle is drawn at the
	 * origin; an active handle grows from btnRadius to btnRadius * 1.25.
	 */
	@Override
	public void DrawBtnLB(Canvas canvas, boolean active)
	{
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(btnColor);
		float radius = btnRadius;
		if(active)
			radius *= btnScale;
		canvas.drawCircle(0, 0, radius, paint);
	}

	@Override
	public void DrawBtnRB(Canvas canvas, boolean active)
	{
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(btnColor);
		float radius = btnRadius;
		if(active)
			radius *= btnScale;
		canvas.drawCircle(0, 0, radius, paint);
	}

	@Override
	public void DrawBtnRT(Canvas canvas, boolean active)
	{
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(btnColor);
		float radius = btnRadius;
		if(active)
			radius *= btnScale;
		canvas.drawCircle(0, 0, radius, paint);
	}

	@Override
	public void DrawBtnLT(Canvas canvas, boolean active)
	{
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(btnColor);
		float radius = btnRadius;
		if(active)
			radius *= btnScale;
		canvas.drawCircle(0, 0, radius, paint);
	}

	/**
	 * This midpoint hook draws nothing; of the eight handle slots, only the four corners get
	 * circles.
	 */
	@Override
	public void DrawBtnCB(Canvas canvas, boolean active)
	{
	}

	@Override
	public void DrawBtnLC(Canvas canvas, boolean active)
	{
	}

	@Override
	public void DrawBtnRC(Canvas canvas, boolean active)
	{
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(btnColor);
	}

	@Override
	public void DrawBtnCT(Canvas canvas, boolean active)
	{
		paint.reset();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(btnColor);
	}

	@Override
	public void SetImg(Object img, Bitmap bmp)
	{
		m_info = img;
		if(bmp != null)
		{
			m_bmp = bmp;
		}
		else
		{
			// Asks the callback for a display copy sized to the frame minus the margin.
			m_bmp = m_cb.MakeShowImg(m_info, (int) (m_frW - margin), (int) (m_frH - margin));
		}
		if(m_bmp != null)
		{
			m_w = m_bmp.getWidth();
			m_h = m_bmp.getHeight();

			m_centerX = m_w / 2f;
			m_centerY = m_h / 2f;

			m_x = (m_frW - m_w) / 2f;
			m_y = (m_frH - m_h) / 2f;

			// The fit scale is the smaller of the two ratios, so the whole image lies within the
			// frame. Example: frame 1000x800, margin 20, image 500x200 gives sx 1.96 and sy 3.9,
			// so 1.96 is used.
			float sx = (m_frW - margin) / m_w;
			float sy = (m_frH - margin) / m_h;
			if(sx > sy)
			{
				sx = sy;
			}
			m_scaleX = m_scaleY = sx;

			m_degree = 0;

			m_touchIndex = -1;

			// -1 clears any fixed aspect ratio and makes the listener report false.
			SetClipWHScale(-1);

			invalidate();
			if(m_bmp != null)
			{
				// The given or callback bitmap moves to srcBitmap, and m_bmp becomes a blank ARGB
				// bitmap of the same size that receives the flipped render. Because the sizes are
				// equal, m_w, m_h and the centre computed above still hold.
				srcBitmap = m_bmp;
				m_bmp = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap
						.Config.ARGB_8888);
				applyFlip3D(m_bmp, srcBitmap, rotation, rotationY, rotationX);
			}
		}
		else
		{
			invalidate();
		}
	}

	/**
	 * Adapts to a frame resize while keeping the user's zoom relative to the fit scale; m_bmp must
	 * already be set.
	 */
	public void setViewSize(int oldWidth, int oldHeigh, int w, int h)
	{
		m_frW = w;
		m_frH = h;

		m_w = m_bmp.getWidth();
		m_h = m_bmp.getHeight();

		m_centerX = m_w / 2f;
		m_centerY = m_h / 2f;

		m_x = (m_frW - m_w) / 2f;
		m_y = (m_frH - m_h) / 2f;

		float oldScaleX = (oldWidth - margin) / m_w;
		float oldScaleY = (oldHeigh - margin) / m_h;
		if(oldScaleX > oldScaleY)
		{
			oldScaleX = oldScaleY;
		}
		float newScaleX = (m_frW - margin) / m_w;
		float newScaleY = (m_frH - margin) / m_h;
		if(newScaleX > newScaleY)
		{
			newScaleX = newScaleY;
		}

		// The current scale is multiplied by newFit / oldFit. For example, a fit of 2 in the old
		// frame and 1 in the new one halves a zoomed scale of 3 to 1.5. Both axes use the same
		// ratio, so the aspect is kept.
		m_scaleX = m_scaleX * newScaleX / oldScaleX;
		m_scaleY = m_scaleY * newScaleX / oldScaleX;

		m_touchIndex = -1;

		SetClipWHScale(-1);

		invalidate();
	}

	public void setAreaCount(int count)
	{
		this.areaCount = count;
	}

	@Override
	protected void onDraw(Canvas c)
	{
		c.save();

		paint.reset();
		paint.setColor(def_bg);
		c.drawRect(0, 0, m_frW, m_frH, paint);

		if(m_bmp != null && !m_bmp.isRecycled())
		{
			// 动画
			if(m_isAnim && !m_tween.M1IsFinish())
			{
				// pCent is the tween position. The scale moves from 1 towards m_animScaleX/Y and
				// the angle from 0 towards m_animDegree, both about the image centre and applied
				// on top of m_animMatrix.
				float pCent = m_tween.M1GetPos();
				float curX = 1 + (m_animScaleX - 1) * pCent;
				float curY = 1 + (m_animScaleY - 1) * pCent;
				float curdegree = m_animDegree * pCent;

				temp_matrix.set(m_animMatrix);
				temp_matrix.postScale(curX, curY, m_x + m_centerX, m_y + m_centerY);
				temp_matrix.postRotate(curdegree, m_x + m_centerX, m_y + m_centerY);
				c.drawBitmap(m_bmp, temp_matrix, null);

				// Schedules the next frame until the tween finishes.
				invalidate();

				if(animationListener != null)
					animationListener.onAnimationUpdate(true);
			}
			else
			{

				m_isAnim = false;

				c.setDrawFilter(temp_filter);

				temp_matrix.reset();
				// Scales and rotates about the bitmap's own centre first, then translates into the
				// frame, so the pivot ends at m_x + m_centerX, m_y + m_centerY.
				temp_matrix.postScale(m_scaleX, m_scaleY, m_centerX, m_centerY);
				temp_matrix.postRotate(m_degree, m_centerX, m_centerY);
				temp_matrix.postTranslate(m_x, m_y);

				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);

				c.drawBitmap(m_bmp, temp_matrix, paint);

				// Half extents of the drawn image; they are the outer bounds of the mask.
				float sw = Math.abs(m_w * m_scaleX) / 2;
				float sh = Math.abs(m_h * m_scaleY) / 2;
				if((m_degree % 180) != 0)
				{
					// swap the half width and half height
					float temp = sw + sh;
					sh = temp - sh;
					sw = temp - sh;
				}

				paint.reset();
				paint.setAntiAlias(true);
				paint.setFilterBitmap(true);
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(def_mask_color);

				// Four strips dim the image outside m_pos (left, top, right, bottom at indices 0
				// to 3). The left and right strips are full height, and the top and bottom strips
				// lie between them, so no area is dimmed twice.
				c.drawRect(m_x + m_centerX - sw, m_y + m_centerY - sh, m_pos[0], m_y + m_centerY + sh, paint);
				c.drawRect(m_pos[0], m_y + m_centerY - sh, m_pos[2], m_pos[1], paint);
				c.drawRect(m_pos[2], m_y + m_centerY - sh, m_x + m_centerX + sw, m_y + m_centerY + sh, paint);
				c.drawRect(m_pos[0], m_pos[3], m_pos[2], m_y + m_centerY + sh, paint);

				if(def_line_width > 0)
				{
					paint.reset();
					paint.setStrokeCap(Paint.Cap.SQUARE);
					paint.setStrokeJoin(Paint.Join.BEVEL);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(def_line_width);
					paint.setColor(def_line_color);
					paint.setPathEffect(temp_effect);
					paint.setAntiAlias(true);
					float w = m_pos[2] - m_pos[0];
					float yCount = (m_pos[3] - m_pos[1]) / areaCount;
					for(int i = 1; i < areaCount; i++)
					{
						float x1 = m_pos[0];
						float y1 = m_pos[1] + i * yCount;
						float x2 = m_pos[2];

						if(i % 2 == 0)
						{
							paint.setStrokeWidth(def_rect_width);
							paint.setColor(def_line_color);
						}
						else
						{
							paint.setStrokeWidth(def_line_width / 1);
							paint.setColor(def_line_color);
						}
						c.drawLine(x1, y1, x2, y1, paint);
					}
					w = w / areaCount;
					for(int i = 1; i < areaCount; i++)
					{
						// Here x1 holds the top edge and y1 the bottom edge; each vertical line
						// runs between them at x2.
						float x1 = m_pos[1];
						float y1 = m_pos[3];
						float x2 = m_pos[0] + i * w;
						if(i % 2 == 0)
						{
							paint.setStrokeWidth(def_rect_width);
							paint.setColor(def_line_color);
						}
						else
						{
							paint.setStrokeWidth(def_line_width / 1);
							paint.setColor(def_line_color);
						}
						c.drawLine(x2, x1, x2, y1, paint);
					}
				}

				if(def_rect_width > 0)
				{
					paint.reset();
					paint.setStrokeCap(Paint.Cap.SQUARE);
					paint.setStrokeJoin(Paint.Join.BEVEL);
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(def_rect_width);
					paint.setColor(def_rect_color);
					c.drawRect(m_pos[0], m_pos[1], m_pos[2], m_pos[3], paint);
				}

				// 绘制拖动点
				c.save();
				// Handles are numbered clockwise from the top-left corner, 0 to 7, matching
				// m_touchIndex. Each one is drawn with the canvas moved to its point, so the
				// DrawBtn hooks work at the origin.
				c.translate(m_pos[0], m_pos[1]);
				if(m_touchIndex == 0)
				{
					DrawBtnLT(c, true);
				}
				else
				{
					DrawBtnLT(c, false);
				}
				c.restore();

				c.save();
				c.translate((m_pos[0] + m_pos[2]) / 2, m_pos[1]);
				if(m_touchIndex == 1)
				{
					DrawBtnCT(c, true);
				}
				else
				{
					DrawBtnCT(c, false);
				}
				c.restore();

				c.save();
				c.translate(m_pos[2], m_pos[1]);
				if(m_touchIndex == 2)
				{
					DrawBtnRT(c, true);
				}
				else
				{
					DrawBtnRT(c, false);
				}
				c.restore();

				c.save();
				c.translate(m_pos[2], (m_pos[1] + m_pos[3]) / 2);
				if(m_touchIndex == 3)
				{
					DrawBtnRC(c, true);
				}
				else
				{
					DrawBtnRC(c, false);
				}
				c.restore();

				c.save();
				c.translate(m_pos[2], m_pos[3]);
				if(m_touchIndex == 4)
				{
					DrawBtnRB(c, true);
				}
				else
				{
					DrawBtnRB(c, false);
				}
				c.restore();

				c.save();
				c.translate((m_pos[0] + m_pos[2]) / 2, m_pos[3]);
				if(m_touchIndex == 5)
				{
					DrawBtnCB(c, true);
				}
				else
				{
					DrawBtnCB(c, false);
				}
				c.restore();

				c.save();
				c.translate(m_pos[0], m_pos[3]);
				if(m_touchIndex == 6)
				{
					DrawBtnLB(c, true);
				}
				else
				{
					DrawBtnLB(c, false);
				}
				c.restore();

				c.save();
				c.translate(m_pos[0], (m_pos[1] + m_pos[3]) / 2);
				if(m_touchIndex == 7)
				{
					DrawBtnLC(c, true);
				}
				else
				{
					DrawBtnLC(c, false);
				}
				c.restore();

				if(animationListener != null)
					animationListener.onAnimationUpdate(false);
			}
		}

		c.restore();
	}

	public void setAnimatTime(int millis)
	{
		def_anim_time = millis;
	}

	/**
	 * When the integer part of the Z angle is not a multiple of 180, the requested size is scaled
	 * by ClipViewV2.GetScale, truncated to int and raised to at least 1. A size of zero or less
	 * returns null without cropping.
	 */
	@Override
	public Bitmap GetClipBmp(int dstSize)
	{
		Bitmap bmp = null;
		if(dstSize > 0)
		{
			if(((int) Math.abs(rotation % 180)) != 0)
			{
				float scale = ClipViewV2.GetScale(m_w, m_h, (int) rotation);
				dstSize *= scale;
				if(dstSize < 1)
				{
					dstSize = 1;
				}
			}
			bmp = super.GetClipBmp(dstSize);
		}
		return bmp;
	}

	/**
	 * The drag overrides let ClipView update the crop first, and only then tell scaleListener that
	 * the crop was set by the user.
	 */
	@Override
	protected void Run_M(float[] pos, float x, float y)
	{
		super.Run_M(pos, x, y);
		if(scaleListener != null)
			scaleListener.onScaleChanged(true);
	}

	@Override
	protected void Run_M_Top(float y)
	{
		super.Run_M_Top(y);
		if(scaleListener != null)
			scaleListener.onScaleChanged(true);
	}

	@Override
	protected void Run_M_Top_Scale(float y, int index)
	{
		super.Run_M_Top_Scale(y, index);
	}

	@Override
	protected void Run_M_Bottom(float y)
	{
		super.Run_M_Bottom(y);
		if(scaleListener != null)
			scaleListener.onScaleChanged(true);
	}

	@Override
	protected void Run_M_Bottom_Scale(float y, int index)
	{
		super.Run_M_Bottom_Scale(y, index);
		if(scaleListener != null)
			scaleListener.onScaleChanged(true);
	}

	@Override
	protected void Run_M_Left(float x)
	{
		super.Run_M_Left(x);
		if(scaleListener != null)
			scaleListener.onScaleChanged(true);

	}

	@Override
	protected void Run_M_Left_Scale(float x, int index)
	{
		super.Run_M_Left_Scale(x, index);
		if(scaleListener != null)
			scaleListener.onScaleChanged(true);
	}

	@Override
	protected void Run_M_Right(float x)
	{
		super.Run_M_Right(x);
		if(scaleListener != null)
			scaleListener.onScaleChanged(true);
	}

	@Override
	protected void Run_M_Right_Scale(float x, int index)
	{
		super.Run_M_Right_Scale(x, index);
		if(scaleListener != null)
			scaleListener.onScaleChanged(true);
	}

	/**
	 * -1 is the reset value used by SetImg and setViewSize and reports false; any other ratio
	 * reports true.
	 */
	@Override
	public void SetClipWHScale(float wh)
	{
		super.SetClipWHScale(wh);
		if(wh != -1)
		{
			if(scaleListener != null)
				scaleListener.onScaleChanged(true);
		}
		else
		{
			if(scaleListener != null)
				scaleListener.onScaleChanged(false);
		}

	}

	/**
	 * With no flip (the Z integer part is a multiple of 180 and there is no Y or X turn), src is
	 * cropped directly. Otherwise src is first rendered through applyFlip3D into a temporary
	 * bitmap. Its size comes from ClipViewV2.GetInvertScale and is clamped to at least 1x1; it is
	 * cropped and then recycled.
	 */
	@Override
	public Bitmap GetClipBmp(Bitmap src)
	{
		Bitmap bmp = null;
		if(src != null)
		{
			int tempRotation = (int) Math.abs(rotation % 180);
			if(tempRotation == 0 && rotationY == 0 && rotationX == 0)
			{
				bmp = super.GetClipBmp(src);
			}
			else
			{
				float scale = ClipViewV2.GetInvertScale(src.getWidth(), src.getHeight(), (int) rotation);
				int w = (int) (src.getWidth() * scale);
				if(w < 1)
				{
					w = 1;
				}
				int h = (int) (src.getHeight() * scale);
				if(h < 1)
				{
					h = 1;
				}
				Bitmap temp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				applyFlip3D(temp, src, rotation, rotationY, rotationX);
				bmp = super.GetClipBmp(temp);
				temp.recycle();
			}
		}
		return bmp;
	}

	/**
	 * Re-renders m_bmp from srcBitmap with the new Z angle; applyFlip3D returns without drawing if
	 * either bitmap is null.
	 */
	public void setImageRotation(float rotation)
	{
		this.rotation = rotation;
		applyFlip3D(m_bmp, srcBitmap, this.rotation, rotationY, rotationX);
	}

	/**
	 * Renders sourceBitmap into tagBitmap in three passes: a Z rotation into z_bmp, a Y camera
	 * turn into y_bmp, then an X camera turn into tagBitmap. Each intermediate bitmap has the
	 * target's size and is recycled once the next pass has drawn from it.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void applyFlip3D(Bitmap tagBitmap, Bitmap sourceBitmap, float angleZ, float angleY, float angleX)
	{
		if(tagBitmap == null || sourceBitmap == null)
			return;

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);

		Matrix temp_matrix = new Matrix();
		// 适应裁剪框缩放系数
		float rScale;

		float left, top;
		// z
		Bitmap z_bmp = Bitmap.createBitmap(tagBitmap.getWidth(), tagBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(z_bmp);
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		temp_matrix.reset();
		// The source is first centred in the target, then scaled by rScale and rotated about the
		// target centre. rScale is GetScale for angle Z times target width over source width, so a
		// 500-wide source drawn into a 250-wide target is halved before GetScale's factor applies.
		rScale = ClipViewV2.GetScale(sourceBitmap.getWidth(), sourceBitmap.getHeight(), (int) angleZ) * tagBitmap.getWidth() / sourceBitmap.getWidth();
		temp_matrix.postTranslate((tagBitmap.getWidth() - sourceBitmap.getWidth()) / 2f, (tagBitmap.getHeight() - sourceBitmap.getHeight()) / 2f);
		temp_matrix.postScale(rScale, rScale, tagBitmap.getWidth() / 2f, tagBitmap.getHeight() / 2f);
		temp_matrix.postRotate(angleZ, tagBitmap.getWidth() / 2f, tagBitmap.getHeight() / 2f);
		c.drawBitmap(sourceBitmap, temp_matrix, paint);

		// -8 is the Camera's default z location. Scaling it by target size over m_w keeps the
		// perspective strength the same at other resolutions; for example, a target twice as wide
		// as m_w uses -16.
		float zCamera = -8f;
		float zx = tagBitmap.getWidth() * zCamera / m_w;
		float zy = tagBitmap.getHeight() * zCamera / m_h;

		// y轴
		Bitmap y_bmp = Bitmap.createBitmap(tagBitmap.getWidth(), tagBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		c = new Canvas(y_bmp);
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		temp_matrix.reset();
		left = 0;
		top = 0;
		// Pivot for the Y turn: the right edge for positive angles and the left edge for negative
		// ones, vertically centred in both cases. preTranslate moves the pivot to the origin,
		// where Camera rotates, and postTranslate moves it back.
		if(angleY > 0)
		{
			left = -y_bmp.getWidth();
			top = -y_bmp.getHeight() / 2f;
		}
		else if(angleY < 0)
		{
			top = -y_bmp.getHeight() / 2f;
		}
		camera.save();
		camera.setLocation(0, 0, zx);
		camera.rotateY(angleY);
		camera.getMatrix(temp_matrix);
		temp_matrix.preTranslate(left, top);
		temp_matrix.postTranslate(-left, -top);
		camera.restore();
		c.drawBitmap(z_bmp, temp_matrix, paint);
		z_bmp.recycle();

		// x轴
		c = new Canvas(tagBitmap);
		// tagBitmap may be m_bmp holding an earlier render, so it is cleared before the final pass
		// draws into it.
		c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		temp_matrix.reset();
		camera.save();
		// Pivot for the X turn: horizontally centred, at the top edge for positive angles and the
		// bottom edge for negative ones.
		if(angleX > 0)
		{
			left = -tagBitmap.getWidth() / 2f;
			top = 0;
		}
		else if(angleX < 0)
		{
			left = -tagBitmap.getWidth() / 2f;
			top = -tagBitmap.getHeight();
		}
		camera.setLocation(0, 0, zy);
		camera.rotateX(angleX);
		camera.getMatrix(temp_matrix);
		temp_matrix.preTranslate(left, top);
		temp_matrix.postTranslate(-left, -top);
		camera.restore();
		c.drawBitmap(y_bmp, temp_matrix, paint);
		y_bmp.recycle();
	}
}

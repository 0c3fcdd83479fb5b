/*
 * Builds a multi-photo collage on top of CoreView2: a background image fills a viewport of fixed
 * aspect ratio, and each added photo (a pendant) is a movable, scalable shape drawn with a white
 * border and a blurred shadow. InitData sizes the viewport before handing off to the base class,
 * SetImg stretches the background to that viewport, AddPendant centres each new photo, and
 * DoLayout passes the photo list to ImagesLayout to arrange inside the viewport. DrawToBmp renders
 * the screen view clipped to the viewport, plus a rotation button for the selected photo.
 * GetOutputBmp overwrites m_origin's scale and offset so the viewport maps onto a new bitmap, then
 * redraws every layer from bitmaps the callback supplies. The temp matrix, arrays, path and paint
 * are shared scratch state that DrawBorder and both draw methods reuse.
 */
package cn.garmevio.puzzles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

import cn.garmevio.display.CoreView2;
import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.tianutils.ImageUtils;

import java.util.ArrayList;

/**
 * 多图拼图core
 */

@Deprecated
public class PFCore extends CoreView2
{
	public float def_output_w_h_s = 0.75f; //输出尺寸的宽高比例
	/**
	 * The border thickness is the photo's on-screen size along its longer unscaled side times this
	 * value; a side shown at 600px gets a 10px border.
	 */
	public float def_border_size = 0.016666668f; //边框的宽度(相对照片长边的百分比)
	/**
	 * The blur radius uses the same base, so a side shown at 600px gives a blur of 8.75px.
	 */
	public float def_blur_size = 0.014583333f; //投影的模糊程度(相对照片长边的百分比)
	public int def_border_color = 0xffffffff; //边框颜色
	/**
	 * AddPendant sets MIN_SCALE to 50 divided by the photo's longer side, so that side can shrink
	 * to no less than 50px; a 400x200 photo gets 0.125.
	 */
	public float def_min_size = 50f; //相框的最小尺寸，单位像素
	/**
	 * The alpha byte 0x70 makes the shadow semi-transparent black.
	 */
	public int def_shadow_color = 0x70000000; //投影的颜色

	public PFCore(Context context, int w, int h)
	{
		super(context, w, h);
	}

	@Override
	public int AddPendant(Object ex, Bitmap bmp)
	{
		// When no idle pendant slot is left, the method returns -1 and adds nothing.
		if(this.GetPendantIdleNum() > 0)
		{
			ShapeEx pedant = new ShapeEx();
			if(bmp != null)
			{
				pedant.m_bmp = bmp;
			}
			else
			{
				// With no bitmap given, the callback builds one for the origin's size.
				pedant.m_bmp = this.m_cb.MakeShowPendant(ex, this.m_origin.m_w, this.m_origin.m_h);
			}
			pedant.m_w = pedant.m_bmp.getWidth();
			pedant.m_h = pedant.m_bmp.getHeight();
			pedant.m_centerX = pedant.m_w / 2f;
			pedant.m_centerY = pedant.m_h / 2f;
			// The new photo starts centred on the origin area.
			pedant.m_x = this.m_origin.m_w / 2f - pedant.m_centerX;
			pedant.m_y = this.m_origin.m_h / 2f - pedant.m_centerY;
			pedant.m_ex = ex;
			// DEF_SCALE keeps whatever scale the new shape starts with.
			pedant.DEF_SCALE = pedant.m_scaleX;
			float scaleX = 2f * this.m_origin.m_w / (float)pedant.m_w;
			float scaleY = 2f * this.m_origin.m_h / (float)pedant.m_h;
			// MAX_SCALE is the smaller of the two ratios, so the photo can grow to at most twice
			// the origin in both directions; a 360x640 photo on a 720x1280 origin gets 4.
			pedant.MAX_SCALE = scaleX > scaleY? scaleY : scaleX;
			scaleX = this.def_min_size / pedant.m_w;
			scaleY = this.def_min_size / pedant.m_h;
			pedant.MIN_SCALE = scaleX > scaleY? scaleY : scaleX;
			this.m_pendantArr.add(pedant);
			// The return value is the new photo's index in m_pendantArr.
			return this.m_pendantArr.size() - 1;
		}
		return -1;
	}

	@Override
	public void InitData(ControlCallback cb)
	{
		this.m_operateMode = MODE_PENDANT;

		float w = (float)this.m_origin.m_w;
		// The height comes from the width and the ratio, and falls back to the full height if it
		// would not fit. On a 720x1280 origin, 720/0.75 gives 960, so the viewport is 720x960,
		// centred on the origin.
		float h = w / this.def_output_w_h_s;
		if(h > this.m_origin.m_h)
		{
			h = this.m_origin.m_h;
			w = h * this.def_output_w_h_s;
		}
		this.m_viewport.m_w = (int)w;
		this.m_viewport.m_h = (int)h;
		this.m_viewport.m_centerX = w / 2f;
		this.m_viewport.m_centerY = h / 2f;
		this.m_viewport.m_x = this.m_origin.m_centerX - this.m_viewport.m_centerX;
		this.m_viewport.m_y = this.m_origin.m_centerY - this.m_viewport.m_centerY;
		// The sizes are truncated to int, so this scale is w/(int)w, slightly above 1 when w is
		// fractional, and the scaled viewport keeps the exact float size.
		this.m_viewport.m_scaleX = w / (float)this.m_viewport.m_w;
		this.m_viewport.m_scaleY = h / (float)this.m_viewport.m_h;

		// The viewport must be set before the base InitData runs.
		super.InitData(cb);
	}

	public void DoLayout()
	{
		ArrayList<ShapeEx> can_arr = this.m_pendantArr;
		if(can_arr != null)
		{
			ShapeEx viewport = this.m_viewport;
			// These values give the viewport's scaled rectangle, measured outward from its centre,
			// which is the area the layout fills.
			float viewport_w = viewport.m_w * viewport.m_scaleX;
			float viewport_h = viewport.m_h * viewport.m_scaleY;
			float viewport_x = viewport.m_x + viewport.m_centerX - viewport_w / 2f;
			float viewport_y = viewport.m_y + viewport.m_centerY - viewport_h / 2f;
			ImagesLayout.InitLayout(viewport_w, viewport_h, viewport_x, viewport_y, can_arr, true);
		}
	}

	@Override
	public void SetImg(Object ex, Bitmap bmp)
	{
		this.m_img = new ShapeEx();
		if(bmp != null)
		{
			this.m_img.m_bmp = bmp;
		}
		else
		{
			this.m_img.m_bmp = this.m_cb.MakeShowImg(ex, this.m_origin.m_w, this.m_origin.m_h);
		}
		this.m_img.m_w = this.m_img.m_bmp.getWidth();
		this.m_img.m_h = this.m_img.m_bmp.getHeight();
		this.m_img.m_centerX = this.m_img.m_w / 2f;
		this.m_img.m_centerY = this.m_img.m_h / 2f;
		// The background is centred on the viewport's centre.
		this.m_img.m_x = this.m_viewport.m_x + this.m_viewport.m_centerX - this.m_img.m_centerX;
		this.m_img.m_y = this.m_viewport.m_y + this.m_viewport.m_centerY - this.m_img.m_centerY;
		// X and Y are scaled separately, so the background fills the viewport exactly and its
		// aspect ratio is not kept.
		this.m_img.m_scaleX = this.m_viewport.m_w * this.m_viewport.m_scaleX / (float)this.m_img.m_w;
		this.m_img.m_scaleY = this.m_viewport.m_h * this.m_viewport.m_scaleY / (float)this.m_img.m_h;
		this.m_img.m_ex = ex;
	}

	@Override
	public void SetImg2(ShapeEx shape)
	{
		// The shape is used as given, with none of SetImg's fitting to the viewport.
		this.m_img = shape;
	}

	protected void DrawBorder(Canvas cvs, ShapeEx pendant)
	{
		//画边框
		cvs.setDrawFilter(null);
		// These are the photo's on-screen width and height.
		float w = (float)pendant.m_w * pendant.m_scaleX * this.m_origin.m_scaleX;
		float h = (float)pendant.m_h * pendant.m_scaleY * this.m_origin.m_scaleY;
		// This on-screen length along the longer unscaled side sets the blur radius.
		float border_w = (pendant.m_w > pendant.m_h? w : h);

		//求得全局坐标系的顶点(未旋转)
		this.temp_matrix.reset();
		this.temp_point_src[0] = pendant.m_x + pendant.m_centerX;
		this.temp_point_src[1] = pendant.m_y + pendant.m_centerY;
		GetShowPos(this.temp_point_dst, this.temp_point_src);
		// The photo is placed at its on-screen centre and scaled about that centre, without
		// rotation, so the four mapped corners stay axis-aligned.
		this.temp_matrix.postTranslate(this.temp_point_dst[0] - pendant.m_centerX, this.temp_point_dst[1] - pendant.m_centerY);
		this.temp_matrix.postScale(pendant.m_scaleX * this.m_origin.m_scaleX, pendant.m_scaleY * this.m_origin.m_scaleY, this.temp_point_dst[0], this.temp_point_dst[1]);
		float[] src = this.temp_src;
		src[0] = 0f;
		src[1] = 0f;
		src[2] = pendant.m_w;
		src[3] = 0f;
		src[4] = pendant.m_w;
		src[5] = pendant.m_h;
		src[6] = 0f;
		src[7] = pendant.m_h;
		float[] dst = this.temp_dst;
		this.temp_matrix.mapPoints(dst, src);

		//求得边框的顶点
		float delta;
		// The border inset is the same fraction of the longer on-screen side, so the border is
		// equally thick on all four sides.
		if(pendant.m_w > pendant.m_h)
		{
			delta = (float)pendant.m_w * pendant.m_scaleX * this.m_origin.m_scaleX * this.def_border_size;
		}
		else
		{
			delta = (float)pendant.m_h * pendant.m_scaleY * this.m_origin.m_scaleY * this.def_border_size;
		}
		// temp_src is free again at this point. Each corner, ordered top-left, top-right,
		// bottom-right, bottom-left, is pushed outward by delta, which is only valid while the
		// corners are still unrotated.
		float[] border = this.temp_src; //复用
		border[0] = dst[0] - delta;
		border[1] = dst[1] - delta;
		border[2] = dst[2] + delta;
		border[3] = dst[3] - delta;
		border[4] = dst[4] + delta;
		border[5] = dst[5] + delta;
		border[6] = dst[6] - delta;
		border[7] = dst[7] + delta;

		//旋转边框
		this.temp_matrix.reset();
		// The grown rectangle is rotated about the photo's on-screen centre, which is still held
		// in temp_point_dst.
		this.temp_matrix.postRotate(pendant.m_degree, this.temp_point_dst[0], this.temp_point_dst[1]); //本地坐标系的旋转中心就是全局坐标系上照片的中心点
		this.temp_matrix.mapPoints(dst, border);

		//画
		this.temp_path.reset();
		this.temp_path.moveTo(dst[0], dst[1]);
		this.temp_path.lineTo(dst[2], dst[3]);
		this.temp_path.lineTo(dst[4], dst[5]);
		this.temp_path.lineTo(dst[6], dst[7]);
		this.temp_path.close();

		this.temp_paint.reset();
		this.temp_paint.setStyle(Paint.Style.FILL);
		this.temp_paint.setColor(this.def_shadow_color);
		this.temp_paint.setStrokeCap(Paint.Cap.SQUARE);
		this.temp_paint.setStrokeJoin(Paint.Join.MITER);
		// The first pass fills the shape with a SOLID blur, painting the shadow colour and a
		// blurred halo outside it. The white fill that follows covers the inside, so only the
		// outer halo stays visible as the shadow.
		this.temp_paint.setMaskFilter(new BlurMaskFilter(this.def_blur_size * border_w, BlurMaskFilter.Blur.SOLID));
		cvs.drawPath(this.temp_path, this.temp_paint);

		this.temp_paint.reset();
		this.temp_paint.setAntiAlias(true);
		this.temp_paint.setStyle(Paint.Style.FILL);
		this.temp_paint.setColor(this.def_border_color);
		this.temp_paint.setStrokeCap(Paint.Cap.SQUARE);
		this.temp_paint.setStrokeJoin(Paint.Join.MITER);
		cvs.drawPath(this.temp_path, this.temp_paint);

		cvs.setDrawFilter(temp_filter);
	}

	@Override
	protected void DrawToBmp(Bitmap bmp, int sel)
	{
		Canvas cvs = new Canvas(bmp);
		cvs.setDrawFilter(temp_filter);
		// The whole bitmap is wiped to transparent before anything is drawn.
		cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		//画剪切框
		Matrix matrix = this.temp_matrix;
		// The viewport's corners are mapped to screen coordinates to build the clip rectangle.
		this.GetShowMatrix(matrix, this.m_viewport);
		float[] src = this.temp_src;
		float[] dst = this.temp_dst;
		src[0] = 0f;
		src[1] = 0f;
		src[2] = this.m_viewport.m_w;
		src[3] = 0f;
		src[4] = this.m_viewport.m_w;
		src[5] = this.m_viewport.m_h;
		src[6] = 0f;
		src[7] = this.m_viewport.m_h;
		matrix.mapPoints(dst, src);

		this.temp_paint.reset();
		this.temp_paint.setStyle(Paint.Style.FILL);
		this.temp_paint.setAntiAlias(true);
		this.temp_paint.setFilterBitmap(true);
		this.temp_paint.setColor(Color.WHITE);
		this.temp_paint.setXfermode(temp_xfermode);
		// The left and top edges are clamped to the bitmap; a fractional edge moves half a pixel
		// inward, so 10.3 becomes 10.8.
		if(dst[0] < 0){
			dst[0] = 0;
		}else if(dst[0] != (int) dst[0]){
			dst[0] += 0.5f;
		}
		if(dst[1] < 0){
			dst[1] = 0;
		}else if(dst[1] != (int) dst[1]){
			dst[1] += 0.5f;
		}
		// The right and bottom edges are clamped to the origin size.
		if(dst[4] > m_origin.m_w){
			dst[4] = m_origin.m_w;
		}
		if(dst[5] > m_origin.m_h){
			dst[5] = m_origin.m_h;
		}
		// Everything drawn after this point stays inside the viewport.
		cvs.clipRect(dst[0], dst[1], dst[4], dst[5]);

		//填充背景
		cvs.drawColor(this.m_bkColor);

		//画小图
		if(this.m_img != null)
		{
			this.temp_paint.reset();
			this.temp_paint.setAntiAlias(true);
			this.temp_paint.setFilterBitmap(true);
			this.GetShowMatrix(matrix, this.m_img);
			cvs.drawBitmap(this.m_img.m_bmp, matrix, this.temp_paint);
		}

		int size = this.m_pendantArr.size();
		for(int i = 0; i < size; ++i)
		{
			ShapeEx pedant = this.m_pendantArr.get(i);

			//画边框
			this.DrawBorder(cvs, pedant);

			this.temp_paint.reset();
			this.temp_paint.setAntiAlias(true);
			this.temp_paint.setFilterBitmap(true);
			this.GetShowMatrix(matrix, pedant);
			cvs.drawBitmap(pedant.m_bmp, matrix, this.temp_paint);
		}

		//画旋转按钮
		if(this.m_pendantCurSel >= 0 && this.m_pendantCurSel < this.m_pendantArr.size() && !this.m_isTouch && this.m_rotationBtn != null && this.m_hasRotationBtn)
		{
			ShapeEx pendant = this.m_pendantArr.get(this.m_pendantCurSel);
			this.GetShowMatrix(matrix, pendant);
			src = this.temp_src;
			src[0] = 0f;
			src[1] = 0f;
			src[2] = pendant.m_w;
			src[3] = 0f;
			src[4] = pendant.m_w;
			src[5] = pendant.m_h;
			src[6] = 0f;
			src[7] = pendant.m_h;
			matrix.mapPoints(this.temp_dst, src);

			// The button's preferred spot is the selected photo's bottom-right corner on screen.
			float x = this.temp_dst[4];
			float y = this.temp_dst[5];
			float[] rect = new float[8];
			src = this.temp_src;
			src[0] = 0f;
			src[1] = 0f;
			src[2] = this.m_viewport.m_w;
			src[3] = 0f;
			src[4] = this.m_viewport.m_w;
			src[5] = this.m_viewport.m_h;
			src[6] = 0f;
			src[7] = this.m_viewport.m_h;
			Matrix matrix2 = new Matrix();
			this.GetShowMatrix(matrix2, this.m_viewport);
			matrix2.mapPoints(rect, src); //本地坐标系转全局坐标系

			//用紧凑矩形框约束按钮位置
			if(rect[0] < this.m_origin.m_w && rect[1] < this.m_origin.m_h && rect[4] > 0 && rect[5] > 0)
			{
				float l = rect[0] < 0? 0 : rect[0];
				float t = rect[1] < 0? 0 : rect[1];
				float r = rect[4] > this.m_origin.m_w? this.m_origin.m_w : rect[4];
				float b = rect[5] > this.m_origin.m_h? this.m_origin.m_h : rect[5];
				// Each side is inset by half the button only when there is room, which keeps the
				// whole button inside.
				if(r - l > this.m_rotationBtn.m_w)
				{
					l += this.m_rotationBtn.m_centerX;
					r -= this.m_rotationBtn.m_centerX;
				}
				if(b - t > this.m_rotationBtn.m_h)
				{
					t += this.m_rotationBtn.m_centerY;
					b -= this.m_rotationBtn.m_centerY;
				}
				float centerX = (l + r) / 2f;
				float centerY = (t + b) / 2f;

				// When the corner falls outside the allowed area, the code uses whichever of the
				// photo's top-left, bottom-right or bottom-left corner lies nearest the area's
				// centre. On a tie, bottom-right wins, then bottom-left.
				if(x > l && x < r && y > t && y < b)
				{
					this.temp_point_src[0] = x;
					this.temp_point_src[1] = y;
				}
				else
				{
					float dis0 = ImageUtils.Spacing(centerX - dst[0], centerY - dst[1]);
					float dis1 = ImageUtils.Spacing(centerX - dst[4], centerY - dst[5]);
					float dis2 = ImageUtils.Spacing(centerX - dst[6], centerY - dst[7]);
					float min = Math.min(dis0, dis1);
					min = Math.min(min, dis2);
					if(min == dis1)
					{
						this.temp_point_src[0] = dst[4];
						this.temp_point_src[1] = dst[5];
					}
					else if(min == dis2)
					{
						this.temp_point_src[0] = dst[6];
						this.temp_point_src[1] = dst[7];
					}
					else
					{
						this.temp_point_src[0] = dst[0];
						this.temp_point_src[1] = dst[1];
					}
				}
				// The button is positioned in logic coordinates, so the screen point is converted
				// back, and the button is drawn without scaling.
				this.GetLogicPos(this.temp_point_dst, this.temp_point_src);
				this.m_rotationBtn.m_x = this.temp_point_dst[0] - this.m_rotationBtn.m_centerX;
				this.m_rotationBtn.m_y = this.temp_point_dst[1] - this.m_rotationBtn.m_centerY;

				this.temp_paint.reset();
				this.temp_paint.setAntiAlias(true);
				this.temp_paint.setFilterBitmap(true);
				this.GetShowMatrixNoScale(matrix, this.m_rotationBtn);
				cvs.drawBitmap(this.m_rotationBtn.m_bmp, matrix, this.temp_paint);
			}
		}
	}

	@Override
	public Bitmap GetOutputBmp(int max_len)
	{
		// The output fits inside a max_len square. For a 720x960 viewport and 1024, h comes to
		// 1365, so it becomes h=1024 and w=768.
		float scale = (float)this.m_viewport.m_w / this.m_viewport.m_h;
		float w = max_len;
		float h = w / scale;
		if(h > w)
		{
			h = w;
			w = h * scale;
		}

		// The origin scale is chosen so the viewport's scaled width fills w.
		float scaleX = w / (float)this.m_viewport.m_w / this.m_viewport.m_scaleX;
		float centerX = this.m_viewport.m_x + this.m_viewport.m_centerX;
		float centerY = this.m_viewport.m_y + this.m_viewport.m_centerY;
		this.m_origin.m_scaleX = scaleX;
		this.m_origin.m_scaleY = scaleX;
		// The origin is offset so the viewport's centre lands at the bitmap's centre.
		this.m_origin.m_x = (int)w / 2f - (centerX - this.m_origin.m_centerX) * this.m_origin.m_scaleX - this.m_origin.m_centerX;
		this.m_origin.m_y = (int)h / 2f - (centerY - this.m_origin.m_centerY) * this.m_origin.m_scaleY - this.m_origin.m_centerY;

		Bitmap bmp = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.ARGB_8888);
		Canvas cvs = new Canvas(bmp);
		cvs.setDrawFilter(temp_filter);
		cvs.drawColor(this.m_bkColor);

		//画小图
		if(this.m_img != null)
		{
			float tmp_w = this.m_origin.m_scaleX * this.m_img.m_scaleX * this.m_img.m_w;
			float tmp_h = this.m_origin.m_scaleY * this.m_img.m_scaleY * this.m_img.m_h;
			// Each bitmap is requested at its final output size, rounded to the nearest pixel, and
			// GetOutputMatrix maps it into place.
			Bitmap tmp_bmp = this.m_cb.MakeOutputImg(this.m_img.m_ex, (int)(tmp_w + 0.5), (int)(tmp_h + 0.5));
			this.GetOutputMatrix(temp_matrix, this.m_img, tmp_bmp);

			this.temp_paint.reset();
			this.temp_paint.setAntiAlias(true);
			this.temp_paint.setFilterBitmap(true);
			cvs.drawBitmap(tmp_bmp, this.temp_matrix, this.temp_paint);
			// The temporary bitmap is freed once it has been drawn.
			tmp_bmp.recycle();
		}

		int size = this.m_pendantArr.size();
		for(int i = 0; i < size; ++i)
		{
			ShapeEx pedant = this.m_pendantArr.get(i);
			//画边框
			this.DrawBorder(cvs, pedant);

			float tmp_w = this.m_origin.m_scaleX * pedant.m_scaleX * pedant.m_w;
			float tmp_h = this.m_origin.m_scaleY * pedant.m_scaleY * pedant.m_h;
			Bitmap tmp_bmp = this.m_cb.MakeOutputPendant(pedant.m_ex, (int)(tmp_w + 0.5), (int)(tmp_h + 0.5));
			this.GetOutputMatrix(temp_matrix, pedant, tmp_bmp);

			this.temp_paint.reset();
			this.temp_paint.setAntiAlias(true);
			this.temp_paint.setFilterBitmap(true);
			cvs.drawBitmap(tmp_bmp, temp_matrix, temp_paint);
			tmp_bmp.recycle();
		}
		return bmp;
	}
}

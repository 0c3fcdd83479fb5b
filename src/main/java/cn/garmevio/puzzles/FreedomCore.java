/*
 * Lays out and renders a collage stage: a background image scaled to cover a 3:4 viewport centred
 * in the stage, and pendant bitmaps drawn in list order, each over a blurred shadow and a border
 * quad. InitData sizes the viewport, and SetImg reads that viewport while AddPendant uses the
 * stage m_origin, so InitData has to run before images are set. DrawToCanvas renders the
 * interactive view and shows the rotation button only for the selected pendant while no touch is
 * active. GetOutputBmp temporarily rescales m_origin so the same drawing path renders the viewport
 * into a bitmap, then restores it.
 */
package cn.garmevio.puzzles;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import cn.garmevio.display.CoreViewV3;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.ImageUtils;

public class FreedomCore extends CoreViewV3
{
	/**
	 * Width divided by height of the viewport InitData builds; 3/4 gives a portrait frame.
	 */
	public float def_output_w_h_s = 3.f / 4.f;//输出宽高比
	/**
	 * Border thickness as a fraction of a pendant's displayed longer side, so a 600 px side gets a
	 * 10 px border.
	 */
	public float def_border_size = 1.f / 60.f;
	/**
	 * Shadow blur radius on the same basis as the border: a 600 px side gives about 8.75 px.
	 */
	public float def_blur_size = 0.014583333f;
	public int def_border_color = 0xffffffff;
	/**
	 * Smallest size, in stage units, that AddPendant lets a pendant's longer side shrink to.
	 */
	public float def_min_size = 50.f;
	public int def_shadow_color = 0x70000000;

	public FreedomCore(Context context, int core_w, int core_h)
	{
		super(context, core_w, core_h);
		CommonUtils.CancelViewGPU(this);
	}

	/**
	 * Replaces the background image and scales it to cover the viewport, cropping rather than
	 * letterboxing; with no bitmap given, the callback renders one at stage size from ex.
	 */
	@Override
	public void SetImg(Object ex, Bitmap bmp)
	{
		m_img = new ShapeEx();
		if(bmp != null)
		{
			m_img.m_bmp = bmp;
		}
		else
		{
			m_img.m_bmp = m_cb.MakeShowImg(ex, m_origin.m_w, m_origin.m_h);
		}

		m_img.m_w = m_img.m_bmp.getWidth();
		m_img.m_h = m_img.m_bmp.getHeight();

		m_img.m_centerX = m_img.m_w / 2f;
		m_img.m_centerY = m_img.m_h / 2f;
		m_img.m_x = m_viewport.m_x + m_viewport.m_centerX - m_img.m_centerX;
		m_img.m_y = m_viewport.m_y + m_viewport.m_centerY - m_img.m_centerY;

		m_img.m_scaleX = m_viewport.m_w * m_viewport.m_scaleX / m_img.m_w;
		m_img.m_scaleY = m_viewport.m_h * m_viewport.m_scaleY / m_img.m_h;
		// The larger ratio wins so both sides reach the viewport: a 600x600 bitmap in a 300x400
		// viewport gets 0.5 and 0.667, both become 0.667, giving 400x400, which overflows the
		// width.
		if(m_img.m_scaleX > m_img.m_scaleY)
		{
			m_img.m_scaleY = m_img.m_scaleX;
		}
		else
		{
			m_img.m_scaleX = m_img.m_scaleY;
		}

		m_img.m_ex = ex;
	}

	/**
	 * Installs a prepared shape as it is; unlike SetImg it does not recentre or rescale it.
	 */
	@Override
	public void SetImg2(ShapeEx img)
	{
		m_img = img;
	}

	/**
	 * Adds a pendant centred on the stage and returns its list index, or -1 without changing
	 * anything when the base reports no idle slot.
	 */
	@Override
	public int AddPendant(Object ex, Bitmap bmp)
	{
		if(GetPendantIdleNum() > 0)
		{
			ShapeEx pendant = new ShapeEx();
			if(bmp != null)
			{
				pendant.m_bmp = bmp;
			}
			else
			{
				pendant.m_bmp = m_cb.MakeShowPendant(ex, m_origin.m_w, m_origin.m_h);
			}

			pendant.m_w = pendant.m_bmp.getWidth();
			pendant.m_h = pendant.m_bmp.getHeight();
			pendant.m_centerX = pendant.m_w / 2f;
			pendant.m_centerY = pendant.m_h / 2f;
			pendant.m_x = m_origin.m_w / 2f - pendant.m_centerX;
			pendant.m_y = m_origin.m_h / 2f - pendant.m_centerY;
			pendant.m_ex = ex;
			// DEF_SCALE records the scale the new shape was constructed with, since nothing here
			// changes it.
			pendant.DEF_SCALE = pendant.m_scaleX;
			// Maximum scale is the tighter of twice the stage width and twice the stage height: a
			// 200x100 pendant on a 720x960 stage gets min(7.2, 19.2) = 7.2.
			float maxScale = (float)m_origin.m_w * 2.0f / (float)pendant.m_w;
			float tmp = (float)m_origin.m_h * 2.0f / (float)pendant.m_h;
			if(maxScale > tmp) maxScale = tmp;
			pendant.MAX_SCALE = maxScale;

			// The smaller ratio is kept so the longer side stops at def_min_size: 200x100 gives
			// min(0.25, 0.5) = 0.25, a 50x25 result.
			float minScale = def_min_size / (float)pendant.m_w;
			tmp =  def_min_size / (float)pendant.m_h;
			if(minScale > tmp) minScale = tmp;
			pendant.MIN_SCALE = minScale;

			m_pendantArr.add(pendant);

			return m_pendantArr.size() - 1;
		}

		return -1;
	}

	/**
	 * Fits the largest 3:4 viewport into the stage, centred, before the base initialisation runs.
	 */
	@Override
	public void InitData(ControlCallback cb)
	{
		m_operateMode = 8;

		float tmp_w = m_origin.m_w;
		float tmp_h = tmp_w / def_output_w_h_s;
		// Width-limited first; if the height overflows, it becomes height-limited: a 1080x1080
		// stage gives 1440 > 1080, so 810x1080.
		if(tmp_h > m_origin.m_h)
		{
			tmp_h = m_origin.m_h;
			tmp_w = tmp_h * def_output_w_h_s;
		}
		m_viewport.m_w = (int)tmp_w;
		m_viewport.m_h = (int)tmp_h;
		m_viewport.m_centerX = tmp_w / 2f;
		m_viewport.m_centerY = tmp_h / 2f;
		m_viewport.m_x = m_origin.m_centerX - m_viewport.m_centerX;
		m_viewport.m_y = m_origin.m_centerY - m_viewport.m_centerY;
		// The int fields truncate, so this scale sits slightly above 1 when the fitted size had a
		// fraction, making width times scale equal the exact fitted size.
		m_viewport.m_scaleX = tmp_w / m_viewport.m_w;
		m_viewport.m_scaleY = tmp_h / m_viewport.m_h;

		super.InitData(cb);
	}

	/**
	 * Hands the viewport's scaled rectangle, in stage units and centred on the viewport centre, to
	 * ImagesLayout to arrange the pendants; does nothing when the list is null.
	 */
	public void DoLayout(boolean randompos)
	{
		if(m_pendantArr != null)
		{
			float w = m_viewport.m_w * m_viewport.m_scaleX;
			float h = m_viewport.m_h * m_viewport.m_scaleY;
			float x = m_viewport.m_x + m_viewport.m_centerX - w / 2.0f;
			float y = m_viewport.m_y + m_viewport.m_centerY - h / 2.0f;
			ImagesLayout.InitLayout(w, h, x, y, m_pendantArr, randompos);
		}
	}

	/**
	 * Draws a shadowed quad slightly larger than the pendant; both callers draw the pendant bitmap
	 * right after, so only the rim stays visible.
	 */
	protected void DrawBorder(Canvas canvas, ShapeEx img)
	{
		// The draw filter is cleared for the border and set to temp_filter at the end, whatever it
		// was before.
		canvas.setDrawFilter(null);
		temp_matrix.reset();
		temp_point_src[0] = img.m_x + img.m_centerX;
		temp_point_src[1] = img.m_y + img.m_centerY;
		GetShowPos(temp_point_dst, temp_point_src);
		// Corners are mapped without rotation first so the border can be pushed out along the
		// unrotated axes before rotating.
		temp_matrix.postTranslate(temp_point_dst[0] - img.m_centerX, temp_point_dst[1] - img.m_centerY);
		temp_matrix.postScale(img.m_scaleX * m_origin.m_scaleX, img.m_scaleY * m_origin.m_scaleY, temp_point_dst[0], temp_point_dst[1]);

		temp_src[0] = 0;
		temp_src[1] = 0;
		temp_src[2] = img.m_w;
		temp_src[3] = 0;
		temp_src[4] = img.m_w;
		temp_src[5] = img.m_h;
		temp_src[6] = 0;
		temp_src[7] = img.m_h;
		temp_matrix.mapPoints(temp_dst, temp_src);

		// Base length is the displayed width when the bitmap is wider than tall, otherwise the
		// displayed height.
		float border_size = img.m_w > img.m_h ? img.m_w * img.m_scaleX * m_origin.m_scaleX : img.m_h * img.m_scaleY * m_origin.m_scaleY;
		float shadow_radius = border_size * def_blur_size;
		border_size *= def_border_size;

		// Each corner moves outward by border_size in both axes, enlarging the quad on every side.
		temp_src[0] = temp_dst[0] - border_size;
		temp_src[1] = temp_dst[1] - border_size;
		temp_src[2] = temp_dst[2] + border_size;
		temp_src[3] = temp_dst[3] - border_size;
		temp_src[4] = temp_dst[4] + border_size;
		temp_src[5] = temp_dst[5] + border_size;
		temp_src[6] = temp_dst[6] - border_size;
		temp_src[7] = temp_dst[7] + border_size;

		temp_matrix.reset();
		temp_matrix.postRotate(img.m_degree, temp_point_dst[0], temp_point_dst[1]);
		temp_matrix.mapPoints(temp_dst, temp_src);

		temp_path.reset();
		temp_path.moveTo(temp_dst[0], temp_dst[1]);
		temp_path.lineTo(temp_dst[2], temp_dst[3]);
		temp_path.lineTo(temp_dst[4], temp_dst[5]);
		temp_path.lineTo(temp_dst[6], temp_dst[7]);
		temp_path.close();

		temp_paint.reset();
		temp_paint.setStyle(Paint.Style.FILL);
		temp_paint.setColor(def_shadow_color);
		temp_paint.setStrokeCap(Paint.Cap.SQUARE);
		temp_paint.setStrokeJoin(Paint.Join.MITER);
		// OUTER blur paints only outside the path, so the shadow does not darken the border fill
		// drawn next.
		temp_paint.setMaskFilter(new BlurMaskFilter(shadow_radius, BlurMaskFilter.Blur.OUTER));
		canvas.drawPath(temp_path, temp_paint);

		temp_paint.reset();
		temp_paint.setAntiAlias(true);
		temp_paint.setStyle(Paint.Style.FILL);
		temp_paint.setColor(def_border_color);
		temp_paint.setStrokeCap(Paint.Cap.SQUARE);
		temp_paint.setStrokeJoin(Paint.Join.MITER);
		canvas.drawPath(temp_path, temp_paint);

		canvas.setDrawFilter(temp_filter);
	}

	/**
	 * Places the rotation button just outside one of the pendant's corners, inside the visible
	 * part of the viewport, and draws it; nothing is drawn when the button is absent or disabled
	 * or the viewport is off the stage.
	 */
	@Override
	protected void DrawButtons(Canvas canvas, ShapeEx img)
	{
		if(img != null)
		{
			//计算按钮坐标
			temp_matrix.reset();
			temp_point_src[0] = img.m_x + img.m_centerX;
			temp_point_src[1] = img.m_y + img.m_centerY;
			float[] show_pos = new float[2];
			GetShowPos(show_pos, temp_point_src);
			temp_matrix.postTranslate(show_pos[0] - img.m_centerX, show_pos[1] - img.m_centerY);
			temp_matrix.postScale(img.m_scaleX * m_origin.m_scaleX, img.m_scaleY * m_origin.m_scaleY, show_pos[0], show_pos[1]);

			temp_src[0] = 0;
			temp_src[1] = 0;
			temp_src[2] = img.m_w;
			temp_src[3] = 0;
			temp_src[4] = img.m_w;
			temp_src[5] = img.m_h;
			temp_src[6] = 0;
			temp_src[7] = img.m_h;
			temp_matrix.mapPoints(temp_dst, temp_src);

			if(m_rotationBtn != null && m_hasRotationBtn)
			{
				//计算按钮坐标2
				float[] rotate_points = new float[8];
				// Each corner is pushed outward by half the button size so the button sits beside
				// the corner rather than over it.
				temp_src[0] = temp_dst[0] - m_rotationBtn.m_centerX;
				temp_src[1] = temp_dst[1] - m_rotationBtn.m_centerY;
				temp_src[2] = temp_dst[2] + m_rotationBtn.m_centerX;
				temp_src[3] = temp_dst[3] - m_rotationBtn.m_centerY;
				temp_src[4] = temp_dst[4] + m_rotationBtn.m_centerX;
				temp_src[5] = temp_dst[5] + m_rotationBtn.m_centerY;
				temp_src[6] = temp_dst[6] - m_rotationBtn.m_centerX;
				temp_src[7] = temp_dst[7] + m_rotationBtn.m_centerY;

				Matrix matrix = new Matrix();
				matrix.postRotate(img.m_degree, show_pos[0], show_pos[1]);
				matrix.mapPoints(rotate_points, temp_src);

				//计算框的显示坐标（四个角）
				float[] view_rect = new float[8];
				temp_src[0] = 0;
				temp_src[1] = 0;
				temp_src[2] = m_viewport.m_w;
				temp_src[3] = 0;
				temp_src[4] = m_viewport.m_w;
				temp_src[5] = m_viewport.m_h;
				temp_src[6] = 0;
				temp_src[7] = m_viewport.m_h;
				// matrix is reused for the viewport's show matrix; only points 0 and 2 of
				// view_rect are read, as its top-left and bottom-right.
				GetShowMatrix(matrix, m_viewport);
				matrix.mapPoints(view_rect, temp_src);
				// Continues only when the viewport overlaps the area from 0 to the stage size,
				// then clamps the overlap to it.
				if(view_rect[0] < m_origin.m_w && view_rect[1] < m_origin.m_h && view_rect[4] > 0 && view_rect[5] > 0)
				{
					float left = view_rect[0] < 0 ? 0 : view_rect[0];
					float top = view_rect[1] < 0 ? 0 : view_rect[1];
					float right = view_rect[4] > m_origin.m_w ? m_origin.m_w : view_rect[4];
					float bottom = view_rect[5] > m_origin.m_h ? m_origin.m_h : view_rect[5];

					// Insets by half a button only when there is room, so a button centred inside
					// the bounds stays fully inside them.
					if(right - left > m_rotationBtn.m_w)
					{
						left += m_rotationBtn.m_centerX;
						right -= m_rotationBtn.m_centerX;
					}
					if(bottom - top > m_rotationBtn.m_h)
					{
						top += m_rotationBtn.m_centerY;
						bottom -= m_rotationBtn.m_centerY;
					}
					float center_x = (left + right) / 2f;
					float center_y = (top + bottom) / 2f;

					//放置旋转按钮
					if(rotate_points[4] > left && rotate_points[4] < right && rotate_points[5] > top && rotate_points[5] < bottom)
					{
						temp_point_src[0] = rotate_points[4];
						temp_point_src[1] = rotate_points[5];
					}
					else if(rotate_points[6] > left && rotate_points[6] < right && rotate_points[7] > top && rotate_points[7] < bottom)
					{
						temp_point_src[0] = rotate_points[6];
						temp_point_src[1] = rotate_points[7];
					}
					else if(rotate_points[0] > left && rotate_points[0] < right && rotate_points[1] > top && rotate_points[1] < bottom)
					{
						temp_point_src[0] = rotate_points[0];
						temp_point_src[1] = rotate_points[1];
					}
					else if((m_nzoomBtn == null || !m_hasZoomBtn) && rotate_points[2] > left && rotate_points[2] < right && rotate_points[3] > top && rotate_points[3] < bottom)
					{
						temp_point_src[0] = rotate_points[2];
						temp_point_src[1] = rotate_points[3];
					}
					else
					{
						// When no corner fits, the one nearest the visible centre wins; 999999
						// keeps top-right out while the zoom button uses it, and ties resolve
						// bottom-right, top-right, bottom-left, top-left.
						float temp_dis1 = ImageUtils.Spacing(center_x - rotate_points[0], center_y - rotate_points[1]);
						float temp_dis2 = m_nzoomBtn != null && m_hasZoomBtn ? 999999f : ImageUtils.Spacing(center_x - rotate_points[2], center_y - rotate_points[3]);
						float temp_dis3 = ImageUtils.Spacing(center_x - rotate_points[4], center_y - rotate_points[5]);
						float temp_dis4 = ImageUtils.Spacing(center_x - rotate_points[6], center_y - rotate_points[7]);

						float temp_dis = Math.min(temp_dis1, temp_dis2);
						temp_dis = Math.min(temp_dis, temp_dis3);
						temp_dis = Math.min(temp_dis, temp_dis4);
						if(temp_dis == temp_dis3)
						{
							temp_point_src[0] = rotate_points[4];
							temp_point_src[1] = rotate_points[5];
						}
						else if(temp_dis == temp_dis2)
						{
							temp_point_src[0] = rotate_points[2];
							temp_point_src[1] = rotate_points[3];
						}
						else if(temp_dis == temp_dis4)
						{
							temp_point_src[0] = rotate_points[6];
							temp_point_src[1] = rotate_points[7];
						}
						else
						{
							temp_point_src[0] = rotate_points[0];
							temp_point_src[1] = rotate_points[1];
						}
					}

					// The chosen screen point goes back to stage units because the button shape
					// stores logic coordinates.
					GetLogicPos(temp_point_dst, temp_point_src);
					m_rotationBtn.m_x = temp_point_dst[0] - m_rotationBtn.m_centerX;
					m_rotationBtn.m_y = temp_point_dst[1] - m_rotationBtn.m_centerY;
					temp_paint.reset();
					temp_paint.setAntiAlias(true);
					temp_paint.setFilterBitmap(true);
					GetShowMatrixNoScale(temp_matrix, m_rotationBtn);
					canvas.drawBitmap(m_rotationBtn.m_bmp, temp_matrix, temp_paint);
				}
			}
		}
	}

	/**
	 * Draws in a saved, clipped canvas state: background, image, then each pendant over its border
	 * so later entries cover earlier ones, and finally the selected pendant's button.
	 */
	@Override
	protected void DrawToCanvas(Canvas canvas, int op_mode)
	{
		//设定裁剪区域
		canvas.save();
		canvas.setDrawFilter(temp_filter);

		ClipStage(canvas);

		//绘制背景
		DrawBK(canvas, null, m_bkColor);

		//绘制图片
		DrawItem(canvas, m_img);

		//绘制挂件
		int pendant_num = m_pendantArr.size();
		for(int i = 0; i < pendant_num; i++)
		{
			ShapeEx item = m_pendantArr.get(i);
			DrawBorder(canvas, item);
			DrawItem(canvas, item);
		}

		//绘制按钮
		if(m_pendantCurSel >= 0 && m_pendantCurSel < m_pendantArr.size() && !m_isTouch)
		{
			DrawButtons(canvas, m_pendantArr.get(m_pendantCurSel));
		}

		canvas.restore();
	}

	/**
	 * Renders the viewport with its longer side equal to output_size, reusing DrawBorder and the
	 * output callbacks while m_origin is temporarily replaced.
	 */
	@Override
	public Bitmap GetOutputBmp(int output_size)
	{
		float wh_s = (float)m_viewport.m_w / (float)m_viewport.m_h;
		float out_w = output_size;
		float out_h = out_w / wh_s;
		// For a 540x720 viewport and size 1024: 1024/0.75 = 1365 > 1024, so the result is
		// 768x1024.
		if(out_h > out_w)
		{
			out_h = out_w;
			out_w = wh_s * out_w;
		}
		int output_w = (int)out_w;
		int output_h = (int)out_h;
		// Output pixels per stage unit; 768/540 gives about 1.42 when the viewport scale is 1.
		float scale = out_w / (float)m_viewport.m_w / m_viewport.m_scaleX;

		//备份原始排版
		ShapeEx bmpEx = (ShapeEx)m_origin.Clone();

		//按输出尺寸重新排版
		m_origin.m_scaleX = m_origin.m_scaleY = scale;
		// Moves the stage so the viewport centre lands on the output centre, which GetOutputMatrix
		// and DrawBorder then read.
		m_origin.m_x = output_w / 2f - (m_viewport.m_x + m_viewport.m_centerX - m_origin.m_centerX) * scale - m_origin.m_centerX;
		m_origin.m_y = output_h / 2f - (m_viewport.m_y + m_viewport.m_centerY - m_origin.m_centerY) * scale - m_origin.m_centerY;

		//背景图输出
		Bitmap ret = Bitmap.createBitmap(output_w, output_h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(ret);
		canvas.setDrawFilter(temp_filter);

		//填充背景色(有清除图缓存)
		canvas.drawColor(m_bkColor);

		//绘制图片
		if(m_img != null)
		{
			float w = m_origin.m_scaleX * m_img.m_scaleX * m_img.m_w;
			float h = m_origin.m_scaleY * m_img.m_scaleY * m_img.m_h;
			// The callback renders at the output pixel size, rounded to nearest; the bitmap is
			// recycled after drawing, so the callback must return one used nowhere else.
			Bitmap tmp = m_cb.MakeOutputImg(m_img.m_ex, (int)(w + 0.5), (int)(h + 0.5));
			GetOutputMatrix(temp_matrix, m_img, tmp);
			temp_paint.reset();
			temp_paint.setAntiAlias(true);
			temp_paint.setFilterBitmap(true);
			canvas.drawBitmap(tmp, temp_matrix, temp_paint);
			tmp.recycle();
		}

		//绘制挂件
		int pendant_num = m_pendantArr.size();
		for(int i = 0; i < pendant_num; i++)
		{
			ShapeEx item = m_pendantArr.get(i);

			// DrawBorder sees the output layout through m_origin, so the border scales with the
			// output size.
			DrawBorder(canvas, item);
			float w = m_origin.m_scaleX * item.m_scaleX * item.m_w;
			float h = m_origin.m_scaleY * item.m_scaleY * item.m_h;
			Bitmap tmp = m_cb.MakeOutputPendant(item.m_ex, (int)(w + 0.5), (int)(h + 0.5));
			GetOutputMatrix(temp_matrix, item, tmp);
			temp_paint.reset();
			temp_paint.setAntiAlias(true);
			temp_paint.setFilterBitmap(true);
			canvas.drawBitmap(tmp, temp_matrix, temp_paint);
			tmp.recycle();
		}

		//复原排版
		m_origin.Set(bmpEx);

		return ret;
	}
}

/*
 * Composes a background, a main image, a frame and a stack of pendants into an on-screen buffer
 * and into export bitmaps, and turns touches into panning, zooming, rotating or stretching of one
 * target shape at a time. The setters build a ShapeEx per layer, and UpdateViewport then derives
 * the viewport from the frame, else the image, else the whole canvas. UpdateUI marks the buffer
 * dirty so that onDraw recomposes it through DrawToBmp. On touch, OddDown and EvenDown pick
 * m_target according to m_operateMode and record baselines with the Init_* methods; Move and
 * MoveScaleRotation apply the matching Run_* methods; OddUp clamps the image in MODE_FRAME and
 * drops the target. InitData must run before any path that calls m_cb, and CreateViewBuffer must
 * run before anything is shown; both export methods temporarily rewrite m_origin and restore it
 * afterwards.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.view.MotionEvent;

import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.imagecore.ProcessorV2;
import cn.garmevio.tianutils.ImageUtils;

import java.util.ArrayList;

@Deprecated
public class CoreView2 extends BaseView2
{
	/**
	 * Drawable resource ids read only by InitData; a zero id leaves the matching button null, so
	 * DrawToBmp never draws it and OddDown never hit-tests it.
	 */
	public int def_rotation_res = 0;
	public int def_zoom_res = 0;

	/**
	 * Fraction of the longer viewport side, scaled by the viewport scale, that OddUp uses as the
	 * largest half-size the image may have before its allowed centre area is widened.
	 */
	public float def_limit_sacle = 0.25f;
	/**
	 * Set during construction by calling GetPendantMaxNum; GetPendantIdleNum subtracts the current
	 * count from it, which caps both AddPendant variants.
	 */
	protected int def_pendant_max_num = GetPendantMaxNum();

	//外部接口
	public int m_bkColor = 0xffffffff;
	public ShapeEx m_bk = null;
	public ShapeEx m_img = null;
	public ShapeEx m_frame = null;
	/**
	 * List order is draw order: index 0 is drawn first and the last entry ends up on top, which is
	 * why touch selection moves the picked pendant to the end.
	 */
	public ArrayList<ShapeEx> m_pendantArr = new ArrayList<ShapeEx>();
	protected ControlCallback m_cb;
	/**
	 * -1 means that no pendant is selected; every read range-checks it against m_pendantArr before
	 * indexing.
	 */
	protected int m_pendantCurSel = -1;

	//内部接口
	protected boolean m_isTouch = false;
	/**
	 * True while a one-finger drag that began on a control button is in progress; m_oddCtrlType
	 * records which button it was, and Move dispatches on it.
	 */
	protected boolean m_isOddCtrl = false;
	protected int m_oddCtrlType;
	/**
	 * Display position of the selected pendant's centre, captured when the rotation button is
	 * pressed; Run_RZ uses it as the fixed first point, so rotation and scale are measured from
	 * the centre.
	 */
	private float pivotX;
	private float pivotY;

	/**
	 * Dirty flag for m_drawBuffer: onDraw re-runs DrawToBmp only while it is set, and UpdateUI is
	 * the normal way to set it.
	 */
	protected boolean m_invalidate = true;
	/**
	 * The default is MODE_IMAGE, which no touch handler has a case for, so touches target
	 * nothing.
	 */
	protected int m_operateMode = MODE_IMAGE;
	/**
	 * Sized to m_origin by CreateViewBuffer; while it is null onDraw paints nothing.
	 */
	protected Bitmap m_drawBuffer;
	/**
	 * Built by Init_NZ_Data and read by Run_NZ; it is allocated once and then reset on each
	 * stretch gesture.
	 */
	protected Matrix m_oldMatrix;

	/**
	 * Display switches for the buttons; m_hasZoomBtn also decides whether the rotation button may
	 * take the top-right corner, which the zoom button uses.
	 */
	protected boolean m_hasRotationBtn = true;
	protected ShapeEx m_rotationBtn;
	protected boolean m_hasZoomBtn = true;
	protected ShapeEx m_nzoomBtn;

	/**
	 * Scratch objects shared by drawing and touch code; DrawToBmp overwrites temp_src, temp_dst,
	 * temp_matrix, temp_paint and temp_point_*, so no value held in them survives a redraw.
	 */
	protected PaintFlagsDrawFilter temp_filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	protected Paint temp_paint = new Paint();
	protected Matrix temp_matrix = new Matrix();
	protected float[] temp_dst = new float[8];
	protected float[] temp_src = new float[8];
	protected Path temp_path = new Path();
	protected PorterDuffXfermode temp_xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
	protected float[] temp_point_src = new float[]{0, 0};
	protected float[] temp_point_dst = new float[]{0, 0};
	protected float[] temp_dst2 = new float[]{0, 0};
	protected float[] temp_src2 = new float[]{0, 0};

	/**
	 * 控制模式-旋转缩放
	 */
	public static final int CTRL_R_Z = 1;
	/**
	 * 控制模式-非等比缩放
	 */
	public static final int CTRL_NZ = 2;

	/**
	 * 操作模式-背景、图片、边框、饰品均可操作
	 */
	public static final int MODE_ALL = 1;
	public static final int MODE_IMAGE = 2;
	/**
	 * 操作模式-可操作图片（限制在显示区域内）
	 */
	public static final int MODE_FRAME = 4;
	/**
	 * 操作模式-只可操作饰品
	 */
	public static final int MODE_PENDANT = 8;

	//构造
	public CoreView2(Context context, int width, int height)
	{
		super(context, width, height);
	}

	/**
	 * 添加饰品
	 * @param ex 饰品对应标识
	 * @return 饰品下标
	 */
	public int AddPendant(Object ex, Bitmap bmp)
	{
		// When the cap is reached nothing is created and -1 is returned.
		if(GetPendantIdleNum() > 0)
		{
			ShapeEx pendant = new ShapeEx();
			if(bmp != null)
			{
				pendant.m_bmp = bmp;
			}
			else
			{
				// With no bitmap supplied, the callback renders one sized to the canvas, so
				// InitData must already have set m_cb.
				pendant.m_bmp = m_cb.MakeShowPendant(ex, m_origin.m_w, m_origin.m_h);
			}
			pendant.m_w = pendant.m_bmp.getWidth();
			pendant.m_h = pendant.m_bmp.getHeight();
			pendant.m_centerX = pendant.m_w / 2.f;
			pendant.m_centerY = pendant.m_h / 2.f;
			// Centres the pendant on the canvas at its unscaled bitmap size.
			pendant.m_x = m_origin.m_w / 2.f - pendant.m_centerX;
			pendant.m_y = m_origin.m_h / 2.f - pendant.m_centerY;
			pendant.m_ex = ex;
			pendant.DEF_SCALE = pendant.m_scaleX;

			// MAX_SCALE lets the pendant grow to at most twice the canvas on its tighter axis: for
			// a 720x1280 canvas and a 200x100 pendant, t1=7.2 and t2=25.6, so 7.2.
			float t1 = (m_origin.m_w * 2.f) / pendant.m_w;
			float t2 = (m_origin.m_h * 2.f) / pendant.m_h;
			pendant.MAX_SCALE = t1 > t2 ? t2 : t1;
			// MIN_SCALE is 10 over the longer side, so the longer side can shrink to 10 px: for
			// 200x100, min(0.05, 0.1)=0.05.
			t1 = 10.0f / pendant.m_w;
			t2 = 10.0f / pendant.m_h;
			pendant.MIN_SCALE = t1 > t2 ? t2 : t1;

			m_pendantArr.add(pendant);
			// The returned index stays valid only until a removal or a touch selection reorders
			// the list.
			return m_pendantArr.size() - 1;
		}
		return -1;
	}

	public int AddPendant2(ShapeEx pendant)
	{
		if(GetPendantIdleNum() > 0)
		{
			// The shape is stored exactly as given; size, centre and scale limits are the caller's
			// job.
			m_pendantArr.add(pendant);
			return m_pendantArr.size() - 1;
		}
		return -1;
	}

	public void ClearViewBuffer()
	{
		if(m_drawBuffer != null)
		{
			m_drawBuffer.recycle();
			m_drawBuffer = null;
		}
	}

	public void CreateViewBuffer()
	{
		ClearViewBuffer();

		// A zero-sized canvas leaves the buffer null, which disables onDraw.
		if(m_origin.m_w > 0 && m_origin.m_h > 0)
		{
			m_drawBuffer = Bitmap.createBitmap(m_origin.m_w, m_origin.m_h, Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * 删除所有的饰品
	 */
	public void DelAllPendant()
	{
		// The callback is notified only when something was actually removed.
		if(m_pendantArr != null && m_pendantArr.size() > 0)
		{
			m_pendantArr.clear();
			m_pendantCurSel = -1;
			m_cb.SelectPendant(m_pendantCurSel);
		}
	}

	/**
	 * 删除当前选中的饰品
	 * @return 当前选中的饰品或空
	 */
	public ShapeEx DelPendant()
	{
		ShapeEx pendant = null;
		if(m_pendantCurSel >= 0 && m_pendantCurSel < m_pendantArr.size())
		{
			pendant = m_pendantArr.remove(m_pendantCurSel);
			// Selection falls to the last remaining pendant, which is the top-most one, or to -1
			// once the list is empty; the callback is told either way.
			m_pendantCurSel = m_pendantArr.size() - 1;
			m_cb.SelectPendant(m_pendantCurSel);
		}
		return pendant;
	}

	protected void DrawToBmp(Bitmap bmp, int mode)
	{
		//基于显示区域自动调整画布大小
		Canvas canvas = new Canvas(bmp);
		canvas.setDrawFilter(temp_filter);
		// The whole buffer is cleared first, so pixels outside the clip set below stay
		// transparent.
		canvas.drawColor(0x00000000, PorterDuff.Mode.CLEAR);
		//计算图像四角坐标
		GetShowMatrix(temp_matrix, m_viewport);
		temp_src[0] = 0;
		temp_src[1] = 0;

		temp_src[2] = m_viewport.m_w;
		temp_src[3] = 0;

		temp_src[4] = m_viewport.m_w;
		temp_src[5] = m_viewport.m_h;

		temp_src[6] = 0;
		temp_src[7] = m_viewport.m_h;

		temp_matrix.mapPoints(temp_dst, temp_src);

		temp_paint.reset();
		temp_paint.setStyle(Paint.Style.FILL);
		temp_paint.setAntiAlias(true);
		temp_paint.setFilterBitmap(true);
		temp_paint.setColor(0xffffffff);
		temp_paint.setXfermode(temp_xfermode);
		// A fractional left or top edge is pushed inward by half a pixel (12.3 becomes 12.8),
		// while right and bottom are truncated (700.9 becomes 700) and capped at the canvas size,
		// so the clip never takes in a partly covered edge pixel.
		if(temp_dst[0] < 0)
		{
			temp_dst[0] = 0;
		}
		else if(temp_dst[0] != (int)temp_dst[0])
		{
			temp_dst[0] += 0.5f;
		}
		if(temp_dst[1] < 0)
		{
			temp_dst[1] = 0;
		}
		else if(temp_dst[1] != (int)temp_dst[1])
		{
			temp_dst[1] += 0.5f;
		}
		temp_dst[4] = (int)temp_dst[4];
		temp_dst[5] = (int)temp_dst[5];
		if(temp_dst[4] > m_origin.m_w)
		{
			temp_dst[4] = m_origin.m_w;
		}
		if(temp_dst[5] > m_origin.m_h)
		{
			temp_dst[5] = m_origin.m_h;
		}
		canvas.clipRect(temp_dst[0],temp_dst[1], temp_dst[4], temp_dst[5]);
		// Fills only the clipped viewport with m_bkColor; the background tile, image, frame and
		// pendants are then drawn over it inside the same clip.
		canvas.drawColor(m_bkColor);

		//绘制背景
		if(m_bk != null)
		{
			// The background rectangle is the viewport's shown centre plus or minus its half-size
			// multiplied by both the viewport scale and the origin scale.
			temp_point_src[0] = m_viewport.m_x + m_viewport.m_centerX;
			temp_point_src[1] = m_viewport.m_y + m_viewport.m_centerY;
			GetShowPos(temp_point_dst, temp_point_src);

			float rw = m_viewport.m_centerX * m_viewport.m_scaleX * m_origin.m_scaleX;
			float rh = m_viewport.m_centerY * m_viewport.m_scaleY * m_origin.m_scaleY;
			float l, t, r, b, dx, dy;

			l = temp_point_dst[0] - rw;
			t = temp_point_dst[1] - rh;
			// dx and dy keep the unclamped top-left corner; translating there keeps the repeating
			// shader's tile origin fixed to the viewport corner, so clamping l and t only trims
			// the drawn area and never shifts the pattern.
			dx = l;
			dy = t;
			if(l < 0)
			{
				l = 0;
			}
			if(t < 0)
			{
				t = 0;
			}
			r = temp_point_dst[0] + rw;
			if(r > bmp.getWidth())
			{
				r = bmp.getWidth();
			}
			b = temp_point_dst[1] + rh;
			if(b > bmp.getHeight())
			{
				b = bmp.getHeight();
			}

			// Skips drawing when the rectangle lies entirely outside the buffer.
			if(l < bmp.getWidth() && t < bmp.getHeight() && r > 0 && b > 0)
			{
				canvas.save();
				canvas.translate(dx, dy);

				temp_paint.reset();
				temp_paint.setAntiAlias(true);
				temp_paint.setFilterBitmap(true);
				temp_paint.setShader(new BitmapShader(m_bk.m_bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
				canvas.drawRect(l - dx, t - dy, r - dx, b - dy, temp_paint);
				canvas.restore();
			}
		}

		//自动显示素材
		if(m_img != null)
		{
			temp_paint.reset();
			temp_paint.setAntiAlias(true);
			temp_paint.setFilterBitmap(true);
			GetShowMatrix(temp_matrix, m_img);
			canvas.drawBitmap(m_img.m_bmp, temp_matrix, temp_paint);
		}

		//画框
		if(m_frame != null)
		{
			temp_paint.reset();
			temp_paint.setAntiAlias(true);
			temp_paint.setFilterBitmap(true);
			GetShowMatrix(temp_matrix, m_frame);
			canvas.drawBitmap(m_frame.m_bmp, temp_matrix, temp_paint);
		}

		//画饰品
		{
			// Pendants are drawn in list order, so later entries cover earlier ones.
			for(int i = 0, len = m_pendantArr.size(); i < len; i++)
			{
				temp_paint.reset();
				temp_paint.setAntiAlias(true);
				temp_paint.setFilterBitmap(true);

				ShapeEx pendant = m_pendantArr.get(i);
				GetShowMatrix(temp_matrix, pendant);
				canvas.drawBitmap(pendant.m_bmp, temp_matrix, temp_paint);
			}
		}

		//边框（饰品选中）
		if(m_pendantCurSel >= 0 && m_pendantCurSel < m_pendantArr.size())
		{
			ShapeEx pendant = m_pendantArr.get(m_pendantCurSel);
			GetShowMatrix(temp_matrix, pendant);
			temp_src[0] = 0;
			temp_src[1] = 0;

			temp_src[2] = pendant.m_w;
			temp_src[3] = 0;

			temp_src[4] = pendant.m_w;
			temp_src[5] = pendant.m_h;

			temp_src[6] = 0;
			temp_src[7] = pendant.m_h;
			temp_matrix.mapPoints(temp_dst, temp_src);

			temp_paint.reset();
			temp_paint.setStyle(Paint.Style.STROKE);
			temp_paint.setColor(0xa0ffffff);
			temp_paint.setStrokeCap(Paint.Cap.SQUARE);
			temp_paint.setStrokeJoin(Paint.Join.MITER);
			temp_paint.setStrokeWidth(2.0f);

			temp_path.reset();
			temp_path.moveTo(temp_dst[0], temp_dst[1]);
			temp_path.lineTo(temp_dst[2], temp_dst[3]);
			temp_path.lineTo(temp_dst[4], temp_dst[5]);
			temp_path.lineTo(temp_dst[6], temp_dst[7]);
			temp_path.close();
			canvas.drawPath(temp_path, temp_paint);

			//控制按钮（饰品选中）
			if(!m_isTouch)
			{
				// Builds the pendant box without rotation: the shown centre, scaled, but not
				// rotated. Button offsets are added in this axis-aligned frame and rotated
				// afterwards, so they follow the pendant's angle.
				temp_matrix.reset();
				temp_point_src[0] = pendant.m_x + pendant.m_centerX;
				temp_point_src[1] = pendant.m_y + pendant.m_centerY;
				float[] centerPos = new float[2];
				GetShowPos(centerPos, temp_point_src);

				temp_matrix.postTranslate(centerPos[0] - pendant.m_centerX, centerPos[1] - pendant.m_centerY);
				temp_matrix.postScale(pendant.m_scaleX * m_origin.m_scaleX, pendant.m_scaleY * m_origin.m_scaleY, centerPos[0], centerPos[1]);

				temp_src[0] = 0;
				temp_src[1] = 0;
				temp_src[2] = pendant.m_w;
				temp_src[3] = 0;
				temp_src[4] = pendant.m_w;
				temp_src[5] = pendant.m_h;
				temp_src[6] = 0;
				temp_src[7] = pendant.m_h;
				temp_matrix.mapPoints(temp_dst, temp_src);

				//旋转-显示
				if(m_rotationBtn != null && m_hasRotationBtn)
				{
					// Pushes each corner outward by the button's half-size (0 up-left, 2 up-right,
					// 4 down-right, 6 down-left); results go to tempPts so that temp_dst stays
					// intact for the zoom branch below.
					float[] tempPts = new float[8];
					temp_src[0] = temp_dst[0] - m_rotationBtn.m_centerX;
					temp_src[1] = temp_dst[1] - m_rotationBtn.m_centerY;
					temp_src[2] = temp_dst[2] + m_rotationBtn.m_centerX;
					temp_src[3] = temp_dst[3] - m_rotationBtn.m_centerY;
					temp_src[4] = temp_dst[4] + m_rotationBtn.m_centerX;
					temp_src[5] = temp_dst[5] + m_rotationBtn.m_centerY;
					temp_src[6] = temp_dst[6] - m_rotationBtn.m_centerX;
					temp_src[7] = temp_dst[7] + m_rotationBtn.m_centerY;

					Matrix tempMatrix = new Matrix();
					tempMatrix.postRotate(pendant.m_degree, centerPos[0], centerPos[1]);
					tempMatrix.mapPoints(tempPts, temp_src);

					float[] tempPts2 = new float[8];
					temp_src[0] = 0;
					temp_src[1] = 0;
					temp_src[2] = m_viewport.m_w;
					temp_src[3] = 0;
					temp_src[4] = m_viewport.m_w;
					temp_src[5] = m_viewport.m_h;
					temp_src[6] = 0;
					temp_src[7] = m_viewport.m_h;

					// The visible area is the viewport's mapped rectangle intersected with the
					// canvas bounds.
					GetShowMatrix(tempMatrix, m_viewport);
					tempMatrix.mapPoints(tempPts2, temp_src);
					if(tempPts2[0] < m_origin.m_w && tempPts2[1] < m_origin.m_h && tempPts2[4] > 0 && tempPts2[5] > 0)
					{
						float left = 0;
						float top = 0;
						float right = m_origin.m_w;
						float bottom = m_origin.m_h;

						if(tempPts2[0] > left)
						{
							left = tempPts2[0];
						}
						if(tempPts2[1] > top)
						{
							top = tempPts2[1];
						}
						if(tempPts2[4] < right)
						{
							right = tempPts2[4];
						}
						if(tempPts2[5] < bottom)
						{
							bottom = tempPts2[5];
						}

						// When there is room, the area is shrunk by the button's half-size on each
						// side, so a corner that passes the inside test leaves the whole button on
						// screen.
						float w = right - left;
						if(w > m_rotationBtn.m_w)
						{
							left += m_rotationBtn.m_centerX;
							right -= m_rotationBtn.m_centerX;
						}
						float h = bottom - top;
						if(h > m_rotationBtn.m_h)
						{
							top += m_rotationBtn.m_centerY;
							bottom -= m_rotationBtn.m_centerY;
						}
						float centerX = (left + right) / 2;
						float centerY = (top + bottom) / 2;

						//优先使用落在可见区域内的角，否则取离可见区域中心最近的角
						if(tempPts[4] > left && tempPts[4] < right && tempPts[5] > top && tempPts[5] < bottom)
						{
							temp_point_src[0] = tempPts[4];
							temp_point_src[1] = tempPts[5];
						}
						else if(tempPts[6] > left && tempPts[6] < right && tempPts[7] > top && tempPts[7] < bottom)
						{
							temp_point_src[0] = tempPts[6];
							temp_point_src[1] = tempPts[7];
						}
						else if(tempPts[0] > left && tempPts[0] < right && tempPts[1] > top && tempPts[1] < bottom)
						{
							temp_point_src[0] = tempPts[0];
							temp_point_src[1] = tempPts[1];
						}
						else if(!(m_nzoomBtn != null && m_hasZoomBtn) && tempPts[2] > left && tempPts[2] < right && tempPts[3] > top && tempPts[3] < bottom)
						{
							temp_point_src[0] = tempPts[2];
							temp_point_src[1] = tempPts[3];
						}
						else
						{
							float sp1 = ImageUtils.Spacing(centerX - tempPts[0], centerY - tempPts[1]);
							// The huge distance removes the top-right corner from the
							// nearest-corner choice whenever the zoom button is shown.
							float sp2 = (m_nzoomBtn != null && m_hasZoomBtn) ? 999999 : ImageUtils.Spacing(centerX - tempPts[2], centerY - tempPts[3]);
							float sp3 = ImageUtils.Spacing(centerX - tempPts[4], centerY - tempPts[5]);
							float sp4 = ImageUtils.Spacing(centerX - tempPts[6], centerY - tempPts[7]);
							float sp = Math.min(Math.min(Math.min(sp1, sp2), sp3), sp4);
							// Equal distances are settled in the order bottom-right, top-right,
							// bottom-left, top-left.
							if(sp == sp3)//4
							{
								temp_point_src[0] = tempPts[4];
								temp_point_src[1] = tempPts[5];
							}
							else if(sp == sp2)//2
							{
								temp_point_src[0] = tempPts[2];
								temp_point_src[1] = tempPts[3];
							}
							else if(sp == sp4)//6
							{
								temp_point_src[0] = tempPts[6];
								temp_point_src[1] = tempPts[7];
							}
							else//0
							{
								temp_point_src[0] = tempPts[0];
								temp_point_src[1] = tempPts[1];
							}
						}

						// Converts the chosen point back to logical coordinates and stores the
						// button's top-left, so IsClickBtn on the next OddDown tests the spot
						// where the button was drawn.
						GetLogicPos(temp_point_dst, temp_point_src);
						m_rotationBtn.m_x = temp_point_dst[0] - m_rotationBtn.m_centerX;
						m_rotationBtn.m_y = temp_point_dst[1] - m_rotationBtn.m_centerY;

						temp_paint.reset();
						temp_paint.setAntiAlias(true);
						temp_paint.setFilterBitmap(true);
						// Drawn without scale, so the button keeps its bitmap pixel size at any
						// zoom.
						GetShowMatrixNoScale(temp_matrix, m_rotationBtn);
						canvas.drawBitmap(m_rotationBtn.m_bmp, temp_matrix, temp_paint);
					}
				}

				//缩放-显示
				if(m_nzoomBtn != null && m_hasZoomBtn)
				{
					// The zoom button always goes to the expanded top-right corner, whether or not
					// that spot is visible.
					temp_src[0] = temp_dst[0] - m_nzoomBtn.m_centerX;
					temp_src[1] = temp_dst[1] - m_nzoomBtn.m_centerY;

					temp_src[2] = temp_dst[2] + m_nzoomBtn.m_centerX;
					temp_src[3] = temp_dst[3] - m_nzoomBtn.m_centerY;

					temp_src[4] = temp_dst[4] + m_nzoomBtn.m_centerX;
					temp_src[5] = temp_dst[5] + m_nzoomBtn.m_centerY;

					temp_src[6] = temp_dst[6] - m_nzoomBtn.m_centerX;
					temp_src[7] = temp_dst[7] + m_nzoomBtn.m_centerY;
					temp_matrix.reset();
					temp_matrix.postRotate(pendant.m_degree, centerPos[0], centerPos[1]);
					temp_matrix.mapPoints(temp_dst, temp_src);
					temp_point_src[0] = temp_dst[2];
					temp_point_src[1] = temp_dst[3];
					GetLogicPos(temp_point_dst, temp_point_src);
					m_nzoomBtn.m_x = temp_point_dst[0] - m_nzoomBtn.m_centerX;
					m_nzoomBtn.m_y = temp_point_dst[1] - m_nzoomBtn.m_centerY;

					temp_paint.reset();
					temp_paint.setAntiAlias(true);
					temp_paint.setFilterBitmap(true);
					GetShowMatrixNoScale(temp_matrix, m_nzoomBtn);
					canvas.drawBitmap(m_nzoomBtn.m_bmp, temp_matrix, temp_paint);
				}
			}
		}
	}

	/**
	 * 事件(正常状态)
	 * @param event
	 */
	@Override
	protected void EvenDown(MotionEvent event)
	{
		// Two-finger down. A new two-finger gesture always cancels a button drag.
		m_isTouch = true;
		m_isOddCtrl = false;

		switch(m_operateMode)
		{
			case MODE_ALL:
			{
				// MODE_ALL pans and zooms m_origin itself, which moves the whole canvas; no
				// rotation is captured.
				m_target = m_origin;
				Init_ZM_Data(m_downX1, m_downY1, m_downX2, m_downY2);
			}
			break;
			case MODE_FRAME:
			{
				m_target = m_img;
				Init_MRZ_Data(m_downX1, m_downY1, m_downX2, m_downY2);
			}
			break;
			case MODE_PENDANT:
			{
				// Hit-tests at the midpoint between the two fingers.
				int sel = GetSelectIndex(m_pendantArr, (m_downX1 + m_downX2) / 2.f, (m_downY1 + m_downY2) / 2.f);
				if(sel >= 0)
				{
					m_target = m_pendantArr.get(sel);
					// Moving the pick to the end draws it on top and makes its index size-1.
					m_pendantArr.remove(sel);
					m_pendantArr.add(m_target);

					m_pendantCurSel = m_pendantArr.size() - 1;
					Init_MRZ_Data(m_downX1, m_downY1, m_downX2, m_downY2);
					m_cb.SelectPendant(m_pendantCurSel);
					UpdateUI();
				}
				else
				{
					if(m_pendantCurSel >= 0)
					{
						if(m_pendantCurSel >= 0)
						{
							m_pendantCurSel = -1;
							m_cb.SelectPendant(m_pendantCurSel);
							UpdateUI();
						}
						m_target = null;
					}
				}
			}
			break;
			default:
			{
				// Without a target, Move and MoveScaleRotation do nothing.
				m_target = null;
			}
			break;
		}
	}

	@Override
	protected void EvenUp1(MotionEvent event)
	{
		// Both up events are routed to OddUp, so the MODE_FRAME clamp and the target reset also
		// follow two-finger gestures.
		EvenUp2(event);
	}

	@Override
	protected void EvenUp2(MotionEvent event)
	{
		OddUp(event);
	}

	/**
	 * 获取当前选中的饰品
	 * @return 当前选中的饰品或空
	 */
	public ShapeEx GetCurrentSelPendantItem()
	{
		ShapeEx pendant = null;
		if(m_pendantCurSel >= 0 && m_pendantCurSel < m_pendantArr.size())
		{
			pendant = m_pendantArr.get(m_pendantCurSel);
		}
		return pendant;
	}

	/**
	 * 输出
	 * @return 合成后的作品
	 */
	public Bitmap GetOutputBmp()
	{
		Bitmap bmp = null;
		if(m_viewport != null)
		{
			// The output is the viewport at its displayed scale: m_w 600 with scale 1.2 gives 720
			// px.
			float baseW = m_viewport.m_w * m_viewport.m_scaleX;
			float baseH = m_viewport.m_h * m_viewport.m_scaleY;
			int w = (int)baseW;
			int h = (int)baseH;
			float offsetX1 = w / 2f;
			float offsetY1 = h / 2f;

			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			// DrawToBmp reads m_origin, so a copy is saved here and restored once drawing ends.
			ShapeEx bak = (ShapeEx)m_origin.Clone();

			m_origin.m_scaleY = m_origin.m_scaleX = 1;
			// With scale 1, shifts the origin so that the viewport's centre lands on the bitmap's
			// centre.
			m_origin.m_x = offsetX1 - (m_viewport.m_x + m_viewport.m_centerX - m_origin.m_centerX) * m_origin.m_scaleX - m_origin.m_centerX;
			m_origin.m_y = offsetY1 - (m_viewport.m_y + m_viewport.m_centerY - m_origin.m_centerY) * m_origin.m_scaleY - m_origin.m_centerY;

			//绘制图像
			int selBak = m_pendantCurSel;
			// Clearing the selection keeps the outline and the buttons out of the output.
			m_pendantCurSel = -1;
			DrawToBmp(bmp, MODE_IMAGE);
			m_pendantCurSel = selBak;
			m_origin.Set(bak);
		}
		return bmp;
	}

	/**
	 * Places a freshly rendered bitmap of any pixel size where shape s is shown: it flips within
	 * the bitmap, moves the bitmap's centre to the shape's shown centre, rescales and then rotates
	 * about that centre.
	 */
	protected void GetOutputMatrix(Matrix matrix, ShapeEx s, Bitmap bmp)
	{
		float[] pos = new float[]{
				s.m_x + s.m_centerX, s.m_y + s.m_centerY
		};
		float[] vPos = new float[2];
		GetShowPos(vPos, pos);
		float sx = s.m_scaleX;
		float sy = s.m_scaleY;

		matrix.reset();

		//翻转
		if(s.m_flip == Shape.Flip.VERTICAL)
		{
			matrix.setValues(new float[]{
					1,  0, 0,
					0, -1, bmp.getHeight(),
					0, 0, 1
			});
		}
		else if(s.m_flip == Shape.Flip.HORIZONTAL)
		{
			matrix.setValues(new float[]{
					-1, 0, bmp.getWidth(),
					0, 1, 0,
					0, 0, 1
			});
		}

		matrix.postTranslate(vPos[0] - bmp.getWidth() / 2f, vPos[1] - bmp.getHeight() / 2f);
		// The factor maps bitmap width to shown width: m_w 500, scaleX 0.8, origin scale 2 and a
		// bitmap 800 wide give 500*0.8*2/800 = 1.0.
		sx *= s.m_w;
		sx *= m_origin.m_scaleX;
		sx /= bmp.getWidth();

		sy *= s.m_h;
		sy *= m_origin.m_scaleY;
		sy /= bmp.getHeight();

		matrix.postScale(sx, sy, vPos[0], vPos[1]);
		matrix.postRotate(s.m_degree, vPos[0], vPos[1]);
	}

	public int GetPendantIdleNum()
	{
		// For example, a cap of 24 with 20 pendants leaves 4.
		return def_pendant_max_num - m_pendantArr.size();
	}

	/**
	 * 根据最大可用内存决定饰品数量上限
	 */
	public int GetPendantMaxNum()
	{
		int pendantMaxNum;

		// Maximum heap in MB: 48 MB meets the 32 MB step and gives 24 pendants.
		long maxMem = Runtime.getRuntime().maxMemory() / (1024 * 1024);
		if(maxMem >= 64)
		{
			pendantMaxNum = 36;
		}
		else if(maxMem >= 32)
		{
			pendantMaxNum = 24;
		}
		else if(maxMem >= 24)
		{
			pendantMaxNum = 16;
		}
		else
		{
			pendantMaxNum = 12;
		}

		return pendantMaxNum;
	}

	//计算显示矩阵（不含缩放）
	protected void GetShowMatrixNoScale(Matrix matrix, ShapeEx shape)
	{
		// Same placement as the display path, but with no scale, so shapes such as buttons keep
		// their pixel size while still following flip and rotation.
		float[] pos = new float[]{
				shape.m_x + shape.m_centerX, shape.m_y + shape.m_centerY
		};
		float[] vPos = new float[2];
		GetShowPos(vPos, pos);

		matrix.reset();

		//翻转
		if(shape.m_flip == Shape.Flip.VERTICAL)
		{
			matrix.setValues(new float[]{
					1,  0, 0,
					0, -1, shape.m_h,
					0, 0, 1
			});
		}
		else if(shape.m_flip == Shape.Flip.HORIZONTAL)
		{
			matrix.setValues(new float[]{
					-1, 0, shape.m_w,
					0, 1, 0,
					0, 0, 1
			});
		}

		matrix.postTranslate(vPos[0] - shape.m_centerX, vPos[1] - shape.m_centerY);
		matrix.postRotate(shape.m_degree, vPos[0], vPos[1]);
	}

	public Bitmap GetViewBuffer()
	{
		return m_drawBuffer;
	}

	//对外接口
	public void InitData(ControlCallback cb)
	{
		// Stores the callback that add, delete, select and the setters rely on; button resources
		// must be set before this call.
		m_cb = cb;

		if(def_rotation_res != 0)
		{
			m_rotationBtn = new ShapeEx();
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), def_rotation_res);
			m_rotationBtn.m_bmp = bmp;
			m_rotationBtn.m_w = bmp.getWidth();
			m_rotationBtn.m_h = bmp.getHeight();
			// The button's centre is half its bitmap size and serves as its anchor for placement
			// and hit-testing.
			m_rotationBtn.m_centerX = m_rotationBtn.m_w / 2.f;
			m_rotationBtn.m_centerY = m_rotationBtn.m_h / 2.f;
		}

		if(def_zoom_res != 0)
		{
			m_nzoomBtn = new ShapeEx();
			Bitmap bmp = BitmapFactory.decodeResource(getResources(), def_zoom_res);
			m_nzoomBtn.m_bmp = bmp;
			m_nzoomBtn.m_w = bmp.getWidth();
			m_nzoomBtn.m_h = bmp.getHeight();
			m_nzoomBtn.m_centerX = m_nzoomBtn.m_w / 2.f;
			m_nzoomBtn.m_centerY = m_nzoomBtn.m_h / 2.f;
		}
	}

	/**
	 * 移动-缩放-旋转
	 * @param x1 操作点1
	 * @param y1 操作点1
	 * @param x2 操作点2
	 * @param y2 操作点2
	 */
	protected void Init_MRZ_Data(float x1, float y1, float x2, float y2)
	{
		//平移
		Init_M_Data((x1 + x2) / 2f, (y1 + y2) / 2f);
		//旋转
		Init_R_Data(x1, y1, x2, y2);
		//缩放
		Init_Z_Data(x1, y1, x2, y2);
	}

	/**
	 * 移动
	 * @param x 操作点1
	 * @param y 操作点1
	 */
	protected void Init_M_Data(float x, float y)
	{
		// Records the touch point and the target's position at touch start; Run_M and Run_M2 add
		// the finger's later offset to these.
		m_gammaX = x;
		m_gammaY = y;
		m_oldX = m_target.m_x;
		m_oldY = m_target.m_y;
	}

	/**
	 * 非等比缩放
	 * @param x1 操作点1
	 * @param y1 操作点1
	 */
	protected void Init_NZ_Data(float x1, float y1)
	{
		//计算四角坐标
		Matrix matrix = new Matrix();
		// Rebuilds the target's display matrix in draw order (translate, scale about the centre,
		// rotate about the centre).
		float[] pos = new float[]{
				m_target.m_x + m_target.m_centerX, m_target.m_y + m_target.m_centerY
		};
		float[] vPos = new float[2];
		GetShowPos(vPos, pos);
		matrix.postTranslate(vPos[0] - m_target.m_centerX, vPos[1] - m_target.m_centerY);
		matrix.postScale(m_target.m_scaleX * m_origin.m_scaleX, m_target.m_scaleY * m_origin.m_scaleY, vPos[0], vPos[1]);
		matrix.postRotate(m_target.m_degree, vPos[0], vPos[1]);

		//映射操作点
		temp_src2[0] = m_target.m_w;
		temp_src2[1] = 0;
		// Maps the top-right corner of the bitmap, which is where the zoom button sits.
		matrix.mapPoints(temp_dst2, temp_src2);
		//更新参考点
		m_gammaX = temp_dst2[0] - x1;
		m_gammaY = temp_dst2[1] - y1;

		//计算缩放所需参数
		if(m_oldMatrix == null)
		{
			m_oldMatrix = new Matrix();
		}
		m_oldMatrix.reset();
		// The inverse maps display points back to bitmap-local ones; the extra scale about the
		// centre expresses them in a scaled but unrotated frame, which Run_NZ reads distances
		// from.
		matrix.invert(m_oldMatrix);
		m_oldMatrix.postScale(m_target.m_scaleX, m_target.m_scaleY, m_target.m_centerX, m_target.m_centerY);

		m_oldScaleX = m_target.m_scaleX;
		m_oldScaleY = m_target.m_scaleY;
	}

	/**
	 * 旋转-缩放
	 * @param x1 操作点1
	 * @param y1 操作点1
	 * @param x2 操作点2
	 * @param y2 操作点2
	 */
	protected void Init_RZ_Data(float x1, float y1, float x2, float y2)
	{
		//旋转
		Init_R_Data(x1, y1, x2, y2);
		//缩放
		Init_Z_Data(x1, y1, x2, y2);
	}

	/**
	 * 旋转
	 * @param x1 操作点1
	 * @param y1 操作点1
	 * @param x2 操作点2
	 * @param y2 操作点2
	 */
	protected void Init_R_Data(float x1, float y1, float x2, float y2)
	{
		// Angle of the vector from point 2 to point 1 in degrees; atan covers only -90..90, so 180
		// is added when x1<x2. For (0,0) and (10,10), atan(1) gives 45, plus 180, so 225.
		if(y1 - y2 != 0)
		{
			m_beta = (float)Math.toDegrees(Math.atan((double)(y1 - y2) / (x1 - x2)));
			if(x1 < x2)
			{
				m_beta += 180;
			}
		}
		else
		{
			if(x1 >= x2)
			{
				m_beta = 0;
			}
			else
			{
				m_beta = 180;
			}
		}

		// A vertical pair is set directly to 90 or -90, replacing any earlier value.
		if((x1 - x2) == 0)
		{
			if(y1 >= y2)
			{
				m_beta = 90;
			}
			else
			{
				m_beta = -90;
			}
		}

		// Run_R adds the change in finger angle to this starting degree.
		m_oldDegree = m_target.m_degree;
	}

	/**
	 * 缩放-移动
	 * @param x1 操作点1
	 * @param y1 操作点1
	 * @param x2 操作点2
	 * @param y2 操作点2
	 */
	protected void Init_ZM_Data(float x1, float y1, float x2, float y2)
	{
		//平移
		Init_M_Data((x1 + x2) / 2f, (y1 + y2) / 2f);
		//缩放
		Init_Z_Data(x1, y1, x2, y2);
	}

	/**
	 * 缩放
	 * @param x1 操作点1
	 * @param y1 操作点1
	 * @param x2 操作点2
	 * @param y2 操作点2
	 */
	protected void Init_Z_Data(float x1, float y1, float x2, float y2)
	{
		// The starting finger spacing; Run_Z divides later spacings by it.
		m_delta = ImageUtils.Spacing(x1 - x2, y1 - y2);

		//捕捉初始缩放系数
		m_oldScaleX = m_target.m_scaleX;
		m_oldScaleY = m_target.m_scaleY;
	}

	/**
	 * 判断按钮是否被点中
	 * @param shape 对象-shape类
	 * @param x     判断坐标x
	 * @param y     判断坐标y
	 * @return
	 */
	protected boolean IsClickBtn(ShapeEx shape, float x, float y)
	{
		float[] m = new float[9];
		Matrix matrix = new Matrix();
		// Hit-tests the button against its unscaled display matrix, using the m_x and m_y stored
		// by the last DrawToBmp.
		GetShowMatrixNoScale(matrix, shape);
		matrix.getValues(m);
		return ProcessorV2.IsSelectTarget(matrix, shape.m_w, shape.m_h, x, y);
	}

	/**
	 * 事件(正常状态)
	 * @param event
	 */
	@Override
	protected void Move(MotionEvent event)
	{
		if(m_target != null)
		{
			//移动（事件一次只针对一个目标）
			switch(m_operateMode)
			{
				case MODE_ALL:// 图片无法编辑
				{
					// In MODE_ALL the target is m_origin, so the move is applied without dividing
					// by the origin scale.
					Run_M2(event.getX(), event.getY());
					UpdateUI();
				}
				break;
				case MODE_FRAME:
				{
					Run_M(event.getX(), event.getY());
					UpdateUI();
				}
				break;
				case MODE_PENDANT:
				{
					if(m_isOddCtrl)
					{
						switch(m_oddCtrlType)
						{
							case CTRL_R_Z:
							{
								// The pendant centre captured in OddDown stays point 1, so the
								// finger's angle and distance around it drive rotation and uniform
								// scale.
								Run_RZ(pivotX, pivotY, event.getX(), event.getY());
							}
							break;
							case CTRL_NZ:
							{
								Run_NZ(event.getX(), event.getY());
							}
							break;
						}
					}
					else
					{
						Run_M(event.getX(), event.getY());
					}
					UpdateUI();
				}
				break;
			}
		}
	}

	@Override
	protected void MoveScaleRotation(MotionEvent event)
	{
		if(m_target != null)
		{
			//移动+缩放-旋转（事件一次只针对一个目标）
			switch(m_operateMode)
			{
				case MODE_ALL:// 图片无法编辑
				{
					// Two fingers in MODE_ALL pan and zoom the canvas without rotation.
					Run_ZM2(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					UpdateUI();
				}
				break;
				case MODE_FRAME:
				case MODE_PENDANT:
				{
					// The image and pendants pan, rotate and scale together from the two fingers.
					Run_MRZ(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
					UpdateUI();
				}
				break;
			}
		}
	}

	@Override
	protected void OddDown(MotionEvent event)
	{
		m_isTouch = true;

		switch(m_operateMode)
		{
			case MODE_ALL:
			{
				m_target = m_origin;
				Init_M_Data(m_downX, m_downY);
			}
			break;
			case MODE_FRAME:
			{
				m_target = m_img;
				Init_M_Data(m_downX, m_downY);
			}
			break;
			case MODE_PENDANT:
			{
				// Buttons are tested only while a pendant is selected; the rotation button is
				// tested first, so it wins where the two overlap.
				if(m_pendantCurSel >= 0)
				{
					//旋转
					if(m_rotationBtn != null && IsClickBtn(m_rotationBtn, m_downX, m_downY))
					{
						m_target = m_pendantArr.get(m_pendantCurSel);
						m_isOddCtrl = true;
						m_oddCtrlType = CTRL_R_Z;
						float[] pos = new float[]{
								m_target.m_x + m_target.m_centerX, m_target.m_y + m_target.m_centerY
						};
						float[] vPos = new float[2];
						GetShowPos(vPos, pos);
						pivotX = vPos[0];
						pivotY = vPos[1];
						// Uses the pendant centre as point 1 and the touch as point 2, so both
						// angle and distance are measured from the centre.
						Init_RZ_Data(vPos[0], vPos[1], m_downX, m_downY);
						// Leaves the switch, skipping the pick-and-move logic below.
						break;
					}
					//缩放
					if(m_nzoomBtn != null && IsClickBtn(m_nzoomBtn, m_downX, m_downY))
					{
						m_target = m_pendantArr.get(m_pendantCurSel);
						m_isOddCtrl = true;
						m_oddCtrlType = CTRL_NZ;
						Init_NZ_Data(m_downX, m_downY);
						break;
					}
				}

				//移动
				int sel = GetSelectIndex(m_pendantArr, m_downX, m_downY);
				if(sel >= 0)
				{
					m_target = m_pendantArr.get(sel);
					m_pendantArr.remove(sel);
					m_pendantArr.add(m_target);

					m_pendantCurSel = m_pendantArr.size() - 1;
					m_isOddCtrl = false;
					Init_M_Data(m_downX, m_downY);
					m_cb.SelectPendant(m_pendantCurSel);
					UpdateUI();
				}
				else
				{
					// A tap on empty space clears any selection and notifies the callback.
					if(m_pendantCurSel >= 0)
					{
						m_pendantCurSel = -1;
						m_cb.SelectPendant(m_pendantCurSel);
						UpdateUI();
					}

					m_isOddCtrl = false;
					m_target = null;
				}
			}
			break;
			default:
			{
				m_target = null;
			}
			break;
		}
	}

	@Override
	protected void OddUp(MotionEvent event)
	{
		// Ends every gesture: the button drag flag is cleared and, after any clamp, the target is
		// dropped and a redraw is requested.
		m_isTouch = false;
		m_isOddCtrl = false;

		//过滤不满足条件的缩放&移动
		switch(m_operateMode)
		{
			case MODE_FRAME:
			{
				if(m_img != null && m_img == m_target)
				{
					//计算缩放边界
					float w = m_viewport.m_w;
					float h = m_viewport.m_h;
					// For an 800x600 viewport at scale 1 with the 0.25 limit, maxSpace is 200.
					float maxSpace = w > h ? (w * def_limit_sacle * m_viewport.m_scaleX) : (h * def_limit_sacle * m_viewport.m_scaleY);

					//计算移动边界
					float halfW = m_viewport.m_centerX * m_viewport.m_scaleX;
					float halfH = m_viewport.m_centerY * m_viewport.m_scaleY;
					// The allowed area for the image centre starts as the viewport rectangle in
					// logical units.
					float left = m_viewport.m_x + m_viewport.m_centerX - halfW;
					float top = m_viewport.m_y + m_viewport.m_centerY - halfH;
					float right = m_viewport.m_x + m_viewport.m_centerX + halfW;
					float bottom = m_viewport.m_y + m_viewport.m_centerY + halfH;

					//调整移动边界
					float imgHalfW = m_img.m_centerX * m_img.m_scaleX;
					float imgHalfH = m_img.m_centerY * m_img.m_scaleY;
					// When the image's half-size exceeds maxSpace, the area widens by the excess:
					// a half-width of 500 adds 300 on each side.
					if(imgHalfW > maxSpace)
					{
						float newSpace = imgHalfW - maxSpace;
						left -= newSpace;
						right += newSpace;
					}
					if(imgHalfH > maxSpace)
					{
						float newSpace = imgHalfH - maxSpace;
						top -= newSpace;
						bottom += newSpace;
					}

					float x = m_img.m_x + m_img.m_centerX;
					float y = m_img.m_y + m_img.m_centerY;
					// Only the centre is pulled back inside the area; scale and rotation are left
					// as they are.
					if(x < left)
					{
						m_img.m_x = left - m_img.m_centerX;
					}
					else if(x > right)
					{
						m_img.m_x = right - m_img.m_centerX;
					}
					if(y < top)
					{
						m_img.m_y = top - m_img.m_centerY;
					}
					else if(y > bottom)
					{
						m_img.m_y = bottom - m_img.m_centerY;
					}
				}
			}
			break;
		}

		m_target = null;
		UpdateUI();
	}

	public void ReleaseMem()
	{
		//释放合成器内存
		ClearViewBuffer();

		//释放内存
		if(m_img != null && m_img.m_bmp != null)
		{
			// Recycles the image, frame and pendant bitmaps and nulls the references; the shapes
			// stay in place, so drawing them again needs new bitmaps.
			m_img.m_bmp.recycle();
			m_img.m_bmp = null;
		}
		if(m_frame != null && m_frame.m_bmp != null)
		{
			m_frame.m_bmp.recycle();
			m_frame.m_bmp = null;
		}
		for(int i = 0, len = m_pendantArr.size(); i < len; i++)
		{
			ShapeEx p = m_pendantArr.get(i);
			if(p.m_bmp != null)
			{
				p.m_bmp.recycle();
				p.m_bmp = null;
			}
		}
	}

	protected void Run_M(float x, float y)
	{
		// Finger movement is divided by the origin scale: at scale 2, a 40 px drag moves the
		// target 20 logical units.
		m_target.m_x = (x - m_gammaX) / m_origin.m_scaleX + m_oldX;
		m_target.m_y = (y - m_gammaY) / m_origin.m_scaleY + m_oldY;
	}

	protected void Run_M2(float x, float y)
	{
		m_target.m_x = x - m_gammaX + m_oldX;
		m_target.m_y = y - m_gammaY + m_oldY;
	}

	protected void Run_MRZ(float x1, float y1, float x2, float y2)
	{
		//平移
		Run_M((x1 + x2) / 2f, (y1 + y2) / 2f);
		//旋转
		Run_R(x1, y1, x2, y2);
		//缩放
		Run_Z(x1, y1, x2, y2);
	}

	protected void Run_NZ(float x, float y)
	{
		// The finger plus the saved offset gives the corner's new display position, which is
		// mapped into the unrotated frame.
		temp_src2[0] = x + m_gammaX;
		temp_src2[1] = y + m_gammaY;
		m_oldMatrix.mapPoints(temp_dst2, temp_src2);

		// The corner may not cross to the left of or below the centre, which keeps both scales at
		// zero or above.
		if(temp_dst2[0] < m_target.m_centerX)
		{
			temp_dst2[0] = m_target.m_centerX;
		}
		if(temp_dst2[1] > m_target.m_centerY)
		{
			temp_dst2[1] = m_target.m_centerY;
		}
		// Scaling is about the centre, so the scale is twice the corner's distance over the size:
		// m_w 100, centreX 50 and mapped x 110 give (110-50)*2/100 = 1.2.
		m_target.SetScaleXY((temp_dst2[0] - m_target.m_centerX) * 2 / m_target.m_w, (m_target.m_centerY-temp_dst2[1]*1.f) * 2 / m_target.m_h);
	}

	protected void Run_R(float x1, float y1, float x2, float y2)
	{
		float tempBeta;
		// Uses the same angle rule as Init_R_Data, so both angles share one range.
		if(y1 - y2 != 0)
		{
			tempBeta = (float)Math.toDegrees(Math.atan((double)(y1 - y2) / (x1 - x2)));
			if(x1 < x2)
			{
				tempBeta += 180;
			}
		}
		else
		{
			if(x1 >= x2)
			{
				tempBeta = 0;
			}
			else
			{
				tempBeta = 180;
			}
		}

		if((x1 - x2) == 0)
		{
			if(y1 >= y2)
			{
				tempBeta = 90;
			}
			else
			{
				tempBeta = -90;
			}
		}
		// The new degree is the start degree plus the change in finger angle.
		m_target.m_degree = m_oldDegree + tempBeta - m_beta;
	}

	protected void Run_RZ(float x1, float y1, float x2, float y2)
	{
		//旋转
		Run_R(x1, y1, x2, y2);
		//缩放
		Run_Z(x1, y1, x2, y2);
	}

	protected void Run_Z(float x1, float y1, float x2, float y2)
	{
		float tempDelta = ImageUtils.Spacing(x1 - x2, y1 - y2);

		// Spacings of 10 px or less are ignored, which avoids wild ratios when the two points
		// nearly meet.
		if(tempDelta > 10f)
		{
			// The ratio applies to both starting scales: a start spacing of 100 and a current one
			// of 150 multiply them by 1.5.
			float result = tempDelta / m_delta;
			m_target.SetScaleXY(m_oldScaleX * result, m_oldScaleY * result);
		}
	}

	protected void Run_ZM2(float x1, float y1, float x2, float y2)
	{
		// Pans by the midpoint without dividing by the origin scale, then zooms; this pairs with
		// Init_ZM_Data for MODE_ALL.
		Run_M2((x1 + x2) / 2f, (y1 + y2) / 2f);
		Run_Z(x1, y1, x2, y2);
	}

	public void SetBkBmp(Object ex, Bitmap bitmap)
	{
		// A bitmap background resets the colour to white, which shows through its transparent
		// pixels.
		m_bkColor = 0xffffffff;
		m_bk = new ShapeEx();
		if(bitmap != null)
		{
			m_bk.m_bmp = bitmap;
		}
		else
		{
			// A generated tile matches the viewport's displayed size, rounded up; before a
			// viewport exists, the canvas size is used.
			if(m_viewport.m_w > 0 && m_viewport.m_h > 0)
			{
				m_bk.m_bmp = m_cb.MakeShowBK(ex, (int)Math.ceil(m_viewport.m_w * m_viewport.m_scaleX), (int)Math.ceil(m_viewport.m_h * m_viewport.m_scaleY));
			}
			else
			{
				m_bk.m_bmp = m_cb.MakeShowBK(ex, m_origin.m_w, m_origin.m_h);
			}
		}
		m_bk.m_ex = ex;
	}

	public void SetBkColor(int color)
	{
		// A plain colour drops any background bitmap.
		m_bkColor = color;
		m_bk = null;
	}

	public void SetFrame(Object ex, Bitmap bitmap)
	{
		m_frame = new ShapeEx();
		if(bitmap != null)
		{
			m_frame.m_bmp = bitmap;
		}
		else
		{
			m_frame.m_bmp = m_cb.MakeShowFrame(ex, m_origin.m_w, m_origin.m_h);
		}
		m_frame.m_w = m_frame.m_bmp.getWidth();
		m_frame.m_h = m_frame.m_bmp.getHeight();
		m_frame.m_centerX = m_frame.m_w / 2.f;
		m_frame.m_centerY = m_frame.m_h / 2.f;
		m_frame.m_x = m_origin.m_w / 2.f - m_frame.m_centerX;
		m_frame.m_y = m_origin.m_h / 2.f - m_frame.m_centerY;

		//适应屏幕大小（拉伸模式）
		{
			// Fit scale is the smaller ratio: a 1000x1000 frame on a 720x1280 canvas gives
			// min(0.72, 1.28) = 0.72, centred.
			float t1 = m_origin.m_w / (float)m_frame.m_w;
			float t2 = m_origin.m_h / (float)m_frame.m_h;
			m_frame.m_scaleX = t1 > t2 ? t2 : t1;
			m_frame.m_scaleY = m_frame.m_scaleX;
		}

		m_frame.m_ex = ex;
		// The viewport follows the frame once one is set.
		UpdateViewport();
	}

	public void SetFrame2(ShapeEx shape)
	{
		m_frame = shape;
		UpdateViewport();
	}

	public void SetImg(Object ex, Bitmap bitmap)
	{
		m_img = new ShapeEx();
		if(bitmap != null)
		{
			m_img.m_bmp = bitmap;
		}
		else
		{
			m_img.m_bmp = m_cb.MakeShowImg(ex, m_origin.m_w, m_origin.m_h);
		}
		m_img.m_w = m_img.m_bmp.getWidth();
		m_img.m_h = m_img.m_bmp.getHeight();
		m_img.m_centerX = m_img.m_w / 2.f;
		m_img.m_centerY = m_img.m_h / 2.f;
		// Centres the image on the canvas centre.
		m_img.m_x = m_origin.m_centerX - m_img.m_centerX;
		m_img.m_y = m_origin.m_centerY - m_img.m_centerY;

		//适应屏幕大小
		{
			float t1 = m_origin.m_w / (float)m_img.m_w;
			float t2 = m_origin.m_h / (float)m_img.m_h;
			m_img.m_scaleX = t1 > t2 ? t2 : t1;
			m_img.m_scaleY = m_img.m_scaleX;
		}

		m_img.m_ex = ex;

		//计算图片缩放限制
		{
			m_img.DEF_SCALE = m_img.m_scaleX;

			// MAX_SCALE is twice and MIN_SCALE is 0.3 times the fit scale on the tighter axis.
			float t1 = (m_origin.m_w * 2f) / m_img.m_w;
			float t2 = (m_origin.m_h * 2f) / m_img.m_h;
			m_img.MAX_SCALE = t1 > t2 ? t2 : t1;

			t1 = (m_origin.m_w * 0.3f) / m_img.m_w;
			t2 = (m_origin.m_h * 0.3f) / m_img.m_h;
			m_img.MIN_SCALE = t1 > t2 ? t2 : t1;
		}
		// Without a frame, the viewport follows this image.
		UpdateViewport();
	}

	public void SetImg2(ShapeEx shape)
	{
		m_img = shape;
		UpdateViewport();
	}

	/**
	 * 设置操作模式
	 * @param mode 操作模式
	 */
	public void SetOperateMode(int mode)
	{
		// Changing mode clears the selection, notifies the callback and resets the canvas pan and
		// zoom to none.
		m_operateMode = mode;
		m_pendantCurSel = -1;
		m_cb.SelectPendant(m_pendantCurSel);

		//重置原点状态
		m_origin.m_x = 0;
		m_origin.m_y = 0;
		m_origin.m_scaleX = 1;
		m_origin.m_scaleY = 1;
	}

	public void SetSelPendant(int sel)
	{
		// Out-of-range indices become -1; unlike touch selection, no callback is made here.
		if(sel >= 0 && sel < m_pendantArr.size())
		{
			m_pendantCurSel = sel;
		}
		else
		{
			m_pendantCurSel = -1;
		}

		m_isOddCtrl = false;
		m_isTouch = false;
		m_target = null;
		UpdateUI();
	}

	@Override
	protected void Unknown(MotionEvent event)
	{
		// Drops any gesture state without asking for a redraw.
		m_isTouch = false;
		m_isOddCtrl = false;
		m_target = null;
	}

	public void UpdateUI()
	{
		// Marks the buffer dirty and lets the platform schedule onDraw, so several updates in one
		// frame cost one composition.
		m_invalidate = true;
		invalidate();
	}

	public void UpdateViewport()
	{
		// Priority is frame, then image, then the whole canvas.
		if(m_frame != null)
		{
			m_viewport.m_w = m_frame.m_w;
			m_viewport.m_h = m_frame.m_h;
			m_viewport.m_centerX = m_frame.m_centerX;
			m_viewport.m_centerY = m_frame.m_centerY;
			// The viewport is centred and fitted: a 1000x1000 frame on 720x1280 gives x = -140, y
			// = 140 and scale 0.72.
			m_viewport.m_x = (m_origin.m_w - m_viewport.m_w) / 2.f;
			m_viewport.m_y = (m_origin.m_h - m_viewport.m_h) / 2.f;

			//适应屏幕大小（拉伸模式）
			{
				float t1 = m_origin.m_w / (float)m_viewport.m_w;
				float t2 = m_origin.m_h / (float)m_viewport.m_h;
				m_viewport.m_scaleX = t1 > t2 ? t2 : t1;
				m_viewport.m_scaleY = m_viewport.m_scaleX;
			}
		}
		else if(m_img != null)
		{
			m_viewport.m_w = m_img.m_w;
			m_viewport.m_h = m_img.m_h;
			m_viewport.m_centerX = m_img.m_centerX;
			m_viewport.m_centerY = m_img.m_centerY;
			m_viewport.m_x = (m_origin.m_w - m_viewport.m_w) / 2.f;
			m_viewport.m_y = (m_origin.m_h - m_viewport.m_h) / 2.f;

			//适应屏幕大小（拉伸模式）
			{
				float t1 = m_origin.m_w / (float)m_viewport.m_w;
				float t2 = m_origin.m_h / (float)m_viewport.m_h;
				m_viewport.m_scaleX = t1 > t2 ? t2 : t1;
				m_viewport.m_scaleY = m_viewport.m_scaleX;
			}
		}
		else
		{
			m_viewport.m_w = m_origin.m_w;
			m_viewport.m_h = m_origin.m_h;
			m_viewport.m_centerX = m_origin.m_centerX;
			m_viewport.m_centerY = m_origin.m_centerY;
			m_viewport.m_x = 0;
			m_viewport.m_y = 0;
			m_viewport.m_scaleX = 1;
			m_viewport.m_scaleY = 1;
		}
	}

	//事件
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Draws nothing until the buffer exists and the viewport has size.
		if(m_drawBuffer != null && m_viewport.m_w > 0 && m_viewport.m_h > 0)
		{
			//绘制图像
			if(m_invalidate)
			{
				// Composition runs only after a change; otherwise the last buffer is reused.
				DrawToBmp(m_drawBuffer, m_operateMode);
				m_invalidate = false;
			}

			//显示
			canvas.save();
			canvas.setDrawFilter(temp_filter);
			{
				temp_paint.reset();
				temp_paint.setAntiAlias(true);
				temp_paint.setFilterBitmap(true);
				canvas.drawBitmap(m_drawBuffer, 0, 0, temp_paint);
			}
			canvas.restore();
		}
	}

	public Bitmap GetOutputBmp(int outputMaxSize)
	{
		float w, h, ratio;
		// The longer output side becomes outputMaxSize: a 400x300 viewport at 1000 gives 1000x750,
		// and a 300x400 one gives 750x1000.
		ratio = m_viewport.m_w / (float)m_viewport.m_h;
		h = outputMaxSize;
		w = h / ratio;
		float baseW;
		float baseH;
		if(w > h)
		{
			baseW = h * ratio;
			baseH = h;
		}
		else
		{
			baseW = h;
			baseH = w;
		}
		int width = (int)baseW;
		int height = (int)baseH;
		float offsetX = width / 2f;
		float offsetY = height / 2f;

		//重定位
		ShapeEx bak = (ShapeEx)m_origin.Clone();
		// The origin scale maps the viewport's displayed width onto baseW, and the offsets put its
		// centre at the bitmap's centre.
		m_origin.m_scaleY = m_origin.m_scaleX = baseW / m_viewport.m_w / m_viewport.m_scaleX;
		m_origin.m_x = offsetX - (m_viewport.m_x + m_viewport.m_centerX - m_origin.m_centerX) * m_origin.m_scaleX - m_origin.m_centerX;
		m_origin.m_y = offsetY - (m_viewport.m_y + m_viewport.m_centerY - m_origin.m_centerY) * m_origin.m_scaleY - m_origin.m_centerY;

		//创建图像
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.setDrawFilter(temp_filter);
		canvas.drawColor(m_bkColor);

		//背景
		if(m_bk != null)
		{
			temp_paint.reset();
			temp_paint.setAntiAlias(true);
			temp_paint.setFilterBitmap(true);

			// The background is rendered again at output size, tiled and then recycled.
			Bitmap temp = m_cb.MakeOutputBK(m_bk.m_ex, width, height);
			temp_paint.setShader(new BitmapShader(temp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
			canvas.drawRect(0, 0, baseW, baseH, temp_paint);
			temp.recycle();
		}

		//图片
		if(m_img != null)
		{
			float tempWidth = m_origin.m_scaleX * m_img.m_scaleX * m_img.m_w;
			float tempHeight = m_origin.m_scaleY * m_img.m_scaleY * m_img.m_h;
			// Each layer is asked for a bitmap at its final pixel size, rounded to the nearest
			// pixel, so it is drawn at output resolution instead of being upscaled from the
			// display bitmap.
			Bitmap temp = m_cb.MakeOutputImg(m_img.m_ex, (int)(tempWidth + 0.5), (int)(tempHeight + 0.5));

			GetOutputMatrix(temp_matrix, m_img, temp);
			temp_paint.reset();
			temp_paint.setAntiAlias(true);
			temp_paint.setFilterBitmap(true);
			canvas.drawBitmap(temp, temp_matrix, temp_paint);

			temp.recycle();
		}

		//画框
		if(m_frame != null)
		{
			float tempWidth = m_origin.m_scaleX * m_frame.m_scaleX * m_frame.m_w;
			float tempHeight = m_origin.m_scaleY * m_frame.m_scaleY * m_frame.m_h;
			Bitmap temp = m_cb.MakeOutputFrame(m_frame.m_ex, (int)(tempWidth + 0.5), (int)(tempHeight + 0.5));

			GetOutputMatrix(temp_matrix, m_frame, temp);
			temp_paint.reset();
			temp_paint.setAntiAlias(true);
			temp_paint.setFilterBitmap(true);
			canvas.drawBitmap(temp, temp_matrix, temp_paint);

			temp.recycle();
		}

		//画饰品
		{
			// Pendants keep list order, so stacking matches the screen; no selection outline or
			// buttons are drawn.
			for(int i = 0, len = m_pendantArr.size(); i < len; i++)
			{
				ShapeEx pendant = m_pendantArr.get(i);
				float tempWidth = m_origin.m_scaleX * pendant.m_scaleX * pendant.m_w;
				float tempHeight = m_origin.m_scaleY * pendant.m_scaleY * pendant.m_h;
				Bitmap temp = m_cb.MakeOutputPendant(pendant.m_ex, (int)(tempWidth + 0.5), (int)(tempHeight + 0.5));

				GetOutputMatrix(temp_matrix, pendant, temp);
				temp_paint.reset();
				temp_paint.setAntiAlias(true);
				temp_paint.setFilterBitmap(true);
				canvas.drawBitmap(temp, temp_matrix, temp_paint);
				temp.recycle();
			}
		}
		// Restores the canvas pan and zoom changed for the export.
		m_origin.Set(bak);
		return bmp;
	}

	/**
	 * MakeShow* methods build bitmaps for on-screen layers; MakeOutput* methods build them at
	 * export pixel sizes, and the view recycles those after drawing. SelectPendant receives the
	 * new selected index or -1.
	 */
	public interface ControlCallback
	{
		public Bitmap MakeShowBK(Object ex, int width, int height);

		public Bitmap MakeShowImg(Object ex, int width, int height);

		public Bitmap MakeShowFrame(Object ex, int width, int height);

		public Bitmap MakeShowPendant(Object ex, int width, int height);


		public Bitmap MakeOutputBK(Object ex, int width, int height);

		public Bitmap MakeOutputImg(Object ex, int width, int height);

		public Bitmap MakeOutputFrame(Object ex, int width, int height);

		public Bitmap MakeOutputPendant(Object ex, int width, int height);

		//选中饰品
		public void SelectPendant(int sel);
	}
}

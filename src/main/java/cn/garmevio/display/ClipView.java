/*
 * Lets the user pick a crop rectangle over a bitmap that is shown fitted and centred in a
 * fixed-size frame, then cuts that region out of this bitmap or another one. SetImg fits the image
 * and calls SetClipWHScale, which works out the image's on-screen bounds (min_x..max_y) and places
 * the crop box m_pos either freely or at a locked width/height ratio. Rotate, the flips and their
 * animated forms change m_degree and the signed scales, and Rotate then works the box out again.
 * onTouchEvent drags the eight handles, moves the box or pinches it, clamping m_pos to those
 * bounds, and onDraw paints the image, mask, guide lines and handles from the same shared fields.
 * GetClipRect turns m_pos into fractions of the displayed image, and GetClipBmp applies those
 * fractions to a bitmap after repeating the flip and rotation, so the output can differ in
 * resolution from the preview.
 */
package cn.garmevio.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.FloatRange;

import cn.garmevio.tianutils.ImageUtils;
import cn.garmevio.tianutils.ShareData;
import cn.garmevio.transitions.TweenLite;

/**
 * All positions held here (m_x, m_y, m_pos, min_x..max_y) are in view pixels, while m_w, m_h,
 * m_centerX and m_centerY are in the preview bitmap's own pixels. The image is drawn as scale
 * about its centre, then rotate about its centre, then translate by (m_x, m_y).
 */
public class ClipView extends View
{
    /**
     * Supplies bitmaps for a given info object, each bounded by the requested width and height.
     */
    public static interface Callback
    {
        /**
         * SetImg calls this only when it is given no bitmap, passing the frame size less
         * def_btn_size so the result already roughly fits.
         */
        public Bitmap MakeShowImg(Object info, int w, int h);

        /**
         * GetClipBmp(int) calls this with the same value for both sides and recycles the returned
         * bitmap after cropping it.
         */
        public Bitmap MakeOutputImg(Object info, int w, int h);
    }

    protected Callback m_cb;

    public int def_bg = 0xFFFFFFFF;
    public int def_mask_color = 0xA0FFFFFF;
    public int def_anim_time = 300;
    public int def_anim_type = 18;
    public int def_rect_color = 0xCC000000;
    public float def_rect_width = 2;
    public int def_line_color = 0x80FFFFFF;
    public float def_line_width = 2;
    /**
     * Dash intervals for the third lines. They are read once, when temp_effect is built during
     * construction, so assigning a new array here later does not replace the effect.
     */
    public float[] def_dotted_line = new float[]{10, 6};

    /**
     * Frame size in view pixels. The image is fitted into this size less def_btn_size, which
     * leaves room for the handles at the edges.
     */
    protected int m_frW;
    protected int m_frH;
    protected Bitmap m_bmp;
    protected Object m_info;
    /**
     * Rotation in degrees. Rotate keeps it a multiple of 90, and it can be negative (for example
     * -90), so every test on it uses % 180.
     */
    public int m_degree = 0;
    protected int m_w;
    protected int m_h;
    /**
     * Half of the preview bitmap's size. It is the pivot for the scale and rotate steps in every
     * matrix built here.
     */
    protected float m_centerX;
    protected float m_centerY;
    /**
     * Translation that puts the bitmap's centre on the frame's centre. SetImg sets it, and nothing
     * else here changes it, so Rotate and the flips keep the image centred.
     */
    public float m_x = 0;
    public float m_y = 0;
    /**
     * Fit scale of the preview. A negative sign marks a mirror along the bitmap's own axis, and
     * GetClipBmp copies only that sign to the output.
     */
    public float m_scaleX = 1;
    public float m_scaleY = 1;
    /**
     * -1 means nothing is touched, 0 to 7 are the handles clockwise from top-left (matching the
     * order in GetSelectIndex and onDraw), and 8 moves or pinches the whole box.
     */
    public int m_touchIndex = -1;
    protected float[] m_pos = new float[4];   //idx:0 l_x, idx:1 t_y, idx:2 r_x, idx:3 b_y
    /**
     * Finger position at ACTION_DOWN, or the midpoint of two fingers at the second pointer down.
     * Each drag adds (current minus this) to the snapshot in m_oldPos.
     */
    protected float m_downX, m_downY, m_gammaX, m_gammaY;
    protected float m_downX1, m_downY1, m_downX2, m_downY2;
    /**
     * Spacing between the two pointers when the pinch started. The ratio of the current spacing to
     * it gives the scale applied to the box.
     */
    protected float m_delta;
    /**
     * Set by the animated operations and cleared by onDraw once the tween ends. While it is set,
     * touches are ignored and new animations are refused.
     */
    protected boolean m_isAnim = false;
    /**
     * Extra scale and rotation that onDraw blends in from none to full, on top of m_animMatrix, as
     * the tween goes from 0 to 1.
     */
    protected float m_animScaleX, m_animScaleY, m_animDegree;
    /**
     * Free mode is -1. SetClipWHScale accepts only values from 0.5 to 2 and turns anything else
     * into -1, so the touch code can test > 0 for a locked ratio.
     */
    protected float m_clipWHScale = -1;	//宽高比例

    protected TweenLite m_tween = new TweenLite();
    /**
     * Image matrix taken before an animated rotate or flip changes the state, so the animation
     * starts from the old pose.
     */
    protected Matrix m_animMatrix = new Matrix();

    /**
     * Fraction of the image's size kept on each axis when a free box is inset. 0.96 gives a 4%
     * margin on each side.
     */
    protected float def_scale_edge = 0.96f;

    protected float def_btn_size;	//拖动按钮的宽度
    protected float def_btn_h2;	//拖动按钮的高度/2
    /**
     * Factor by which the touched handle is drawn larger.
     */
    protected float def_over_scale = 1.3f;
    /**
     * Hit radius for the handles in GetSelectIndex, set to the handle size.
     */
    public int def_touch_size;
    /**
     * Crop box at the start of the current gesture. The single-edge drag helpers add the finger
     * movement to this, not to m_pos, so rounding does not build up over many move events.
     */
    protected float[] m_oldPos = new float[4];
    /**
     * These are the axis-aligned bounds of the displayed, possibly rotated, image. Only
     * SetClipWHScale recomputes them, so anything that changes scale or rotation must go through
     * it before the box is clamped again.
     */
    protected float min_x, max_x, min_y, max_y;	//图片剪裁时x，y的最大最小值
    /**
     * Cleared by ClearAll. Nothing in this class sets it back to true.
     */
    protected boolean m_uiEnabled = true;

    public ClipView(Activity activity, int w, int h, Callback mCallback)
    {
        super(activity);

        // Must run before the PxToDpi_xhdpi calls below, which depend on the data it sets up.
        ShareData.InitData(activity);
        // Handle size. It also serves as the margin the image is fitted inside and as the smallest
        // side the crop box may shrink to.
        def_btn_size = (ShareData.PxToDpi_xhdpi(48) + 1) / 2 * 2;
        def_touch_size = (int)def_btn_size;
        def_btn_h2 = (ShareData.PxToDpi_xhdpi(5) + 1) / 2 * 2;

        m_frW = w;
        m_frH = h;
        m_cb = mCallback;
    }

    /**
     * Replaces the image with an inset free crop box (keepClipArea false), which drops any ratio
     * lock.
     */
    public void SetImg(Object info, Bitmap $bmp)
    {
        SetImg(info, $bmp, false);
    }

    public void SetImg(Object info, Bitmap $bmp, boolean keepClipArea)
    {
        m_info = info;
        // A supplied bitmap is used as is. Otherwise the callback renders one for info.
        if($bmp != null)
        {
            m_bmp = $bmp;
        }
        else
        {
            m_bmp = m_cb.MakeShowImg(info, (int)(m_frW - def_btn_size), (int)(m_frH - def_btn_size));
        }

        // With no bitmap, the earlier size fields are left in place and onDraw paints nothing,
        // because it checks m_bmp first.
        if(m_bmp == null)
        {
            invalidate();
            return;
        }

        m_w = m_bmp.getWidth();
        m_h = m_bmp.getHeight();
        m_centerX = m_w / 2f;
        m_centerY = m_h / 2f;
        // Centres the unscaled bitmap on the frame. Scaling and rotation about m_centerX and
        // m_centerY then leave it centred.
        m_x = (m_frW - m_w) / 2f;
        m_y = (m_frH - m_h) / 2f;

        // Takes the smaller of the two fit ratios. Example: usable area 1000x800 and bitmap
        // 2000x1000 give 0.5 and 0.8, so 0.5, and the image is shown 1000x500.
        float scale1 = (m_frW - def_btn_size) / (float)m_w;
        float scale2 = (m_frH - def_btn_size) / (float)m_h;
        m_scaleX = (scale1 > scale2)?scale2:scale1;
        m_scaleY = m_scaleX;

        // The new image starts unrotated. Because the scale was just set positive, any earlier
        // flip is gone too.
        m_degree = 0;
        m_touchIndex = -1;

        // A ratio of -1 puts the box in free mode. keepClipArea chooses between the inset box and
        // the full image.
        SetClipWHScale(-1, keepClipArea);
        invalidate();
    }

    /**
     * 设置剪切的边缘是否缩进
     * @param scaleEdge 缩进百分比，如0.95为缩进边缘5%
     */
    public void SetClipWHScaleEdge(@FloatRange(from = 0.1f, to = 1) float scaleEdge)
    {
        def_scale_edge = scaleEdge;
    }

    /**
     * Sets the ratio with the free box covering the whole image when the ratio is out of range.
     */
    public void SetClipWHScale(float clipWHScale)
    {
        SetClipWHScale(clipWHScale, false);
    }

    /**
     * Works out the image's on-screen bounds, then rebuilds m_pos from scratch for the given
     * ratio. Any box the user dragged is discarded.
     */
    public void SetClipWHScale(float clipWHScale, boolean keepClipArea)
    {
        m_clipWHScale = clipWHScale;
        // Half of the displayed image's width and height. Math.abs removes the flip sign.
        float w = Math.abs(m_centerX * m_scaleX);
        float h = Math.abs(m_centerY * m_scaleY);
        // Swaps the two without a temporary: with w=300 and h=200, t=500, h becomes 300 and w
        // becomes 200. A quarter turn shows the image's width vertically.
        if(m_degree % 180 != 0)
        {
            float t = w + h;
            h = t - h;
            w = t - h;
        }

        // Axis-aligned bounds of the displayed image, centred on the frame.
        min_x = m_x + m_centerX - w;
        min_y = m_y + m_centerY - h;
        max_x = m_x + m_centerX + w;
        max_y = m_y + m_centerY + h;

        // Out of range, including the -1 used for free mode. Exactly 0.5 and 2 pass.
        if(m_clipWHScale < 0.5f || m_clipWHScale > 2)
        {
            m_clipWHScale = -1;
            if(keepClipArea)
            {
                // Inset by a fraction of the displayed image's size. An edge of 0.96 on an image
                // shown 1000 px wide gives 40 px on each side.
                m_pos[0] = min_x + (max_x - min_x) * (1 - def_scale_edge);
                m_pos[1] = min_y + (max_y - min_y) * (1 - def_scale_edge);
                m_pos[2] = max_x - (max_x - min_x) * (1 - def_scale_edge);
                m_pos[3] = max_y - (max_y - min_y) * (1 - def_scale_edge);
            }
            else
            {
                // With keepClipArea false, the box equals the full image bounds.
                m_pos[0] = min_x;
                m_pos[1] = min_y;
                m_pos[2] = max_x;
                m_pos[3] = max_y;
            }

        }
        else
        {
            // Locked ratio. Takes the largest box of that ratio that fits the displayed image.
            // Example: an image shown 800x600 with ratio 2 gives fitH 400 <= 600, so the box is
            // 800x400. With ratio 0.5, fitH is 1600 > 600, so the box is 300x600.
            w = Math.abs(m_w * m_scaleX);
            h = Math.abs(m_h * m_scaleY);
            if(m_degree % 180 != 0)
            {
                float t = w + h;
                h = t - h;
                w = t - h;
            }

            float fitH = w / m_clipWHScale;
            if(fitH > h)
            {
                w = h * m_clipWHScale;
            }
            else
            {
                h = fitH;
            }

            // The ratio box is centred on the image.
            m_pos[0] = m_x + m_centerX - w / 2;
            m_pos[1] = m_y + m_centerY - h / 2;
            m_pos[2] = m_x + m_centerX + w / 2;
            m_pos[3] = m_y + m_centerY + h / 2;
        }
    }
    /**
     * In free mode this keeps an inset box. In ratio mode the flag has no effect, because
     * SetClipWHScale's ratio branch ignores it.
     */
    public void Rotate(int degree)
    {
        Rotate(degree, m_clipWHScale == -1);
    }

    /**
     * Animated form of Rotate(int), with the same keepClipArea choice.
     */
    public void AnimRotate(int degree)
    {
        AnimRotate(degree, m_clipWHScale == -1);
    }

    /**
     * 图片旋转
     * @param del 旋转的角度，计算时会去90的倍数
     */
    public void AnimRotate(int del, boolean keepClipArea)
    {
        // A request made while an animation is running is dropped rather than queued.
        if(!m_isAnim)
        {
            // Records the current pose before Rotate changes the fields, in the same order of
            // steps that onDraw uses.
            m_animMatrix.reset();
            m_animMatrix.postScale(m_scaleX, m_scaleY, m_centerX, m_centerY);
            m_animMatrix.postRotate(m_degree, m_centerX, m_centerY);
            m_animMatrix.postTranslate(m_x, m_y);

            m_isAnim = true;

            float scale1 = (m_frW - def_btn_size) / (float)m_w;
            float scale2 = (m_frH - def_btn_size) / (float)m_h;
            if(scale1 > scale2)
            {
                scale1 = scale2;
            }

            float scale3 = (m_frW - def_btn_size) / (float)m_h;
            float scale4 = (m_frH - def_btn_size) / (float)m_w;
            if(scale3 > scale4)
            {
                scale3 = scale4;
            }

            // The on-screen size changes by the ratio of the fit scales before and after a quarter
            // turn. With usable 1000x800 and a 2000x1000 bitmap, the upright fit is 0.5 and the
            // sideways fit is min(1000/1000, 800/2000) = 0.4, so an upright image animates to
            // 0.4/0.5 = 0.8 of its size.
            if(m_degree % 180 == 0)
            {
                m_animScaleX = scale3 / scale1;
                m_animScaleY = m_animScaleX;
            }
            else
            {
                m_animScaleX = scale1 / scale3;
                m_animScaleY = m_animScaleX;
            }
            m_animDegree = del;

            // The tween runs from 0 to 1 over def_anim_time, eased by def_anim_type. onDraw reads
            // its position each frame.
            m_tween.Init(0, 1, def_anim_time);
            m_tween.M1Start(def_anim_type);
            // The final state is applied at once. Only the drawing is animated, from m_animMatrix
            // towards that state.
            Rotate(del, keepClipArea);
        }
    }

    /**
     * 图片旋转
     * @param del 旋转的角度，计算时会去90的倍数
     */
    public void Rotate(int del, boolean keepClipArea)
    {
        // Integer division drops any part that is not a multiple of 90, toward zero: 135 adds 90,
        // 45 adds nothing, and -90 from 0 gives -90. Java's % keeps the sign, so m_degree stays
        // within -270 to 270.
        m_degree += (del / 90) * 90;
        m_degree %= 360;

        float scale1;
        float scale2;
        // Refits the image for its new orientation. When it is sideways, the bitmap's height lies
        // along the frame's width.
        if(m_degree % 180 == 0)
        {
            scale1 = (m_frW - def_btn_size) / (float)m_w;
            scale2 = (m_frH - def_btn_size) / (float)m_h;
            // Keeps each axis's flip sign while taking the new magnitude. Both axes share one
            // magnitude.
            m_scaleX = Math.signum(m_scaleX) * ((scale1 > scale2)?scale2:scale1);
            m_scaleY = Math.signum(m_scaleY) * Math.abs(m_scaleX);
        }
        else
        {
            scale1 = (m_frW - def_btn_size) / (float)m_h;
            scale2 = (m_frH - def_btn_size) / (float)m_w;
            m_scaleX = Math.signum(m_scaleX) * ((scale1 > scale2)?scale2:scale1);
            m_scaleY = Math.signum(m_scaleY) * Math.abs(m_scaleX);
        }

        // Rebuilds the crop box and bounds for the new size and orientation. Rotate itself does
        // not invalidate, so a caller using it directly must request a redraw.
        SetClipWHScale(m_clipWHScale, keepClipArea);
    }

    /**
     * The scale is applied before the rotation, so on a sideways image the screen's horizontal
     * axis is the bitmap's y axis and scaleY is negated. The bounds are symmetric about the
     * centre, so the crop box stays valid.
     */
    public void FlipH()
    {
        if(m_degree % 180 == 0)
        {
            m_scaleX = -m_scaleX;
        }
        else
        {
            m_scaleY = -m_scaleY;
        }
    }

    /**
     * Mirrors the image on screen by blending an x scale from 1 to -1 about the frame centre. At
     * tween position 0.5 the scale is 1 + (-2)(0.5) = 0, so the image is edge-on at that moment.
     */
    public void AnimFlipH()
    {
        if(!m_isAnim)
        {
            m_animMatrix.reset();
            m_animMatrix.postScale(m_scaleX, m_scaleY, m_centerX, m_centerY);
            m_animMatrix.postRotate(m_degree, m_centerX, m_centerY);
            m_animMatrix.postTranslate(m_x, m_y);

            m_isAnim = true;

            m_animScaleX = -1;
            m_animScaleY = 1;
            m_animDegree = 0;

            m_tween.Init(0, 1, def_anim_time);
            m_tween.M1Start(def_anim_type);
            // The real flip is applied now, and onDraw only interpolates the picture.
            FlipH();
        }
    }

    /**
     * Same axis swap as FlipH, for the vertical direction. Like FlipH it does not invalidate.
     */
    public void FlipV()
    {
        if(m_degree % 180 == 0)
        {
            m_scaleY = -m_scaleY;
        }
        else
        {
            m_scaleX = -m_scaleX;
        }
    }

    /**
     * Vertical counterpart of AnimFlipH. The y scale goes from 1 to -1 and there is no rotation.
     */
    public void AnimFlipV()
    {
        if(!m_isAnim)
        {
            m_animMatrix.reset();
            m_animMatrix.postScale(m_scaleX, m_scaleY, m_centerX, m_centerY);
            m_animMatrix.postRotate(m_degree, m_centerX, m_centerY);
            m_animMatrix.postTranslate(m_x, m_y);

            m_isAnim = true;

            m_animScaleX = 1;
            m_animScaleY = -1;
            m_animDegree = 0;

            m_tween.Init(0, 1, def_anim_time);
            m_tween.M1Start(def_anim_type);
            FlipV();
        }
    }

    /**
     * 获取裁剪后的图
     */
    public Bitmap GetClipBmp()
    {
        // Crops the preview bitmap, so the result has the preview's resolution.
        return GetClipBmp(m_bmp);
    }

    /**
     * 获取剪裁后的图
     * @param size 图片宽高中较大边的最大像素数
     */
    public Bitmap GetClipBmp(int size)
    {
        // Picks the square box size for MakeOutputImg by dividing size by each clip fraction and
        // keeping the smaller factor, so the crop's larger side is at most size. For example, size
        // 1000 with a clip of 0.5 x 0.25 of the image gives 2000 and 4000, so 2000.
        RectF rect = GetClipRect();
        // Width and height of the crop as fractions (0 to 1) of the displayed image. A zero
        // fraction falls back to a factor of size alone.
        float clip_w = Math.abs(rect.left - rect.right);
        float clip_h = Math.abs(rect.top - rect.bottom);
        float scale_w;
        if(clip_w > 0)
        {
            scale_w = size / clip_w;
        }
        else
        {
            scale_w = size;
        }
        float scale_h;
        if(clip_h > 0)
        {
            scale_h = size / clip_h;
        }
        else
        {
            scale_h = size;
        }
        int out_size = (int)((scale_w < scale_h)?scale_w:scale_h);

        // The callback is asked for an image bounded by out_size on both sides. The crop's pixel
        // size then depends on the bitmap it actually returns.
        Bitmap l_bmp = m_cb.MakeOutputImg(m_info, out_size, out_size);
        Bitmap crop_bmp = GetClipBmp(l_bmp);
        // The cropped result is drawn into a new bitmap, so the intermediate one can be released
        // here.
        l_bmp.recycle();
        return crop_bmp;
    }

    /**
     * 按当前剪切框剪裁指定的图
     * @param bmp 要剪裁的图
     */
    public Bitmap GetClipBmp(Bitmap bmp)
    {
        // A missing or recycled bitmap yields null.
        if(bmp == null || bmp.isRecycled())
            return null;

        int w = bmp.getWidth();
        int h = bmp.getHeight();
        // Size of the source once rotated, which is the frame the clip fractions refer to.
        if(m_degree % 180 != 0)
        {
            int tt = w + h;
            h = tt - h;
            w = tt - h;
        }

        RectF rect = GetClipRect();
        // Turns the fractions into whole pixels, rounding half up. With w=1000 and left 0.2504,
        // the edge lands at 250.
        rect.left *= w;
        rect.left = (int)(rect.left + 0.5f);
        rect.top *= h;
        rect.top = (int)(rect.top + 0.5f);
        rect.right *= w;
        rect.right = (int)(rect.right + 0.5f);
        rect.bottom *= h;
        rect.bottom = (int)(rect.bottom + 0.5f);

        w = (int)Math.abs(rect.left - rect.right);
        // Keeps the output at least 1x1 even for a collapsed box.
        if(w < 1) w = 1;
        h = (int)Math.abs(rect.top - rect.bottom);
        if(h < 1) h = 1;

        // From here on w and h are the unrotated source size again, for use as pivots.
        Bitmap crop_bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        w = bmp.getWidth();
        h = bmp.getHeight();

        // Repeats the preview's flip and rotation on the source, using the sign of the scale only,
        // so that the source's pixels are drawn at their own resolution.
        Matrix matrix = new Matrix();
        float scaleX = Math.signum(m_scaleX);
        float scaleY = Math.signum(m_scaleY);
        matrix.postScale(scaleX, scaleY, w / 2f, h / 2f);
        matrix.postRotate(m_degree, w / 2f, h / 2f);
        if(m_degree % 180 != 0)
        {
            // A quarter turn about the centre leaves the rotated image's top-left off the origin.
            // Example: a 400x200 source turned 90 covers a 200x400 box with its left at 100 and
            // top at -100, and translating by (-100, 100) brings that corner to (0, 0).
            matrix.postTranslate((h - w) / 2f, (w - h) / 2f);
        }
        // Shifts the crop's top-left to the output bitmap's origin.
        matrix.postTranslate(-rect.left, -rect.top);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        Canvas canvas = new Canvas(crop_bmp);
        canvas.setDrawFilter(temp_filter);
        canvas.drawBitmap(bmp, matrix, paint);

        return crop_bmp;
    }

    /** 把剪切的比例以剪切框与原图的比较保存 */
    protected RectF GetClipRect()
    {
        // Returns the crop box as fractions of the displayed image's bounding box. Example: an
        // image shown 800x600 with its top-left at (140, 240) and m_pos (340, 390, 740, 690) gives
        // (0.25, 0.25, 0.75, 0.75).
        RectF rect = new RectF();
        float img_w = Math.abs(m_w * m_scaleX);
        float img_h = Math.abs(m_h * m_scaleY);
        if(m_degree % 180 != 0)
        {
            float tt = img_w + img_h;
            img_h = tt - img_h;
            img_w = tt - img_h;
        }

        // Top-left corner of the displayed image's bounding box.
        float left_x = m_x + m_centerX - img_w / 2;
        float top_y = m_y + m_centerY - img_h / 2;
        // Each edge is clamped to the image, so a box reaching past it yields at most 0 or 1.
        rect.left = m_pos[0] - left_x;
        if(rect.left < 0) rect.left = 0;
        else if(rect.left > img_w) rect.left = img_w;
        rect.top = m_pos[1] - top_y;
        if(rect.top < 0) rect.top = 0;
        else if(rect.top > img_h) rect.top = img_h;
        rect.right = m_pos[2] - left_x;
        if(rect.right < 0) rect.right = 0;
        else if(rect.right > img_w) rect.right = img_w;
        rect.bottom = m_pos[3] - top_y;
        if(rect.bottom < 0) rect.bottom = 0;
        else if(rect.bottom > img_h) rect.bottom = img_h;

        rect.left /= img_w;
        rect.top /= img_h;
        rect.right /= img_w;
        rect.bottom /= img_h;

        // Swaps with arithmetic so that left <= right and top <= bottom.
        if(rect.left > rect.right)
        {
            rect.left += rect.right;
            rect.right = rect.left - rect.right;
            rect.left -= rect.right;
        }
        if(rect.top > rect.bottom)
        {
            rect.top += rect.bottom;
            rect.bottom = rect.top - rect.bottom;
            rect.top -= rect.bottom;
        }

        return rect;
    }

    /**
     * These objects are shared by onDraw and the handle painters. Each use resets or sets them
     * before drawing.
     */
    protected Matrix temp_matrix = new Matrix();
    protected Paint temp_paint = new Paint();
    protected PaintFlagsDrawFilter temp_filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Built once from def_dotted_line, with a phase of 1.
     */
    protected PathEffect temp_effect = new DashPathEffect(def_dotted_line, 1);

    @Override
    protected void onDraw(Canvas canvas)
    {
        // Paired with the restore at the end, so the per-handle translations below never leak to
        // the caller's canvas.
        canvas.save();

        if(m_bmp != null && !m_bmp.isRecycled())
        {
            //动画
            if(m_isAnim && !m_tween.M1IsFinish())
            {
                // Blends from no extra transform at 0 to the full extra scale and rotation at 1,
                // both about the frame centre. The blend is applied after the old pose, so the
                // image rotates on screen.
                float dt = m_tween.M1GetPos();
                temp_matrix.set(m_animMatrix);
                temp_matrix.postScale(1 + (m_animScaleX - 1) * dt, 1 + (m_animScaleY - 1) * dt, m_x + m_centerX, m_y + m_centerY);
                temp_matrix.postRotate(m_animDegree * dt, m_x + m_centerX, m_y + m_centerY);
                // During the animation only the image is drawn, with no mask, box or handles.
                canvas.drawBitmap(m_bmp, temp_matrix, null);
                // Asks for the next frame. The loop ends when the tween reports it has finished.
                invalidate();
            }
            else
            {
                // Reached on the first frame after the tween ends, which reopens touch input and
                // new animations.
                m_isAnim = false;
                canvas.setDrawFilter(temp_filter);

                //图
                temp_matrix.reset();
                // Same order of steps as in AnimRotate and AnimFlipH, so the last animated frame
                // and this frame match.
                temp_matrix.postScale(m_scaleX, m_scaleY, m_centerX, m_centerY);
                temp_matrix.postRotate(m_degree, m_centerX, m_centerY);
                temp_matrix.postTranslate(m_x, m_y);

                temp_paint.reset();
                temp_paint.setAntiAlias(true);
                temp_paint.setFilterBitmap(true);
                canvas.drawBitmap(m_bmp, temp_matrix, temp_paint);

                // Half of the displayed image's size, swapped when it is sideways, used to place
                // the mask's outer edges.
                float img_w = Math.abs((m_w + 0) * m_scaleX) / 2;
                float img_h = Math.abs((m_h + 0) * m_scaleY) / 2;
                if(m_degree % 180 != 0)
                {
                    float tt = img_w + img_h;
                    img_h = tt - img_h;
                    img_w = tt - img_h;
                }

                //蒙层
                temp_paint.reset();
                temp_paint.setAntiAlias(true);
                temp_paint.setFilterBitmap(true);
                temp_paint.setStyle(Paint.Style.FILL);

                // The mask is four rectangles around the box. The left and right strips span the
                // image's full height, and the top and bottom strips fill only the space between
                // them, so no area is painted twice.
                temp_paint.setColor(def_mask_color);
                //左
                canvas.drawRect(m_x + m_centerX - img_w, m_y + 0 + m_centerY - img_h, m_pos[0], m_y + 0 + m_centerY + img_h, temp_paint);
                //上
                canvas.drawRect(m_pos[0], m_y + m_centerY - img_h, m_pos[2], m_pos[1], temp_paint);
                //右
                canvas.drawRect(m_pos[2], m_y + 0 + m_centerY - img_h, m_x + 0 + m_centerX + img_w, m_y + 0 + m_centerY + img_h, temp_paint);
                //下
                canvas.drawRect(m_pos[0], m_pos[3], m_pos[2], m_y + m_centerY + img_h, temp_paint);

                //三等分线
                if(def_line_width > 0)
                {
                    temp_paint.reset();
                    temp_paint.setStrokeCap(Paint.Cap.SQUARE);
                    temp_paint.setStrokeJoin(Paint.Join.BEVEL);
                    temp_paint.setStyle(Paint.Style.STROKE);
                    temp_paint.setStrokeWidth(def_line_width);
                    temp_paint.setColor(def_line_color);
                    temp_paint.setPathEffect(temp_effect);
                    temp_paint.setAntiAlias(true);

                    // Dashed guides at one third and two thirds of the box on each axis.
                    float x2 = (m_pos[2] - m_pos[0]) / 3 + m_pos[0];
                    float x3 = (m_pos[2] - m_pos[0]) * 2 / 3 + m_pos[0];
                    float y1 = (m_pos[3] - m_pos[1]) / 3 + m_pos[1];
                    float y2 = (m_pos[3] - m_pos[1]) * 2 / 3 + m_pos[1];
                    canvas.drawLine(x2, m_pos[1], x2, m_pos[3], temp_paint);
                    canvas.drawLine(x3, m_pos[1], x3, m_pos[3], temp_paint);
                    canvas.drawLine(m_pos[0], y1, m_pos[2], y1, temp_paint);
                    canvas.drawLine(m_pos[0], y2, m_pos[2], y2, temp_paint);
                }

                //外线
                if(def_rect_width > 0)
                {
                    temp_paint.reset();
                    temp_paint.setStrokeCap(Paint.Cap.SQUARE);
                    temp_paint.setStrokeJoin(Paint.Join.BEVEL);
                    temp_paint.setStyle(Paint.Style.STROKE);
                    temp_paint.setStrokeWidth(def_rect_width);
                    temp_paint.setColor(def_rect_color);
                    canvas.drawRect(m_pos[0], m_pos[1], m_pos[2], m_pos[3], temp_paint);
                }

                // Each handle is drawn at its anchor after translating the canvas, so the painters
                // draw around the origin. The handle whose index matches m_touchIndex is drawn
                // enlarged.
                canvas.save();
                canvas.translate(m_pos[0], m_pos[1]);
                if(m_touchIndex == 0) DrawBtnLT(canvas, true);
                else DrawBtnLT(canvas, false);
                canvas.restore();

                canvas.save();
                canvas.translate((m_pos[0] + m_pos[2]) / 2, m_pos[1]);
                if(m_touchIndex == 1) DrawBtnCT(canvas, true);
                else DrawBtnCT(canvas, false);
                canvas.restore();

                canvas.save();
                canvas.translate(m_pos[2], m_pos[1]);
                if(m_touchIndex == 2) DrawBtnRT(canvas, true);
                else DrawBtnRT(canvas, false);
                canvas.restore();

                canvas.save();
                canvas.translate(m_pos[2], (m_pos[1] + m_pos[3]) / 2);
                if(m_touchIndex == 3) DrawBtnRC(canvas, true);
                else DrawBtnRC(canvas, false);
                canvas.restore();

                canvas.save();
                canvas.translate(m_pos[2], m_pos[3]);
                if(m_touchIndex == 4) DrawBtnRB(canvas, true);
                else DrawBtnRB(canvas, false);
                canvas.restore();

                canvas.save();
                canvas.translate((m_pos[0] + m_pos[2]) / 2, m_pos[3]);
                if(m_touchIndex == 5) DrawBtnCB(canvas, true);
                else DrawBtnCB(canvas, false);
                canvas.restore();

                canvas.save();
                canvas.translate(m_pos[0], m_pos[3]);
                if(m_touchIndex == 6) DrawBtnLB(canvas, true);
                else DrawBtnLB(canvas, false);
                canvas.restore();

                canvas.save();
                canvas.translate(m_pos[0], (m_pos[1] + m_pos[3]) / 2);
                if(m_touchIndex == 7) DrawBtnLC(canvas, true);
                else DrawBtnLC(canvas, false);
                canvas.restore();
            }

        }

        canvas.restore();
    }

    /**
     * Removes the image and turns off touch handling. onDraw then paints nothing.
     */
    public void ClearAll()
    {
        m_bmp = null;
        m_uiEnabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // While an animation runs or after ClearAll, events are still consumed but change nothing.
        if(m_uiEnabled && !m_isAnim)
        {
            // Dispatches on how many pointers are down. Three or more fall through and do nothing.
            switch(event.getPointerCount())
            {
                case 1:
                {
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            // Stores the start point, and picks the handle or interior (8) under
                            // the finger, or -1 for none.
                            m_downX = event.getX();
                            m_downY = event.getY();
                            m_gammaX = m_downX;
                            m_gammaY = m_downY;
                            m_touchIndex = GetSelectIndex(m_gammaX, m_gammaY);
                            // Snapshot for the drag helpers, which measure from the box as it was
                            // at touch down.
                            m_oldPos[0] = m_pos[0];
                            m_oldPos[1] = m_pos[1];
                            m_oldPos[2] = m_pos[2];
                            m_oldPos[3] = m_pos[3];
                            invalidate();
                            break;
                        }
                        case MotionEvent.ACTION_POINTER_DOWN:
                        case MotionEvent.ACTION_POINTER_2_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                        {
                            switch(m_touchIndex)
                            {
                                case 0:
                                    // In ratio mode the finger is compared with the line through
                                    // the top-left and bottom-right corners. Below or on it, the
                                    // left edge drives the size. Above it, the top edge drives it.
                                    // Either way the bottom-right corner stays fixed.
                                    if(m_clipWHScale > 0)
                                    {
                                        float y = GetY(m_pos[0],m_pos[1],m_pos[2],m_pos[3],event.getX());
                                        if(event.getY() >= y)
                                            Run_M_Left_Scale(event.getX(), 6);
                                        else
                                            Run_M_Top_Scale(event.getY(), 2);
                                    }
                                    else
                                    {
                                        Run_M_Left(event.getX());
                                        Run_M_Top(event.getY());
                                    }
                                    break;
                                case 1:
                                    if(m_clipWHScale > 0)
                                        Run_M_Top_Scale(event.getY(), 1);
                                    else
                                        Run_M_Top(event.getY());
                                    break;
                                // Uses the other diagonal. The right edge or the top edge drives
                                // the size, and the bottom-left corner stays fixed.
                                case 2:
                                    if(m_clipWHScale > 0)
                                    {
                                        float y = GetY(m_pos[2], m_pos[1], m_pos[0], m_pos[3], event.getX());
                                        if(event.getY() >= y)
                                            Run_M_Right_Scale(event.getX(), 4);
                                        else
                                            Run_M_Top_Scale(event.getY(), 0);
                                    }
                                    else
                                    {
                                        Run_M_Right(event.getX());
                                        Run_M_Top(event.getY());
                                    }
                                    break;
                                case 3:
                                    if(m_clipWHScale > 0)
                                        Run_M_Right_Scale(event.getX(), 3);
                                    else
                                        Run_M_Right(event.getX());
                                    break;
                                // Below or on the main diagonal the bottom edge drives the size,
                                // otherwise the right edge does. The top-left corner stays fixed.
                                case 4:
                                    if(m_clipWHScale > 0)
                                    {
                                        float y = GetY(m_pos[0],m_pos[1],m_pos[2],m_pos[3],event.getX());
                                        if(event.getY() >= y)
                                            Run_M_Bottom_Scale(event.getY(), 6);
                                        else
                                            Run_M_Right_Scale(event.getX(), 2);
                                    }
                                    else
                                    {
                                        Run_M_Right(event.getX());
                                        Run_M_Bottom(event.getY());
                                    }
                                    break;
                                case 5:
                                    if(m_clipWHScale > 0)
                                        Run_M_Bottom_Scale(event.getY(), 5);
                                    else
                                        Run_M_Bottom(event.getY());
                                    break;
                                // Below or on the other diagonal the bottom edge drives the size,
                                // otherwise the left edge does. The top-right corner stays fixed.
                                case 6:
                                    if(m_clipWHScale > 0)
                                    {
                                        float y = GetY(m_pos[2], m_pos[1], m_pos[0], m_pos[3], event.getX());
                                        if(event.getY() >= y)
                                            Run_M_Bottom_Scale(event.getY(), 4);
                                        else
                                            Run_M_Left_Scale(event.getX(), 0);
                                    }
                                    else
                                    {
                                        Run_M_Left(event.getX());
                                        Run_M_Bottom(event.getY());
                                    }
                                    break;
                                case 7:
                                    if(m_clipWHScale > 0)
                                        Run_M_Left_Scale(event.getX(), 7);
                                    else
                                        Run_M_Left(event.getX());
                                    break;
                                // Moves the box as a whole from its touch-down position, keeping
                                // its size.
                                case 8:
                                    Run_M(m_oldPos, event.getX(), event.getY());
                                    break;
                            }

                            invalidate();

                            break;
                        }
                        case MotionEvent.ACTION_UP:
                        {
                            // Releasing the finger removes the enlarged handle on the next draw.
                            m_touchIndex = -1;

                            invalidate();

                            break;
                        }
                    }
                    break;
                }
                case 2:
                {
                    switch(event.getAction())
                    {
                        // Starts a pinch. It stores both pointers, takes their midpoint as the pan
                        // reference and their spacing as the baseline, and snapshots the box.
                        case MotionEvent.ACTION_POINTER_1_DOWN:
                        case MotionEvent.ACTION_POINTER_2_DOWN:
                        {
                            m_downX1 = event.getX(0);
                            m_downY1 = event.getY(0);
                            m_downX2 = event.getX(1);
                            m_downY2 = event.getY(1);
                            m_gammaX = (m_downX1 + m_downX2) / 2;
                            m_gammaY = (m_downY1 + m_downY2) / 2;
                            m_touchIndex = 8;
                            m_oldPos[0] = m_pos[0];
                            m_oldPos[1] = m_pos[1];
                            m_oldPos[2] = m_pos[2];
                            m_oldPos[3] = m_pos[3];
                            m_delta = ImageUtils.Spacing(m_downX1 - m_downX2, m_downY1 - m_downY2);

                            invalidate();
                        }
                        break;
                        case MotionEvent.ACTION_MOVE:
                            if(m_touchIndex == 8)
                            {
                                float delta = ImageUtils.Spacing(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                                // Below a spacing of 10 the resize is skipped and only the pan
                                // below applies.
                                if(delta > 10)
                                {
                                    // Scales the start box about its own centre. Example: a start
                                    // spacing of 200 and a current one of 300 give p = 1.5, so a
                                    // 400x300 box becomes 600x450.
                                    float p = delta / m_delta;
                                    float x = (m_oldPos[0] + m_oldPos[2]) / 2;
                                    float y = (m_oldPos[1] + m_oldPos[3]) / 2;
                                    float w1 = (m_oldPos[2] - m_oldPos[0]) * p;
                                    float h1 = (m_oldPos[3] - m_oldPos[1]) * p;

                                    if(m_clipWHScale > 0)
                                    {
                                        // Clamps the size between def_btn_size and the image's
                                        // span, and each clamp resets the other side to keep the
                                        // ratio. Example: ratio 4/3, w1 600 and a span 500 wide
                                        // give 500x375.
                                        if(w1 < def_btn_size)
                                        {
                                            w1 = def_btn_size;
                                            h1 = def_btn_size / m_clipWHScale;
                                        }
                                        if(h1 < def_btn_size)
                                        {
                                            h1 = def_btn_size;
                                            w1 = def_btn_size * m_clipWHScale;
                                        }
                                        if(w1 > max_x - min_x)
                                        {
                                            w1 = max_x - min_x;
                                            h1 = w1 / m_clipWHScale;
                                        }
                                        if(h1 > max_y - min_y)
                                        {
                                            h1 = max_y - min_y;
                                            w1 = h1 * m_clipWHScale;
                                        }
                                    }
                                    else
                                    {
                                        if(w1 < def_btn_size)w1 = def_btn_size;
                                        if(h1 < def_btn_size)h1 = def_btn_size;
                                        if(w1 > max_x - min_x) w1 = max_x - min_x;
                                        if(h1 > max_y - min_y) h1 = max_y - min_y;
                                    }
                                    // Recentres the resized box on its old centre, then shifts it
                                    // back inside the bounds.
                                    m_pos[0] = x - w1 / 2;
                                    if(m_pos[0] < min_x) m_pos[0] = min_x;
                                    else if(m_pos[0] > max_x - w1) m_pos[0] = max_x - w1;

                                    m_pos[1] = y - h1 / 2;
                                    if(m_pos[1] < min_y) m_pos[1] = min_y;
                                    else if(m_pos[1] > max_y - h1) m_pos[1] = max_y - h1;

                                    m_pos[2] = m_pos[0] + w1;
                                    m_pos[3] = m_pos[1] + h1;
                                }

                                // Adds the shift of the two-finger midpoint since the pinch began.
                                // The pinch and the pan therefore combine in one move.
                                Run_M(m_pos, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);

                                invalidate();
                            }
                            break;
                        case MotionEvent.ACTION_POINTER_1_UP:
                        case MotionEvent.ACTION_POINTER_2_UP:
                            // Lifting either finger ends the pinch.
                            m_touchIndex = -1;

                            invalidate();
                            break;
                    }
                    break;
                }
            }
        }

        // Always consumes the event, so this view receives the rest of the gesture.
        return true;
    }

    /**
     * Chooses the closest of nine points (the eight handles, plus the centre as 8) by
     * ImageUtils.Spacing. If none is within def_touch_size, it falls back to 8 for a touch inside
     * the box, or -1 otherwise.
     */
    protected int GetSelectIndex(float x, float y)
    {
        int index = -1;

        float[] delta = new float[9];
        delta[0] = ImageUtils.Spacing(m_pos[0] - x, m_pos[1] - y);
        delta[1] = ImageUtils.Spacing((m_pos[0] + m_pos[2]) / 2 - x, m_pos[1] - y);
        delta[2] = ImageUtils.Spacing(m_pos[2] - x, m_pos[1] - y);
        delta[3] = ImageUtils.Spacing(m_pos[2] - x, (m_pos[1] + m_pos[3]) / 2 - y);
        delta[4] = ImageUtils.Spacing(m_pos[2] - x, m_pos[3] - y);
        delta[5] = ImageUtils.Spacing((m_pos[0] + m_pos[2]) / 2 - x, m_pos[3] - y);
        delta[6] = ImageUtils.Spacing(m_pos[0] - x, m_pos[3] - y);
        delta[7] = ImageUtils.Spacing(m_pos[0] - x, (m_pos[1] + m_pos[3]) / 2 - y);
        delta[8] = ImageUtils.Spacing((m_pos[0] + m_pos[2]) / 2 - x, (m_pos[1] + m_pos[3]) / 2 - y);
        float min = delta[0];
        index = 0;
        // Strict < keeps the lower index on a tie. On a very small box, corners therefore win over
        // edge midpoints.
        for(int i = 1; i < delta.length; i++)
        {
            if(delta[i] < min)
            {
                min = delta[i];
                index = i;
            }
        }
        if(min > def_touch_size) index = -1;
        if(index == -1)
        {
            // Dragging anywhere inside the box moves it, not only near its centre.
            if(x >= m_pos[0] && x <= m_pos[2] && y >= m_pos[1] && y <= m_pos[3]) index = 8;
        }

        return index;
    }

    /**
     * Moves a box of pos's size by the finger's offset from m_gammaX and m_gammaY, clamping so it
     * stays within the bounds. Example: bounds x 100..900 and width 300 keep the left edge between
     * 100 and 600.
     */
    protected void Run_M(float[]pos, float deltaX, float deltaY)
    {
        float w = pos[2] - pos[0];
        // The size is capped at the image span first, so the clamp range below is never empty.
        if(w > max_x - min_x) w = max_x - min_x;
        float h = pos[3] - pos[1];
        if(h > max_y - min_y) h = max_y - min_y;

        //L
        m_pos[0] = pos[0] + deltaX - m_gammaX;
        if(m_pos[0] < min_x) m_pos[0] = min_x;
        else if (m_pos[0] > max_x - w) {
            m_pos[0] = max_x - w;
        }

        //T
        m_pos[1] = pos[1] + deltaY - m_gammaY;
        if(m_pos[1] < min_y) m_pos[1] = min_y;
        else if (m_pos[1] > max_y - h) {
            m_pos[1] = max_y - h;
        }

        m_pos[2] = m_pos[0] + w;
        m_pos[3] = m_pos[1] + h;
    }

    /**
     * Moves the left edge by the finger's horizontal offset, clamped between min_x and a point
     * def_btn_size short of the right edge.
     */
    protected void Run_M_Left(float deltaX)
    {
        //L
        m_pos[0] = m_oldPos[0] + deltaX - m_gammaX;

        if(m_pos[0] < min_x) m_pos[0] = min_x;
        else if (m_pos[0] > m_pos[2] - def_btn_size) {
            m_pos[0] = m_pos[2] - def_btn_size;
        }
    }

    /**
     * Moves the left edge as in Run_M_Left, then sets the height from the width and ratio. If that
     * height does not fit, both sides are reduced to keep the ratio. The right edge always stays
     * fixed, and index selects which other edge is held.
     */
    protected void Run_M_Left_Scale(float deltaX, int index) {
        //L
        m_pos[0] = m_oldPos[0] + deltaX - m_gammaX;

        if(m_pos[0] < min_x) m_pos[0] = min_x;
        else if (m_pos[0] > m_pos[2] - def_btn_size) {
            m_pos[0] = m_pos[2] - def_btn_size;
        }

        // Example: ratio 2 and a right edge at 600 with the left dragged to 100 give w 500 and h
        // 250.
        float w = m_pos[2] - m_pos[0];
        float h = w / m_clipWHScale;

        switch (index)
        {
            //case 6是固定m_pos[3]
            case 0:
            {
                // For index 0 the top edge is held, so the height is limited to the space below
                // it, and below that to def_btn_size.
                if (h > max_y - m_pos[1])
                {
                    h = max_y - m_pos[1];
                    w = h * m_clipWHScale;
                } else if (h < def_btn_size) {
                    h = def_btn_size;
                    w = h * m_clipWHScale;
                }
                m_pos[0] = m_pos[2] - w;
                break;
            }
            case 6:
            {
                // For index 6 the bottom edge is held, so the height is limited to the space above
                // it, and the top is placed from the bottom.
                if (h > m_pos[3] - min_y)
                {
                    h = m_pos[3] - min_y;
                    w = h * m_clipWHScale;
                } else if (h < def_btn_size) {
                    h = def_btn_size;
                    w = h * m_clipWHScale;
                }
                m_pos[0] = m_pos[2] - w;
                m_pos[1] = m_pos[3] - h;
                break;
            }
            default:
            {
                // For the left-centre handle, the height is limited to the full span and then
                // centred on the box's current middle. Example: h 250 with a span of 200 gives
                // 200, so w becomes 400.
                if(h > max_y - min_y)
                {
                    h = max_y - min_y;
                    w = h * m_clipWHScale;
                }
                else if(h < def_btn_size)
                {
                    h = def_btn_size;
                    w = h * m_clipWHScale;
                }

                m_pos[0] = m_pos[2] - w;
                m_pos[1] = (m_pos[1] + m_pos[3]) / 2 - h / 2;
                break;
            }
        }

        // Keeps the box inside the bounds vertically, then places the bottom edge from the top.
        if(m_pos[1] < min_y) m_pos[1] = min_y;
        else if (m_pos[1] > max_y - h) {
            m_pos[1] = max_y - h;
        }

        //B
        m_pos[3] = m_pos[1] + h;
    }

    /**
     * Moves the top edge by the finger's vertical offset, keeping at least def_btn_size above the
     * bottom.
     */
    protected void Run_M_Top(float deltaY)
    {
        //T
        m_pos[1] = m_oldPos[1] + deltaY - m_gammaY;

        if(m_pos[1] < min_y) m_pos[1] = min_y;
        else if (m_pos[1] > m_pos[3] - def_btn_size) {
            m_pos[1] = m_pos[3] - def_btn_size;
        }
    }

    /**
     * Moves the top edge, then sets the width from the height and ratio. The bottom edge always
     * stays fixed, and index chooses whether the left (0) or right (2) edge is held, or whether
     * the width is centred.
     */
    protected void Run_M_Top_Scale(float deltaY, int index) {
        //T
        m_pos[1] = m_oldPos[1] + deltaY - m_gammaY;

        if(m_pos[1] < min_y) m_pos[1] = min_y;
        else if (m_pos[1] > m_pos[3] - def_btn_size) {
            m_pos[1] = m_pos[3] - def_btn_size;
        }

        float h = m_pos[3] - m_pos[1];
        float w = h * m_clipWHScale;

        switch (index)
        {
            //case 2是固定m_pos[2]
            case 0:
            {
                // For index 0 the left edge is held, so the width is limited to the space to its
                // right.
                if (w > max_x - m_pos[0])
                {
                    w = max_x - m_pos[0];
                    h = w / m_clipWHScale;
                } else if (w < def_btn_size) {
                    w = def_btn_size;
                    h = w / m_clipWHScale;
                }
                m_pos[1] = m_pos[3] - h;
                break;
            }
            case 2:
            {
                // For index 2 the right edge is held, and the left is placed from it.
                if (w > m_pos[2] - min_x)
                {
                    w = m_pos[2] - min_x;
                    h = w / m_clipWHScale;
                } else if (w < def_btn_size) {
                    w = def_btn_size;
                    h = w / m_clipWHScale;
                }
                m_pos[1] = m_pos[3] - h;
                m_pos[0] = m_pos[2] - w;
                break;
            }
            default:
            {
                // For the top-centre handle, the width is limited to the full span and centred on
                // the box's current middle.
                if(w > max_x - min_x)
                {
                    w = max_x - min_x;
                    h = w / m_clipWHScale;
                }
                else if(w < def_btn_size)
                {
                    w = def_btn_size;
                    h = w / m_clipWHScale;
                }

                m_pos[1] = m_pos[3] - h;
                m_pos[0] = (m_pos[0] + m_pos[2]) / 2 - w / 2;
                break;
            }
        }

        // Keeps the box inside the bounds horizontally and places the right edge from the left.
        if(m_pos[0] < min_x) m_pos[0] = min_x;
        else if (m_pos[0] > max_x - w) {
            m_pos[0] = max_x - w;
        }

        //R
        m_pos[2] = m_pos[0] + w;
    }

    /**
     * Moves the right edge by the finger's horizontal offset, between def_btn_size past the left
     * edge and max_x.
     */
    protected void Run_M_Right(float deltaX)
    {
        //R
        m_pos[2] = m_oldPos[2] + deltaX - m_gammaX;

        if(m_pos[2] < m_pos[0] + def_btn_size) m_pos[2] = m_pos[0] + def_btn_size;
        else if (m_pos[2] > max_x) {
            m_pos[2] = max_x;
        }
    }

    /**
     * Moves the right edge, then sets the height from the ratio. The left edge always stays fixed,
     * and index chooses whether the top (2) or bottom (4) is held, or whether the height is
     * centred.
     */
    protected void Run_M_Right_Scale(float deltaX, int index) {
        //R
        m_pos[2] = m_oldPos[2] + deltaX - m_gammaX;

        // The minimum width is checked after the maximum, so when the two conflict the minimum
        // wins.
        if(m_pos[2] > max_x)
            m_pos[2] = max_x;
        else if (m_pos[2] < m_pos[0] + def_btn_size)
            m_pos[2] = m_pos[0] + def_btn_size;

        float w = m_pos[2] - m_pos[0];
        float h = w / m_clipWHScale;

        switch (index)
        {
            // For index 2 the top edge is held, so the height is limited to the space below it.
            case 2:
            {
                if (h > max_y - m_pos[1])
                {
                    h = max_y - m_pos[1];
                    w = h * m_clipWHScale;
                } else if (h < def_btn_size) {
                    h = def_btn_size;
                    w = h * m_clipWHScale;
                }
                m_pos[2] = m_pos[0] + w;
                break;
            }
            // For index 4 the bottom edge is held, and the top is placed from it.
            case 4:
            {
                if (h > m_pos[3] - min_y)
                {
                    h = m_pos[3] - min_y;
                    w = h * m_clipWHScale;
                } else if (h < def_btn_size) {
                    h = def_btn_size;
                    w = h * m_clipWHScale;
                }
                m_pos[2] = m_pos[0] + w;
                m_pos[1] = m_pos[3] - h;
                break;
            }
            // For the right-centre handle, the height is limited to the full span and centred on
            // the box's current middle.
            default:
            {
                if(h > max_y - min_y)
                {
                    h = max_y - min_y;
                    w = h * m_clipWHScale;
                }
                else if(h < def_btn_size)
                {
                    h = def_btn_size;
                    w = h * m_clipWHScale;
                }

                m_pos[2] = m_pos[0] + w;
                m_pos[1] = (m_pos[1] + m_pos[3]) / 2 - h / 2;
                break;
            }
        }

        if(m_pos[1] < min_y) m_pos[1] = min_y;
        else if (m_pos[1] > max_y - h) {
            m_pos[1] = max_y - h;
        }

        //B
        m_pos[3] = m_pos[1] + h;
    }

    /**
     * Moves the bottom edge by the finger's vertical offset, between def_btn_size below the top
     * and max_y.
     */
    protected void Run_M_Bottom(float deltaY)
    {
        //B
        m_pos[3] = m_oldPos[3] + deltaY - m_gammaY;

        if(m_pos[3] < m_pos[1] + def_btn_size) m_pos[3] = m_pos[1] + def_btn_size;
        else if(m_pos[3] > max_y) m_pos[3] = max_y;
    }

    /**
     * Moves the bottom edge, then sets the width from the ratio. The top edge always stays fixed,
     * and index chooses whether the right (4) or left (6) edge is held, or whether the width is
     * centred.
     */
    protected void Run_M_Bottom_Scale(float deltaY, int index) {
        //B
        m_pos[3] = m_oldPos[3] + deltaY - m_gammaY;

        if(m_pos[3] > max_y)
            m_pos[3] = max_y;
        else if (m_pos[3] < m_pos[1] + def_btn_size)
            m_pos[3] = m_pos[1] + def_btn_size;

        float h = m_pos[3] - m_pos[1];
        float w = h * m_clipWHScale;

        switch (index)
        {
            //case 4是固定m_pos[2]
            case 4:
            {
                // For index 4 the right edge is held, so the width is limited to the space to its
                // left, and the left is placed from it.
                if (w > m_pos[2] - min_x)
                {
                    w = m_pos[2] - min_x;
                    h = w / m_clipWHScale;
                } else if (w < def_btn_size) {
                    w = def_btn_size;
                    h = w / m_clipWHScale;
                }
                m_pos[3] = m_pos[1] + h;
                m_pos[0] = m_pos[2] - w;
                break;
            }
            case 6:
            {
                // For index 6 the left edge is held, so the width is limited to the space to its
                // right.
                if (w > max_x - m_pos[0])
                {
                    w = max_x - m_pos[0];
                    h = w / m_clipWHScale;
                } else if (w < def_btn_size) {
                    w = def_btn_size;
                    h = w / m_clipWHScale;
                }
                m_pos[3] = m_pos[1] + h;
                break;
            }
            default:
            {
                // For the bottom-centre handle, the width is limited to the full span and centred
                // on the box's current middle.
                if(w > max_x - min_x)
                {
                    w = max_x - min_x;
                    h = w / m_clipWHScale;
                }
                else if(w < def_btn_size)
                {
                    w = def_btn_size;
                    h = w / m_clipWHScale;
                }

                m_pos[3] = m_pos[1] + h;
                m_pos[0] = (m_pos[0] + m_pos[2]) / 2 - w / 2;
                break;
            }
        }

        if(m_pos[0] < min_x) m_pos[0] = min_x;
        else if (m_pos[0] > max_x - w) {
            m_pos[0] = max_x - w;
        }

        //R
        m_pos[2] = m_pos[0] + w;
    }

    /**
     * Returns the y at x on the line through (x1, y1) and (x2, y2). The touch code uses it to tell
     * which side of a box diagonal the finger is on.
     */
    protected static float GetY(float x1, float y1, float x2, float y2, float x)
    {
        // A flat or vertical line would divide by zero below, so it returns y1 instead.
        if(y1 == y2 || x1 == x2)
        {
            return y1;
        }
        else
        {
            float dx = x1 - x2;
            float dy = y1 - y2;
            // Example: the line from (0, 0) to (400, 200) gives dx -400, dy -200 and k 2, so at x
            // 100 it returns 100 / 2 = 50.
            float k = dx / dy;
            return y1 + (x - x1) / k;
        }
    }

    /**
     * Fill colour shared by all the handles.
     */
    protected int def_btn_color = 0xFFE0E0E0;
    /**
     * Corner handle: a filled circle at the origin of radius half the handle size, or 1.3 times
     * that while touched.
     */
    public void DrawBtnLT(Canvas canvas, boolean isTouching)
    {
        temp_paint.reset();
        temp_paint.setAntiAlias(true);
        temp_paint.setFilterBitmap(true);
        temp_paint.setStyle(Paint.Style.FILL);
        temp_paint.setColor(def_btn_color);
        float b = def_btn_size / 2;
        if(isTouching) b *= def_over_scale;
        // Rounds the radius to whole pixels, half up.
        b = (int)(b + 0.5f);
        canvas.drawCircle(0, 0, b, temp_paint);
    }

    /**
     * Top and bottom edge handle: a horizontal bar as wide as the handle size and 2 * def_btn_h2
     * tall, both enlarged while touched.
     */
    public void DrawBtnCT(Canvas canvas, boolean isTouching)
    {
        temp_paint.reset();
        temp_paint.setAntiAlias(true);
        temp_paint.setFilterBitmap(true);
        temp_paint.setStyle(Paint.Style.FILL);
        temp_paint.setColor(def_btn_color);
        float b1 = def_btn_size / 2;
        if(isTouching)
        {
            b1 *= def_over_scale;
        }
        b1 = (int)(b1 + 0.5f);

        float b2 = def_btn_h2;
        if(isTouching)
        {
            b2 *= def_over_scale;
        }
        b2 = (int)(b2 + 0.5f);

        canvas.drawRect(-b1, -b2, b1, b2, temp_paint);
    }

    /**
     * All four corners share the circle.
     */
    public void DrawBtnRT(Canvas canvas, boolean isTouching)
    {
        DrawBtnLT(canvas, isTouching);
    }

    /**
     * Side edge handle: the bar from DrawBtnCT turned upright, with the two half-sizes swapped.
     */
    public void DrawBtnRC(Canvas canvas, boolean isTouching)
    {
        temp_paint.reset();
        temp_paint.setAntiAlias(true);
        temp_paint.setFilterBitmap(true);
        temp_paint.setStyle(Paint.Style.FILL);
        temp_paint.setColor(def_btn_color);
        float b1 = def_btn_size / 2;
        if(isTouching) b1 *= def_over_scale;
        b1 = (int)(b1 + 0.5f);

        float b2 = def_btn_h2;
        if(isTouching) b2 *= def_over_scale;
        b2 = (int)(b2 + 0.5f);

        canvas.drawRect(-b2, -b1, b2, b1, temp_paint);
    }

    public void DrawBtnRB(Canvas canvas, boolean isTouching)
    {
        DrawBtnLT(canvas, isTouching);
    }

    /**
     * The bottom-centre handle matches the top-centre one.
     */
    public void DrawBtnCB(Canvas canvas, boolean isTouching)
    {
        DrawBtnCT(canvas, isTouching);
    }

    public void DrawBtnLB(Canvas canvas, boolean isTouching)
    {
        DrawBtnLT(canvas, isTouching);
    }

    /**
     * The left-centre handle matches the right-centre one.
     */
    public void DrawBtnLC(Canvas canvas, boolean isTouching)
    {
        DrawBtnRC(canvas, isTouching);
    }
}

/*
 * Adds a free-angle fine rotation on top of ClipView's crop view, and saves and restores the crop
 * state. The bitmap ClipView loads is kept as m_orgBmp, and m_bmp becomes a same-size canvas into
 * which DrawMicroDegree paints it rotated by m_microDegree and enlarged by GetScale, so the
 * rotated picture covers the whole canvas. m_orgBmp must be set before SetMicroDegree redraws.
 * GetClipInfo packs rotation, flip signs and crop rect into a ClipInfo, the four-argument SetImg
 * rebuilds the view from one, and the static GetClipBmp crops a full-size bitmap from it without a
 * view.
 */
package cn.garmevio.display;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.RectF;

public class ClipViewV2 extends ClipView
{
    /**
     * Unrotated bitmap that every fine-rotation redraw starts from; m_bmp holds only the rotated
     * copy.
     */
    protected Bitmap m_orgBmp;
    /**
     * Fine rotation in degrees, applied on top of the coarse m_degree. It is not reset when a new
     * image is loaded.
     */
    protected int m_microDegree;

    /**
     * Snapshot of the crop state that can rebuild the view or crop a full-size image through the
     * static GetClipBmp.
     */
    public static class ClipInfo
    {
        public float degree;
        public float microDegree;
        /**
         * Flip factors: 1 keeps an axis, -1 mirrors it.
         */
        public float signX = 1;
        public float signY = 1;

        //旋转前的坐标
        public RectF rect;
    }

    public ClipInfo GetClipInfo()
    {
        ClipInfo info = new ClipInfo();
        info.degree = m_degree;
        info.microDegree = m_microDegree;
        // A zero scale would give signum 0 and collapse the image when the signs are multiplied
        // back in, so 0 is stored as 1.
        info.signX = Math.signum(m_scaleX);
        if(info.signX == 0) info.signX = 1;
        info.signY = Math.signum(m_scaleY);
        if(info.signY == 0) info.signY = 1;
        info.rect = GetClipRect();

        return info;
    }

    public ClipViewV2(Activity activity, int width, int height, Callback callback)
    {
        super(activity, width, height, callback);
    }

    public void ClearAll()
    {
        super.ClearAll();
        m_orgBmp = null;
    }

    /**
     * ClipView loads the bitmap first; its result becomes the original, and m_bmp is replaced by a
     * blank same-size canvas showing it at the current fine angle.
     */
    public void SetImg(Object info, Bitmap bmp, boolean flip)
    {
        super.SetImg(info, bmp, flip);

        if(m_bmp != null)
        {
            m_orgBmp = m_bmp;
            m_bmp = Bitmap.createBitmap(m_orgBmp.getWidth(), m_orgBmp.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            DrawMicroDegree(m_bmp, m_orgBmp, m_microDegree);
        }
    }

    /**
     * Redraws m_bmp from m_orgBmp at the new angle; nothing is drawn while either bitmap is null.
     * The view is not invalidated here.
     */
    public void SetMicroDegree(int sign)
    {
        m_microDegree = sign;
        ClipViewV2.DrawMicroDegree(m_bmp, m_orgBmp, m_microDegree);
    }

    public void SetClipWHScaleAuto(float scale)
    {
        SetClipWHScaleAuto(scale, false);
    }
    /**
     * For ratios between 0.5 and 2, the ratio is inverted so the crop's orientation matches the
     * image's orientation after the coarse rotation. For example, a 400x300 image at 0 degrees
     * asked for 0.75 gets 1/0.75 = 1.33. Other ratios, and square images, pass through unchanged.
     */
    public void SetClipWHScaleAuto(float scale, boolean center)
    {
        boolean vertical = false;
        if(0.5f <= scale && scale <= 2f)
        {
            float w = m_w;
            float h = m_h;
            if(m_degree%180 != 0)
            {
                w = m_h;
                h = m_w;
            }
            if(w > h)
            {
                if(scale < 1f)
                {
                    vertical = true;
                }
            }
            else
            {
                if(h > w)
                {
                    if(scale > 1f)
                    {
                        vertical = true;
                    }
                }
            }
        }
        if(vertical) scale = 1f / scale;
        SetClipWHScale(scale, center);
    }

    /**
     * Rebuilds the view from a saved ClipInfo, or falls back to a plain load when it is null. With
     * no bitmap passed, the callback renders one sized to the frame minus the button margin.
     */
    public void SetImg(Object info, ClipInfo clip_info, Bitmap bmp, boolean flip)
    {
        if(clip_info == null)
        {
            SetImg(info, bmp, flip);
        }
        else
        {
            RectF temp;
            m_info = info;

            if(bmp != null)
            {
                m_bmp = bmp;
            }
            else
            {
                m_bmp = m_cb.MakeShowImg(info, (int)(m_frW - def_btn_size), (int)(m_frH - def_btn_size));
            }
            if(m_bmp == null)
            {
                invalidate();
                return;
            }

            m_w = m_bmp.getWidth();
            m_h = m_bmp.getHeight();
            m_centerX = (float)m_w / 2;
            m_centerY = (float)m_h / 2;
            m_x = (m_frW - m_w) / 2;
            m_y = (m_frH - m_h) / 2;
            m_degree = (int)clip_info.degree;
            m_touchIndex = -1;

            // rotated size used only for fitting the view, the fields keep the bitmap size
            int w = m_w;
            int h = m_h;
            if(m_degree % 180 != 0)
            {
                int temp_size = w;
                w = h;
                h = temp_size;
            }

            // Fit scale is the smaller of the two frame ratios, taken on the rotated size. The
            // saved signs are then applied so flips are restored.
            float scale_x = (m_frW - def_btn_size) / (float)w;
            float scale_y = (m_frH - def_btn_size) / (float)h;
            m_scaleX = scale_x > scale_y ? scale_y : scale_x;
            m_scaleY = m_scaleX;
            m_scaleX *= clip_info.signX;
            m_scaleY *= clip_info.signY;
            m_clipWHScale = -1f;

            // Half-width and half-height of the displayed image, swapped when rotated by 90 or
            // 270. They set the bounds min_x..max_x and min_y..max_y around the image center.
            float del_x = Math.abs(m_scaleX * m_centerX);
            float del_y = Math.abs(m_scaleY * m_centerY);
            if(m_degree % 180 != 0)
            {
                temp = new RectF(del_y, del_x, del_y, del_x);
            }
            else
            {
                temp = new RectF(del_x, del_y, del_x, del_y);
            }

            min_x = m_x + m_centerX - temp.left;
            min_y = m_y + m_centerY - temp.top;
            max_x = m_x + m_centerX + temp.right;
            max_y = m_y + m_centerY + temp.bottom;

            // Saved rect values are read as fractions of the displayed span and clamped to 0..1.
            // On an 800-pixel span, left 0.25 gives min_x + 200.
            m_pos[0] = min_x + (temp.right + temp.left) * limit01(clip_info.rect.left);//ll
            m_pos[1] = min_y + (temp.bottom + temp.top) * limit01(clip_info.rect.top);//tl
            m_pos[2] = min_x + (temp.right + temp.left) * limit01(clip_info.rect.right);//rb
            m_pos[3] = min_y + (temp.bottom + temp.top) * limit01(clip_info.rect.bottom);//bb

            // The original must be stored before SetMicroDegree, because that call draws from
            // m_orgBmp into the fresh blank m_bmp.
            if(m_bmp != null)
            {
                m_orgBmp = m_bmp;
                m_bmp = Bitmap.createBitmap(m_orgBmp.getWidth(), m_orgBmp.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            }
            SetMicroDegree((int)clip_info.microDegree);

            invalidate();
        }
    }

    protected float limit01(float v)
    {
        if(v > 1f) return 1f;
        else if(v < 0f) return 0f;
        return v;
    }

    /**
     * When the fine angle is not a multiple of 180, the size limit is enlarged by the same factor
     * as the preview. For a square at 45 degrees, 1000 becomes 1414. Because maxSize is an int,
     * the product is truncated, and it is kept at least 1.
     */
    public Bitmap GetClipBmp(int maxSize)
    {
        Bitmap bmp = null;
        if(maxSize > 0)
        {
            if(Math.abs(m_microDegree % 180) != 0)
            {
                float temp = ClipViewV2.GetScale(m_w, m_h, m_microDegree);
                maxSize *= temp;
                if(maxSize < 1) maxSize = 1;
            }
            bmp = super.GetClipBmp(maxSize);
        }
        return bmp;
    }

    /**
     * Full-resolution path: the source is drawn rotated into a canvas shrunk by GetInvertScale.
     * Since DrawMicroDegree multiplies GetScale by this shrink, the net scale is about 1, so
     * pixels keep their size and only the covered middle remains. The temporary is recycled once
     * super has returned.
     */
    public Bitmap GetClipBmp(Bitmap bmp)
    {
        Bitmap bmp2 = null;
        if(bmp != null)
        {
            if(Math.abs(m_microDegree % 360) != 0)
            {
                float temp = ClipViewV2.GetInvertScale(bmp.getWidth(), bmp.getHeight(), m_microDegree);
                int w = (int)(bmp.getWidth() * temp);
                int h = (int)(bmp.getHeight() * temp);
                if(w < 1) w = 1;
                if(h < 1) h = 1;
                Bitmap tempBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                DrawMicroDegree(tempBmp, bmp, m_microDegree);
                bmp2 = super.GetClipBmp(tempBmp);
                tempBmp.recycle();
            }
            else bmp2 = super.GetClipBmp(bmp);
        }
        return bmp2;
    }

    /**
     * Clears bmp_src and draws bmp_temp into it: centered, scaled about the destination center,
     * then rotated about it. The size ratio uses widths only. With equal sizes the image is
     * enlarged by GetScale; with a destination shrunk by GetInvertScale the net scale is about 1.
     */
    public static void DrawMicroDegree(Bitmap bmp_src, Bitmap bmp_temp, int degree)
    {
        if((bmp_src != null) && (bmp_temp != null))
        {
            float scale = ClipViewV2.GetScale(bmp_temp.getWidth(), bmp_temp.getHeight(), degree);
            scale *= (float)bmp_src.getWidth() / bmp_temp.getWidth();
            Matrix temp = new Matrix();
            temp.reset();

            temp.postTranslate((float)(bmp_src.getWidth() - bmp_temp.getWidth()) / 2, (float)(bmp_src.getHeight() - bmp_temp.getHeight()) / 2);
            temp.postScale(scale, scale, (float)bmp_src.getWidth() / 2, (float)bmp_src.getHeight() / 2);
            temp.postRotate(degree, (float)bmp_src.getWidth() / 2, (float)bmp_src.getHeight() / 2);

            Canvas canvas = new Canvas(bmp_src);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bmp_temp, temp, p);

        }
    }

    /**
     * Returns the enlargement that makes a width x height image, rotated by degree, still cover
     * its original box. Angles are folded into 0..90. At exactly 90 the result is long side /
     * short side, e.g. 200x100 gives 2. Otherwise it computes 2 * half-diagonal * cos(|angle -
     * atan(long/short)|) / short. For 100x100 at 45 degrees: angle_2 = 0, half-diagonal 70.71, so
     * scale = 1.414. Non-positive sizes return 1.
     */
    public static float GetScale(int width, int height, int degree)
    {
        //求scale值，使长边*scale等于短边对角线
        float scale = 1f;
        boolean horizontal_l;//水平为长边

        if(width <= 0 || height <= 0)
        {
            return scale;
        }

        degree = Math.abs(degree % 180);
        if(degree != 0)
        {
            if(degree == 90)
            {
                if(width > height)//horizontal
                {
                    scale = (float)width / height;
                }
                else
                {
                    scale = (float)height / width;
                }
            }
            else
            {
                //求对角线与边夹角
                if(degree > 90)
                {
                    degree = 180 - degree;
                }
                double angle = (double)degree * Math.PI / 180d;//求夹角(范围0~90)

                if(width > height)//horizontal
                {
                    horizontal_l = true;
                }
                else
                {
                    horizontal_l = false;
                }
                double b1;
                double b2;
                if(horizontal_l)
                {
                    b1 = width;
                    b2 = height;
                }
                else
                {
                    b1 = height;
                    b2 = width;
                }

                //求长边与对角线夹角
                double angle_2 = Math.abs(angle - Math.atan(b1 / b2));

                //求对角线长度
                double diagonal = Math.sqrt(Math.pow((double)width / 2, 2) + Math.pow((double)height / 2, 2));

                //求比例
                scale = (float)(diagonal * Math.cos(angle_2) * 2 / b2);
            }
        }
        return scale;
    }

    //与GetScale互为反操作，区别是这个是把长边缩放
    public static float GetInvertScale(int width, int height, int degree)
    {
        //求scale值，使短边*scale等于长边对角线
        float scale = 1f;
        boolean horizontal_l;//水平为长边

        if(width <= 0 || height <= 0)
        {
            return scale;
        }

        degree = Math.abs(degree % 180);
        if(degree != 0)
        {
            if(degree == 90)
            {
                if(width < height)//vertical
                {
                    scale = (float)width / height;
                }
                else
                {
                    scale = (float)height / width;
                }
            }
            else
            {
                //求对角线与边夹角
                if(degree > 90)
                {
                    degree = 180 - degree;
                }
                double angle = (double)degree * Math.PI / 180d;//求夹角(范围0~90)

                if(width > height)//horizontal
                {
                    horizontal_l = true;
                }
                else
                {
                    horizontal_l = false;
                }
                double b1;
                double b2;
                if(horizontal_l)
                {
                    b1 = width;
                    b2 = height;
                }
                else
                {
                    b1 = height;
                    b2 = width;
                }

                //求长边与对角线夹角
                double angle_2 = Math.abs(angle - Math.atan(b1 / b2));

                //求对角线长度
                double diagonal = Math.sqrt(Math.pow((double)width / 2, 2) + Math.pow((double)height / 2, 2));

                //求比例
                scale = (float)(b2 / (diagonal * Math.cos(angle_2) * 2));
            }
        }
        return scale;
    }

    /**
     * Crops a full-size bitmap from a ClipInfo without a view. It first applies the rounded fine
     * angle by shrinking the canvas as GetClipBmp(Bitmap) does, then the flips, then the coarse
     * rotation.
     */
    public static Bitmap GetClipBmp(Bitmap bmp, ClipInfo clip_info)
    {
        Bitmap new_bmp = null;
        if(bmp != null && !bmp.isRecycled() && clip_info != null)
        {
            {
                int microDegree = Math.round(clip_info.microDegree);
                if(Math.abs(microDegree % 180) != 0)
                {
                    float scale = ClipViewV2.GetInvertScale(bmp.getWidth(), bmp.getHeight(), microDegree);
                    int w = (int)(bmp.getWidth() * scale);
                    int h = (int)(bmp.getHeight() * scale);
                    if(w < 1) w = 1;
                    if(h < 1) h = 1;
                    Bitmap tempBmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    DrawMicroDegree(tempBmp, bmp, microDegree);
                    bmp = tempBmp;
                }
            }

            float scale_x = (float)bmp.getWidth();
            float scale_y = (float)bmp.getHeight();
            if(clip_info.degree % (float)180 != 0f)
            {
                // Swaps width and height arithmetically, so the crop fractions are measured on the
                // rotated image size.
                scale_x += scale_y;
                scale_y = scale_x - scale_y;
                scale_x = scale_x - scale_y;
            }
            RectF display_rect = new RectF(clip_info.rect);
            // Fractions become pixels rounded half up: 0.3 on 205 pixels is 61.5, which becomes
            // 62.
            display_rect.left *= scale_x;
            display_rect.left = (int)(display_rect.left + (float)0.5);
            display_rect.top *= scale_y;
            display_rect.top = (int)(display_rect.top + (float)0.5);
            display_rect.right *= scale_x;
            display_rect.right = (int)(display_rect.right + (float)0.5);
            display_rect.bottom *= scale_y;
            display_rect.bottom = (int)(display_rect.bottom + (float)0.5);
            // Each output side is at least 1 pixel, because createBitmap rejects zero sizes.
            new_bmp = Bitmap.createBitmap(
                    (int)Math.abs(display_rect.left - display_rect.right) < 1? 1 : (int)Math.abs(display_rect.left - display_rect.right),
                    (int)Math.abs(display_rect.top - display_rect.bottom) < 1? 1 : (int)(Math.abs(display_rect.top - display_rect.bottom)),
                    Bitmap.Config.ARGB_8888);
            scale_x = (float)bmp.getWidth();
            scale_y = (float)bmp.getHeight();
            Matrix temp = new Matrix();
            // Flip about the center, then rotate about it. At 90 or 270 degrees the rotated bounds
            // must be shifted back to the origin. For 400x200: rotating about (200,100) leaves x
            // in 100..300 and y in -100..300, and the shift of (-100, 100) brings them to 0..200
            // and 0..400.
            temp.postScale(clip_info.signX, clip_info.signY, scale_x / 2, scale_y / 2);
            temp.postRotate(clip_info.degree, scale_x / 2, scale_y / 2);
            if(clip_info.degree % (float)180 != 0f)
            {
                temp.postTranslate((scale_y - scale_x) / 2, (scale_x - scale_y) / 2);
            }
            // Moves the crop's top-left to the origin, so drawing keeps only the crop region.
            temp.postTranslate(-display_rect.left, -display_rect.top);

            Paint p = new Paint();
            p.setAntiAlias(true);
            p.setFilterBitmap(true);
            Canvas canvas = new Canvas(new_bmp);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawBitmap(bmp, temp, p);
        }
        return new_bmp;
    }
}

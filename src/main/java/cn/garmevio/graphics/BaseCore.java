/*
 * Abstract touch surface that maps between logical shape coordinates and screen coordinates and
 * routes touch gestures to subclass hooks. m_origin holds the view-wide offset, pivot and zoom.
 * GetShowPos applies that mapping, GetLogicPos undoes it, and GetShowMatrix builds a shape's full
 * screen matrix from it, which GetSelectIndex uses for hit testing. onTouchEvent records finger
 * positions, then dispatches by pointer count and action to the abstract hooks that subclasses
 * implement. Init must run before any mapping, since every mapping reads m_origin.
 */
package cn.garmevio.graphics;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.garmevio.imagecore.ProcessorV2;

import java.util.ArrayList;

abstract public class BaseCore extends SurfaceView {
    protected SurfaceHolder m_holder;
    /**
     * View-wide transform. m_x/m_y is the screen offset, m_centerX/Y is the pivot for scaling
     * (half the width and height after Init), and m_scaleX/Y is the zoom applied on top of every
     * shape's own scale.
     */
    public ShapeEx m_origin;
    /**
     * Starts with the same size and center as m_origin; nothing in this class reads it afterwards.
     */
    public ShapeEx m_viewport;
    protected ShapeEx m_target;

    /**
     * When false, onTouchEvent skips all dispatch but still consumes the event.
     */
    protected boolean m_uiEnabled;

    /**
     * Set by onTouchEvent just before OddDown, so OddDown and the later Move calls can read the
     * starting point.
     */
    protected float m_downX;//按下时手指的位置.单手(Odd)
    protected float m_downY;

    protected float m_oldX;
    protected float m_oldY;
    protected float m_oldDegree;
    protected float m_oldScaleX;
    protected float m_oldScaleY;

    /**
     * Both fingers' positions when the second pointer goes down, taken from pointer index 0 and
     * index 1 and stored before EvenDown runs.
     */
    protected float m_downX1;//按下时手指的位置.双手(Even)
    protected float m_downY1;
    protected float m_downX2;
    protected float m_downY2;
    protected float m_beta;
    protected float m_delta;
    protected float m_gammaX;
    protected float m_gammaY;

    public BaseCore(Context context, int w, int h) {
        super(context);
        Init(w, h);
    }

    /**
     * GetHolder and SetHolder both lock this view, so a holder set on one thread is seen by
     * another thread that reads it through GetHolder.
     */
    synchronized public SurfaceHolder GetHolder()
    {
        return m_holder;
    }
    protected void GetLogicPos(float[] out, float[] in)
    {
        float[] dst = out;
        float[] src = in;
        // Rounds the length down to even, so a trailing unpaired value is ignored (length 5
        // processes 4). out must be at least that long, and it may be the same array as in.
        int c = src.length / 2 * 2;
        for(int i = 0; i < c; i += 2)
        {
            // Inverse of GetShowPos: remove the offset, then undo the scale about the center. With
            // m_x 10, centerX 50 and scaleX 2, screen 80 gives 80-10=70, then (70-50)/2+50=60. A
            // zero scale yields infinite or NaN floats rather than an exception.
            dst[i] = src[i] - m_origin.m_x;
            dst[i] = (dst[i] - m_origin.m_centerX) / m_origin.m_scaleX + m_origin.m_centerX;
            dst[i + 1] = src[i + 1] - m_origin.m_y;
            dst[i + 1] = (dst[i + 1] - m_origin.m_centerY) / m_origin.m_scaleY + m_origin.m_centerY;
        }
    }

    protected int GetSelectIndex(ArrayList<ShapeEx> list, float x, float y)
    {
        int ret = -1;
        float[] matrix = new float[9];
        ShapeEx shape = null;
        int c = list.size();
        Matrix showMatrix = new Matrix();
        // Scans from the last entry down, so where shapes overlap, the one later in the list wins.
        // An empty list or a miss leaves -1.
        for(int i = c - 1; i >= 0; i--)
        {
            shape = list.get(i);
            // The hit test gets the shape's screen matrix and its unscaled width and height. The
            // shape's own scale and the view zoom reach it only through the matrix.
            GetShowMatrix(showMatrix, shape);
            showMatrix.getValues(matrix);
            if(ProcessorV2.IsSelectTarget(showMatrix, shape.m_w, shape.m_h, x, y))
            {
                ret = i;
                break;
            }
        }
        return ret;
    }//传回GetTarget的最上层对象id(-1为没有)

    protected void GetShowMatrix(Matrix out, ShapeEx in)
    {
        ShapeEx src = in;
        // The shape's logical center, converted to screen space. Scaling and rotation later pivot
        // on that screen point.
        float[] pos = {src.m_x + src.m_centerX, src.m_y + src.m_centerY}; //中心点
        // Steps run in the order flip, translate, scale, rotate, each post-concatenated. For
        // example, m_x 0 and centerX 20, with origin offset 0 and scale 1, give showPos 20 and a
        // translation of 0.
        float[] showPos = new float[2];
        GetShowPos(showPos, pos);
        // Reset first so nothing already in out leaks in; with no flip, the chain starts from
        // identity.
        out.reset();

        //flip
        if(src.m_flip == Shape.Flip.VERTICAL)
        {
            // Vertical mirror inside the shape's own box: y becomes h - y, so the flipped content
            // still spans 0..h before translation.
            float[] matrix = {
                    1, 0, 0,
                    0, -1, src.m_h,
                    0, 0, 1
            };
            out.setValues(matrix);
        }
        else if(src.m_flip == Shape.Flip.HORIZONTAL)
        {
            // Horizontal mirror: x becomes w - x, keeping the content within 0..w.
            float[] matrix = {
                    -1, 0, src.m_w,
                    0, 1, 0,
                    0, 0, 1
            };
            out.setValues(matrix);
        }

        //平移
        out.postTranslate(showPos[0] - src.m_centerX, showPos[1] - src.m_centerY);

        //缩放
        out.postScale(src.m_scaleX * m_origin.m_scaleX, src.m_scaleY * m_origin.m_scaleY, showPos[0], showPos[1]);

        //旋转
        out.postRotate(src.m_degree, showPos[0], showPos[1]);
    }

    protected void GetShowPos(float[] out, float[] in)
    {
        //逻辑坐标转显示坐标
        float[] dst = out;
        float[] src = in;
        // Uses the same even-length rule as GetLogicPos. With centerX 50, scaleX 2 and m_x 10,
        // logical 60 gives (60-50)*2+10+50=80.
        int c = src.length / 2 * 2;
        for(int i = 0; i < c; i += 2)
        {
            dst[i] = (src[i] - m_origin.m_centerX) * m_origin.m_scaleX + m_origin.m_x + m_origin.m_centerX;
            dst[i + 1] = (src[i + 1] - m_origin.m_centerY) * m_origin.m_scaleY + m_origin.m_y + m_origin.m_centerY;
        }
    }

    /**
     * Called from the constructor, so a subclass override runs before that subclass's own field
     * initializers. Centers are half the size, so w 720 gives centerX 360.
     */
    protected void Init(int w, int h)
    {
        m_origin = new ShapeEx();
        m_origin.m_w = w;
        m_origin.m_h = h;
        m_origin.m_centerX = m_origin.m_w / 2.0f;
        m_origin.m_centerY = m_origin.m_h / 2.0f;

        m_viewport = new ShapeEx();
        m_viewport.m_w = m_origin.m_w;
        m_viewport.m_h = m_origin.m_h;
        m_viewport.m_centerX = m_origin.m_centerX;
        m_viewport.m_centerY = m_origin.m_centerY;

        m_target = null;
        m_uiEnabled = true;
    }

    synchronized public void SetHolder(SurfaceHolder holder)
    {
        m_holder = holder;
    }

    public void SetUIEnabled(boolean enabled)
    {
        m_uiEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Always returns true, so the view keeps receiving the gesture even while the UI is
        // disabled or the pointer count is not 1 or 2.
        if(m_uiEnabled)
        {
            // Events with three or more pointers are ignored.
            switch(event.getPointerCount())
            {
                case 1://单手指
                {
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        {
                            m_downX = event.getX();
                            m_downY = event.getY();
                            OddDown(event);
                            break;
                        }

                        case MotionEvent.ACTION_MOVE:
                        {
                            Move(event);
                            break;
                        }

                        case MotionEvent.ACTION_UP:
                        {
                            OddUp(event);
                            break;
                        }

                        // Single-pointer actions other than down, move and up, such as cancel, go
                        // to Unknown.
                        default:
                        {
                            Unknown(event);
                            break;
                        }
                    }
                    break;
                }

                case 2://双手指(缩放、旋转)
                {
                    // Raw getAction is compared, so pointer actions for index 0 and for index 1
                    // arrive as distinct constants. Two-pointer actions not listed here are
                    // dropped.
                    switch(event.getAction())
                    {
                        case MotionEvent.ACTION_POINTER_DOWN:
                        case MotionEvent.ACTION_POINTER_2_DOWN:
                        {
                            //记录当前状态
                            m_downX1 = event.getX(0);
                            m_downY1 = event.getY(0);
                            m_downX2 = event.getX(1);
                            m_downY2 = event.getY(1);
                            EvenDown(event);
                            break;
                        }

                        case MotionEvent.ACTION_MOVE:
                        {
                            MoveScaleRotation(event);
                            break;
                        }

                        // The lifted finger's index picks the hook: EvenUp1 for index 0, EvenUp2
                        // for index 1.
                        case MotionEvent.ACTION_POINTER_UP:
                        {
                            EvenUp1(event);
                            break;
                        }

                        case MotionEvent.ACTION_POINTER_2_UP:
                        {
                            EvenUp2(event);
                            break;
                        }
                    }
                    break;
                }
            }
        }
        return true;
    }//触屏处理

    protected abstract void EvenUp1(MotionEvent event);

    protected abstract void EvenUp2(MotionEvent event);

    protected abstract void PostInvalidate();

    protected abstract void Move(MotionEvent event);

    protected abstract void MoveScaleRotation(MotionEvent event);

    protected abstract void OddUp(MotionEvent event);

    protected abstract void OddDown(MotionEvent event);

    protected abstract void EvenDown(MotionEvent event);

    protected abstract void Unknown(MotionEvent event);
}

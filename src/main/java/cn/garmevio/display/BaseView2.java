/*
 * Abstract touch view that sends touch events to subclass hooks, chosen by the number of pointers,
 * after first storing the down coordinates. m_origin holds a whole-canvas pan (m_x, m_y), scale
 * and center. GetLogicPos and GetShowPos use it to convert between logical and on-screen points.
 * GetShowMatrix builds each shape's on-screen matrix from those points, and GetSelectIndex
 * hit-tests shapes with that matrix.
 */
package cn.garmevio.display;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import cn.garmevio.graphics.Shape;
import cn.garmevio.graphics.ShapeEx;
import cn.garmevio.imagecore.ProcessorV2;

import java.util.ArrayList;

@Deprecated
public abstract class BaseView2 extends View
{
	public ShapeEx m_origin;
	public ShapeEx m_viewport;
	
	protected ShapeEx m_target;
	protected boolean m_uiEnabled;

	protected float m_downX;
	protected float m_downY;
	protected float m_downX1;
	protected float m_downY1;
	protected float m_downX2;
	protected float m_downY2;

	protected float m_oldX;
	protected float m_oldY;
	protected float m_oldScaleX;
	protected float m_oldScaleY;
	protected float m_oldDegree;

	protected float m_gammaX;
	protected float m_gammaY;
	protected float m_beta;
	protected float m_delta;

	public BaseView2(Context context, int viewWidth, int viewHeight)
	{
		super(context);
		
		Init(viewWidth, viewHeight);
	}
	
	/**
	 * Both shapes start as the full view size, centered. For example, 480x800 gives a center of
	 * (240, 400). No target is selected and touch input is enabled.
	 */
	protected void Init(int viewWidth, int viewHeight)
	{
		m_origin = new ShapeEx();
		m_origin.m_w = viewWidth;
		m_origin.m_h = viewHeight;
		m_origin.m_centerX = (viewWidth / 2.0f);
		m_origin.m_centerY = (viewHeight / 2.0f);

		m_viewport = new ShapeEx();
		m_viewport.m_w = m_origin.m_w;
		m_viewport.m_h = m_origin.m_h;
		m_viewport.m_centerX = m_origin.m_centerX;
		m_viewport.m_centerY = m_origin.m_centerY;

		m_target = null;
		m_uiEnabled = true;
	}
	
	public void SetUIEnabled(boolean uiEnabled)
	{
		m_uiEnabled = uiEnabled;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
        // While disabled, events are still consumed because true is returned, but no coordinates
        // are stored and no hook runs.
        if (m_uiEnabled) {
        	// Only one or two pointers are handled; events with three or more pointers are
        	// ignored.
        	switch (event.getPointerCount())
            {
            case 1:
            	int action = event.getAction();
            	switch (action)
                {
                case MotionEvent.ACTION_DOWN:
                	m_downX = event.getX();
                	m_downY = event.getY();
                	OddDown(event);
                	break;
                case MotionEvent.ACTION_MOVE:
                	Move(event);
                	break;
                case MotionEvent.ACTION_UP:
                	OddUp(event);
                	break;
                default:
                	Unknown(event);
                	break;
                }
                break;
            case 2:
            	action = event.getAction();
            	switch (action)
                {
                case MotionEvent.ACTION_MOVE:
                	MoveScaleRotation(event);
                	break;
                // Both pointer-down codes record the positions of pointers 0 and 1 before
                // EvenDown, so pinch and rotate steps can be measured from them.
                case MotionEvent.ACTION_POINTER_1_DOWN:
                case MotionEvent.ACTION_POINTER_2_DOWN:
                	//记录初始坐标
    				m_downX1 = event.getX(0);
    				m_downY1 = event.getY(0);
    				m_downX2 = event.getX(1);
    				m_downY2 = event.getY(1);

                	EvenDown(event);
                	break;
                case MotionEvent.ACTION_POINTER_1_UP:
                	EvenUp1(event);
                	break;
                case MotionEvent.ACTION_POINTER_2_UP:
                	EvenUp2(event);
                	break;
                }
                break;
            }
		}
		
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
	}
	
	/**
	 * Walks the list from the end so the last shape, the one drawn on top, wins when shapes
	 * overlap. Returns -1 when no shape contains (x, y).
	 */
	protected int GetSelectIndex(ArrayList<ShapeEx> shapeList, float x, float y)
	{
		float[] tempMatrix = new float[9];

		int surfePicCount = shapeList.size();
		Matrix matrix = new Matrix();
		for (int i = surfePicCount - 1; i >= 0; i--) {
			ShapeEx shape = shapeList.get(i);
			GetShowMatrix(matrix, shape);
			//得到图片在窗口中的位置信息
			matrix.getValues(tempMatrix);
			if (ProcessorV2.IsSelectTarget(matrix, shape.m_w, shape.m_h, x, y)) {
				return i;
			}
		}

		return -1;
	}
	
	/**
	 * Inverse of GetShowPos. With centerX 240, m_x 10 and scaleX 2, an on-screen x of 290 gives
	 * (290-10-240)/2+240 = 260. The length is rounded down to even, so a trailing odd value is
	 * skipped. Each pair is read before it is written, so in and out can be the same array.
	 */
	protected void GetLogicPos(float[] out, float[] in)
	{
		int len = (in.length / 2 * 2);
        float tempX;
        float tempY;
        for (int i = 0; i < len; i += 2)
        {
            tempX = in[i];
            tempY = in[i+1];
            out[i] = (tempX - m_origin.m_x - m_origin.m_centerX) / m_origin.m_scaleX + m_origin.m_centerX;
            out[i+1] = (tempY - m_origin.m_y -  m_origin.m_centerY) / m_origin.m_scaleY + m_origin.m_centerY;
        }
	}
	
	protected void GetShowPos(float[] out, float[] in)
	{
		int len = (in.length / 2*2);
        float tempX;
        float tempY;
        for (int i = 0; i < len; i += 2)
        {
            tempX = in[i];
            tempY = in[i+1];
            // Forward mapping: scale about the origin center, then shift. Logical 260 gives
            // (260-240)*2+10+240 = 290.
            out[i] = (tempX - m_origin.m_centerX) * m_origin.m_scaleX + m_origin.m_x + m_origin.m_centerX;
            out[i+1] = (tempY - m_origin.m_centerY) * m_origin.m_scaleY + m_origin.m_y + m_origin.m_centerY;
        }
	}
	
	/**
	 * The shape's center goes through GetShowPos. The matrix then flips within the shape's own
	 * box, moves the local center onto that screen point, and scales and rotates about it.
	 * Changing this order would scale or rotate around the wrong point.
	 */
	protected void GetShowMatrix(Matrix matrix, ShapeEx shape)
	{
		float[] tcp = new float[2];
		float[] cp = new float[2];
		cp[0] = shape.m_x + shape.m_centerX;
		cp[1] = shape.m_y + shape.m_centerY;
		GetShowPos(tcp, cp);
		matrix.reset();
		if(shape.m_flip == Shape.Flip.VERTICAL)
		{
			// Vertical flip maps y to m_h - y, so the flipped image stays within 0..m_h.
			matrix.setValues(new float[] { 1, 0, 0, 0, -1, shape.m_h, 0, 0, 1});
		}
		else if(shape.m_flip == Shape.Flip.HORIZONTAL)
		{
			matrix.setValues(new float[] { -1, 0, shape.m_w, 0, 1, 0, 0, 0, 1});
		}
		matrix.postTranslate(tcp[0]-shape.m_centerX, tcp[1]-shape.m_centerY);
		matrix.postScale(shape.m_scaleX*m_origin.m_scaleX, shape.m_scaleY*m_origin.m_scaleY, tcp[0], tcp[1]);
		matrix.postRotate(shape.m_degree, tcp[0], tcp[1]);
	}
	
	/**
	 * Hooks called by onTouchEvent: Odd* for one pointer, Even* for two pointers, and Unknown for
	 * other single-pointer actions.
	 */
	protected abstract void OddDown(MotionEvent event);
	
	protected abstract void EvenUp1(MotionEvent event);
	
	protected abstract void EvenUp2(MotionEvent event);
	
	protected abstract void EvenDown(MotionEvent event);
	
	protected abstract void OddUp(MotionEvent event);
	
	protected abstract void Move(MotionEvent event);
	
	protected abstract void MoveScaleRotation(MotionEvent event);
	
	protected abstract void Unknown(MotionEvent event);
}

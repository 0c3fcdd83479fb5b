package cn.garmevio.imagecore;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * The image processor: Init loads the native effects library (BeautyImageEffect) that the
 * blur and filter natives live in; IsSelectTarget hit-tests a transformed shape.
 */
public class ProcessorV2
{
	private static boolean s_loaded;

	public static synchronized void Init()
	{
		if(!s_loaded)
		{
			try
			{
				System.loadLibrary("BeautyImageEffect");
				s_loaded = true;
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * @param matrix maps the shape's w x h box to the view
	 * @return true when the view point (x, y) falls inside the mapped box
	 */
	public static boolean IsSelectTarget(Matrix matrix, float w, float h, float x, float y)
	{
		Matrix inverse = new Matrix();
		if(matrix == null || !matrix.invert(inverse))
		{
			return false;
		}
		float[] pt = {x, y};
		inverse.mapPoints(pt);
		return new RectF(0, 0, w, h).contains(pt[0], pt[1]);
	}
}

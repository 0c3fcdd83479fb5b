/*
 * Extends FastDynamicListV2 with an optional tip bitmap drawn centered over the image area of the
 * download item. SetDownloadMoreTipItem replaces the tip, DrawItem draws it over the parent's
 * drawing, and ClearAll recycles it before the parent's cleanup.
 */
package cn.garmevio.tsv;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;

import cn.garmevio.tianutils.MakeBmpV2;

/**
 * 动态排序列表方案三
 */
public class FastDynamicListV3 extends FastDynamicListV2
{
	protected Bitmap m_downloadMoreTip; //下载更多资源的标记

    public FastDynamicListV3(Context context)
    {
        super(context);
    }

    public FastDynamicListV3(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public FastDynamicListV3(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

	/**
	 * 设置添加在下载项上的一个标记
	 * @param res 可以是位图、String assets下的位图文件路径以及位图资源的id
	 */
	public void SetDownloadMoreTipItem(Object res)
	{
		// The previous tip is recycled even when it was a bitmap passed in by the caller, so a
		// bitmap handed to this method must not be used elsewhere afterward.
		if(m_downloadMoreTip != null) m_downloadMoreTip.recycle();
		m_downloadMoreTip = null;
		if(res instanceof Bitmap)
		{
			m_downloadMoreTip = (Bitmap)res;
		}
		else if(res instanceof String)
		{
			// For string input, the view's context is cast to Activity, so the view must be hosted
			// by one.
			m_downloadMoreTip = MakeBmpV2.DecodeXHDpiResource((Activity)getContext(), res);
		}
		else if(res instanceof Integer)
		{
			// Types other than Bitmap, String and Integer, and null as well, leave the tip unset.
			m_downloadMoreTip = BitmapFactory.decodeResource(getResources(), (Integer)res);
		}
	}

	@Override
	public void ClearAll()
	{
		if(this.m_downloadMoreTip != null) m_downloadMoreTip.recycle();
		m_downloadMoreTip = null;
		super.ClearAll();
	}

	@Override
	protected void DrawItem(Canvas canvas, int index, FastHSVCore.ItemInfo item)
	{
		super.DrawItem(canvas, index, item);

		//在下载资源add到回图片上面，作为一个显示下载更多资源的提示
		if(item.m_uri == DOWNLOAD_ITEM_URI)
		{
			if(m_downloadMoreTip != null)
			{
				//居中绘制提示标记
				temp_paint.reset();
				temp_paint.setAntiAlias(true);
				temp_paint.setFilterBitmap(true);
				// The tip is centered on the image area. For example, an image x of 10, a width of
				// 100 and a 30 px tip give 10 + 50 - 15 = 45.
				canvas.drawBitmap(m_downloadMoreTip, FastDynamicListV3.this.def_img_x + (float)FastDynamicListV3.this.def_img_w / 2.0f - (float)m_downloadMoreTip.getWidth() / 2.0f, FastDynamicListV3.this.def_img_y + (float)FastDynamicListV3.this.def_img_h / 2.0f - (float)m_downloadMoreTip.getHeight() / 2.0f, temp_paint);
			}
		}
	}
}

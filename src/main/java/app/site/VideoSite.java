/*
 * Site that shows a VideoPreviewPage. openPage returns to the root site with the given params and
 * no animation.
 */
package app.site;

import android.content.Context;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.Framework2;

import com.elnenor.framework.SiteNavigator;
import com.elnenor.video.page.VideoPreviewPage;

import java.util.HashMap;

public class VideoSite extends BaseSite
{
	public VideoSite()
	{
		super(128);
	}

	@Override
	public IPage MakePage(Context context)
	{
		return new VideoPreviewPage(context, this);
	}

	public void openPage(Context context, HashMap<String, Object> params)
	{
		SiteNavigator.backToRoot(context, params, Framework2.ANIM_NONE);
	}
}

package cn.garmevio.shareActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.garmevio.blogcore.BlogConfig;
import cn.garmevio.framework.EventCenter;
import cn.garmevio.shareTools.ShareEventID;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's answer (the app's wxapi.WXEntryActivity extends this). A share result goes out
 * as event SHARE_WX with the errCode, which WeiXinBlog turns into its callback, and to the
 * SendWXAPI listeners; a sign-in answer goes out as event WX_LOGIN with the code. It then finishes.
 */
public class WXBaseActivity extends Activity implements IWXAPIEventHandler
{
	protected IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, BlogConfig.WEIXIN_CONSUMER_KEY, false);
		if(!api.handleIntent(getIntent(), this))
		{
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
		if(!api.handleIntent(intent, this))
		{
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req)
	{
		finish();
	}

	@Override
	public void onResp(BaseResp resp)
	{
		if(resp instanceof SendAuth.Resp)
		{
			EventCenter.sendEvent(ShareEventID.WX_LOGIN, resp.errCode, ((SendAuth.Resp)resp).code);
		}
		else
		{
			EventCenter.sendEvent(ShareEventID.SHARE_WX, resp.errCode);
			SendWXAPI.dispatchResult(resp.errCode);
		}
		finish();
	}
}

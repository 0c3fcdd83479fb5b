package cn.garmevio.shareActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import cn.garmevio.blogcore.SinaBlog;

import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

/**
 * Runs one Weibo share for ShareTools (request code SinaBlog.SINA_REQUEST_CODE). Extras: "pic", "content", "link",
 * "link_title", "link_content", "video". The result goes back as "send_success" and "response"
 * (0 success, 1 cancel, 2 failure), which SinaBlog.onActivityResult hands to its listener.
 */
public class SinaRequestActivity extends Activity implements WbShareCallback
{
	private boolean done;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String pic = in.getStringExtra("pic");
		String content = in.getStringExtra("content");
		String link = in.getStringExtra("link");
		String video = in.getStringExtra("video");
		SinaBlog blog = new SinaBlog(this);
		boolean sent;
		if(video != null)
		{
			sent = blog.sendVideo(content, video);
		}
		else if(content == null && link == null)
		{
			sent = blog.sendBitmapToWeibo(pic);
		}
		else
		{
			Bitmap thumb = link != null && pic != null ? BitmapFactory.decodeFile(pic) : null;
			sent = blog.sendMultiMessage(content, pic, in.getStringExtra("link_title"), in.getStringExtra("link_content"), thumb, link);
		}
		if(!sent)
		{
			blog.showErrorMessageToast(this, blog.LAST_ERROR);
			finishWith(2);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		new WbShareHandler(this).doResultIntent(resultCode == RESULT_CANCELED ? null : data, this);
	}

	@Override
	public void onWbShareSuccess()
	{
		finishWith(0);
	}

	@Override
	public void onWbShareCancel()
	{
		finishWith(1);
	}

	@Override
	public void onWbShareFail()
	{
		finishWith(2);
	}

	private void finishWith(int response)
	{
		if(done)
		{
			return;
		}
		done = true;
		Intent result = new Intent();
		result.putExtra("send_success", true);
		result.putExtra("response", response);
		setResult(RESULT_OK, result);
		finish();
	}
}

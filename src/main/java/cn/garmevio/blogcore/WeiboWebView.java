/*
 * Extends WebView so one callback object receives progress, page start, page finish and load
 * errors. InitData must run before any load: it stores the callback, enables JavaScript, clears
 * the cache and installs the two inner clients that forward events to it.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WeiboWebView extends WebView
{
	protected WeiboWebViewCallback m_cb;

	public WeiboWebView(Context context)
	{
		super(context);
	}

	/**
	 * cb must be non-null, because both inner clients call it without a check.
	 */
	public void InitData(WeiboWebViewCallback cb)
	{
		m_cb = cb;

		this.getSettings().setJavaScriptEnabled(true);
		this.clearCache(true);
		this.setWebViewClient(new WeiboWebViewClient());
		this.setWebChromeClient(new WeiboChromeClient());
	}

	public WeiboWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public WeiboWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	//UI处理进程监听
	public class WeiboWebViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			m_cb.OnPageFinished(url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			// When OnPageStarted returns true the load is stopped, so the callback can claim a URL
			// and end navigation there.
			if (m_cb.OnPageStarted(url))
			{
				view.stopLoading();
			}
			else
			{
				super.onPageStarted(view, url, favicon);
			}
		}


		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl)
		{
			// Only the error code is passed on; the description and failing URL are not forwarded.
			m_cb.OnError(errorCode);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	//进度监听
	public class WeiboChromeClient extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView view, int newProgress)
		{
			m_cb.OnProgressChanged(newProgress);
			super.onProgressChanged(view, newProgress);
		}

	}

	public interface WeiboWebViewCallback
	{
		public void OnProgressChanged(int newProgress);

		public boolean OnPageStarted(String url);

		public void OnPageFinished(String url);

		public void OnError(int errorCode);
	}


}

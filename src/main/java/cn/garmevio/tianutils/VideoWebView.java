/*
 * Wraps a WebView built in code in a FrameLayout and adds full-screen HTML video.
 * VideoWebChromeClient, once linked by setWebChromeClient, hides the WebView, lays the page's
 * custom view over it and requests landscape when video goes full screen, then undoes all of that
 * in onHideCustomView. A GONE WebView is the shared sign that such a view is up, which onBack uses
 * to close it. ClearAll tears down in two steps, destroying the WebView a second later; the
 * methods that use m_webView check it for null, since it is null after that.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class VideoWebView extends FrameLayout
{
	public WebView m_webView;
	protected VideoWebChromeClient m_webChromeClient;
	protected VideoWebViewClient m_webViewClient;
	
	public VideoWebView(Context context)
	{
		super(context);
		Init();
	}
	
	public VideoWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Init();
	}
	
	public VideoWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		Init();
	}
	
	public static final String WEB_CACHE_FILE_NAME = "ie_cache";
	public static final String GPS_DB_FILE_NAME = "gps_db";
	protected void Init()
	{
		m_webView = new WebView(getContext());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		m_webView.setLayoutParams(params);
		this.addView(m_webView);
		
		WebSettings settings = m_webView.getSettings();
		// Cache and geolocation data live in private app directories named by the two constants.
		// The app cache is capped at 20 MB (20 * 1024 * 1024 bytes).
		settings.setAppCachePath(getContext().getDir(WEB_CACHE_FILE_NAME, Context.MODE_PRIVATE).getPath());
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setAppCacheEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setGeolocationDatabasePath(getContext().getDir(GPS_DB_FILE_NAME, Context.MODE_PRIVATE).getPath());
		settings.setGeolocationEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setDatabaseEnabled(true);
		settings.setSaveFormData(true);
		settings.setAppCacheMaxSize(20 * 1024 * 1024);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	}
	
	public void ClearAll()
	{
		if(m_webView != null)
		{
			if(m_webChromeClient != null)
			{
				// Any full-screen video is closed first, so the orientation is restored and the
				// custom view removed.
				m_webChromeClient.onHideCustomView();
			}
			m_webView.stopLoading();
			m_webView.loadUrl("about:blank");
			// Destruction runs 1000 ms after the blank page load. The runnable re-checks
			// m_webView, so a second scheduled run does nothing.
			this.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(m_webView != null)
					{
						m_webView.stopLoading();
						m_webView.destroyDrawingCache();
						m_webView.destroy();
						m_webView = null;
						VideoWebView.this.removeAllViews();
					}
				}
			}, 1000);
		}
	}
	
	public boolean canGoBack()
	{
		boolean can = false;
		if(m_webView != null)
		{
			can = m_webView.canGoBack();
		}
		return can;
	}
	
	public int getRequestedOrientation()
	{
		// Falls back to portrait when the context is not an Activity; the chrome client then saves
		// and restores portrait.
		int out = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		Context c = getContext();
		if(c instanceof Activity)
		{
			out = ((Activity)c).getRequestedOrientation();
		}
		return out;
	}
	
	public void goBack()
	{
		if(m_webView != null)
		{
			m_webView.stopLoading();
			m_webView.goBack();
		}
	}
	
	public void loadUrl(String url)
	{
		if(m_webView != null)
		{
			m_webView.loadUrl(url);
		}
	}
	
	public boolean onBack()
	{
		boolean handled = false;
		if(m_webView != null)
		{
			// GONE here means onShowCustomView has a full-screen view up; closing it consumes the
			// back press. Otherwise the method returns false and the caller handles back.
			if(m_webView.getVisibility() == View.GONE)
			{
				if(m_webChromeClient != null)
				{
					m_webChromeClient.onHideCustomView();
				}
				handled = true;
			}
		}
		return handled;
	}
	
	public void setDownloadListener(DownloadListener listener)
	{
		if(m_webView != null)
		{
			m_webView.setDownloadListener(listener);
		}
	}
	
	public void setRequestedOrientation(int orientation)
	{
		Context c = getContext();
		if(c instanceof Activity)
		{
			((Activity)c).setRequestedOrientation(orientation);
		}
	}
	
	public void setWebChromeClient(VideoWebChromeClient client)
	{
		// The client is stored and linked back to this frame only while a WebView exists;
		// otherwise the call does nothing.
		if(m_webView != null)
		{
			m_webChromeClient = client;
			m_webChromeClient.SetVideoWebView(this);
			m_webView.setWebChromeClient(client);
		}
	}
	
	public void setWebViewClient(VideoWebViewClient client)
	{
		if(m_webView != null)
		{
			m_webViewClient = client;
			m_webView.setWebViewClient(m_webViewClient);
		}
	}

	public static class VideoWebViewClient extends WebViewClient
	{
		
	}

	public static class VideoWebChromeClient extends WebChromeClient
	{
		protected VideoWebView m_fr;
		
		/**
		 * Orientation requested before going full screen, restored on hide.
		 */
		protected int m_appOrientation;
		protected View m_videoView;
		protected CustomViewCallback m_cb;
		
		protected ProgressBar m_loading;
		protected Bitmap m_logo;
		
		public VideoWebChromeClient()
		{
			
		}
		
		public void SetVideoWebView(VideoWebView fr)
		{
			m_fr = fr;
		}
		
		@Override
		public void onHideCustomView()
		{
			// Does nothing unless a custom view is showing. Otherwise it restores the saved
			// orientation, removes the view, reports it hidden through the callback and shows the
			// WebView again.
			if(m_videoView != null)
			{
				int orientation = m_fr.getRequestedOrientation();
				if(m_appOrientation != orientation)
				{
					m_fr.setRequestedOrientation(m_appOrientation);
				}
				m_fr.removeView(m_videoView);
				m_videoView = null;
				if(m_cb != null)
				{
					m_cb.onCustomViewHidden();
					m_cb = null;
				}
				if(m_fr.m_webView != null)
				{
					m_fr.m_webView.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			// A second request while one view is up is refused at once through its callback.
			if(m_videoView != null)
			{
				callback.onCustomViewHidden();
			}
			else
			{
				// The current orientation is saved before landscape is forced, so onHideCustomView
				// can put it back.
				m_appOrientation = m_fr.getRequestedOrientation();
				
				if(m_appOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
				{
					m_fr.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				
				if(m_fr.m_webView != null)
				{
					m_fr.m_webView.setVisibility(View.GONE);
				}
				
				m_videoView = view;
				m_cb = callback;
				
				// Stretched to fill the frame and added after the WebView, so it draws on top.
				if(m_videoView != null)
				{
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					m_videoView.setLayoutParams(params);
					m_fr.addView(m_videoView);
				}
			}
		}
	}
}

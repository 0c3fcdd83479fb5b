/*
 * Hosts a full-size WebView on an IPage and handles full-screen video for it. Init runs from the
 * constructor: it creates the WebView, applies the settings, and sends downloads to
 * CommonUtils.OpenBrowser. When a page asks for full screen, MyWebChromeClient hides the WebView,
 * adds the video view to this page and forces landscape. onHideCustomView undoes all of this, and
 * onBack and onClose both call it. The chrome client has to be attached through
 * setWebChromeClient. onClose blanks and detaches the WebView, then destroys it one second later.
 */
package cn.garmevio.tianutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import java.util.HashMap;

/**
 * 通用web浏览器
 */
public class MyWebView extends IPage
{
	public static final String CACHE_FILE_NAME = "webview_cache";
	public static final String GPS_DB_FILE_NAME = "webview_gps";
	/**
	 * WebView主体
	 */
	public WebView m_webView;
	/**
	 * Kept so that onBack and onClose can end full-screen video. It is only assigned in
	 * setWebChromeClient.
	 */
	protected MyWebChromeClient m_webChromeClient;
	protected MyWebViewClient m_webViewClient;

	public MyWebView(Context context, BaseSite baseSite)
	{
		super(context, baseSite);
		// Init runs inside the constructor, so an Init overridden in a subclass runs before that
		// subclass's own field initializers.
		Init();
	}

	protected void Init()
	{
		//创建浏览器主体WebView
		m_webView = new WebView(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		m_webView.setLayoutParams(lp);
		addView(m_webView);

		//初始化配置
		InitWebViewSetting(m_webView.getSettings());

		//配置下载监听，解决附件类的资源无法下载的问题
		m_webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
			{
				// Any URL the WebView hands off as a download goes to CommonUtils.OpenBrowser
				// instead. Calling setDownloadListener later replaces this listener.
				CommonUtils.OpenBrowser(getContext(), url);
			}
		});
	}

	protected void InitWebViewSetting(WebSettings settings)
	{
		//缓存相关
		settings.setAppCachePath(getContext().getDir(CACHE_FILE_NAME, 0).getPath());			//设置应用缓存的路径
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);										//设置缓存模式
		settings.setAppCacheEnabled(true);														//开启应用缓存功能

		//GPS相关
		settings.setGeolocationDatabasePath(getContext().getDir(GPS_DB_FILE_NAME, 0).getPath());	//设置地理信息数据的路径
		settings.setGeolocationEnabled(true);													//打开地理信息数据

		//由于安全性问题，在Android 5.0 版本以后的webview，不支持https和http混合使用，故打开兼容混合模式
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Mixed content mode can only be set from API 21 onward, hence the version check.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

		//其它相关
		settings.setDatabaseEnabled(true);						//启用数据库
		settings.setDomStorageEnabled(true);					//开启DOM存储功能
		settings.setAllowFileAccess(true);						//开启文件访问权限
		settings.setJavaScriptEnabled(true);					//开启JavaScript(js)方法
		settings.setUseWideViewPort(true);						//自动适配网页的大小
		settings.setSaveFormData(true);							//用户保存填写的表单数据
	}

	//- public ---------------------------------------------------------------------------------------
	/**
	 * 是否可以返回到上一页
	 */
	public boolean canGoBack()
	{
		// Returns false once onClose's delayed task has destroyed and nulled the WebView.
		boolean ret = false;
		if(m_webView != null)
		{
			ret = m_webView.canGoBack();
		}
		return ret;
	}

	/**
	 * 获取当前的横竖屏模式
	 * 0：横屏，1：竖屏
	 */
	public int getRequestedOrientation()
	{
		// Falls back to portrait when the context is not an Activity.
		int ret = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		Context context = getContext();
		if (context instanceof Activity)
		{
			ret = ((Activity)context).getRequestedOrientation();
		}
		return ret;
	}

	/**
	 * 返回上一页
	 */
	public void goBack()
	{
		if(m_webView != null)
		{
			// Stops any load in progress before stepping back in history.
			m_webView.stopLoading();
			m_webView.goBack();
		}
	}

	/**
	 * 加载页面
	 */
	public void loadUrl(String url)
	{
		if(m_webView != null)
		{
			m_webView.loadUrl(url);
		}
	}

	/**
	 * 返回键
	 */
	@Override
	public void onBack()
	{
		if (m_webView != null)
		{
			// The WebView is GONE only while onShowCustomView has a video on screen. In every
			// other case the back key does nothing here, not even history navigation.
			if (m_webView.getVisibility() == View.GONE)
			{
				if(m_webChromeClient != null)
				{
					m_webChromeClient.onHideCustomView();
				}
			}
		}
	}

	//- override ---------------------------------------------------------------------------------------

	/**
	 * 界面关闭时调用
	 */
	@Override
	public void onClose()
	{
		if(m_webView != null)
		{
			if(m_webChromeClient != null)
			{
				// Leaves full screen first, so the orientation is restored and the video callback
				// is told before teardown.
				m_webChromeClient.onHideCustomView();
			}
			m_webView.stopLoading();
			// Blanking the page and clearing the clients stops page work and callbacks before the
			// delayed destroy.
			m_webView.loadUrl("about:blank");
			m_webView.setOnClickListener(null);
			m_webView.setOnTouchListener(null);
			m_webView.setWebViewClient(null);
			m_webView.setWebChromeClient(null);

			//延时销毁WebView
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// The null check lets a second onClose post a harmless extra task, since only
					// the first one destroys. removeAllViews also drops any video view that is
					// still attached.
					if(m_webView != null)
					{
						m_webView.stopLoading();
						m_webView.destroyDrawingCache();
						m_webView.destroy();
						m_webView = null;
						removeAllViews();
					}
				}
			}, 1000);
		}

		// Runs right away, before the delayed destroy.
		super.onClose();
	}

	//- public ---------------------------------------------------------------------------------------

	/**
	 * 设置下载监听
	 */
	public void setDownloadListener(DownloadListener listener)
	{
		if(m_webView != null)
		{
			// Replaces the OpenBrowser listener installed in Init.
			m_webView.setDownloadListener(listener);
		}
	}

	/**
	 * 设置当前的横竖屏模式
	 * 0：横屏，1：竖屏
	 * 一般调用场景，视频全屏、退出视频全屏情况
	 */
	public void setRequestedOrientation(final int requestedOrientation)
	{
		Context context = getContext();
		// Ignored when the context is not an Activity.
		if (context instanceof Activity)
		{
			((Activity)context).setRequestedOrientation(requestedOrientation);
		}
	}

	/**
	 * 设置webChromeClient
	 */
	public void setWebChromeClient(MyWebChromeClient client)
	{
		if(m_webView != null)
		{
			m_webChromeClient = client;
			// Both full-screen callbacks use this back reference without a null check. Attach the
			// client through this method, not directly on m_webView.
			m_webChromeClient.SetVideoWebView(this);
			m_webView.setWebChromeClient(client);
		}
	}

	/**
	 * 设置webViewClient
	 */
	public void setWebViewClient(MyWebViewClient client)
	{
		if(m_webView != null)
		{
			m_webViewClient = client;
			m_webView.setWebViewClient(client);
		}
	}

	//- override ---------------------------------------------------------------------------------------
	@Override
	public void SetData(HashMap<String, Object> params)
	{

	}


	//- static ---------------------------------------------------------------------------------------

	public static class MyWebViewClient extends WebViewClient
	{

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
		{
			super.onReceivedError(view, request, error);
		}
	}

	/**
	 * Handles full-screen video by swapping the WebView for the supplied custom view on the host
	 * page and switching to landscape while it shows.
	 */
	public static class MyWebChromeClient extends WebChromeClient
	{
		//通用参数
		protected int m_appOrientation;

		//针对全屏参数
		protected View m_videoView;
		/**
		 * The callback from onShowCustomView. It is notified once when full screen ends, then
		 * cleared.
		 */
		protected CustomViewCallback m_cb;
		protected MyWebView m_fr;

		//其它
		protected ProgressBar m_loading;
		protected Bitmap m_logo;


		public void SetVideoWebView(MyWebView fr)
		{
			m_fr = fr;
		}

		@Override
		public Bitmap getDefaultVideoPoster()
		{
			// A 1x1 bitmap takes the place of the platform's default poster shown before a video
			// starts.
			return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		}

		/**
		 * 视频播放全屏时点击退出退出该方法
		 */
		@Override
		public void onHideCustomView()
		{
			// Does nothing when no video is showing, so onBack and onClose can call it at any
			// time.
			if(m_videoView != null)
			{
				//恢复原来的屏幕方向
				if(m_appOrientation != m_fr.getRequestedOrientation())
				{
					m_fr.setRequestedOrientation(m_appOrientation);
				}

				// 移除全屏视频播放页面
				m_fr.removeView(m_videoView);
				// Clearing this lets onShowCustomView accept the next video and turns further
				// calls here into no-ops.
				m_videoView = null;

				//如果客户端视图参数不为空
				if(m_cb != null)
				{
					// 通知webView全屏播放已经结束
					m_cb.onCustomViewHidden();
					m_cb = null;
				}

				// 恢复webView的显示
				if (m_fr.m_webView != null)
				{
					// Making the WebView visible again also stops onBack from treating the page as
					// full screen.
					m_fr.m_webView.setVisibility(View.VISIBLE);
				}
			}
		}

		/**
		 * 播放网络视频时，全屏会被调用该方法
		 * 一般需要强制手机转横屏
		 */
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback)
		{
			//如果视频视图不为空，则退出该方法
			if (m_videoView != null)
			{
				//停止全屏播放视频
				callback.onCustomViewHidden();
				// A request that arrives while a video is already full screen is refused at once
				// through its own callback. The current video stays on screen.
				return;
			}

			//获取当前使用模式
			m_appOrientation = m_fr.getRequestedOrientation();
			// The orientation is saved before landscape is forced, so it can be restored on hide.
			// A page that is already in landscape skips the change.
			if (m_appOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
			{
				//初始屏幕非横屏显示，则强制转屏
				m_fr.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}

			//隐藏web浏览器
			if (m_fr.m_webView != null)
			{
				// onBack checks for GONE to detect full screen.
				m_fr.m_webView.setVisibility(View.GONE);
			}

			//设置视频视图指针，和客户端视图指针
			m_videoView = view;
			// With a null view nothing is added, and onHideCustomView later does nothing because
			// it tests m_videoView.
			m_cb = callback;

			//显示视频层在做好的布局中最上面
			if (m_videoView != null)
			{
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				m_videoView.setLayoutParams(lp);
				// Added after the WebView, so it is the last child and draws above it.
				m_fr.addView(m_videoView);
			}
		}

	}
}

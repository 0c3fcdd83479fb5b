/*
 * Shows a URL in a slide page that holds a WebView built in code, with a title bar, a progress bar
 * and a no-network panel. SetData supplies the URL under "key_show_url", and
 * updateContentVisibility either shows the no-network panel or loads the URL through loadUrl.
 * loadUrl maps the URL with MediaUtils.getStoragePath and appends device parameters when the URL
 * asks for them. The back button, slide completion and onBack all go through goBackOrClose.
 * onClose detaches the WebView's clients at once and destroys it one second later.
 */
package com.elnenor.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garmevio.framework.BaseSite;
import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.KeyboardMgr;
import cn.garmevio.tianutils.MyWebView;
import cn.garmevio.tianutils.ShareData;

import com.elnenor.album.ui.GradientProgressBar;
import com.elnenor.album.sites.ListSite;
import com.elnenor.camera21lite.R;
import com.elnenor.utils.FileUtils2;
import com.elnenor.utils.MediaUtils;
import com.elnenor.utils.TouchScaleListener;

import app.slide.SlidePage;
import app.storage.AppPreferences;
import app.theme.ThemeColors;

import java.security.MessageDigest;
import java.util.HashMap;

public class WebPage extends SlidePage
{
	/**
	 * Cast from the BaseSite passed to the constructor, so any other site type fails there with a
	 * ClassCastException.
	 */
	private ListSite site;
	private Context context;
	protected String currentUrl;
	private WebView webView;
	private GradientProgressBar progressBar;
	private TextView titleView;
	private RelativeLayout.LayoutParams webLayoutParams;
	/**
	 * Last keyboard height from KeyboardMgr while it shows, 0 after it hides; used as the
	 * WebView's bottom margin.
	 */
	private int keyboardHeight;
	private KeyboardMgr keyboardMgr;
	private View noNetView;
	private TextView reloadView;
	/**
	 * Raw URL from SetData, kept so the reload button can retry it; currentUrl holds the expanded,
	 * parameterised form that is actually loaded.
	 */
	private String url;

	/**
	 * The context must be an Activity, because both the notch padding and KeyboardMgr cast it.
	 */
	public WebPage(Context context, BaseSite site)
	{
		super(context, site);
		Handler handler = new Handler();
		this.context = context;
		this.site = (ListSite) site;
		View v = LayoutInflater.from(context).inflate(R.layout.page_common_webview, null);
		if(ShareData.m_HasNotch)
		{
			v.setPadding(0, ShareData.GetStatusBarHeight2((Activity) context), 0, 0);
		}
		addView(v);
		bindViews(v);
	}

	@Override
	protected void onSlideComplete()
	{
		goBackOrClose();
	}

	/**
	 * Asset URLs load without a network, so the no-network panel is skipped for them. The progress
	 * bar is hidden here and comes back only when WebChromeClient reports progress below 100.
	 */
	private void updateContentVisibility()
	{
		if(!MediaUtils.NetworkUtils.isAnyNetworkConnected(getContext()) && !FileUtils2.isAssetUrl(url))
		{
			this.noNetView.setVisibility(View.VISIBLE);
			this.webView.setVisibility(View.GONE);
		}
		else
		{
			this.noNetView.setVisibility(View.GONE);
			this.progressBar.setVisibility(View.GONE);
			this.webView.setVisibility(View.VISIBLE);
			if(!TextUtils.isEmpty(url))
			{
				loadUrl(url);
			}
		}
	}

	private void goBackOrClose()
	{
		// History is stepped back only while online; offline, back closes the page even when
		// history exists.
		if(this.webView != null && this.webView.canGoBack() && MediaUtils.NetworkUtils.isAnyNetworkConnected(context))
		{
			this.webView.goBack();
		}
		else
		{
			site.goBackWithResult(getContext(), null);
		}
	}

	private void initWebView()
	{
		InitWebViewSetting(this.webView.getSettings());
		// The user agent keeps the WebView default and adds the app name and full version.
		this.webView.getSettings().setUserAgentString(this.webView.getSettings().getUserAgentString() + " camera21lite/" + AppPreferences.getFullAppVersion(getContext()));

		this.webView.setWebViewClient(new MyWebView.MyWebViewClient()
		{
			@Override
			public void onPageStarted(WebView webView, String url, Bitmap bitmap)
			{
				if(url.startsWith("userOtherBrowser://url=") || url.startsWith("userotherbrowser://url="))
				{
					url = url.substring(23);
					CommonUtils.OpenBrowser(getContext(), url);
				}
				else
				{
					super.onPageStarted(webView, url, bitmap);
				}
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView webView, String url)
			{
				if (url.startsWith("userOtherBrowser://url=") || url.startsWith("userotherbrowser://url="))
				{
					url = url.substring(23);
					CommonUtils.OpenBrowser(getContext(), url);
					return true;
				}
				else
				{
					// When getStoragePath rewrites the URL, the rewritten one is loaded and true
					// is returned so the WebView does not also load the original.
					String expandedUrl = MediaUtils.getStoragePath(getContext(), url);
					if (expandedUrl != null && !expandedUrl.equals(url))
					{
						webView.loadUrl(expandedUrl);
						return true;
					}
					else
					{
						return super.shouldOverrideUrlLoading(webView, url);
					}
				}
			}
		});

		this.webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView webView, int i)
			{
				// Progress 0 to 100 maps to a rate of 0 to 1; for example 45 gives 0.45, and 100
				// hides the bar.
				if(i < 100)
				{
					if(progressBar.getVisibility() != View.VISIBLE)
					{
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setRate(1F * i / 100);
				}
				else
				{
					progressBar.setVisibility(View.GONE);
				}
				super.onProgressChanged(webView, i);
			}

			@Override
			public void onReceivedTitle(WebView webView, String s)
			{
				// A null title is ignored, so the previous title stays shown.
				if(s != null)
				{
					titleView.setText(s);
				}
				super.onReceivedTitle(webView, s);
			}
		});

		this.webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
			{
				// Every download is handed to an external browser, not to the WebView.
				CommonUtils.OpenBrowser(getContext(), url);
			}
		});
	}

	private void loadUrl(String url)
	{
		// Without a rewrite from getStoragePath the given URL is used unchanged; once onClose's
		// delayed step has set webView to null, currentUrl is still updated but nothing loads.
		String expandedUrl = MediaUtils.getStoragePath(getContext(), url);
		this.currentUrl = expandedUrl != null ? expandedUrl : url;
		this.currentUrl = appendImeParam(getContext(), this.currentUrl);

		if(this.webView != null)
		{
			this.webView.loadUrl(this.currentUrl);
		}
	}

	protected void InitWebViewSetting(WebSettings set)
	{
		// getDir creates app-private directories for the cache and geolocation databases.
		set.setAppCachePath(getContext().getDir("webview_cache", Context.MODE_PRIVATE).getPath());
		set.setCacheMode(WebSettings.LOAD_DEFAULT);
		set.setAppCacheEnabled(true);
		set.setGeolocationDatabasePath(getContext().getDir("webview_gps", Context.MODE_PRIVATE).getPath());
		set.setGeolocationEnabled(true);
		// Each guarded setter is applied only on API levels where it exists: mixed content from
		// 21, file-URL access flags from 16.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			set.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			set.setAllowFileAccessFromFileURLs(false);
			set.setAllowUniversalAccessFromFileURLs(false);
		}
		set.setDatabaseEnabled(true);
		set.setDomStorageEnabled(true);
		set.setAllowFileAccess(true);
		set.setJavaScriptEnabled(true);
		set.setUseWideViewPort(true);
		set.setSaveFormData(true);
	}

	@Override
	public void SetData(HashMap<String, Object> params)
	{
		super.SetData(params);
		// Without the key, no URL is stored and nothing loads.
		if(params != null && params.containsKey("key_show_url"))
		{
			this.url = (String) params.get("key_show_url");
			updateContentVisibility();
		}
	}

	@Override
	public void onBack()
	{
		super.onBack();
		goBackOrClose();
	}

	@Override
	public void onClose()
	{
		super.onClose();
		if(this.webView != null)
		{
			// Loading about:blank and clearing the clients first stops later callbacks from
			// touching the title and progress views; destroy is deferred 1000 ms. If onClose runs
			// twice, the null check in the second runnable makes it do nothing.
			this.webView.stopLoading();
			this.webView.loadUrl("about:blank");

			this.webView.setOnClickListener(null);
			this.webView.setOnTouchListener(null);
			this.webView.setWebViewClient(null);
			this.webView.setWebChromeClient(null);

			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(webView != null)
					{
						webView.stopLoading();
						webView.destroyDrawingCache();
						webView.destroy();
						webView = null;
						removeAllViews();
					}
				}
			}, 1000);
		}
		if(keyboardMgr != null)
		{
			keyboardMgr.ClearAll();
			keyboardMgr = null;
		}
	}

	/**
	 * Returns the digest as 32 lowercase hex characters, or null on any error. Each signed byte is
	 * lifted into 0 to 255 and zero-padded below 16; for example byte -1 gives "ff" and byte 10
	 * gives "0a".
	 */
	public static String md5(String password)
	{
		String re_md5 = null;
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(password.getBytes("UTF-8"));
			byte b[] = md.digest();
			StringBuffer buf = new StringBuffer();
			for(int offset = 0; offset < b.length; offset++)
			{
				int i = b[offset];
				if(i < 0)
				{
					i += 256;
				}
				if(i < 16)
				{
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			re_md5 = buf.toString();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return re_md5;
	}

	private void bindViews(View root)
	{
		// Only onRelease acts; it dispatches on the released view's id.
		TouchScaleListener listener = new TouchScaleListener()
		{
			@Override
			public void onPress(View v, MotionEvent event)
			{
			}

			@Override
			public void onMove(View v, MotionEvent event)
			{
			}

			@Override
			public void onRelease(View v, MotionEvent event)
			{
				switch(v.getId())
				{
					case R.id.ic_back:
					{
						goBackOrClose();
						break;
					}
					case R.id.tv_reload:
					{
						updateContentVisibility();
						break;
					}
				}
			}

			@Override
			public void onReleaseOutside(View v, MotionEvent event)
			{
			}
		};

		ImageView back = (ImageView)root.findViewById(R.id.ic_back);
		titleView = (TextView)root.findViewById(R.id.tv_title);
		ThemeColors.applyBlackTint(getContext(), back);
		titleView.setTextColor(ThemeColors.getBlack());
		back.setOnTouchListener(listener);

		// webView
		RelativeLayout wlayout = (RelativeLayout)root.findViewById(R.id.rl_webView_container);
		this.progressBar = (GradientProgressBar)wlayout.findViewById(R.id.progressbar);
		// The WebView is made in code, fills the container and is aligned to its top; the progress
		// bar comes from the layout.
		this.webView = new WebView(getContext());
		webView.setBackgroundColor(Color.WHITE);
		this.webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		wlayout.addView(webView, webLayoutParams);
		this.webLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		noNetView = root.findViewById(R.id.ll_no_net);
		reloadView = (TextView)noNetView.findViewById(R.id.tv_reload);
		reloadView.setOnTouchListener(listener);

		noNetView.setVisibility(View.GONE);

		// While the keyboard shows, the WebView's bottom margin equals the keyboard height so
		// content stays above it; on hide the margin returns to 0.
		if(this.keyboardMgr == null)
		{
			this.keyboardMgr = new KeyboardMgr((Activity) context, this, new KeyboardMgr.Callback()
			{
				@Override
				public void OnShowKeyboard(KeyboardMgr keyboard)
				{
					keyboardHeight = keyboard.GetKeyboardHeight();
					webLayoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
					webLayoutParams.bottomMargin = keyboardHeight;
					webView.setLayoutParams(webLayoutParams);
				}

				@Override
				public void OnHideKeyboard(KeyboardMgr keyboard)
				{
					keyboardHeight = 0;
					webLayoutParams = (RelativeLayout.LayoutParams)webView.getLayoutParams();
					webLayoutParams.bottomMargin = keyboardHeight;
					webView.setLayoutParams(webLayoutParams);
				}
			});
		}

		// Must run after webView exists, since it configures that instance.
		initWebView();
	}

	public static String appendImeParam(final Context context, String url)
	{
		// Only URLs containing "is_ime=1" are changed, and only when an IMEI is returned. The
		// separator depends on an existing "?", so "a?is_ime=1" becomes
		// "a?is_ime=1&en_str=...&ime_str=...".
		if (url != null && url.contains("is_ime=1"))
		{
			String imei = CommonUtils.GetIMEI(context);
			if (imei != null && imei.length() > 0) // 获取imei成功
			{
				// en_str: key bytes offset by md5(imei), Base64-encoded
				String key = "21camera";
				if (url.contains("?"))
				{
					url += "&";
				}
				else
				{
					url += "?";
				}
				url += "en_str=";
				url += new String(WebPage.encodeParam(imei, key));
				url += "&";
				url += "ime_str=";
				url += imei;
			}
		}
		return url;
	}

	/**
	 * Each data byte gets the key byte at the same position added, wrapping at byte overflow. The
	 * key is the 32-character md5 hex string, so n resets only for data longer than 32 bytes. The
	 * result is Base64 without line breaks.
	 */
	public static byte[] encodeParam(String seed, String data)
	{
		byte[] key_bytes = md5(seed).getBytes();
		byte[] data_bytes = data.getBytes();

		int data_length = data_bytes.length;
		int key_length = key_bytes.length;

		int n = 0;
		for (int i = 0; i < data_length; i++)
		{
			if (n == key_length)
			{
				n = 0;
			}
			data_bytes[i] += key_bytes[n];
			n++;
		}

		byte[] enBytes = Base64.encode(data_bytes, Base64.NO_WRAP);
		return enBytes;
	}
}

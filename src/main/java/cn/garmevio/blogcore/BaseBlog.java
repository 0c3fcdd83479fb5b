/*
 * Shared base for the platform clients. It keeps the token, secret and deadline that a client
 * sets, and returns null or false from the request methods until a client overrides them. It also
 * supplies static encoding helpers. GetOauthParams builds the oauth_* list using Encode2 and
 * BlogNameValuePair's ordering, then signs it with javax.crypto HMAC-SHA1. DecodeParams turns a
 * query string into a Bundle.
 */
package cn.garmevio.blogcore;

import android.content.Context;
import android.os.Bundle;

import cn.garmevio.tianutils.NetCore2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Base of the platform clients: the token a client holds, its HTTP client, the last error code,
 * the user and friend-list records, and the URL and OAuth 1.0a helpers the clients share.
 */
public class BaseBlog
{
	/** The last failure code, read by callers after a call returns null or false. */
	public int LAST_ERROR;

	protected Context m_context;
	protected NetCore2 m_net;
	protected int m_blogType;
	protected String m_accessToken;
	protected String m_accessTokenSecret;
	protected String m_expires;
	/** Milliseconds since the epoch when the token expires, 0 when unknown. */
	protected long m_deadline;

	public BaseBlog(Context context)
	{
		m_context = context;
		// Each client object gets its own NetCore2.
		m_net = new NetCore2();
	}

	public static class UserInfo
	{
		public int m_blogType;
		public String m_id;
		public String m_name;
		public String m_nickname;
		public String m_headUrl;
		public String m_headUrl2;
	}

	public static class OAuthToken
	{
		public String m_token;
		public String m_tokenSecret;

		public OAuthToken()
		{
		}

		public OAuthToken(String token, String tokenSecret)
		{
			m_token = token;
			m_tokenSecret = tokenSecret;
		}
	}

	public static class BlogNameValuePair implements Comparable<BlogNameValuePair>
	{
		public String m_name;
		public String m_value;

		public BlogNameValuePair(String name, String value)
		{
			m_name = name;
			m_value = value;
		}

		public String getName()
		{
			return m_name;
		}

		public String getValue()
		{
			return m_value;
		}

		@Override
		public int compareTo(BlogNameValuePair o)
		{
			int c = m_name.compareTo(o.m_name);
			// Orders by name, then by value, as OAuth signing needs; String.valueOf makes a null
			// value compare as the text "null" instead of throwing.
			return c != 0 ? c : String.valueOf(m_value).compareTo(String.valueOf(o.m_value));
		}
	}

	public String GetAuthorizeUrl()
	{
		// Returns null here; a client overrides it.
		return null;
	}

	public boolean SetCallbackParams(Bundle bundle)
	{
		return false;
	}

	public UserInfo GetUserInfo()
	{
		return null;
	}

	public IdolInfos GetIdolList(int page, int count)
	{
		return null;
	}

	public String SendMsg(String msg, String data, Float longitude, Float latitude)
	{
		return null;
	}

	public String GetAccessToken()
	{
		return m_accessToken;
	}

	public void SetAccessToken(String token)
	{
		m_accessToken = token;
	}

	public void SetAccessTokenSecret(String secret)
	{
		m_accessTokenSecret = secret;
	}

	/** Seconds the token stays valid; also sets the deadline from now. */
	public void SetExpiresIn(String expiresIn)
	{
		m_expires = expiresIn;
		try
		{
			// Example: "7200" gives now plus 7,200,000 ms, and the raw string stays in m_expires.
			m_deadline = System.currentTimeMillis() + Long.parseLong(expiresIn.trim()) * 1000L;
		}
		catch(Exception e)
		{
			// Null, blank or non-numeric input leaves the deadline unknown.
			m_deadline = 0;
		}
	}

	public void SetDeadline(long deadline)
	{
		m_deadline = deadline;
	}

	public void SetDeadline(String deadline)
	{
		try
		{
			// Unlike SetExpiresIn, the string is an absolute time in milliseconds, not seconds
			// from now.
			m_deadline = Long.parseLong(deadline.trim());
		}
		catch(Exception e)
		{
			m_deadline = 0;
		}
	}

	/** URL query encoding (UTF-8); null gives "". */
	public static String Encode(String str)
	{
		if(str == null)
		{
			return "";
		}
		try
		{
			return URLEncoder.encode(str, "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			return str;
		}
	}

	/** OAuth percent encoding (RFC 3986): space as %20, '*' as %2A, '~' kept. */
	public static String Encode2(String str)
	{
		// A literal '+' is already %2B after Encode, so only spaces turn into %20; for example "a
		// b*~" becomes "a%20b%2A~".
		return Encode(str).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	public static String Decode(String str)
	{
		if(str == null)
		{
			return null;
		}
		try
		{
			return URLDecoder.decode(str, "UTF-8");
		}
		catch(Exception e)
		{
			// Malformed percent sequences make URLDecoder throw, and the input comes back
			// unchanged.
			return str;
		}
	}

	/** "a=1&b=2" to a Bundle of decoded strings. */
	public static Bundle DecodeParams(String params)
	{
		Bundle bundle = new Bundle();
		if(params != null)
		{
			for(String pair : params.split("&"))
			{
				int i = pair.indexOf('=');
				// Example: "a=1&b&=x" maps a to 1, b to "" and "=x" to "", because a pair starting
				// with '=' is kept whole as a name; a repeated name keeps its last value.
				if(i > 0)
				{
					bundle.putString(Decode(pair.substring(0, i)), Decode(pair.substring(i + 1)));
				}
				else if(pair.length() > 0)
				{
					bundle.putString(Decode(pair), "");
				}
			}
		}
		return bundle;
	}

	/**
	 * The oauth_* parameters of an OAuth 1.0a request, signed with HMAC-SHA1 over the method, the
	 * url and all parameters (the oauth ones and params). token may be null (request token step).
	 */
	public static ArrayList<BlogNameValuePair> GetOauthParams(String method, String url, String consumerKey, String consumerSecret, OAuthToken token, ArrayList<BlogNameValuePair> params)
	{
		ArrayList<BlogNameValuePair> oauth = new ArrayList<BlogNameValuePair>();
		oauth.add(new BlogNameValuePair("oauth_consumer_key", consumerKey));
		// A fresh 32-character hex nonce and the current time in seconds make every call's
		// signature different.
		oauth.add(new BlogNameValuePair("oauth_nonce", UUID.randomUUID().toString().replace("-", "")));
		oauth.add(new BlogNameValuePair("oauth_signature_method", "HMAC-SHA1"));
		oauth.add(new BlogNameValuePair("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000L)));
		// A token object whose m_token is null also leaves oauth_token out.
		if(token != null && token.m_token != null)
		{
			oauth.add(new BlogNameValuePair("oauth_token", token.m_token));
		}
		oauth.add(new BlogNameValuePair("oauth_version", "1.0"));

		ArrayList<BlogNameValuePair> all = new ArrayList<BlogNameValuePair>();
		for(BlogNameValuePair p : oauth)
		{
			// Names and values are encoded before sorting, so the order follows the encoded text.
			all.add(new BlogNameValuePair(Encode2(p.m_name), Encode2(p.m_value)));
		}
		if(params != null)
		{
			for(BlogNameValuePair p : params)
			{
				all.add(new BlogNameValuePair(Encode2(p.m_name), Encode2(p.m_value)));
			}
		}
		Collections.sort(all);
		StringBuilder paramStr = new StringBuilder();
		for(BlogNameValuePair p : all)
		{
			if(paramStr.length() > 0)
			{
				paramStr.append('&');
			}
			paramStr.append(p.m_name).append('=').append(p.m_value);
		}
		// The parameter string is encoded a second time here, so a space in a value appears as
		// %2520 in the base string.
		String base = method.toUpperCase() + "&" + Encode2(url) + "&" + Encode2(paramStr.toString());
		// With no token or no secret, Encode2(null) gives "", and the key becomes the encoded
		// consumer secret followed by '&'.
		String key = Encode2(consumerSecret) + "&" + Encode2(token != null ? token.m_tokenSecret : null);
		try
		{
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
			String signature = Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP);
			// If signing throws, the exception is printed and the list is returned without
			// oauth_signature.
			oauth.add(new BlogNameValuePair("oauth_signature", signature));
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Values in the returned list are unencoded; the signature is Base64 with no line breaks.
		return oauth;
	}
}

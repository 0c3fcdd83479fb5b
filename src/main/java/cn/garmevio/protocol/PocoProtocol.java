/*
 * Wraps caller parameters in a signed JSON envelope and sends it through NetCore2, either
 * Base64-encoded as the req query value of a GET or URL-encoded as a req header of a POST. Both
 * send methods return the response bytes, or null when no message comes back.
 */
package cn.garmevio.protocol;

import android.util.Base64;

import cn.garmevio.tianutils.CommonUtils;
import cn.garmevio.tianutils.NetCore2;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PocoProtocol
{
	public static byte[] Get(String url, String version, String app, boolean is_enc, String imei, JSONObject param, HashMap<String, String> headers)
	{
		StringBuilder sb = new StringBuilder(256);
		sb.append(url);

		// Joins with & when the URL already has a query, otherwise starts one with ?.
		if(url.contains("?"))
		{
			sb.append('&');
		}
		else
		{
			sb.append('?');
		}
		sb.append("req=");

		String json = MakeProtocolJson(version, app, is_enc, imei, param);
		// URL_SAFE uses - and _ instead of + and /, and NO_WRAP omits line breaks.
		sb.append(new String(Base64.encode(json.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP)));

		NetCore2 nc = new NetCore2();
		NetCore2.NetMsg msg = nc.HttpGet(sb.toString(), headers);

		return ((msg != null)? msg.m_data: null);
	}

	public static byte[] Post(String url, String version, String app, boolean is_enc, String imei, JSONObject param, HashMap<String, String> headers, List<NetCore2.FormData> form)
	{
		String json = MakeProtocolJson(version, app, is_enc, imei, param);

		// A null map is replaced so req can be added; a caller's map is changed in place.
		if(headers == null)
		{
			headers = new HashMap<String, String>();
		}
		headers.put("req", URLEncoder.encode(json));

		NetCore2 nc = new NetCore2();
		NetCore2.NetMsg msg = nc.HttpPost(url, headers, form);

		return ((msg != null)? msg.m_data: null);
	}

	public static String MakeProtocolJson(String version, String app, boolean is_enc, String imei, JSONObject param)
	{
		JSONObject ret = new JSONObject();

		try
		{
			if(param == null)
			{
				param = new JSONObject();
			}
			// sign code is a slice of the MD5 of the wrapped param json
			String tmp = CommonUtils.Encrypt("MD5", "poco_" + param.toString() + "_app");
			// Cuts the first five and last eight characters; a 32-character digest would leave 19.
			String sign_code = tmp.substring(5, tmp.length() - 8);

			ret.put("version", version);
			ret.put("os_type", "android");
			ret.put("ctime", System.currentTimeMillis());
			ret.put("app_name", app);
			if(is_enc)
			{
				ret.put("is_enc", 1);
			}
			else
			{
				ret.put("is_enc", 0);
			}
			if(imei != null)
			{
				ret.put("imei", imei);
			}
			ret.put("sign_code", sign_code);
			ret.put("param", param);
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}

		return ret.toString();
	}
}

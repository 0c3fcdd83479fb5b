/*
 * Sends a request through PocoProtocol with the app version, name and key taken from IPOCO. It
 * then builds a response object of the given class and decodes the body into it.
 */
package cn.garmevio.pocointerfacelibs;

import cn.garmevio.protocol.PocoProtocol;
import cn.garmevio.tianutils.NetCore2;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PocoWebUtils
{
	public static AbsBaseInfo Get(Class<? extends AbsBaseInfo> clazz, String url, boolean checkMkey, JSONObject post_data, HashMap<String, String> head_params, IPOCO iPOCO) throws Throwable
	{
		AbsBaseInfo result = null;

		byte[] data = PocoProtocol.Get(url, iPOCO.GetAppVer(), iPOCO.GetAppName(), checkMkey, iPOCO.GetMKey(), post_data, head_params);
		if(data != null && data.length > 0)
		{
			// Needs an accessible no-argument constructor; reflection errors propagate to the
			// caller.
			result = clazz.newInstance();
			// Decodes the bytes with the platform default charset. The boolean from DecodeData is
			// dropped, so a non-null result may still hold a failed decode.
			result.DecodeData(new String(data));
		}

		// Null when the request returned no bytes.
		return (result);
	}

	public static AbsBaseInfo Post(Class<? extends AbsBaseInfo> clazz, String url, boolean checkMkey, JSONObject post_data, HashMap<String, String> head_params, List<NetCore2.FormData> formData, IPOCO iPOCO) throws Throwable
	{
		AbsBaseInfo result = null;

		byte[] data = PocoProtocol.Post(url, iPOCO.GetAppVer(), iPOCO.GetAppName(), checkMkey, iPOCO.GetMKey(), post_data, head_params, formData);
		if(data != null && data.length > 0)
		{
			// Built and decoded the same way as in Get.
			result = clazz.newInstance();
			result.DecodeData(new String(data));
		}

		return (result);
	}
}

/*
 * Base for responses in a JSON envelope: DecodeData reads the outer code and message, reads
 * ret_code and ret_msg from the data value, and calls the subclass's DecodeMyData only for a zero
 * code.
 */
package cn.garmevio.pocointerfacelibs;

import android.text.TextUtils;

import org.json.JSONObject;

public abstract class AbsBaseInfo
{
	public int mCode;
	public String mMsg;
	public int mProtocolCode;
	public String mProtocolMsg;

	/**
	 * Returns false for null or empty input, a nonzero code or any thrown error; errors are
	 * printed and swallowed.
	 */
	public boolean DecodeData(String strSrc)
	{
		boolean result = false;

		if(!TextUtils.isEmpty(strSrc))
		{
			try
			{
				Object state = DecodeProtocolData(strSrc);

				DecodeMyState(state);

				// Data is decoded only when the state gave a zero code. Otherwise
				// the result is false.
				if(mCode == 0)
				{
					result = DecodeMyData(state);
				}
			}
			catch(Throwable ex)
			{
				ex.printStackTrace();
			}
		}

		return (result);
	}

	protected void DecodeMyState(Object data) throws Throwable
	{
		JSONObject state = (JSONObject)data;
		// A missing ret_code leaves mCode unchanged, which is 0 on a new object, so the data is
		// still decoded.
		if(state.has("ret_code"))
		{
			mCode = state.getInt("ret_code");
		}
		if(state.has("ret_msg"))
		{
			mMsg = state.getString("ret_msg");
		}
	}

	protected Object DecodeProtocolData(String strSrc) throws Throwable
	{
		JSONObject root = new JSONObject(strSrc);

		mProtocolCode = root.getInt("code");
		mProtocolMsg = root.getString("message");

		// With the default DecodeMyState, this value must be a JSON object, or the cast throws.
		return (root.get("data"));
	}

	protected abstract boolean DecodeMyData(Object data) throws Throwable;
}

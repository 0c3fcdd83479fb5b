/*
 * Converts a comma-separated string or a JSONArray into a primitive or String array. Each
 * converter returns null instead of throwing when given null input.
 */
package app.json;

import java.util.ArrayList;

import org.json.JSONArray;

public class JsonArrays
{
	/**
	 * Parts that fail to parse are logged and skipped, and parts are not trimmed. For example,
	 * "1,x,ff" with radix 16 gives [1, 255], and " 2" fails. If no part parses, the result is
	 * null.
	 */
	public static int[] parseIntArray(String str, int radix)
	{
		int[] res = null;
		if(str != null)
		{
			String[] parts = str.split(",");
			ArrayList<Integer> list = new ArrayList<Integer>();
			int temp = 0;
			for(String one : parts)
			{
				try
				{
					temp = Integer.parseInt(one, radix);
					list.add(temp);
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
			int len = list.size();
			if(len > 0)
			{
				res = new int[len];
				for(int i = 0; i < len; i++)
				{
					res[i] = list.get(i);
				}
			}
		}
		return res;
	}
	
	/**
	 * If an element is not numeric, the exception is caught and the partly filled array is
	 * returned, with zeros after the failing index.
	 */
	public static float[] toFloatArray(JSONArray data)
	{
		float[] res = null;
		if(data != null)
		{
			try
			{
				int len = data.length();
				res = new float[len];
				for(int i = 0; i < len; i++)
				{
					res[i] = (float)data.getDouble(i);
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Like toFloatArray, a failure returns the partly filled array, with nulls after the failing
	 * index.
	 */
	public static String[] toStringArray(JSONArray data)
	{
		String[] res = null;
		if(data != null)
		{
			try
			{
				int len = data.length();
				res = new String[len];
				for(int i = 0; i < len; i++)
				{
					res[i] = data.getString(i);
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		return  res;
	}
}

/*
 * Stores string flags ("tags") in one named SharedPreferences file through a lazily created
 * singleton, keyed by each tag's toString(). Init must run before the first read or write, because
 * GetSp opens the file with whatever name is set at that moment and keeps it. The static accessors
 * are synchronized on the class, so they serialize with one another, and SaveIn calls the base
 * class's Save.
 */
package cn.garmevio.system;

import android.content.Context;
import android.content.SharedPreferences;

import cn.garmevio.framework2.AbsPropertyStorage;

public class TagMgr extends AbsPropertyStorage
{
	private static TagMgr sInstance;
	private static String sPrefsName;

	private SharedPreferences prefs;



	private TagMgr(){

	}

	public static void Init(String prefsName)
	{
		sPrefsName = prefsName;
	}

	public static TagMgr getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new TagMgr();
		}
		return sInstance;
	}

	@Override
	protected SharedPreferences GetSp(Context ctx)
	{
		if(prefs == null)
		{
			prefs = ctx.getSharedPreferences(sPrefsName, Context.MODE_PRIVATE);
		}
		return prefs;
	}

	public static synchronized boolean CheckTag(Context ctx, Object tag) {
		// True when the tag has never been set or was reset, since absence is the only thing
		// checked; a null tag also counts as unset.
		return GetTagValue(ctx,tag) == null;
	}
	
	public static synchronized void SetTag(Context ctx, Object tag) {
		SetTagValue(ctx,tag,"1");
	}

	public static synchronized void SetTagValue(Context ctx, Object tag, String value) {

		if(tag != null && value != null)
		{
			getInstance().PutString(ctx, tag.toString(), value);
		}
	}

	public static synchronized String GetTagValue(Context ctx, Object tag) {

		if(tag != null)
		{
			return getInstance().GetString(ctx, tag.toString(), null);
		}
		return null;
	}

	public static synchronized int GetTagIntValue(Context ctx, Object tag) {
		return GetTagIntValue(ctx, tag, 0);
	}

	public static synchronized int GetTagIntValue(Context ctx, Object tag, int defVal) {

		String value = GetTagValue(ctx, tag);
		// Blank values skip parsing; a value that fails Integer.parseInt, such as "abc", is logged
		// and yields defVal, while "12" yields 12.
		if(value != null && value.trim().length() > 0)
		{
			try
			{
				return Integer.parseInt(value);
			}catch(Exception e){e.printStackTrace();}
		}
		return defVal;
	}

	public static synchronized String GetTagValue(Context ctx, Object tag, String defVal) {

		String value = GetTagValue(ctx, tag);
		if(value == null)
		{
			value = defVal;
		}
		return value;
	}

	public static synchronized void ResetTag(Context ctx, Object tag) {
		if(tag != null)
		{
			getInstance().Remove(ctx, tag.toString());
		}
	}

	
	public static synchronized void SaveIn(Context ctx){
		getInstance().Save(ctx);
	}
}

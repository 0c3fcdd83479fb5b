package cn.garmevio.statisticlibs;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.StringRes;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's statistics entry point. Page and click events are keyed by a string resource whose
 * value is the event id; save events carry attribute and id maps. The analytics service behind it
 * is not part of this project: each event is written to the log under the tag "BeautyStat", one
 * line per event ("click|page_start|page_end|event <id> <attributes> <ids>").
 */
public class BeautyStat
{
	public static final String TAG = "BeautyStat";
	private static Context appContext;

	public static void init(Context context)
	{
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static void onClickByRes(Context context, @StringRes int resId)
	{
		report("click", idOf(context, resId), null, null);
	}

	public static void onPageStartByRes(Context context, @StringRes int resId)
	{
		report("page_start", idOf(context, resId), null, null);
	}

	public static void onPageEndByRes(Context context, @StringRes int resId)
	{
		report("page_end", idOf(context, resId), null, null);
	}

	protected static void onEvent(Context context, String eventId, HashMap<String, String> attributes)
	{
		report("event", eventId, attributes, null);
	}

	protected static void onEvent(Context context, String eventId, HashMap<String, String> attributes, HashMap<String, String> ids)
	{
		report("event", eventId, attributes, ids);
	}

	private static String idOf(Context context, int resId)
	{
		Context ctx = context != null ? context : appContext;
		if(ctx == null)
		{
			return String.valueOf(resId);
		}
		try
		{
			return ctx.getString(resId);
		}
		catch(Resources.NotFoundException e)
		{
			return String.valueOf(resId);
		}
	}

	private static void report(String kind, String eventId, Map<String, String> attributes, Map<String, String> ids)
	{
		StringBuilder line = new StringBuilder(kind).append(' ').append(eventId);
		if(attributes != null)
		{
			line.append(' ').append(new TreeMap<>(attributes));
		}
		if(ids != null)
		{
			line.append(' ').append(new TreeMap<>(ids));
		}
		Log.i(TAG, line.toString());
	}
}

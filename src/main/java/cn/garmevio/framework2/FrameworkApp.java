/*
 * Tracks app sessions for an Android Application. onCreate registers activity lifecycle callbacks
 * that count created and started activities. When the last started activity stops, they store the
 * stop time and post a delayed MSG_QUIT, so a stay in the background longer than GetQuitDuration
 * ends the session through onQuit. Session times and the last version code live in one
 * SharedPreferences file and are cached in fields whose lazy getters treat 0 as not loaded.
 * Subclasses are created once through getInstance and hook onAppStart, onAppStop, onAppQuit and
 * onAllActivityDestroyed, while a separate static list keeps up to MAX_FRAMEWORK_SAVE Framework2
 * objects by key.
 */
package cn.garmevio.framework2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import cn.garmevio.dlg.DlgFactory;
import cn.garmevio.tianutils.CommonUtils;

import com.elnenor.filecrypt.NativeCrypt;

import java.util.ArrayList;

public class FrameworkApp
{
	/**
	 * Upper bound on sData entries; SaveData drops the oldest entries beyond it.
	 */
	public static final int MAX_FRAMEWORK_SAVE = 10;

	protected final static String SP_NAME = "framework2_app";
	protected final static String SP_KEY_LAST_VER_CODE = "framework2.last_ver_code";
	protected final static String SP_KEY_FIRST_RUN_TIME = "framework2.first_run_time";
	protected final static String SP_KEY_LAST_RUN_TIME = "framework2.last_run_time";
	protected final static String SP_KEY_CUR_RUN_TIME = "framework2.cur_run_time";
	protected final static String SP_KEY_STOP_RUN_TIME = "framework2.stop_run_time";

	public static class FrameworkData
	{
		public String mKey;
		public Framework2 mFramework;

		public FrameworkData(String key, Framework2 framework)
		{
			mKey = key;
			mFramework = framework;
		}
	}

	/**
	 * Shared by all instances and ordered oldest first, so index 0 is the one evicted; it is
	 * accessed through the synchronized static methods.
	 */
	protected static ArrayList<FrameworkData> sData = new ArrayList<>();

	/**
	 * Removes and returns the entry for key, or returns null when key is null or has no entry.
	 */
	public static synchronized FrameworkData DeleteData(String key)
	{
		FrameworkData ret;
		int index = GetDataIndex(key);
		if(index > -1)
		{
			ret = sData.remove(index);
		}
		else
		{
			ret = null;
		}
		return ret;
	}

	public static synchronized FrameworkData GetData(String key)
	{
		FrameworkData ret;
		int index = GetDataIndex(key);
		if(index > -1)
		{
			ret = sData.get(index);
		}
		else
		{
			ret = null;
		}
		return ret;
	}

	/**
	 * Linear search with equals that returns the first matching index, or -1 for a null or absent
	 * key; every stored mKey must be non-null because equals is called on it.
	 */
	public static synchronized int GetDataIndex(String key)
	{
		int ret = -1;
		if(key != null)
		{
			int index = 0;
			for(FrameworkData data : sData)
			{
				if(data.mKey.equals(key))
				{
					ret = index;
					break;
				}
				index++;
			}
		}
		return ret;
	}

	/**
	 * Replaces any entry with the same key, appends the new one, then trims from the front; with
	 * 10 entries, saving an 11th key removes index 0, and re-saving an existing key moves it to
	 * the newest position.
	 */
	public static synchronized void SaveData(String key, Framework2 framework)
	{
		DeleteData(key);
		sData.add(new FrameworkData(key, framework));
		while(sData.size() > MAX_FRAMEWORK_SAVE)
		{
			sData.remove(0);
		}
	}


	protected static FrameworkApp sInstance;

	/**
	 * The class argument matters only while no instance exists, and later calls return the first
	 * instance whatever class is passed; if construction throws, the trace is printed, null is
	 * returned and the next call tries again.
	 */
	public static synchronized FrameworkApp getInstance(Class<? extends FrameworkApp> cls)
	{
		if(sInstance == null)
		{
			try
			{
				sInstance = cls.newInstance();
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
		return sInstance;
	}


	protected Application mApp;
	public Application getApplication()
	{
		return mApp;
	}

	protected Application.ActivityLifecycleCallbacks mActivityLifecycleCallback;

	@Nullable
	public Context getApplicationContext()
	{
		return (mApp != null) ? mApp.getApplicationContext() : null;
	}

	/**
	 * Must run before the preference methods, which all read mApp; the callback object is built
	 * once but registered again on each call.
	 */
	public void onCreate(final Application app)
	{
		mApp = app;
		if(mActivityLifecycleCallback == null)
		{
			mActivityLifecycleCallback = new Application.ActivityLifecycleCallbacks()
			{
				@Override
				public void onActivityCreated(Activity activity, Bundle bundle)
				{
					mCreatedActivityCount++;
					// True only when no activity is started, as on a cold start; GetFirstRunTime
					// is called here for its side effect of setting mIsFirstRun and storing the
					// first-run time.
					if(mStartedActivityCount == 0)
					{
						if(TextUtils.isEmpty(DlgFactory.MAIN_PACKAGE_NAME))
						{
							DlgFactory.MAIN_PACKAGE_NAME = app.getPackageName();
						}
						NativeCrypt.i(activity);
						GetFirstRunTime();
					}
				}

				@Override
				public void onActivityStarted(Activity activity)
				{
					// Only the change from zero to one started activity counts as coming back to
					// the foreground.
					if(mStartedActivityCount == 0)
					{
						long cur_time = System.currentTimeMillis();

						//判断是否退出了一段时间才返回，超过QuitDuration时长回退就应该算新的会话
						long last_time = GetStopRunTime();
						if(last_time != 0)
						{
							long dur_time = cur_time - last_time;
							// The second test stops one session from being closed twice: if the
							// timer already ran onQuit, the stop time was saved as the last run
							// time and this branch is skipped. Example: stopped at t and back at
							// t+50000 with the 40000 default, with no timer delivered: the session
							// closes here with onAppQuit(true).
							if(dur_time > GetQuitDuration() && last_time != GetLastRunTime())
							{
								SaveLastRunTime(last_time);
								onAppQuit(true);

								SaveVerCode();
								// Resetting to 0 makes the check below open a new session stamped
								// with cur_time.
								SaveRunTime(0);
							}
						}

						//运行时间为0说明是新的会话，新的会话应该重置运行时间
						long run_time = GetRunTime();
						if(run_time == 0)
						{
							SaveRunTime(cur_time);
						}

						onAppStart();
					}
					mStartedActivityCount++;
					// Cancelling the pending quit means a return within the quit duration
					// continues the same session.
					mHandler.removeMessages(MSG_QUIT);
				}

				@Override
				public void onActivityResumed(Activity activity)
				{
					mActivity = activity;
					// mFramework changes only for activities implementing IFramework, so it can
					// keep pointing at an earlier resumed activity.
					if(mActivity instanceof IFramework)
					{
						mFramework = (IFramework)mActivity;
					}
				}

				@Override
				public void onActivityPaused(Activity activity)
				{

				}

				@Override
				public void onActivityStopped(Activity activity)
				{
					mStartedActivityCount--;
					// Clamped so an unbalanced stop cannot leave the count negative and break the
					// zero checks.
					if(mStartedActivityCount < 0)
					{
						mStartedActivityCount = 0;
					}
					if(mStartedActivityCount == 0)
					{
						//保存本次退出时间
						SaveStopRunTime();
						mHandler.removeMessages(MSG_QUIT);
						// If no activity starts within GetQuitDuration milliseconds, handleMessage
						// runs onQuit.
						mHandler.sendEmptyMessageDelayed(MSG_QUIT, GetQuitDuration());

						onAppStop();
					}
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
				{

				}

				@Override
				public void onActivityDestroyed(Activity activity)
				{
					// Clears references to the destroyed activity so the app object does not keep
					// it.
					if(mActivity == activity)
					{
						mActivity = null;
					}
					if(mFramework == activity)
					{
						mFramework = null;
					}
					mCreatedActivityCount--;
					// Once no activity remains, outside a configuration change, the first-run flag
					// is cleared and the current version code is stored, so IsUpdateFirstRun
					// becomes false.
					if(mCreatedActivityCount <= 0 && !activity.isChangingConfigurations())
					{
						onAllActivityDestroyed();
						mIsFirstRun = false;
						SaveVerCode();
					}
				}
			};
		}
		mApp.registerActivityLifecycleCallbacks(mActivityLifecycleCallback);
	}

	protected boolean mIsFirstRun;
	protected int mStartedActivityCount = 0;
	private int mCreatedActivityCount = 0;
	/**
	 * Cached preference values; 0 means not loaded, so the getters reread storage while they stay
	 * 0.
	 */
	protected long mLastRunTime;
	protected long mRunTime;
	protected long mStopRunTime;


	/**
	 * Background time in milliseconds after which the session ends; it serves both the delayed
	 * MSG_QUIT and the check on return, and subclasses may override it.
	 */
	public int GetQuitDuration()
	{
		return 40000;
	}

	protected static final int MSG_QUIT = 500;

	/**
	 * Built with the Looper of the thread that creates this instance; it handles only MSG_QUIT.
	 */
	protected Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG_QUIT:
				{
					onQuit();
					break;
				}
			}
		}
	};

	/**
	 * Moves the stored stop time into the last run time, notifies subclasses with timeout false,
	 * and clears the run time so the next start opens a new session.
	 */
	protected void onQuit()
	{
		//退出时应该保存退出时间和清零运行时间
		SaveLastRunTime(GetStopRunTime());

		onAppQuit(false);

		SaveRunTime(0);
	}

	/**
	 * Removes the pending timer first so onQuit does not run a second time for the same session.
	 */
	public void quit()
	{
		mHandler.removeMessages(MSG_QUIT);
		onQuit();
	}


	public void onAppStart()
	{

	}

	public void onAppStop()
	{

	}

	public void onAppQuit(boolean timeout)
	{

	}

	public void onAllActivityDestroyed()
	{

	}


	public boolean IsFirstRun()
	{
		return mIsFirstRun;
	}

	public boolean IsUpdateFirstRun()
	{
		// With nothing stored, GetLastVerCode gives 0, so this stays true until SaveVerCode has
		// run for the installed version.
		return (GetLastVerCode() != CommonUtils.GetAppVerCode(mApp));
	}

	/**
	 * When no first-run time is stored (0), it stores the current time with a synchronous commit,
	 * sets mIsFirstRun and returns that time; on any error it prints the trace and returns 0.
	 */
	public synchronized long GetFirstRunTime()
	{
		long ret = 0;
		try
		{
			SharedPreferences sp = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			if(sp != null)
			{
				ret = sp.getLong(SP_KEY_FIRST_RUN_TIME, 0);
				if(ret == 0)
				{
					//first run
					mIsFirstRun = true;
					ret = System.currentTimeMillis();
					SharedPreferences.Editor editor = sp.edit();
					if(editor != null)
					{
						editor.putLong(SP_KEY_FIRST_RUN_TIME, ret);
						editor.commit();
					}
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Called when a session times out on return and when all activities are destroyed.
	 */
	public synchronized void SaveVerCode()
	{
		try
		{
			SharedPreferences sp = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			if(sp != null)
			{
				SharedPreferences.Editor editor = sp.edit();
				if(editor != null)
				{
					editor.putInt(SP_KEY_LAST_VER_CODE, CommonUtils.GetAppVerCode(mApp));
					editor.commit();
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	public synchronized int GetLastVerCode()
	{
		int ret = 0;
		try
		{
			SharedPreferences sp = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			if(sp != null)
			{
				ret = sp.getInt(SP_KEY_LAST_VER_CODE, 0);
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Storage is read only while the cache is 0, so a stored 0 is read again on every call.
	 */
	public synchronized long GetLastRunTime()
	{
		try
		{
			if(mLastRunTime == 0)
			{
				SharedPreferences sp = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
				if(sp != null)
				{
					mLastRunTime = sp.getLong(SP_KEY_LAST_RUN_TIME, 0);
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return mLastRunTime;
	}

	protected synchronized void SaveLastRunTime(long time)
	{
		// A time of 0 is ignored, so an unknown stop time does not overwrite the stored last run
		// time.
		if(time != 0)
		{
			try
			{
				mLastRunTime = time;
				SharedPreferences sp = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
				if(sp != null)
				{
					SharedPreferences.Editor editor = sp.edit();
					if(editor != null)
					{
						editor.putLong(SP_KEY_LAST_RUN_TIME, mLastRunTime);
						editor.commit();
					}
				}
			}
			catch(Throwable e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Start time of the current session; 0 means no session is open.
	 */
	public synchronized long GetRunTime()
	{
		try
		{
			if(mRunTime == 0)
			{
				SharedPreferences sp = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
				if(sp != null)
				{
					mRunTime = sp.getLong(SP_KEY_CUR_RUN_TIME, 0);
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return mRunTime;
	}

	public synchronized void SaveRunTime(long time)
	{
		try
		{
			mRunTime = time;
			SharedPreferences sp = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			if(sp != null)
			{
				SharedPreferences.Editor editor = sp.edit();
				if(editor != null)
				{
					editor.putLong(SP_KEY_CUR_RUN_TIME, mRunTime);
					editor.commit();
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Unlike the other getters, it checks mApp and returns the cached value when mApp is null.
	 */
	public synchronized long GetStopRunTime()
	{
		try
		{
			if(mStopRunTime == 0 && mApp != null)
			{
				SharedPreferences sp = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
				if(sp != null)
				{
					mStopRunTime = sp.getLong(SP_KEY_STOP_RUN_TIME, 0);
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return mStopRunTime;
	}

	protected synchronized void SaveStopRunTime()
	{
		try
		{
			// Now is recorded as the moment the app left the foreground.
			mStopRunTime = System.currentTimeMillis();
			SharedPreferences sp = mApp.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			if(sp != null)
			{
				SharedPreferences.Editor editor = sp.edit();
				if(editor != null)
				{
					editor.putLong(SP_KEY_STOP_RUN_TIME, mStopRunTime);
					editor.commit();
				}
			}
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}


	protected Activity mActivity;
	protected IFramework mFramework;

	@Nullable
	public Activity getActivity()
	{
		return mActivity;
	}

	@Nullable
	public IFramework getFramework()
	{
		return mFramework;
	}

}

/*
 * An abstract AppCompatActivity hosts a Framework2 page stack and forwards every IFramework call
 * and most lifecycle, key, result and permission callbacks to it. onCreate runs onCheckRuntime,
 * then onCheckPermissions, whose IStep.Proceed runs InitData, InitUI, InitFramework and InitFinal
 * in that order before onAppMapGate. The callbacks are forwarded only once mInit is true, and
 * navigation calls are ignored once mQuit is true. The view tree is mRootFr holding mPageFr, which
 * receives the framework's pages, beneath mTopFr, an overlay. The framework object survives
 * recreation by being parked in FrameworkApp under a UUID that is stored in the saved Bundle.
 */
package cn.garmevio.framework2;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;

import cn.garmevio.dlg.DlgFactory;
import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BasePage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.permission.IPermission;
import cn.garmevio.framework2.permission.PermissionFactory;

import com.elnenor.filecrypt.NativeCrypt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

//Activity壳，只放置管理框架的代码，其它UI，等组件由子类置入
public abstract class BaseFrameworkActivity<T extends BaseActivitySite> extends AppCompatActivity implements IFramework
{
	/**
	 * Set to true only inside IStep.Proceed, so if onCheckRuntime returns false or Proceed is
	 * never called, every mInit-gated callback does nothing.
	 */
	protected boolean mInit = false;
	/**
	 * Flipped only through the framework callback's LockUI. While it is true, key down and key up
	 * are consumed, and mPageFr intercepts every touch so that no page receives it.
	 */
	protected boolean mLockUI = false;
	/**
	 * Set only by SITE_Finish. Afterwards the navigation methods do nothing, and onDestroy also
	 * calls the framework's Quit.
	 */
	protected boolean mQuit = false;

	/**
	 * Receives permission results in onRequestPermissionsResult even before mInit is set.
	 */
	protected PermissionFactory mPermissionFactory = new PermissionFactory();

	//================实现IFramework
	@Override
	public int GetCurrentIndex()
	{
		// The queries from here to GetLog only delegate, so they need mFramework, which stays null
		// until InitFramework has run.
		return mFramework.GetCurrentIndex();
	}

	@Override
	public IPage[] GetLayerList()
	{
		return mFramework.GetLayerList();
	}

	@Override
	public IPage GetCurrentPage(Class<? extends IPage> page_class)
	{
		return mFramework.GetCurrentPage(page_class);
	}

	@Override
	public IPage GetTopPage()
	{
		return mFramework.GetTopPage();
	}

	@Override
	public ArrayList<BaseSite>[] GetSiteList()
	{
		return mFramework.GetSiteList();
	}

	@Override
	public ArrayList<BaseSite> GetCurrentSiteList()
	{
		return mFramework.GetCurrentSiteList();
	}

	@Override
	public Class GetBackSiteExtendsClass(Class<? extends BaseSite> site_class)
	{
		return mFramework.GetBackSiteExtendsClass(site_class);
	}

	@Override
	public int[] GetSitePos(Class<? extends BaseSite> site_class)
	{
		return mFramework.GetSitePos(site_class);
	}

	@Override
	public int[] GetBackSitePos(Class<? extends BaseSite> site_class)
	{
		return mFramework.GetBackSitePos(site_class);
	}

	@Override
	public BaseSite GetLinkSite(Class<? extends BaseSite> site_class)
	{
		return mFramework.GetLinkSite(site_class);
	}

	@Override
	public String GetLog(Context context)
	{
		return mFramework.GetLog(context);
	}

	//================SITE跳转
	@Override
	public void SITE_Back(Context context, HashMap<String, Object> options)
	{
		// Ignored after SITE_Finish. OnQuit runs first, and the framework goes back only when
		// OnQuit did not finish the activity.
		if(!mQuit)
		{
			if(!OnQuit(context))
			{
				mFramework.SITE_Back(context, options);
			}
		}
	}

	@Override
	public void SITE_Back(Context context, HashMap<String, Object> options, int type)
	{
		if(!mQuit)
		{
			// Below API 17 transitions are dropped: a numeric type is forced to ANIM_NONE and an
			// AnimatorHolder to null, as in the overloads that follow.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				type = Framework2.ANIM_NONE;
			}
			if(!OnQuit(context))
			{
				mFramework.SITE_Back(context, options, type);
			}
		}
	}

	@Override
	public void SITE_BackAndOpen(Context context, Class<? extends BaseSite> back_class, Class<? extends BaseSite> open_class, HashMap<String, Object> options, int type)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				type = Framework2.ANIM_NONE;
			}
			// Unlike SITE_Back, the back-and-open variants skip OnQuit and always reach the
			// framework unless mQuit is set.
			mFramework.SITE_BackAndOpen(context, back_class, open_class, options, type);
		}
	}

	@Override
	public void SITE_BackAndOpen(Context context, Class<? extends BaseSite> back_class, boolean force_close_from_root, Class<? extends BaseSite> open_class, HashMap<String, Object> options, AnimatorHolder in_anim_holder)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				in_anim_holder = null;
			}
			mFramework.SITE_BackAndOpen(context, back_class, force_close_from_root, open_class, options, in_anim_holder);
		}
	}

	@Override
	public void SITE_BackAndOpen(Context context, Class<? extends BaseSite> back_class, Class<? extends BaseSite> open_class, HashMap<String, Object> options, AnimatorHolder in_anim_holder)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				in_anim_holder = null;
			}
			mFramework.SITE_BackAndOpen(context, back_class, open_class, options, in_anim_holder);
		}
	}

	@Override
	public void SITE_BackTo(Context context, Class<? extends BaseSite> back_class, HashMap<String, Object> options, AnimatorHolder in_anim_holder)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				in_anim_holder = null;
			}
			// Like SITE_Back, both SITE_BackTo overloads let OnQuit finish the activity instead of
			// going back.
			if(!OnQuit(context))
			{
				mFramework.SITE_BackTo(context, back_class, options, in_anim_holder);
			}
		}
	}

	@Override
	public void SITE_BackTo(Context context, Class<? extends BaseSite> back_class, HashMap<String, Object> options, int type)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				type = Framework2.ANIM_NONE;
			}
			if(!OnQuit(context))
			{
				mFramework.SITE_BackTo(context, back_class, options, type);
			}
		}
	}

	@Override
	public void SITE_ClearBackLink(Context context, Class<? extends BaseSite> site_class)
	{
		// Not gated by mQuit, so it still reaches the framework after SITE_Finish.
		mFramework.SITE_ClearBackLink(context, site_class);
	}

	@Override
	public void SITE_ClosePopup(Context context, HashMap<String, Object> options, int find_popup_mode)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				// Below API 17 the popup search mode falls back to 0, as numeric animation types
				// fall back to ANIM_NONE.
				find_popup_mode = 0;
			}
			mFramework.SITE_ClosePopup(context, options, find_popup_mode);
		}
	}

	@Override
	public void SITE_ClosePopup(Context context, HashMap<String, Object> options)
	{
		if(!mQuit)
		{
			mFramework.SITE_ClosePopup(context, options);
		}
	}

	@Override
	public void SITE_ClosePopup2(Context context, HashMap<String, Object> options, int close_anim, int find_popup_mode)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				// Only find_popup_mode is reset here; close_anim is passed through unchanged.
				find_popup_mode = 0;
			}
			mFramework.SITE_ClosePopup2(context, options, close_anim, find_popup_mode);
		}
	}

	@Override
	public void SITE_ClosePopup2(Context context, HashMap<String, Object> options, int find_popup_mode, AnimatorHolder close_anim_holder)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				close_anim_holder = null;
			}
			mFramework.SITE_ClosePopup2(context, options, find_popup_mode, close_anim_holder);
		}
	}

	@Override
	public void SITE_Open(Context context, Class<? extends BaseSite> site_class, HashMap<String, Object> options, int type)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				type = Framework2.ANIM_NONE;
			}
			mFramework.SITE_Open(context, site_class, options, type);
		}
	}

	@Override
	public void SITE_Open(Context context, Class<? extends BaseSite> site_class, HashMap<String, Object> options)
	{
		if(!mQuit)
		{
			// Overloads that take no animation argument have nothing to reset for old API levels.
			mFramework.SITE_Open(context, site_class, options);
		}
	}

	@Override
	public void SITE_Open(Context context, boolean force_close_from_root, Class<? extends BaseSite> site_class, HashMap<String, Object> options, int type)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				type = Framework2.ANIM_NONE;
			}
			mFramework.SITE_Open(context, force_close_from_root, site_class, options, type);
		}
	}

	@Override
	public void SITE_Open(Context context, boolean force_close_from_root, Class<? extends BaseSite> site_class, HashMap<String, Object> options, AnimatorHolder in_anim_holder)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				in_anim_holder = null;
			}
			mFramework.SITE_Open(context, force_close_from_root, site_class, options, in_anim_holder);
		}
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, Class<? extends BaseSite> site_class, HashMap<String, Object> options, int type)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				type = Framework2.ANIM_NONE;
			}
			mFramework.SITE_OpenAndClosePopup(context, site_class, options, type);
		}
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, Class<? extends BaseSite> site_class, HashMap<String, Object> options)
	{
		if(!mQuit)
		{
			mFramework.SITE_OpenAndClosePopup(context, site_class, options);
		}
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, boolean force_close_from_root, Class<? extends BaseSite> site_class, HashMap<String, Object> options, int type)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				type = Framework2.ANIM_NONE;
			}
			mFramework.SITE_OpenAndClosePopup(context, force_close_from_root, site_class, options, type);
		}
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, boolean force_close_from_root, int find_popup_mode, Class<? extends BaseSite> site_class, HashMap<String, Object> options, int type)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				type = Framework2.ANIM_NONE;
			}
			mFramework.SITE_OpenAndClosePopup(context, force_close_from_root, find_popup_mode, site_class, options, type);
		}
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, boolean force_close_from_root, int find_popup_mode, Class<? extends BaseSite> site_class, HashMap<String, Object> options, AnimatorHolder in_anim_holder)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				in_anim_holder = null;
			}
			mFramework.SITE_OpenAndClosePopup(context, force_close_from_root, find_popup_mode, site_class, options, in_anim_holder);
		}
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, boolean force_close_from_root, Class<? extends BaseSite> site_class, HashMap<String, Object> options)
	{
		if(!mQuit)
		{
			mFramework.SITE_OpenAndClosePopup(context, force_close_from_root, site_class, options);
		}
	}

	@Override
	public void SITE_Popup(Context context, Class<? extends BaseSite> popup_class, HashMap<String, Object> options, AnimatorHolder in_anim_holder)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				in_anim_holder = null;
			}
			mFramework.SITE_Popup(context, popup_class, options, in_anim_holder);
		}
	}

	@Override
	public void SITE_Popup(Context context, Class<? extends BaseSite> popup_class, HashMap<String, Object> options, int type)
	{
		if(!mQuit)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			{
				type = Framework2.ANIM_NONE;
			}
			mFramework.SITE_Popup(context, popup_class, options, type);
		}
	}

	/**
	 * Bundle key for the UUID string under which onSaveInstanceState parks the live framework
	 * object in FrameworkApp.
	 */
	public static final String SAVE_STATE_KEY = "framework2.save.key";
	/**
	 * Null until InitFramework, which either takes back a saved instance or creates a new one.
	 */
	protected Framework2 mFramework;
	public Framework2 getFrameworkCore()
	{
		return mFramework;
	}

	/**
	 * Only the first call has effect. mQuit is set before finish, so later navigation is ignored
	 * and onDestroy calls the framework's Quit.
	 */
	public void SITE_Finish(Context context, int resultCode, Intent intent)
	{
		if(!mQuit)
		{
			mQuit = true;
			setResult(resultCode, intent);
			finish();
		}
	}

	/**
	 * Static, so it is shared by every activity in the process. Keys are never cleared here, so
	 * each key's runnable runs at most once per process.
	 */
	public static final SparseBooleanArray sRunOnceFlags = new SparseBooleanArray();
	public static void RunOnce(int key, Runnable runnable)
	{
		if(!sRunOnceFlags.get(key))
		{
			sRunOnceFlags.put(key, true);
			// The flag is set before running, so a nested RunOnce with the same key does nothing,
			// and a runnable that throws still leaves its key marked.
			runnable.run();
		}
	}

	protected final void RunOnce(Runnable runnable)
	{
		// The key is the hash of the runtime class, so each concrete subclass gets its own
		// once-only slot.
		RunOnce(getClass().hashCode(), runnable);
	}

	//================View
	protected FrameLayout mRootFr;
	protected FrameLayout mPageFr;
	protected FrameLayout mTopFr;
	/**
	 * Null arguments and views that already have a parent are ignored. Otherwise the current
	 * overlay is replaced, so mTopFr holds at most one view added here. It needs InitUI to have
	 * created mTopFr.
	 */
	public void AddTopView(View view, FrameLayout.LayoutParams params)
	{
		if(view != null && params != null)
		{
			if(view.getParent() == null)
			{
				ClearTopView();

				mTopFr.addView(view, params);
			}
		}
	}

	public void ClearTopView()
	{
		// The null check lets ClearTopView be called before InitUI.
		if(mTopFr != null)
		{
			mTopFr.removeAllViews();
		}
	}

	public FrameLayout GetTopView()
	{
		return mTopFr;
	}

	/**
	 * Built in InitData from the class in the launch intent; it stays null when that extra is
	 * absent or instantiation fails.
	 */
	protected T mSite;
	public T getActivitySite()
	{
		return mSite;
	}

	//================生命周期
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Returning false skips all initialisation: no content view is set and mInit stays false.
		if(onCheckRuntime(savedInstanceState))
		{
			final Bundle save_state = savedInstanceState;
			// Subclasses may call Proceed later, for example after a permission dialog, which is
			// why Proceed checks the lifecycle state itself.
			onCheckPermissions(new IStep()
			{
				@Override
				public void Proceed()
				{
					mInit = true;

					// The order matters: InitFramework's callback adds pages into the mPageFr that
					// InitUI creates, and onAppMapGate needs mFramework.
					InitData(save_state);
					InitUI(save_state);
					InitFramework(save_state);
					InitFinal(save_state);

					onAppMapGate(BaseFrameworkActivity.this, save_state, true);
					// Proceed after a dialog comes when the activity has already started or
					// resumed: the framework hears what it missed.
					if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
					{
						mFramework.onStart(BaseFrameworkActivity.this);
					}
					if(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED))
					{
						mFramework.onResume(BaseFrameworkActivity.this);
					}
				}
			});
		}
	}

	protected boolean onCheckRuntime(Bundle savedInstanceState)
	{
		// The default accepts; a subclass can return false to stop the activity from initialising.
		boolean ret = true;

		return ret;
	}

	protected void onCheckPermissions(final IStep step)
	{
		// The default proceeds synchronously inside onCreate, before the activity has started, so
		// onStart and onResume do the forwarding later.
		step.Proceed();
	}

	/**
	 * One-shot continuation: calling Proceed twice would rerun every Init step and replace the
	 * content view.
	 */
	public interface IStep
	{
		void Proceed();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		if(mInit)
		{
			mFramework.onStart(this);
		}
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		if(mInit)
		{
			mFramework.onRestart(this);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(mInit)
		{
			mFramework.onResume(this);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if(mInit)
		{
			// Skipped when initialisation is still pending, because the restored state then has no
			// framework to reach.
			mFramework.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	protected void onPause()
	{
		if(mInit)
		{
			// Pause, stop and destroy reach the framework before super, while start, restart and
			// resume reach it after super.
			mFramework.onPause(this);
		}
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		if(mInit)
		{
			mFramework.onStop(this);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy()
	{
		if(mInit)
		{
			mFramework.onDestroy(this);
			// Quit runs only when the activity ended through SITE_Finish; destruction for any
			// other reason calls only onDestroy.
			if(mQuit)
			{
				mFramework.Quit();
			}
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(mInit)
		{
			// A locked UI consumes every key. Otherwise the framework decides, and false falls
			// through to the default handling such as back.
			if(mLockUI || mFramework.onActivityKeyDown(keyCode, event))
			{
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(mInit)
		{
			if(mLockUI || mFramework.onActivityKeyUp(keyCode, event))
			{
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(mInit)
		{
			mFramework.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		if(mInit)
		{
			// setIntent makes later getIntent calls see the new intent. onAppMapGate with isCreate
			// false does nothing in this class and is a hook for subclasses.
			setIntent(intent);
			onAppMapGate(this, null, false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if(mInit)
		{
			// A fresh UUID is used on each save. Only the key enters the Bundle, and InitFramework
			// reads the object back through FrameworkApp.DeleteData on recreation.
			String key = UUID.randomUUID().toString();
			FrameworkApp.SaveData(key, mFramework);
			outState.putString(SAVE_STATE_KEY, key);

			mFramework.onSaveInstanceState(outState);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		if(mInit)
		{
			mFramework.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

		// The permission factory gets results whether or not initialisation has happened.
		mPermissionFactory.onRequestPermissionsResult(requestCode, permissions, grantResults);

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	//================接口
	public static final String SITE_CLASS_KEY = "framework2.site.class";
	protected void InitData(@Nullable Bundle savedInstanceState)
	{
		// The key is BaseFrameworkActivity's own class hash, the same for every subclass, so this
		// block runs once per process across all activities.
		RunOnce(BaseFrameworkActivity.class.hashCode(), new Runnable()
		{
			@Override
			public void run()
			{
				DlgFactory.MAIN_PACKAGE_NAME = getAppPackName(BaseFrameworkActivity.this);

				//延迟10毫秒后再调用
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						NativeCrypt.i(BaseFrameworkActivity.this);
					}
				}, 10);
			}
		});

		try
		{
			Intent intent = this.getIntent();
			if(intent != null)
			{
				// The extra holds a Class object, which is instantiated with its no-arg
				// constructor. The cast to T is unchecked, and any Throwable, such as a missing
				// constructor, leaves mSite null.
				Serializable ob = intent.getSerializableExtra(SITE_CLASS_KEY);
				if(ob != null)
				{
					Class cs = (Class)ob;
					Object obj = cs.newInstance();
					if(obj != null)
					{
						mSite = (T)obj;
					}
				}
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}

	abstract protected String getAppPackName(Context context);

	protected void InitUI(@Nullable Bundle savedInstanceState)
	{
		mRootFr = new FrameLayout(this);

		// When mLockUI is set, intercepting every touch keeps it from the pages. Size changes are
		// relayed to the activity's onSizeChanged hook.
		mPageFr = new FrameLayout(this)
		{
			@Override
			public boolean onInterceptTouchEvent(MotionEvent ev)
			{
				if(mLockUI)
				{
					return true;
				}
				else
				{
					return super.onInterceptTouchEvent(ev);
				}
			}

			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh)
			{
				super.onSizeChanged(w, h, oldw, oldh);

				BaseFrameworkActivity.this.onSizeChanged(w, h, oldw, oldh);
			}
		};
		FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mRootFr.addView(mPageFr, fl_params);

		// Added after mPageFr, so the overlay draws above the pages.
		mTopFr = new FrameLayout(this);
		fl_params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mRootFr.addView(mTopFr, fl_params);

		setContentView(mRootFr);
	}

	protected void InitFramework(@Nullable Bundle savedInstanceState)
	{
		Framework2.Callback cb = new Framework2.Callback()
		{
			@Override
			public void AddView(BasePage view, int index)
			{
				//往mPageFr往添加framework生成的page
				ViewParent p = view.getParent();
				// A page that still has a parent is detached first, because adding a view that
				// already has a parent throws.
				if(p instanceof ViewGroup)
				{
					((ViewGroup)p).removeView(view);
				}
				view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

				int count = mPageFr.getChildCount();
				// An index outside 0..count appends: with 2 children, index 5 or -1 both add at
				// the end.
				if(index >= 0 && index <= count)
				{
					mPageFr.addView(view, index);
				}
				else
				{
					mPageFr.addView(view);
				}
			}

			@Override
			public void RemoveAllView()
			{
				mPageFr.removeAllViews();
			}

			@Override
			public void RemoveView(BasePage view)
			{
				mPageFr.removeView(view);
			}

			@Override
			public void VisibleView(BasePage view)
			{
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void GoneView(BasePage view)
			{
				view.setVisibility(View.GONE);
			}

			@Override
			public void LockUI(boolean b)
			{
				// Only the flag changes here; its effect shows in the key handlers and in
				// mPageFr's touch interception.
				mLockUI = b;
			}
		};

		if(savedInstanceState != null)
		{
			// When the key is missing or FrameworkApp returns nothing for it, mFramework stays
			// null and a new Framework2 is created below.
			String key = savedInstanceState.getString(SAVE_STATE_KEY, null);
			if(key != null)
			{
				FrameworkApp.FrameworkData savedData = FrameworkApp.DeleteData(key);
				if(savedData != null)
				{
					mFramework = savedData.mFramework;
				}
			}
		}

		if(mFramework == null)
		{
			mFramework = new Framework2(cb);
		}
		else
		{
			// A reused framework gets a new callback, so its pages go into this activity's new
			// mPageFr.
			mFramework.SetCallback(cb);
		}
	}

	/**
	 * Hook called from mPageFr's onSizeChanged; it does nothing by default.
	 */
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{

	}

	protected void InitFinal(@Nullable Bundle savedInstanceState)
	{

	}

	//在启动App之后，onCreate()、onNewIntent()都会回调调用
	protected void onAppMapGate(Context context, Bundle savedInstanceState, boolean isCreate)
	{
		if(isCreate)
		{
			// The framework's onCreate is called only when the current site list is non-empty;
			// with a null or empty list it is skipped.
			ArrayList<BaseSite> cs_list = mFramework.GetCurrentSiteList();
			if(cs_list != null && cs_list.size() > 0)
			{
				mFramework.onCreate(context, savedInstanceState);
			}
		}
	}

	public boolean HasOtherTaskAtStartup()
	{
		// Example: launched from the launcher with a MAIN action while this activity is not the
		// task root, it returns true; as task root it always returns false.
		boolean ret = false;
		//判断是否是根task
		boolean is_task_root = isTaskRoot();
		if(!is_task_root)
		{
			//判断从launcher中启动的
			Intent intent = getIntent();
			if(intent != null && intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(intent.getAction()))
			{
				ret = true;
			}
		}
		return ret;
	}

	protected boolean OnQuit(Context context)
	{
		// Returning true tells the calling back method that the activity is finishing and it must
		// not navigate.
		boolean ret = false;

		int cur_index = mFramework.GetCurrentIndex();
		// At index 0 with fewer than 2 sites there is nothing to go back to. The activity finishes
		// with RESULT_CANCELED and a null intent.
		if(cur_index == 0 && (mFramework.GetCurrentSiteList() == null || mFramework.GetCurrentSiteList().size() < 2))
		{
			SITE_Finish(context, RESULT_CANCELED, null);
			ret = true;
		}

		return ret;
	}

	/**
	 * Synchronized on the activity, so the two permission entry points never run at the same time.
	 */
	public synchronized void FwRequestPermissions(String[] permissions, @NonNull IPermission cb)
	{
		mPermissionFactory.RequestPermissions(this, permissions, cb);
	}

	public synchronized void FwStartAppRequestPermissions(boolean has_opened, String[] opened_manus, String[] must, @NonNull IPermission cb)
	{
		mPermissionFactory.StartAppRequestPermissions(this, has_opened, opened_manus, must, cb);
	}
}

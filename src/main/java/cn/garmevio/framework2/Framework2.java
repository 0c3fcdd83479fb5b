/*
 * Keeps a stack of up to MAX_LAYER page layers: each layer holds an ordered history of BaseSite
 * entries in mSiteList and at most one live page in mLayerList, and mCurrentIndex marks the top
 * layer. Navigation requests such as open, popup, close popup, back, back-and-open and clear
 * history enter through the public SITE_ methods. The animType overloads turn a direction constant
 * into an AnimatorHolder built from AddAnim and the MakeTA builders. The AnimatorHolder overloads
 * queue the request in mSiteData while mIsRunning is set, or else run the matching SITE_RAW_
 * method at once. Each SITE_RAW_ method sets mIsRunning, edits histories and pages, reports view
 * changes through Callback, then clears the flag and calls GotoNext when it finishes or when its
 * animation ends. The host forwards activity lifecycle, results, keys and permissions to live
 * pages through the on... methods.
 */
package cn.garmevio.framework2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BasePage;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.FileCacheMgr;
import cn.garmevio.framework.IPage;
import cn.garmevio.framework2.data.BackAndOpenData;
import cn.garmevio.framework2.data.BackToData;
import cn.garmevio.framework2.data.ClearBackData;
import cn.garmevio.framework2.data.ClosePopupData;
import cn.garmevio.framework2.data.OpenAndClosePopupData;
import cn.garmevio.framework2.data.OpenData;
import cn.garmevio.framework2.data.PopupData;
import cn.garmevio.framework2.data.SiteJumpData;

import java.util.ArrayList;
import java.util.HashMap;

public class Framework2 implements IFramework
{
	/**
	 * The MakeTA builders test only the ANIM_T_O and ANIM_O_R bits. ANIM_T_N and ANIM_O_B are
	 * never tested, so ANIM_T_N | ANIM_O_B builds the same animation as passing 0.
	 */
	public static final int ANIM_NONE = 0;
	public static final int ANIM_T_O = 0x0001;
	public static final int ANIM_T_N = 0x0002;
	public static final int ANIM_O_R = 0x0004;
	public static final int ANIM_O_B = 0x0008;

	/**
	 * These values overlap the flags above. ANIM_TRANSLATION_LEFT equals ANIM_T_O,
	 * ANIM_TRANSLATION_BOTTOM equals ANIM_T_N, ANIM_TRANSLATION_TOP equals ANIM_O_R, and
	 * ANIM_TRANSITION equals ANIM_O_B. The animType switches below test exact values, so a
	 * combination such as LEFT | TRANSITION falls to the default and runs without animation.
	 */
	public static final int ANIM_TRANSLATION_LEFT = 0x0001;
	public static final int ANIM_TRANSLATION_RIGHT = 0x0010;
	public static final int ANIM_TRANSLATION_TOP = 0x0004;
	public static final int ANIM_TRANSLATION_BOTTOM = 0x0002;
	//淡入淡出
	public static final int ANIM_TRANSITION = 0x0008;

	/**
	 * SITE_RAW_Popup refuses to push past index MAX_LAYER - 1, so layers 0 to 7 are the only ones
	 * ever used.
	 */
	public static final int MAX_LAYER = 8;
	/**
	 * Default duration in milliseconds for the slide builders. MakeTAA defaults to ANIM_TIME2
	 * instead.
	 */
	public static final long ANIM_TIME = 350;
	public static final long ANIM_TIME2 = 600; // 淡入淡出专用

	/**
	 * Set at the start of every SITE_RAW_ step and cleared when it, or its animation, ends. While
	 * it is set, SITE_ calls made from page callbacks are queued rather than run inside the step.
	 */
	protected boolean mIsRunning = false;
	/**
	 * Pending requests, replayed first-in first-out by GotoNext once the running step ends.
	 */
	protected ArrayList<SiteJumpData> mSiteData = new ArrayList<SiteJumpData>();

	/**
	 * One history list per layer, created on first use. Only the newest entry of a layer has a
	 * live page; older entries are rebuilt from their saved m_inParams when a back reaches them.
	 */
	protected ArrayList<BaseSite>[] mSiteList = new ArrayList[MAX_LAYER];
	/**
	 * The live page of each layer, or null. A page covered by a popup stays in its slot, paused,
	 * so closing the popup can show it again.
	 */
	protected IPage[] mLayerList = new IPage[MAX_LAYER];
	/**
	 * Index of the top layer. It is briefly -1 inside SITE_RAW_ClearBackLink when the sweep passes
	 * layer 0.
	 */
	protected int mCurrentIndex = 0;
	/**
	 * Receives every view change. It is nulled by onDestroy and Quit, and all uses check for null.
	 */
	protected Callback mCb = null;

	public Framework2(@NonNull Callback cb)
	{
		SetCallback(cb);
	}

	public void SetCallback(@NonNull Callback cb)
	{
		mCb = cb;
	}

	/**
	 * Starts oldAni on oldPage and newAni on newPage, each only when both are non-null, and relays
	 * the start and end of one of them to listener. That end event is what lets a SITE_RAW_ step
	 * tear down the old page and unlock the UI.
	 */
	public static void AddAnim(final View oldPage, Animation oldAni, View newPage, Animation newAni, final AnimatorHolder.AnimatorListener listener)
	{
		Animation.AnimationListener animationListener = new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				listener.OnAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				listener.OnAnimationEnd();
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}
		};

		// Only one animation carries the listener: the new page's when it runs, otherwise the old
		// page's. Its end is taken as the end of the whole transition.
		if(newAni != null && newPage != null)
		{
			newAni.setAnimationListener(animationListener);
		}
		else if(oldAni != null && oldPage != null)
		{
			oldAni.setAnimationListener(animationListener);
		}
		else
		{
			// With neither animation usable, OnAnimationStart is never called and OnAnimationEnd
			// runs synchronously here, before AddAnim returns.
			animationListener.onAnimationEnd(null);
		}

		if(oldAni != null && oldPage != null)
		{
			oldPage.startAnimation(oldAni);
		}

		if(newAni != null && newPage != null)
		{
			newPage.startAnimation(newAni);
		}
	}

	public static AlphaAnimation MakeTAA(int type)
	{
		return MakeTAA(type, ANIM_TIME2);
	}

	/**
	 * Returns a fade lasting time ms, or null. ANIM_T_O set with ANIM_O_R clear fades from 1 to 0,
	 * ANIM_T_O clear with ANIM_O_R set fades from 0 to 1, and the other two combinations give
	 * null. Example: ANIM_T_O | ANIM_O_B is 0x0009, so bit 0x0001 is set and 0x0004 is clear,
	 * giving a fade-out; ANIM_T_N | ANIM_O_R is 0x0006, giving a fade-in.
	 */
	public static AlphaAnimation MakeTAA(int type, long time)
	{
		AlphaAnimation aa = null;

		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) == 0)
			{
				aa = new AlphaAnimation(1, 0);
				aa.setDuration(time);
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				aa = new AlphaAnimation(0, 1);
				aa.setDuration(time);
			}
		}

		return aa;
	}

	public static TranslateAnimation MakeTAT(int type)
	{
		return MakeTAT(type, ANIM_TIME);
	}

	/**
	 * Vertical slide in multiples of the view's own height, with X fixed at 0. ANIM_T_O with
	 * ANIM_O_R moves Y from 0 to -1, ANIM_T_O alone from 0 to 1, ANIM_O_R alone from 1 to 0, and
	 * neither from -1 to 0. So the opening pair T_O|O_R and T_N|O_R moves both views up, and the
	 * back pair with O_B moves both down.
	 */
	public static TranslateAnimation MakeTAT(int type, long time)
	{
		int fromYType, toYType, fromXType, toXType;
		float fromY, toY, fromX, toX;
		fromXType = TranslateAnimation.RELATIVE_TO_SELF;
		toXType = TranslateAnimation.RELATIVE_TO_SELF;
		toX = 0;
		fromX = 0;
		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				fromYType = TranslateAnimation.RELATIVE_TO_SELF;
				fromY = 0;
				toYType = TranslateAnimation.RELATIVE_TO_SELF;
				toY = -1;
			}
			else
			{
				fromYType = TranslateAnimation.RELATIVE_TO_SELF;
				fromY = 0;
				toYType = TranslateAnimation.RELATIVE_TO_SELF;
				toY = 1;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				fromYType = TranslateAnimation.RELATIVE_TO_SELF;
				fromY = 1;
				toYType = TranslateAnimation.RELATIVE_TO_SELF;
				toY = 0;
			}
			else
			{
				fromYType = TranslateAnimation.RELATIVE_TO_SELF;
				fromY = -1;
				toYType = TranslateAnimation.RELATIVE_TO_SELF;
				toY = 0;
			}
		}

		TranslateAnimation ta = new TranslateAnimation(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
		ta.setDuration(time);
		return ta;
	}

	public static TranslateAnimation MakeTAL(int type)
	{
		return MakeTAL(type, ANIM_TIME);
	}

	/**
	 * Horizontal slide in multiples of the view's own width. ANIM_T_O with ANIM_O_R moves X from 0
	 * to -1, ANIM_T_O alone from 0 to 1, ANIM_O_R alone from 1 to 0, and neither from -1 to 0.
	 * Opening therefore moves both views left and going back moves both right.
	 */
	public static TranslateAnimation MakeTAL(int type, long time)
	{
		int fromYType, toYType, fromXType, toXType;
		float fromY, toY, fromX, toX;

		fromYType = TranslateAnimation.RELATIVE_TO_SELF;
		fromY = 0;
		toYType = TranslateAnimation.RELATIVE_TO_SELF;
		toY = 0;

		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				fromXType = TranslateAnimation.RELATIVE_TO_SELF;
				fromX = 0;
				toXType = TranslateAnimation.RELATIVE_TO_SELF;
				toX = -1;
			}
			else
			{
				fromXType = TranslateAnimation.RELATIVE_TO_SELF;
				fromX = 0;
				toXType = TranslateAnimation.RELATIVE_TO_SELF;
				toX = 1;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				fromXType = TranslateAnimation.RELATIVE_TO_SELF;
				fromX = 1;
				toXType = TranslateAnimation.RELATIVE_TO_SELF;
				toX = 0;
			}
			else
			{
				fromXType = TranslateAnimation.RELATIVE_TO_SELF;
				fromX = -1;
				toXType = TranslateAnimation.RELATIVE_TO_SELF;
				toX = 0;
			}
		}

		TranslateAnimation ta = new TranslateAnimation(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
		ta.setDuration(time);
		return ta;
	}

	public static TranslateAnimation MakeTAR(int type)
	{
		return MakeTAR(type, ANIM_TIME);
	}

	/**
	 * Mirror of MakeTAL. ANIM_T_O with ANIM_O_R moves X from 0 to 1, ANIM_T_O alone from 0 to -1,
	 * ANIM_O_R alone from -1 to 0, and neither from 1 to 0, so opening moves both views right.
	 */
	public static TranslateAnimation MakeTAR(int type, long time)
	{
		int fromYType, toYType, fromXType, toXType;
		float fromY, toY, fromX, toX;

		fromYType = TranslateAnimation.RELATIVE_TO_SELF;
		fromY = 0;
		toYType = TranslateAnimation.RELATIVE_TO_SELF;
		toY = 0;

		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				fromXType = TranslateAnimation.RELATIVE_TO_SELF;
				fromX = 0;
				toXType = TranslateAnimation.RELATIVE_TO_SELF;
				toX = 1;
			}
			else
			{
				fromXType = TranslateAnimation.RELATIVE_TO_SELF;
				fromX = 0;
				toXType = TranslateAnimation.RELATIVE_TO_SELF;
				toX = -1;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				fromXType = TranslateAnimation.RELATIVE_TO_SELF;
				fromX = -1;
				toXType = TranslateAnimation.RELATIVE_TO_SELF;
				toX = 0;
			}
			else
			{
				fromXType = TranslateAnimation.RELATIVE_TO_SELF;
				fromX = 1;
				toXType = TranslateAnimation.RELATIVE_TO_SELF;
				toX = 0;
			}
		}

		TranslateAnimation ta = new TranslateAnimation(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
		ta.setDuration(time);
		return ta;
	}

	public static TranslateAnimation MakeTAB(int type)
	{
		return MakeTAB(type, ANIM_TIME);
	}

	/**
	 * Mirror of MakeTAT on the Y axis. ANIM_T_O with ANIM_O_R moves Y from 0 to 1, ANIM_T_O alone
	 * from 0 to -1, ANIM_O_R alone from -1 to 0, and neither from 1 to 0, so opening moves both
	 * views down.
	 */
	public static TranslateAnimation MakeTAB(int type, long time)
	{
		int fromYType, toYType, fromXType, toXType;
		float fromY, toY, fromX, toX;
		fromXType = TranslateAnimation.RELATIVE_TO_SELF;
		toXType = TranslateAnimation.RELATIVE_TO_SELF;
		toX = 0;
		fromX = 0;
		if((type & ANIM_T_O) != 0)
		{
			if((type & ANIM_O_R) != 0)
			{
				fromYType = TranslateAnimation.RELATIVE_TO_SELF;
				fromY = 0;
				toYType = TranslateAnimation.RELATIVE_TO_SELF;
				toY = 1;
			}
			else
			{
				fromYType = TranslateAnimation.RELATIVE_TO_SELF;
				fromY = 0;
				toYType = TranslateAnimation.RELATIVE_TO_SELF;
				toY = -1;
			}
		}
		else
		{
			if((type & ANIM_O_R) != 0)
			{
				fromYType = TranslateAnimation.RELATIVE_TO_SELF;
				fromY = -1;
				toYType = TranslateAnimation.RELATIVE_TO_SELF;
				toY = 0;
			}
			else
			{
				fromYType = TranslateAnimation.RELATIVE_TO_SELF;
				fromY = 1;
				toYType = TranslateAnimation.RELATIVE_TO_SELF;
				toY = 0;
			}
		}

		TranslateAnimation ta = new TranslateAnimation(fromXType, fromX, toXType, toX, fromYType, fromY, toYType, toY);
		ta.setDuration(time);
		return ta;
	}

	/************************************************************************/
	/******************************公有方法接口*******************************/
	/************************************************************************/
	@Override
	public void SITE_Back(Context context, final HashMap<String, Object> out_params, int animType)
	{
		// A null site class makes the back target the entry just below the current one, as
		// resolved by GetBackSitePos.
		SITE_BackTo(context, null, out_params, animType);
	}

	@Override
	public void SITE_Back(Context context, final HashMap<String, Object> out_params)
	{
		// A literal null can bind only to the AnimatorHolder overload, so this back runs without
		// animation.
		SITE_BackTo(context, null, out_params, null);
	}

	@Override
	public void SITE_BackAndOpen(Context context, Class<? extends BaseSite> backClass, Class<? extends BaseSite> openClass, final HashMap<String, Object> out_params, int animType)
	{
		// The switch compares whole values, so ANIM_NONE and any value other than the five
		// direction constants end in a null holder and an unanimated step.
		switch(animType)
		{
			case ANIM_TRANSLATION_LEFT:
				SITE_BackAndOpen(context, backClass, openClass, out_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAL(ANIM_T_O | ANIM_O_R), newPage, MakeTAL(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSLATION_RIGHT:
				SITE_BackAndOpen(context, backClass, openClass, out_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAR(ANIM_T_O | ANIM_O_R), newPage, MakeTAR(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSLATION_BOTTOM:
				SITE_BackAndOpen(context, backClass, openClass, out_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAB(ANIM_T_O | ANIM_O_R), newPage, MakeTAB(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSLATION_TOP:
				SITE_BackAndOpen(context, backClass, openClass, out_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAT(ANIM_T_O | ANIM_O_R), newPage, MakeTAT(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSITION:
				SITE_BackAndOpen(context, backClass, openClass, out_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						// The outgoing page stays still and only the incoming one fades in.
						// Because it has the only animation, its end completes the transition.
						AddAnim(oldPage, null, newPage, MakeTAA(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			default:
				SITE_BackAndOpen(context, backClass, openClass, out_params, null);
				break;
		}
	}

	@Override
	public void SITE_BackAndOpen(Context context, Class<? extends BaseSite> backClass, Class<? extends BaseSite> openClass, final HashMap<String, Object> out_params, AnimatorHolder holder)
	{
		// The history entry of the back target itself is kept (clearBack false); see
		// SITE_RAW_BackAndOpen for how the flag moves the trim point.
		SITE_BackAndOpen(context, backClass, false, openClass, out_params, holder);
	}

	@Override
	public void SITE_BackAndOpen(Context context, Class<? extends BaseSite> backClass, boolean clearBack, Class<? extends BaseSite> openClass, final HashMap<String, Object> out_params, AnimatorHolder holder)
	{
		// During a running step the request is stored and later replayed by GotoNext in arrival
		// order. Otherwise it runs now.
		if(mIsRunning)
		{
			mSiteData.add(new BackAndOpenData(context, backClass, clearBack, openClass, out_params, holder));
		}
		else
		{
			SITE_RAW_BackAndOpen(context, backClass, clearBack, openClass, out_params, holder);
		}
	}

	@Override
	public void SITE_BackTo(Context context, Class<? extends BaseSite> siteClass, final HashMap<String, Object> out_params, int animType)
	{
		// The target is resolved here only to choose the animation shape; a queued request
		// resolves it again later against a possibly changed stack. An unknown class falls back to
		// the previous entry. With no previous entry nothing is run or queued.
		int[] pos = GetBackSitePos(siteClass);
		if(pos == null)
		{
			pos = GetBackSitePos(null);
		}

		if(pos != null)
		{
			// Going back inside one layer replaces one page with another, so both views move.
			// Going back across layers uncovers a page that sits under the closing popup, so the
			// other branch animates only the outgoing view.
			if(pos[0] == mCurrentIndex)
			{
				switch(animType)
				{
					case ANIM_TRANSLATION_LEFT:
						SITE_BackTo(context, siteClass, out_params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
							{
								AddAnim(oldPage, MakeTAL(ANIM_T_O | ANIM_O_B), newPage, MakeTAL(ANIM_T_N | ANIM_O_B), listener);
							}
						});
						break;
					case ANIM_TRANSLATION_RIGHT:
						SITE_BackTo(context, siteClass, out_params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
							{
								AddAnim(oldPage, MakeTAR(ANIM_T_O | ANIM_O_B), newPage, MakeTAR(ANIM_T_N | ANIM_O_B), listener);
							}
						});
						break;
					case ANIM_TRANSLATION_BOTTOM:
						SITE_BackTo(context, siteClass, out_params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
							{
								AddAnim(oldPage, MakeTAB(ANIM_T_O | ANIM_O_B), newPage, MakeTAB(ANIM_T_N | ANIM_O_B), listener);
							}
						});
						break;
					case ANIM_TRANSLATION_TOP:
						SITE_BackTo(context, siteClass, out_params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
							{
								AddAnim(oldPage, MakeTAT(ANIM_T_O | ANIM_O_B), newPage, MakeTAT(ANIM_T_N | ANIM_O_B), listener);
							}
						});
						break;
					case ANIM_TRANSITION:
						SITE_BackTo(context, siteClass, out_params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
							{
								// Only the outgoing page fades, from 1 to 0; the returning page
								// gets no animation.
								AddAnim(oldPage, MakeTAA(ANIM_T_O | ANIM_O_B), newPage, null, listener);
							}
						});
						break;
					default:
						SITE_BackTo(context, siteClass, out_params, null);
						break;
				}
			}
			else
			{
				switch(animType)
				{
					case ANIM_TRANSLATION_LEFT:
						SITE_BackTo(context, siteClass, out_params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
							{
								// Only the leaving page slides, X from 0 to 1 of its width; the
								// page it uncovers is not animated.
								AddAnim(oldPage, MakeTAL(ANIM_T_O | ANIM_O_B), newPage, null, listener);
							}
						});
						break;
					case ANIM_TRANSLATION_RIGHT:
						SITE_BackTo(context, siteClass, out_params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
							{
								AddAnim(oldPage, MakeTAR(ANIM_T_O | ANIM_O_B), newPage, null, listener);
							}
						});
						break;
					case ANIM_TRANSLATION_BOTTOM:
						SITE_BackTo(context, siteClass, out_params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
							{
								AddAnim(oldPage, MakeTAB(ANIM_T_O | ANIM_O_B), newPage, null, listener);
							}
						});
						break;
					case ANIM_TRANSLATION_TOP:
						SITE_BackTo(context, siteClass, out_params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
							{
								AddAnim(oldPage, MakeTAT(ANIM_T_O | ANIM_O_B), newPage, null, listener);
							}
						});
						break;
					case ANIM_TRANSITION:
						SITE_BackTo(context, siteClass, out_params, new AnimatorHolder()
						{
							@Override
							public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
							{
								AddAnim(oldPage, MakeTAA(ANIM_T_O | ANIM_O_B), newPage, null, listener);
							}
						});
						break;
					default:
						SITE_BackTo(context, siteClass, out_params, null);
						break;
				}
			}
		}
	}

	@Override
	public void SITE_BackTo(Context context, Class<? extends BaseSite> siteClass, final HashMap<String, Object> out_params, AnimatorHolder holder)
	{
		// Queued while busy; otherwise the step runs at once.
		if(mIsRunning)
		{
			mSiteData.add(new BackToData(context, siteClass, out_params, holder));
		}
		else
		{
			SITE_RAW_BackTo(context, siteClass, out_params, holder);
		}
	}

	@Override
	public void SITE_ClearBackLink(Context context, Class<? extends BaseSite> siteClass)
	{
		if(mIsRunning)
		{
			// Clearing history is queued like any transition so that it never edits the stack in
			// the middle of a running step.
			mSiteData.add(new ClearBackData(context, siteClass));
		}
		else
		{
			SITE_RAW_ClearBackLink(context, siteClass);
		}
	}

	@Override
	public void SITE_ClosePopup(Context context, final HashMap<String, Object> out_params, int animType)
	{
		// Closes only the top popup layer (size 1).
		SITE_ClosePopup2(context, out_params, 1, animType);
	}

	@Override
	public void SITE_ClosePopup(Context context, final HashMap<String, Object> out_params)
	{
		SITE_ClosePopup2(context, out_params, 1, null);
	}

	@Override
	public void SITE_ClosePopup2(Context context, final HashMap<String, Object> out_params, int size, int animType)
	{
		// Closing popups animates only the outgoing top page; AddAnim gets null for the page
		// underneath.
		switch(animType)
		{
			case ANIM_TRANSLATION_LEFT:
				SITE_ClosePopup2(context, out_params, size, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAL(ANIM_T_O | ANIM_O_B), newPage, null, listener);
					}
				});
				break;
			case ANIM_TRANSLATION_RIGHT:
				SITE_ClosePopup2(context, out_params, size, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAR(ANIM_T_O | ANIM_O_B), newPage, null, listener);
					}
				});
				break;
			case ANIM_TRANSLATION_BOTTOM:
				SITE_ClosePopup2(context, out_params, size, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAB(ANIM_T_O | ANIM_O_B), newPage, null, listener);
					}
				});
				break;
			case ANIM_TRANSLATION_TOP:
				SITE_ClosePopup2(context, out_params, size, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAT(ANIM_T_O | ANIM_O_B), newPage, null, listener);
					}
				});
				break;
			case ANIM_TRANSITION:
				SITE_ClosePopup2(context, out_params, size, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAA(ANIM_T_O | ANIM_O_B), newPage, null, listener);
					}
				});
				break;
			default:
				SITE_ClosePopup2(context, out_params, size, null);
				break;
		}
	}

	@Override
	public void SITE_ClosePopup2(Context context, final HashMap<String, Object> out_params, int size, AnimatorHolder holder)
	{
		if(mIsRunning)
		{
			mSiteData.add(new ClosePopupData(context, out_params, size, holder));
		}
		else
		{
			SITE_RAW_ClosePopup2(context, out_params, size, holder);
		}
	}

	@Override
	public void SITE_Open(Context context, Class<? extends BaseSite> siteClass, final HashMap<String, Object> in_params)
	{
		// Opens in the current layer, adding to its history, without animation because of the null
		// holder.
		SITE_Open(context, false, siteClass, in_params, null);
	}

	@Override
	public void SITE_Open(Context context, Class<? extends BaseSite> siteClass, final HashMap<String, Object> in_params, int animType)
	{
		SITE_Open(context, false, siteClass, in_params, animType);
	}

	@Override
	public void SITE_Open(Context context, boolean newLink, Class<? extends BaseSite> siteClass, final HashMap<String, Object> in_params, int animType)
	{
		switch(animType)
		{
			case ANIM_TRANSLATION_LEFT:
				SITE_Open(context, newLink, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						// Worked example for ANIM_TRANSLATION_LEFT: the old page slides from 0 to
						// -1 of its width and the new page from 1 to 0, both moving left over 350
						// ms.
						AddAnim(oldPage, MakeTAL(ANIM_T_O | ANIM_O_R), newPage, MakeTAL(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSLATION_RIGHT:
				SITE_Open(context, newLink, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAR(ANIM_T_O | ANIM_O_R), newPage, MakeTAR(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSLATION_BOTTOM:
				SITE_Open(context, newLink, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAB(ANIM_T_O | ANIM_O_R), newPage, MakeTAB(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSLATION_TOP:
				SITE_Open(context, newLink, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAT(ANIM_T_O | ANIM_O_R), newPage, MakeTAT(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSITION:
				SITE_Open(context, newLink, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						// The new page fades in over the old one, which is not animated.
						AddAnim(oldPage, null, newPage, MakeTAA(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			default:
				SITE_Open(context, newLink, siteClass, in_params, null);
				break;
		}
	}

	@Override
	public void SITE_Open(Context context, boolean newLink, Class<? extends BaseSite> siteClass, final HashMap<String, Object> in_params, AnimatorHolder holder)
	{
		// Queued while busy; otherwise the step runs at once.
		if(mIsRunning)
		{
			mSiteData.add(new OpenData(context, newLink, siteClass, in_params, holder));
		}
		else
		{
			SITE_RAW_Open(context, newLink, siteClass, in_params, holder);
		}
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, int animType)
	{
		SITE_OpenAndClosePopup(context, false, siteClass, in_params, animType);
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, final Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params)
	{
		SITE_OpenAndClosePopup(context, false, siteClass, in_params);
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, boolean newLink, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, int animType)
	{
		// layerNum 1 closes one popup layer before opening; SITE_RAW_OpenAndClosePopup holds the
		// layer arithmetic.
		SITE_OpenAndClosePopup(context, newLink, 1, siteClass, in_params, animType);
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, boolean newLink, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params)
	{
		SITE_OpenAndClosePopup(context, newLink, 1, siteClass, in_params, null);
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, boolean newLink, int layerNum, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, int animType)
	{
		switch(animType)
		{
			case ANIM_TRANSLATION_LEFT:
				SITE_OpenAndClosePopup(context, newLink, layerNum, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAL(ANIM_T_O | ANIM_O_R), newPage, MakeTAL(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSLATION_RIGHT:
				SITE_OpenAndClosePopup(context, newLink, layerNum, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAR(ANIM_T_O | ANIM_O_R), newPage, MakeTAR(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSLATION_BOTTOM:
				SITE_OpenAndClosePopup(context, newLink, layerNum, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAB(ANIM_T_O | ANIM_O_R), newPage, MakeTAB(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSLATION_TOP:
				SITE_OpenAndClosePopup(context, newLink, layerNum, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, MakeTAT(ANIM_T_O | ANIM_O_R), newPage, MakeTAT(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSITION:
				SITE_OpenAndClosePopup(context, newLink, layerNum, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, null, newPage, MakeTAA(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			default:
				SITE_OpenAndClosePopup(context, newLink, layerNum, siteClass, in_params, null);
				break;
		}
	}

	@Override
	public void SITE_OpenAndClosePopup(Context context, boolean newLink, int layerNum, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, AnimatorHolder holder)
	{
		if(mIsRunning)
		{
			mSiteData.add(new OpenAndClosePopupData(context, newLink, layerNum, siteClass, in_params, holder));
		}
		else
		{
			SITE_RAW_OpenAndClosePopup(context, newLink, layerNum, siteClass, in_params, holder);
		}
	}

	@Override
	public void SITE_Popup(Context context, Class<? extends BaseSite> siteClass, final HashMap<String, Object> in_params, int animType)
	{
		// A popup animates only its own page. The covered page stays still and is paused, then
		// hidden or removed, only once the animation ends.
		switch(animType)
		{
			case ANIM_TRANSLATION_LEFT:
				SITE_Popup(context, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, null, newPage, MakeTAL(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSLATION_RIGHT:
				SITE_Popup(context, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, null, newPage, MakeTAR(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSLATION_BOTTOM:
				SITE_Popup(context, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, null, newPage, MakeTAB(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSLATION_TOP:
				SITE_Popup(context, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, null, newPage, MakeTAT(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			case ANIM_TRANSITION:
				SITE_Popup(context, siteClass, in_params, new AnimatorHolder()
				{
					@Override
					public void doAnimation(View oldPage, View newPage, AnimatorListener listener)
					{
						AddAnim(oldPage, null, newPage, MakeTAA(ANIM_T_N | ANIM_O_R), listener);
					}
				});
				break;
			default:
				SITE_Popup(context, siteClass, in_params, null);
				break;
		}
	}

	@Override
	public void SITE_Popup(Context context, Class<? extends BaseSite> siteClass, final HashMap<String, Object> in_params, AnimatorHolder holder)
	{
		// Queued while busy; otherwise the step runs at once.
		if(mIsRunning)
		{
			mSiteData.add(new PopupData(context, siteClass, in_params, holder));
		}
		else
		{
			SITE_RAW_Popup(context, siteClass, in_params, holder);
		}
	}

	@Override
	public IPage GetTopPage()
	{
		IPage page;
		// Walks down from the top layer and returns the first live page. It returns null only when
		// every slot from mCurrentIndex to 0 is empty.
		for(int i = mCurrentIndex; i >= 0; i--)
		{
			page = mLayerList[i];
			if(page != null)
			{
				return page;
			}
		}

		return null;
	}

	@Override
	public IPage GetCurrentPage(Class<? extends IPage> clazz) // 根据类型查找当前页面
	{
		if(clazz != null)
		{
			IPage page;
			for(int i = mCurrentIndex; i >= 0; i--)
			{
				page = mLayerList[i];
				// isAssignableFrom also matches subclasses, and the search runs from the top layer
				// down, so the topmost matching live page is returned.
				if(page != null && clazz.isAssignableFrom(page.getClass()))
				{
					return page;
				}
			}
		}
		else
		{
			return GetTopPage();
		}

		return null;
	}

	@Override
	public BaseSite GetLinkSite(Class<? extends BaseSite> clazz)
	{
		if(clazz != null)
		{
			ArrayList<BaseSite> list;
			// Searches the histories rather than the live pages, newest entry first and top layer
			// first, so it also finds sites whose pages are not built; subclasses match.
			for(int i = mCurrentIndex; i >= 0; i--)
			{
				list = mSiteList[i];
				if(list != null)
				{
					for(int j = list.size() - 1; j >= 0; j--)
					{
						BaseSite site = list.get(j);
						if(clazz.isAssignableFrom(site.getClass()))
						{
							return site;
						}
					}
				}
			}
		}

		return null;
	}

	@Override
	public Class GetBackSiteExtendsClass(Class<? extends BaseSite> clazz)
	{
		Class ret = null;

		if(clazz != null)
		{
			// Returns the concrete class of a matching history entry, with subclasses counting as
			// matches. A null clazz or no match gives null.
			for(int i = mCurrentIndex; i >= 0; i--)
			{
				ArrayList<BaseSite> list = mSiteList[i];
				if(list != null)
				{
					for(int j = list.size() - 1; j >= 0; j--)
					{
						BaseSite site = list.get(j);
						if(clazz.isAssignableFrom(site.getClass()))
						{
							ret = site.getClass();
							break;
						}
					}
				}
			}
		}

		return ret;
	}

	@Override
	public int[] GetBackSitePos(Class<? extends BaseSite> clazz)
	{
		// With a class, returns its position from GetSitePos, or null when GetSitePos reports
		// {-1,-1}. With null, returns the entry just before the current one.
		int[] ret = GetSitePos(clazz);

		if(ret != null)
		{
			if(ret[0] < 0 || ret[1] < 0)
			{
				ret = null;
			}
		}
		else
		{
			// Example: with layers 0 [A,B] and 1 [C] and current layer 1, layer 1 holds a single
			// entry, so the result is {0,1}, which is B. With layer 1 [C,D] it would be {1,0},
			// which is C. At layer 0 with one entry the result is null.
			if(mCurrentIndex > -1)
			{
				ArrayList<BaseSite> list = mSiteList[mCurrentIndex];
				if(list.size() > 1)
				{
					ret = new int[] {mCurrentIndex, list.size() - 2};
				}
				else
				{
					if(mCurrentIndex > 0)
					{
						ret = new int[2];
						ret[0] = mCurrentIndex - 1;
						ret[1] = mSiteList[ret[0]].size() - 1;
					}
				}
			}
		}

		return ret;
	}

	@Override
	public int[] GetSitePos(Class<? extends BaseSite> clazz)
	{
		int[] ret = null;

		if(clazz != null)
		{
			// A null clazz gives null, and a class not found gives {-1,-1}.
			ret = new int[] {-1, -1};

			ArrayList<BaseSite> list;
			for(int i = mCurrentIndex; i >= 0; i--)
			{
				list = mSiteList[i];
				if(list != null)
				{
					for(int j = list.size() - 1; j >= 0; j--)
					{
						// Exact class equality, unlike the lookups above, so an entry of a
						// subclass does not match. The newest entry in the highest layer holding
						// the class wins.
						if(list.get(j).getClass().equals(clazz))
						{
							ret[0] = i;
							ret[1] = j;
							break;
						}
					}

					if(ret[0] != -1)
					{
						break;
					}
				}
			}
		}

		return ret;
	}

	@Override
	public ArrayList<BaseSite>[] GetSiteList()
	{
		// Returns the internal array itself, so changes through it edit the stack directly.
		return mSiteList;
	}

	@Override
	public IPage[] GetLayerList()
	{
		return mLayerList;
	}

	@Override
	public int GetCurrentIndex()
	{
		return mCurrentIndex;
	}

	@Override
	public ArrayList<BaseSite> GetCurrentSiteList()
	{
		// The current layer's history, or null if that layer has never held a site.
		return mSiteList[mCurrentIndex];
	}

	/**
	 * site 使用一个标识 代替
	 */
	@Override
	public String GetLog(Context context)
	{
		// Joins site IDs with "--" and puts '|' before each non-empty layer above 0. The
		// first-entry flag spans all layers, so layers 0 [A,B] and 1 [C] give A--B|--C. While an
		// action is recorded, a suffix such as (page class Open site class) is appended.
		StringBuilder builder = new StringBuilder(128);
		if(mSiteList != null)
		{
			try
			{
				int count = mSiteList.length;
				boolean first = true;
				for(int i = 0; i < count; i++)
				{
					ArrayList<BaseSite> list = mSiteList[i];
					if(list != null)
					{
						int size = list.size();
						if(size > 0)
						{
							if(i != 0)
							{
								builder.append('|');
							}
							for(int j = 0; j < size; j++)
							{
								BaseSite site = list.get(j);
								if(site != null)
								{
									if(first)
									{
										first = false;
									}
									else
									{
										builder.append("--");
									}
									builder.append(site.GetID());
								}

							}
						}
					}
				}
			}
			catch(Throwable e)
			{
				// Any failure while walking the lists discards the partial text, leaving only the
				// action suffix.
				e.printStackTrace();
				builder.delete(0, builder.length());
			}
		}
		if(actionName != null)
		{
			builder.append('(');
			if(pageClass != null)
			{
				builder.append(pageClass.getName());
			}
			builder.append(' ');
			builder.append(actionName);
			builder.append(' ');
			if(siteClass != null)
			{
				builder.append(siteClass.getName());
			}
			builder.append(')');
		}
		return builder.toString();
	}

	private void clearAction()
	{
		// Only the name is reset. GetLog tests actionName alone, so the stale classes are never
		// printed.
		actionName = null;
	}

	/**
	 * Describe the step in progress for GetLog. recordAction sets them when a step starts, and
	 * clearAction drops them when it ends, which for animated steps is when the animation
	 * finishes.
	 */
	private String actionName;
	private Class pageClass;
	private Class siteClass;

	private void recordAction(String action, Class clazz)
	{
		try
		{
			actionName = action;
			pageClass = null;
			siteClass = clazz;
			// The page class comes from the top live page before the step changes the stack. Any
			// failure is printed and swallowed, so recording never interrupts navigation.
			if(-1 < mCurrentIndex && mCurrentIndex < mLayerList.length)
			{
				IPage temp = mLayerList[mCurrentIndex];
				if(temp != null)
				{
					pageClass = temp.getClass();
				}
			}
		}
		catch(Throwable ex)
		{
			ex.printStackTrace();
		}
	}

	/************************************************************************/
	/*****************************回调出去更新View操作***************************/
	/************************************************************************/

	public interface Callback
	{
		/**
		 * The SITE_RAW_ methods pass 0 or -1 here depending on AnimatorHolder.AddType. Unanimated
		 * steps always pass -1.
		 */
		void AddView(BasePage view, int index);

		/**
		 * Used for a page covered by a popup whose site reports the gone popup type. VisibleView
		 * shows it again when it is uncovered.
		 */
		void GoneView(BasePage view);

		void VisibleView(BasePage view);

		/**
		 * Receives closed pages, and also pages covered by a popup whose site has any type other
		 * than gone; the latter are re-added with AddView when uncovered.
		 */
		void RemoveView(BasePage view);

		void RemoveAllView();

		/**
		 * Called with true before each animated step and with false when its animation ends.
		 */
		void LockUI(boolean lock);
	}

	/************************************************************************/
	/*****************************真正的Site操作方法***************************/
	/************************************************************************/
	protected void SITE_RAW_Open(final Context context, boolean newLink, Class<? extends BaseSite> siteClass, final HashMap<String, Object> in_params, final AnimatorHolder holder)
	{
		// The busy flag is set first, so SITE_ calls made from page callbacks during this step,
		// for example from onPageResume, are queued instead of running inside it.
		mIsRunning = true;
		if(context != null)
		{
			if(holder == null)
			{
				// Without a holder the unanimated variant does the whole step, including its own
				// busy flag, clearAction and GotoNext.
				mIsRunning = false;
				SITE_RAW_Open(context, newLink, siteClass, in_params);
				return;
			}
			recordAction("Open", siteClass);

			if(mCb != null)
			{
				mCb.LockUI(true);
			}

			int index = mCurrentIndex;
			// The outgoing page is detached from its slot so the newLink sweep skips it. It is
			// closed only after the animation, while both views are still on screen.
			final IPage prevPage = mLayerList[index];
			mLayerList[index] = null;
			// newLink wipes every layer: the other live pages are closed at once, every history is
			// cleared, and the new site becomes the only entry of layer 0.
			if(newLink)
			{
				IPage page;
				for(int i = index; i >= 0; i--)
				{
					page = mLayerList[i];
					if(page != null)
					{
						if(page != prevPage)
						{
							page.onClose();
							FileCacheMgr.ClearPageCache(page);
							if(mCb != null)
							{
								mCb.RemoveView(page);
							}
						}
					}
					mLayerList[i] = null;
					ArrayList<BaseSite> list = mSiteList[i];
					if(list != null)
					{
						list.clear();
					}
				}
				mCurrentIndex = 0;

				FileCacheMgr.ClearLineCache(this);
			}

			if(mSiteList[mCurrentIndex] == null)
			{
				mSiteList[mCurrentIndex] = new ArrayList<BaseSite>();
			}
			// Without newLink the new site is appended to the current layer's history, so a back
			// can still reach the replaced site.
			BaseSite site = BaseSite.MakeSite(siteClass);
			site.m_inParams = in_params;
			mSiteList[mCurrentIndex].add(site);

			final IPage newPage = site.MakePage(context);
			mLayerList[mCurrentIndex] = newPage;
			if(mCb != null)
			{
				int addIndex;
				// AddType.pre adds the new view at index 0; any other AddType adds it at -1.
				if(holder.getAddType() == AnimatorHolder.AddType.pre)
				{
					addIndex = 0;
				}
				else
				{
					addIndex = -1;
				}
				mCb.AddView(newPage, addIndex);
			}

			// The incoming page gets SetData, then onPageResume, then onPageAnimFinish once the
			// animation ends.
			newPage.SetData(in_params);
			newPage.onPageResume();
			// doAnimation may call the listener before it returns, as AddAnim does when it has no
			// animation, so the method returns straight after this call.
			holder.doAnimation(prevPage, newPage, new AnimatorHolder.AnimatorListener()
			{
				@Override
				public void OnAnimationStart()
				{
				}

				@Override
				public void OnAnimationEnd()
				{
					// The casts require pages to be FrameLayout and BasePage instances. An empty
					// previous slot casts to null and skips the teardown.
					FrameLayout flPage = (FrameLayout)prevPage;
					((BasePage)newPage).onPageAnimFinish();
					if(flPage != null)
					{
						flPage.clearAnimation();
						((BasePage)prevPage).onPageAnimFinish();
						((BasePage)prevPage).onPagePause();
						((BasePage)prevPage).onClose();
						FileCacheMgr.ClearPageCache((BasePage)prevPage);
						if(mCb != null)
						{
							mCb.RemoveView((BasePage)prevPage);
						}
					}
					if(mCb != null)
					{
						mCb.LockUI(false);
					}
					clearAction();
					mIsRunning = false;
					GotoNext();
				}
			});

			return;
		}
		// A null context changes nothing but still releases the busy flag and runs the next queued
		// request.
		clearAction();
		mIsRunning = false;
		GotoNext();
	}


	protected void SITE_RAW_Open(Context context, boolean newLink, Class<? extends BaseSite> siteClass, HashMap<String, Object> params)
	{
		mIsRunning = true;
		if(context != null)
		{
			recordAction("Open", siteClass);
			// Unlike the animated path, the current page is closed here as well, after
			// onPageAnimFinish and onPagePause, and RemoveAllView clears the container in one
			// call.
			if(newLink)
			{
				IPage page;
				for(int i = mCurrentIndex; i >= 0; i--)
				{
					page = mLayerList[i];
					if(page != null)
					{
						if(i == mCurrentIndex)
						{
							page.onPageAnimFinish();
							page.onPagePause();
						}

						page.onClose();
						FileCacheMgr.ClearPageCache(page);
					}
					mLayerList[i] = null;
					ArrayList<BaseSite> list = mSiteList[i];
					if(list != null)
					{
						list.clear();
					}
				}
				if(mCb != null)
				{
					mCb.RemoveAllView();
				}
				mCurrentIndex = 0;
				FileCacheMgr.ClearLineCache(this);
			}
			else
			{
				// Replacing inside a layer: the old page gets its whole exit sequence before the
				// new one is built.
				IPage page = mLayerList[mCurrentIndex];
				if(page != null)
				{
					page.onPageAnimFinish();
					page.onPagePause();
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
				}
				mLayerList[mCurrentIndex] = null;
				if(mCb != null)
				{
					mCb.RemoveView(page);
				}
			}
			if(mSiteList[mCurrentIndex] == null)
			{
				mSiteList[mCurrentIndex] = new ArrayList<BaseSite>();
			}
			BaseSite site = BaseSite.MakeSite(siteClass);
			site.m_inParams = params;
			mSiteList[mCurrentIndex].add(site);
			IPage page = site.MakePage(context);
			mLayerList[mCurrentIndex] = page;
			if(mCb != null)
			{
				mCb.AddView(page, -1);
			}
			page.SetData(params);
			page.onPageResume();

			// With no animation, onPageAnimFinish follows onPageResume at once.
			page.onPageAnimFinish();
			clearAction();
			mIsRunning = false;
			GotoNext();
			return;
		}

		clearAction();
		mIsRunning = false;
		GotoNext();
	}

	protected void SITE_RAW_OpenAndClosePopup(Context context, boolean newLink, int size, Class<? extends BaseSite> siteClass, HashMap<String, Object> params)
	{
		mIsRunning = true;
		if(context != null)
		{
			int index = mCurrentIndex;
			// Needs a popup layer and at least size layers to close. Example: at layer 2 with size
			// 1, the pages of layers 2 and 1 are closed, layer 2's history is cleared, and the new
			// site is appended to layer 1's history as its live page.
			if(index > 0 && index >= size)
			{
				if(newLink)
				{
					mIsRunning = false;
					SITE_RAW_Open(context, newLink, siteClass, params);
					return;
				}
				recordAction("OpenAndClosePopup", siteClass);
				// A size of 0 or less closes every popup: size becomes index and the new page
				// lands in layer 0.
				if(size <= 0)
				{
					size = index;
				}

				IPage page;
				// The bound is inclusive, so the page of the receiving layer is closed too. Its
				// history list survives because clearing is limited to layers above index - size.
				for(int i = index; i >= index - size; i--)
				{
					page = mLayerList[i];
					if(page != null)
					{
						if(i == index)
						{
							page.onPageAnimFinish();
							page.onPagePause();
						}

						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(mCb != null)
						{
							mCb.RemoveView(page);
						}
					}
					mLayerList[i] = null;
					if(i > (index - size))
					{
						ArrayList<BaseSite> list = mSiteList[i];
						if(list != null)
						{
							list.clear();
						}
					}
				}
				mCurrentIndex = index - size;

				if(mSiteList[mCurrentIndex] == null)
				{
					mSiteList[mCurrentIndex] = new ArrayList<BaseSite>();
				}
				BaseSite site = BaseSite.MakeSite(siteClass);
				site.m_inParams = params;
				mSiteList[mCurrentIndex].add(site);
				IPage newPage = site.MakePage(context);
				mLayerList[mCurrentIndex] = newPage;
				if(mCb != null)
				{
					mCb.AddView(newPage, -1);
				}
				newPage.SetData(params);
				newPage.onPageResume();
				newPage.onPageAnimFinish();
			}
			else
			{
				// Reached at layer 0 with a size of 0 or less, which gives a plain open in layer
				// 0. When fewer layers exist than size, nothing is opened.
				if(mCurrentIndex >= size)
				{
					mIsRunning = false;
					SITE_RAW_Open(context, newLink, siteClass, params);
					return;
				}
			}
		}
		clearAction();
		mIsRunning = false;
		GotoNext();
	}

	protected void SITE_RAW_OpenAndClosePopup(final Context context, boolean newLink, int size, Class<? extends BaseSite> siteClass, final HashMap<String, Object> in_params, final AnimatorHolder holder)
	{
		mIsRunning = true;
		if(context != null)
		{
			int index = mCurrentIndex;
			if(index > 0 && index >= size)
			{
				if(newLink)
				{
					// The flag must be cleared first. Otherwise the public SITE_Open would see a
					// busy framework and queue the request, while this method returns without
					// calling GotoNext.
					mIsRunning = false;
					SITE_Open(context, newLink, siteClass, in_params, holder);
					return;
				}
				else
				{
					if(size <= 0)
					{
						size = index;
					}
					// size is normalised before handing off, so the unanimated variant receives a
					// positive count.
					if(holder == null)
					{
						mIsRunning = false;
						SITE_RAW_OpenAndClosePopup(context, newLink, size, siteClass, in_params);
						return;
					}
				}

				recordAction("OpenAndClosePopup", siteClass);

				if(mCb != null)
				{
					mCb.LockUI(true);
				}

				// The top page is kept aside for the animation. The other pages in the range,
				// including the receiving layer's current page, are closed at once without
				// onPagePause.
				final IPage prevPage = mLayerList[index];
				mLayerList[index] = null;
				for(int i = index; i >= index - size; i--)
				{
					IPage page = mLayerList[i];
					if(page != null)
					{
						if(page != prevPage)
						{
							page.onClose();
							FileCacheMgr.ClearPageCache(page);
							if(mCb != null)
							{
								mCb.RemoveView(page);
							}
						}
					}

					mLayerList[i] = null;

					if(i > (index - size))
					{
						ArrayList<BaseSite> list = mSiteList[i];
						if(list != null)
						{
							list.clear();
						}
					}
				}
				mCurrentIndex = index - size;

				if(mSiteList[mCurrentIndex] == null)
				{
					mSiteList[mCurrentIndex] = new ArrayList<BaseSite>();
				}
				BaseSite site = BaseSite.MakeSite(siteClass);
				site.m_inParams = in_params;
				mSiteList[mCurrentIndex].add(site);
				final IPage newPage = site.MakePage(context);
				mLayerList[mCurrentIndex] = newPage;
				if(mCb != null)
				{
					int addIndex;
					if(holder.getAddType() == AnimatorHolder.AddType.pre)
					{
						addIndex = 0;
					}
					else
					{
						addIndex = -1;
					}
					mCb.AddView(newPage, addIndex);
				}

				newPage.SetData(in_params);
				newPage.onPageResume();
				holder.doAnimation(prevPage, newPage, new AnimatorHolder.AnimatorListener()
				{
					@Override
					public void OnAnimationStart()
					{
					}

					@Override
					public void OnAnimationEnd()
					{
						FrameLayout flPage = (FrameLayout)prevPage;
						if(flPage != null)
						{
							flPage.clearAnimation();
							((BasePage)prevPage).onPageAnimFinish();
							((BasePage)newPage).onPageAnimFinish();
							((BasePage)prevPage).onPagePause();
							((BasePage)prevPage).onClose();
							FileCacheMgr.ClearPageCache((BasePage)prevPage);
							if(mCb != null)
							{
								mCb.RemoveView((BasePage)prevPage);
							}
						}
						if(mCb != null)
						{
							mCb.LockUI(false);
						}
						clearAction();
						mIsRunning = false;
						GotoNext();
					}
				});

				return;
			}
			else
			{
				if(mCurrentIndex >= size)
				{
					mIsRunning = false;
					// The flag is cleared first for the same reason as in the newLink branch
					// above.
					SITE_Open(context, newLink, siteClass, in_params, holder);
					return;
				}
			}
		}
		clearAction();
		mIsRunning = false;
		GotoNext();
	}

	protected void SITE_RAW_BackTo(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> params)
	{
		mIsRunning = true;
		if(context != null)
		{
			// An unknown class falls back to the previous entry, so BackTo with a class that is
			// not on the stack acts as a plain back.
			int[] pos = GetBackSitePos(siteClass);
			if(pos == null)
			{
				pos = GetBackSitePos(null);
			}

			if(pos != null)
			{
				recordAction("BackTo", siteClass);
				int prevIndex = mCurrentIndex;
				ArrayList<BaseSite> list = mSiteList[prevIndex];
				// The m_id of the site being left is handed to the revealed page through
				// onBackResult and, across layers, onPageResult.
				int id = list.get(list.size() - 1).m_id;
				// Every layer above the target layer is torn down and its history cleared. Only
				// the top page gets onPageAnimFinish and onPagePause; pages covered by a popup
				// were paused when they were covered.
				for(int i = mCurrentIndex; i > pos[0]; i--)
				{
					IPage page = mLayerList[i];
					if(page != null)
					{
						if(i == prevIndex)
						{
							page.onPageAnimFinish();
							page.onPagePause();
						}

						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(mCb != null)
						{
							mCb.RemoveView(page);
						}
					}
					mLayerList[i] = null;
					mSiteList[i].clear();
					mCurrentIndex--;
				}

				list = mSiteList[mCurrentIndex];
				// The target is the newest entry of its layer, so its page is still live. Across
				// layers it is shown again; within the same layer the target is the current site
				// and nothing changes.
				if(pos[1] == (list.size() - 1))
				{
					if(prevIndex != mCurrentIndex)
					{
						BaseSite site = mSiteList[mCurrentIndex].get(pos[1]);
						IPage page = mLayerList[mCurrentIndex];
						if(mCb != null)
						{
							// A gone-type page was only hidden when covered, so it is raised and
							// made visible. Pages of other types were removed and are added back.
							switch(site.GetPopupType())
							{
								case gone:
									page.bringToFront();
									mCb.VisibleView(page);
									break;
								default:
									mCb.AddView(page, -1);
									break;
							}
						}
						page.onBackResult(id, params);
						page.onPageResume();
						page.onPageResult(id, params);
						page.onPageAnimFinish();
					}
				}
				else
				{
					// The target is an older entry. Example: with layers 0 [A,B] and 1 [C,D],
					// BackTo(A) tears down layer 1, closes B's page, trims layer 0 to [A], and
					// builds a new A page that receives D's m_id.
					IPage page = mLayerList[mCurrentIndex];
					if(page != null)
					{
						// Only a page that was the top page still needs onPagePause.
						if(prevIndex == mCurrentIndex)
						{
							page.onPageAnimFinish();
							page.onPagePause();
						}
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(mCb != null)
						{
							mCb.RemoveView(page);
						}
					}
					mLayerList[mCurrentIndex] = null;
					while((list.size() - 1) > pos[1])
					{
						list.remove(list.size() - 1);
					}
					BaseSite site = list.get(list.size() - 1);
					page = site.MakePage(context);
					mLayerList[mCurrentIndex] = page;
					if(mCb != null)
					{
						mCb.AddView(page, -1);
					}
					page.onBackResult(id, params);
					page.SetData(site.m_inParams);
					page.onPageResume();
					// onPageResult is delivered only when returning across layers, while
					// onBackResult is delivered in both cases.
					if(prevIndex != mCurrentIndex)
					{
						page.onPageResult(id, params);
					}
					page.onPageAnimFinish();
				}
			}
		}
		clearAction();
		mIsRunning = false;
		GotoNext();
	}

	protected void SITE_RAW_BackTo(final Context context, Class<? extends BaseSite> siteClass, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		mIsRunning = true;
		if(context != null)
		{
			int[] pos = GetBackSitePos(siteClass);
			if(pos == null)
			{
				pos = GetBackSitePos(null);
			}

			if(pos != null)
			{
				if(holder == null)
				{
					mIsRunning = false;
					SITE_RAW_BackTo(context, siteClass, params);
					return;
				}

				recordAction("BackTo", siteClass);

				if(mCb != null)
				{
					mCb.LockUI(true);
				}

				int prevIndex = mCurrentIndex;
				final IPage prevPage = mLayerList[prevIndex];
				// The top page is pulled out before the sweep so it survives to animate out. The
				// sweep closes the others at once.
				mLayerList[prevIndex] = null;
				ArrayList<BaseSite> list = mSiteList[prevIndex];
				int id = list.get(list.size() - 1).m_id;
				for(int i = mCurrentIndex; i > pos[0]; i--)
				{
					IPage page = mLayerList[i];
					if(page != null)
					{
						if(page != prevPage)
						{
							page.onClose();
							FileCacheMgr.ClearPageCache(page);
							if(mCb != null)
							{
								mCb.RemoveView(page);
							}
						}
					}

					mSiteList[i].clear();
					mLayerList[i] = null;
					mCurrentIndex--;
				}

				list = mSiteList[mCurrentIndex];

				final IPage newPage;
				if(pos[1] == (list.size() - 1))
				{
					if(prevIndex != mCurrentIndex)
					{
						BaseSite site = mSiteList[mCurrentIndex].get(pos[1]);
						newPage = mLayerList[mCurrentIndex];
						if(mCb != null)
						{
							switch(site.GetPopupType())
							{
								case gone:
									// AddType.last raises the returning page. Otherwise the
									// outgoing page is raised so it stays above the returning one
									// while it animates.
									if(holder.getAddType() == AnimatorHolder.AddType.last)
									{
										newPage.bringToFront();
										mCb.VisibleView(newPage);
									}
									else
									{
										if(prevPage != null)
										{
											prevPage.bringToFront();
										}
										mCb.VisibleView(newPage);
									}
									break;
								default:
									int addIndex;
									// Here the default is index 0 and only AddType.last gives -1,
									// the reverse of the opening steps, where only AddType.pre
									// gives 0.
									if(holder.getAddType() == AnimatorHolder.AddType.last)
									{
										addIndex = -1;
									}
									else
									{
										addIndex = 0;
									}
									mCb.AddView(newPage, addIndex);
									break;
							}
						}
						newPage.onBackResult(id, params);
						newPage.onPageResume();
						newPage.onPageResult(id, params);
					}
					else
					{
						// The target is the current site itself: the detached page goes back into
						// its slot and the step ends without animation.
						mLayerList[prevIndex] = prevPage;
						newPage = null;
					}
				}
				else
				{
					// When the target is in the same layer, the slot's page is the detached
					// prevPage, so nothing is closed here.
					if(prevIndex != mCurrentIndex)
					{
						IPage page = mLayerList[mCurrentIndex];
						if(page != null)
						{
							page.onClose();
							FileCacheMgr.ClearPageCache(page);
							if(mCb != null)
							{
								mCb.RemoveView(page);
							}
						}
						mLayerList[mCurrentIndex] = null;
					}
					while((list.size() - 1) > pos[1])
					{
						list.remove(list.size() - 1);
					}
					BaseSite site = list.get(list.size() - 1);
					newPage = site.MakePage(context);
					mLayerList[mCurrentIndex] = newPage;
					if(mCb != null)
					{
						int addIndex;
						if(holder.getAddType() == AnimatorHolder.AddType.last)
						{
							addIndex = -1;
						}
						else
						{
							addIndex = 0;
						}
						mCb.AddView(newPage, addIndex);
					}
					newPage.onBackResult(id, params);
					newPage.SetData(site.m_inParams);
					newPage.onPageResume();
					if(prevIndex != mCurrentIndex)
					{
						newPage.onPageResult(id, params);
					}
				}

				// newPage is null only in the restore case above, which unlocks the UI and
				// finishes without animation.
				if(newPage != null)
				{
					holder.doAnimation(prevPage, newPage, new AnimatorHolder.AnimatorListener()
					{
						@Override
						public void OnAnimationStart()
						{
						}

						@Override
						public void OnAnimationEnd()
						{
							FrameLayout flPage = (FrameLayout)prevPage;
							if(flPage != null)
							{
								flPage.clearAnimation();
								((BasePage)prevPage).onPageAnimFinish();
								newPage.onPageAnimFinish();
								((BasePage)prevPage).onPagePause();
								((BasePage)prevPage).onClose();
								FileCacheMgr.ClearPageCache((BasePage)prevPage);
								if(mCb != null)
								{
									mCb.RemoveView((BasePage)prevPage);
								}
							}
							if(mCb != null)
							{
								mCb.LockUI(false);
							}
							clearAction();
							mIsRunning = false;
							GotoNext();
						}
					});

					return;
				}
				else
				{
					if(mCb != null)
					{
						mCb.LockUI(false);
					}
				}
			}
		}
		clearAction();
		mIsRunning = false;
		GotoNext();
	}

	protected void SITE_RAW_BackAndOpen(Context context, Class<? extends BaseSite> backClass, boolean clearBack, Class<? extends BaseSite> openClass, HashMap<String, Object> params)
	{
		mIsRunning = true;
		if(context != null)
		{
			// Unlike BackTo, an absent backClass is not replaced by the previous entry:
			// GetBackSitePos returns null and the request is dropped.
			int[] pos = GetBackSitePos(backClass);

			if(pos != null)
			{
				recordAction("BackAndOpen", openClass);

				int page_pos = mCurrentIndex;
				// The bound is inclusive, so the target layer's live page is closed as well. Its
				// history is kept, since only layers above pos[0] are cleared and stepped over.
				for(int i = mCurrentIndex; i >= pos[0]; i--)
				{
					IPage page = mLayerList[i];
					if(page != null)
					{
						if(i == page_pos)
						{
							page.onPageAnimFinish();
							page.onPagePause();
						}

						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(mCb != null)
						{
							mCb.RemoveView(page);
						}
					}
					mLayerList[i] = null;
					if(i > pos[0])
					{
						mSiteList[i].clear();
						mCurrentIndex--;
					}
				}

				ArrayList<BaseSite> list = mSiteList[mCurrentIndex];
				// Example: with layer 0 [A,B,C], a back to A that opens X trims to index 0 without
				// clearBack, giving [A,X], and to index -1 with clearBack, giving [X].
				int index = clearBack ? (pos[1] - 1) : pos[1];
				while((list.size() - 1) > index)
				{
					list.remove(list.size() - 1);
				}

				BaseSite site = BaseSite.MakeSite(openClass);
				site.m_inParams = params;
				list.add(site);
				IPage page = site.MakePage(context);
				mLayerList[mCurrentIndex] = page;
				if(mCb != null)
				{
					mCb.AddView(page, -1);
				}
				page.SetData(params);
				page.onPageResume();
				page.onPageAnimFinish();
			}

		}
		clearAction();
		mIsRunning = false;
		GotoNext();
	}

	protected void SITE_RAW_BackAndOpen(final Context context, Class<? extends BaseSite> backClass, boolean clearBack, Class<? extends BaseSite> openClass, final HashMap<String, Object> params, final AnimatorHolder holder)
	{
		mIsRunning = true;
		if(context != null)
		{
			int[] pos = GetBackSitePos(backClass);

			if(pos != null)
			{
				if(holder == null)
				{
					mIsRunning = false;
					SITE_RAW_BackAndOpen(context, backClass, clearBack, openClass, params);
					return;
				}

				recordAction("BackAndOpen", openClass);
				if(mCb != null)
				{
					mCb.LockUI(true);
				}

				int page_pos = mCurrentIndex;
				final IPage prevPage = mLayerList[page_pos];
				// As in the other animated steps, the top page is detached here and closed only
				// after the animation.
				mLayerList[page_pos] = null;
				for(int i = mCurrentIndex; i >= pos[0]; i--)
				{
					IPage page = mLayerList[i];
					if(page != null)
					{
						if(page != prevPage)
						{
							page.onClose();
							FileCacheMgr.ClearPageCache(page);
							if(mCb != null)
							{
								mCb.RemoveView(page);
							}
						}
					}

					mLayerList[i] = null;
					if(i > pos[0])
					{
						mSiteList[i].clear();
						mCurrentIndex--;
					}
				}

				ArrayList<BaseSite> list = mSiteList[mCurrentIndex];
				int index = clearBack ? (pos[1] - 1) : pos[1];
				while((list.size() - 1) > index)
				{
					list.remove(list.size() - 1);
				}

				BaseSite site = BaseSite.MakeSite(openClass);
				site.m_inParams = params;
				list.add(site);
				final IPage newPage = site.MakePage(context);
				mLayerList[mCurrentIndex] = newPage;
				if(mCb != null)
				{
					int addIndex;
					if(holder.getAddType() == AnimatorHolder.AddType.pre)
					{
						addIndex = 0;
					}
					else
					{
						addIndex = -1;
					}
					mCb.AddView(newPage, addIndex);
				}
				newPage.SetData(params);
				newPage.onPageResume();
				holder.doAnimation(prevPage, newPage, new AnimatorHolder.AnimatorListener()
				{
					@Override
					public void OnAnimationStart()
					{

					}

					@Override
					public void OnAnimationEnd()
					{
						FrameLayout flPage = (FrameLayout)prevPage;
						if(flPage != null)
						{
							flPage.clearAnimation();
							((BasePage)prevPage).onPageAnimFinish();
							((BasePage)newPage).onPageAnimFinish();
							((BasePage)prevPage).onPagePause();
							((BasePage)prevPage).onClose();
							FileCacheMgr.ClearPageCache((BasePage)prevPage);
							if(mCb != null)
							{
								mCb.RemoveView((BasePage)prevPage);
							}
						}
						if(mCb != null)
						{
							mCb.LockUI(false);
						}
						clearAction();
						mIsRunning = false;
						GotoNext();
					}
				});

				return;
			}

		}
		clearAction();
		mIsRunning = false;
		GotoNext();
	}

	protected void SITE_RAW_Popup(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, AnimatorHolder holder)
	{
		mIsRunning = true;
		if(context != null)
		{
			// At the last layer the popup request is dropped, but the busy flag is still released
			// and the queue advances.
			if(mCurrentIndex < (MAX_LAYER - 1))
			{
				recordAction("Popup", siteClass);
				if(mCb != null)
				{
					mCb.LockUI(true);
				}

				// The newest site of the covered layer decides later whether its page is hidden or
				// removed.
				BaseSite prevSite = null;
				if(mSiteList[mCurrentIndex] != null)
				{
					int size = mSiteList[mCurrentIndex].size();
					if(size > 0)
					{
						prevSite = mSiteList[mCurrentIndex].get(size - 1);
					}
				}

				// The covered page stays in its slot with its history so that a later close or
				// back can show it again.
				final IPage prevPage = mLayerList[mCurrentIndex];
				mCurrentIndex++;

				// A page left in the next slot is closed before the slot is reused. The history
				// list is created on first use and reused after that.
				IPage page = mLayerList[mCurrentIndex];
				if(page != null)
				{
					page.onClose();
					FileCacheMgr.ClearPageCache(page);
				}
				mLayerList[mCurrentIndex] = null;

				if(mSiteList[mCurrentIndex] == null)
				{
					mSiteList[mCurrentIndex] = new ArrayList<BaseSite>();
				}
				BaseSite site = BaseSite.MakeSite(siteClass);
				site.m_inParams = in_params;
				mSiteList[mCurrentIndex].add(site);

				final IPage newPage = site.MakePage(context);
				mLayerList[mCurrentIndex] = newPage;
				if(mCb != null)
				{
					int addIndex;
					// A null holder is accepted and gives index -1.
					if(holder != null && holder.getAddType() == AnimatorHolder.AddType.pre)
					{
						addIndex = 0;
					}
					else
					{
						addIndex = -1;
					}
					mCb.AddView(newPage, addIndex);
				}
				newPage.SetData(in_params);
				newPage.onPageResume();

				final BaseSite finalPrevSite = prevSite;
				AnimatorHolder.AnimatorListener listener = new AnimatorHolder.AnimatorListener()
				{
					@Override
					public void OnAnimationStart()
					{
					}

					@Override
					public void OnAnimationEnd()
					{
						FrameLayout flPage = (FrameLayout)prevPage;
						if(flPage != null)
						{
							flPage.clearAnimation();
							((BasePage)prevPage).onPageAnimFinish();
							((BasePage)newPage).onPageAnimFinish();
							((BasePage)prevPage).onPagePause();
							// The covered page is paused but not closed. A gone-type page is
							// hidden in place; a page of any other type is removed and re-added
							// when the popup closes.
							if(mCb != null && finalPrevSite != null)
							{
								switch(finalPrevSite.GetPopupType())
								{
									case gone:
										mCb.GoneView(prevPage);
										break;
									default:
										mCb.RemoveView(prevPage);
										break;
								}
							}
						}
						if(mCb != null)
						{
							mCb.LockUI(false);
						}
						clearAction();
						mIsRunning = false;
						GotoNext();
					}
				};
				// Without a holder the end handler runs synchronously, so one cleanup path serves
				// both cases.
				if(holder == null)
				{
					listener.OnAnimationEnd();
				}
				else
				{
					holder.doAnimation(prevPage, newPage, listener);
				}

				return;
			}
		}
		clearAction();
		mIsRunning = false;
		GotoNext();
	}

	protected void SITE_RAW_ClosePopup2(Context context, HashMap<String, Object> params, int size)
	{
		mIsRunning = true;
		if(context != null)
		{
			int index = mCurrentIndex;
			// Example: at layer 3 with size 2, layers 3 and 2 are closed and layer 1 becomes
			// current. A size of 0 or less closes everything down to layer 0, and at layer 0
			// nothing happens.
			if(index > 0 && index >= size)
			{
				recordAction("ClosePopup2", null);

				if(size <= 0)
				{
					size = index;
				}

				ArrayList<BaseSite> list = mSiteList[mCurrentIndex];
				// The closing top site's m_id is passed to the revealed page as the id for both
				// the back and the result callbacks.
				int id = list.get(list.size() - 1).m_id;

				IPage page;
				// The bound is exclusive, so the receiving layer keeps both its page and its
				// history.
				for(int i = index; i > index - size; i--)
				{
					page = mLayerList[i];
					if(page != null)
					{
						if(i == index)
						{
							page.onPageAnimFinish();
							page.onPagePause();
						}

						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(mCb != null)
						{
							mCb.RemoveView(page);
						}
					}
					mLayerList[i] = null;
					list = mSiteList[i];
					if(list != null)
					{
						list.clear();
					}
				}
				mCurrentIndex = index - size;

				list = mSiteList[mCurrentIndex];
				BaseSite site = list.get(list.size() - 1);
				page = mLayerList[mCurrentIndex];
				if(page != null)
				{
					if(mCb != null)
					{
						// The revealed page is raised and shown again if it was hidden as gone;
						// otherwise it is added back.
						switch(site.GetPopupType())
						{
							case gone:
								page.bringToFront();
								mCb.VisibleView(page);
								break;
							default:
								mCb.AddView(page, -1);
								break;
						}
					}
					// A page revealed by closing a popup always gets onPageResult as well as
					// onBackResult.
					page.onBackResult(id, params);
					page.onPageResume();
					page.onPageResult(id, params);
					page.onPageAnimFinish();
				}
			}
		}
		clearAction();
		mIsRunning = false;
		GotoNext();
	}

	protected void SITE_RAW_ClosePopup2(Context context, final HashMap<String, Object> params, int size, final AnimatorHolder holder)
	{
		mIsRunning = true;
		if(context != null)
		{
			int index = mCurrentIndex;
			if(index > 0 && index >= size)
			{
				if(size <= 0)
				{
					size = index;
				}

				if(holder == null)
				{
					mIsRunning = false;
					SITE_RAW_ClosePopup2(context, params, size);
					return;
				}

				recordAction("ClosePopup2", null);
				if(mCb != null)
				{
					mCb.LockUI(true);
				}

				final IPage prevPage = mLayerList[index];
				mLayerList[index] = null;

				ArrayList<BaseSite> list = mSiteList[mCurrentIndex];
				int id = list.get(list.size() - 1).m_id;
				// The top history is cleared right after its id is read, because the loop below
				// starts one layer lower.
				list.clear();
				for(int i = index - 1; i > index - size; i--)
				{
					IPage page = mLayerList[i];
					if(page != null)
					{
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(mCb != null)
						{
							mCb.RemoveView(page);
						}
					}

					mLayerList[i] = null;
					list = mSiteList[i];
					if(list != null)
					{
						list.clear();
					}
				}
				mCurrentIndex = index - size;

				list = mSiteList[mCurrentIndex];
				BaseSite site = list.get(list.size() - 1);
				final IPage newPage = mLayerList[mCurrentIndex];
				if(newPage != null)
				{
					if(mCb != null)
					{
						switch(site.GetPopupType())
						{
							case gone:
								if(holder.getAddType() == AnimatorHolder.AddType.last)
								{
									newPage.bringToFront();
									mCb.VisibleView(newPage);
								}
								else
								{
									if(prevPage != null)
									{
										prevPage.bringToFront();
									}
									mCb.VisibleView(newPage);
								}
								break;
							default:
								int addIndex;
								if(holder.getAddType() == AnimatorHolder.AddType.last)
								{
									addIndex = -1;
								}
								else
								{
									addIndex = 0;
								}
								mCb.AddView(newPage, addIndex);
								break;
						}
					}
					newPage.onBackResult(id, params);
					newPage.onPageResume();
					newPage.onPageResult(id, params);
				}
				// The animation runs even when the receiving layer has no live page, and the
				// listener checks newPage for null.
				holder.doAnimation(prevPage, newPage, new AnimatorHolder.AnimatorListener()
				{
					@Override
					public void OnAnimationStart()
					{

					}

					@Override
					public void OnAnimationEnd()
					{
						FrameLayout flPage = (FrameLayout)prevPage;
						if(flPage != null)
						{
							flPage.clearAnimation();
							((BasePage)prevPage).onPageAnimFinish();
							if(newPage != null)
							{
								newPage.onPageAnimFinish();
							}
							((BasePage)prevPage).onPagePause();
							((BasePage)prevPage).onClose();
							FileCacheMgr.ClearPageCache((BasePage)prevPage);
							if(mCb != null)
							{
								mCb.RemoveView((BasePage)prevPage);
							}
						}
						if(mCb != null)
						{
							mCb.LockUI(false);
						}
						clearAction();
						mIsRunning = false;
						GotoNext();
					}
				});

				return;
			}
		}
		clearAction();
		mIsRunning = false;
		GotoNext();
	}

	protected void SITE_RAW_ClearBackLink(Context context, Class<? extends BaseSite> clearClass)
	{
		mIsRunning = true;
		recordAction("ClearBack", clearClass);
		int[] pos = null;
		// A null class clears all history below the current entry, because {-1,-1} takes the sweep
		// through layer 0. A class that is not on the stack leaves everything as it was.
		if(clearClass == null)
		{
			pos = new int[] {-1, -1};
		}
		else
		{
			pos = GetBackSitePos(clearClass);
		}

		if(pos != null)
		{
			int page_pos = mCurrentIndex;
			// The current page and site are set aside and put back on top after the sweep, so the
			// current page is never closed.
			IPage currentPage = mLayerList[page_pos];
			mLayerList[page_pos] = null;
			ArrayList<BaseSite> list = mSiteList[page_pos];
			BaseSite currentSite = list.get(list.size() - 1);

			// Walks down to the target's layer, closing every other live page and clearing each
			// history. With pos[0] at -1 it clears layer 0 as well and leaves mCurrentIndex at -1
			// for a moment.
			for(int i = mCurrentIndex; i > pos[0]; i--)
			{
				if(i != page_pos)
				{
					IPage page = mLayerList[i];
					if(page != null)
					{
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(mCb != null)
						{
							mCb.RemoveView(page);
						}
					}

					mLayerList[i] = null;
				}
				mSiteList[i].clear();
				mCurrentIndex--;
			}

			// The target has newer entries after it. Example: with layer 0 [A,B,C] and current C,
			// ClearBackLink(A) trims the list to [A] and re-adds C, giving [A,C] with C's page
			// still live.
			if(mCurrentIndex >= 0 && pos[1] != (mSiteList[mCurrentIndex].size() - 1))
			{
				if(page_pos != mCurrentIndex)
				{
					IPage page = mLayerList[mCurrentIndex];
					if(page != null)
					{
						page.onClose();
						FileCacheMgr.ClearPageCache(page);
						if(mCb != null)
						{
							mCb.RemoveView(page);
						}
					}

					mLayerList[mCurrentIndex] = null;
				}
				list = mSiteList[mCurrentIndex];
				while((list.size() - 1) > pos[1])
				{
					list.remove(list.size() - 1);
				}
				mLayerList[mCurrentIndex] = currentPage;
				list.add(currentSite);
			}
			else
			{
				// The sweep ended on a layer whose newest entry is the target, or below layer 0,
				// so the current page and site move to the layer above it. Example: with layers 0
				// [A,B] and 1 [C], ClearBackLink(null) ends with layer 0 [C].
				if(page_pos != mCurrentIndex)
				{
					mCurrentIndex++;
					mLayerList[mCurrentIndex] = currentPage;
					mSiteList[mCurrentIndex].add(currentSite);
				}
				else
				{
					mLayerList[page_pos] = currentPage;
				}
			}
		}
		clearAction();
		mIsRunning = false;
		GotoNext();
	}

	/************************************************************************/
	/*****************************高层系统回调接口******************************/
	/************************************************************************/

	public void onCreate(Context context, Bundle savedInstanceState)
	{
		recordAction("onCreate", null);
		// After a recreate only the newest site of the top layer gets a page; other layers keep
		// their histories but have no live pages. After onDestroy the top layer is layer 0, whose
		// history onDestroy keeps.
		ArrayList<BaseSite> list = mSiteList[mCurrentIndex];
		if(list != null)
		{
			int size = list.size();
			if(size > 0)
			{
				BaseSite site = list.get(size - 1);
				IPage page = site.MakePage(context);
				mLayerList[mCurrentIndex] = page;
				if(mCb != null)
				{
					mCb.AddView(page, -1);
				}
				page.SetData(site.m_inParams);
				page.onPageResume();
				page.onPageAnimFinish();
			}
		}
		// onCreate reaches every live page, including the one just built.
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			BasePage page = (BasePage)mLayerList[i];
			if(page != null)
			{
				page.onCreate(savedInstanceState);
			}
		}
		clearAction();
	}

	public void onStart(Context context)
	{
		// The lifecycle forwarders walk layers 0 up to mCurrentIndex, skip empty slots, and
		// require pages to be BasePage instances.
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			BasePage page = (BasePage)mLayerList[i];
			if(page != null)
			{
				page.onStart();
			}
		}
	}

	public void onResume(Context context)
	{
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			BasePage page = (BasePage)mLayerList[i];
			if(page != null)
			{
				page.onResume();
			}
		}
	}

	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			BasePage page = (BasePage)mLayerList[i];
			if(page != null)
			{
				page.onRestoreInstanceState(savedInstanceState);
			}
		}
	}

	public void onPause(Context context)
	{
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			BasePage page = (BasePage)mLayerList[i];
			if(page != null)
			{
				page.onPause();
			}
		}
	}

	public void onStop(Context context)
	{
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			BasePage page = (BasePage)mLayerList[i];
			if(page != null)
			{
				page.onStop();
			}
		}
	}

	public void onRestart(Context context)
	{
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			BasePage page = (BasePage)mLayerList[i];
			if(page != null)
			{
				page.onRestart();
			}
		}
	}

	public void onDestroy(Context context)
	{
		recordAction("onDestroy", null);
		BasePage page;
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			page = (BasePage)mLayerList[i];
			if(page != null)
			{
				if(i == mCurrentIndex)
				{
					// Only the top page gets onPagePause before the close sequence. Every live
					// page is then closed, has its cache cleared, and is destroyed.
					page.onPagePause();
				}

				page.onClose();
				FileCacheMgr.ClearPageCache(page);
				page.onDestroy();
			}
		}
		if(mCb != null)
		{
			mCb.RemoveAllView();
		}
		mCurrentIndex = 0;
		for(int i = 0; i < MAX_LAYER; i++)
		{
			mLayerList[i] = null;
			// Layer 0's history survives so that onCreate can rebuild its newest page; all pages
			// and all other histories are dropped.
			if(i != 0)
			{
				ArrayList<BaseSite> list = mSiteList[i];
				if(list != null)
				{
					list.clear();
				}
			}
		}
		// With the callback gone, SetCallback must be called again before view changes can be
		// reported.
		mCb = null;
		clearAction();
	}

	public void onSaveInstanceState(Bundle outState)
	{
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			BasePage page = (BasePage)mLayerList[i];
			if(page != null)
			{
				page.onSaveInstanceState(outState);
			}
		}
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The first page that returns true takes the result, and lower layers never see it.
		for(int i = mCurrentIndex; i > -1; i--) // 由外到内传递
		{
			BasePage page = (BasePage)mLayerList[i];
			if(page != null && page.onActivityResult_2(requestCode, resultCode, data))
			{
				return true;
			}
		}

		return false;
	}

	public boolean onActivityKeyDown(int keyCode, KeyEvent event)
	{
		boolean res = false;
		// Keys reach only the current layer's page, with no fallback to lower layers; an empty top
		// slot gives false.
		IPage page = mLayerList[mCurrentIndex];
		if(page != null)
		{
			res = page.onActivityKeyDown(keyCode, event);
		}

		return res;
	}

	public boolean onActivityKeyUp(int keyCode, KeyEvent event)
	{
		boolean res = false;
		IPage page = mLayerList[mCurrentIndex];
		if(page != null)
		{
			res = page.onActivityKeyUp(keyCode, event);
		}

		return res;
	}

	public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		for(int i = mCurrentIndex; i > -1; i--) // 由外到内传递
		{
			BasePage page = (BasePage)mLayerList[i];
			if(page != null && page.onRequestPermissionsResult(requestCode, permissions, grantResults))
			{
				return true;
			}
		}
		return false;
	}

	/************************************************************************/
	/*******************************延迟跳转处理******************************/
	/************************************************************************/

	protected void GotoNext()
	{
		// Runs at most one queued request. Every SITE_RAW_ step ends by clearing mIsRunning and
		// calling this, so the queue drains one step at a time, recursively when steps finish
		// synchronously.
		if(!mIsRunning && mSiteData.size() > 0)
		{
			// remove(0) makes the queue first-in first-out. Entries go to the SITE_RAW_ variants,
			// and those that carry a holder fall back to the unanimated path when it is null.
			SiteJumpData data = mSiteData.remove(0);
			switch(data.mType)
			{
				case open:
					OpenData openData = (OpenData)data;
					SITE_RAW_Open(openData.mContext, openData.mNewLink, openData.mSiteClass, openData.mParams, openData.mHolder);
					break;
				case popup:
					PopupData popupData = (PopupData)data;
					SITE_RAW_Popup(popupData.mContext, popupData.mSiteClass, popupData.mParams, popupData.mHolder);
					break;
				case closePopup:
					ClosePopupData closePopupData = (ClosePopupData)data;
					SITE_RAW_ClosePopup2(closePopupData.mContext, closePopupData.mParams, closePopupData.mLayerNum, closePopupData.mHolder);
					break;
				case openAndClosePopup:
					OpenAndClosePopupData openAndClosePopupData = (OpenAndClosePopupData)data;
					SITE_RAW_OpenAndClosePopup(openAndClosePopupData.mContext, openAndClosePopupData.mNewLink, openAndClosePopupData.mLayerNum, openAndClosePopupData.mSiteClass, openAndClosePopupData.mParams, openAndClosePopupData.mHolder);
					break;
				case backTo:
					BackToData backToData = (BackToData)data;
					SITE_RAW_BackTo(backToData.mContext, backToData.mSiteClass, backToData.mParams, backToData.mHolder);
					break;
				case backAndOpen:
					BackAndOpenData backAndOpenData = (BackAndOpenData)data;
					SITE_RAW_BackAndOpen(backAndOpenData.mContext, backAndOpenData.mBackClass, backAndOpenData.mClearBack, backAndOpenData.mOpenClass, backAndOpenData.mOpenParams, backAndOpenData.mHolder);
					break;
				case clearBack:
					ClearBackData clearBackData = (ClearBackData)data;
					SITE_RAW_ClearBackLink(clearBackData.mContext, clearBackData.mSiteClass);
					break;
			}
		}
	}

	/**
	 * 关闭所有页面并清空全部站点记录
	 */
	public void Quit()
	{
		recordAction("Quit", null);
		BasePage page;
		for(int i = 0; i <= mCurrentIndex; i++)
		{
			page = (BasePage)mLayerList[i];
			if(page != null)
			{
				if(i == mCurrentIndex)
				{
					page.onPagePause();
				}

				page.onClose();
				FileCacheMgr.ClearPageCache(page);
				page.onDestroy();
			}
		}
		if(mCb != null)
		{
			mCb.RemoveAllView();
		}
		mCurrentIndex = 0;
		// Unlike onDestroy, layer 0's history is cleared too, so a later onCreate finds nothing to
		// rebuild.
		for(int i = 0; i < MAX_LAYER; i++)
		{
			mLayerList[i] = null;
			ArrayList<BaseSite> list = mSiteList[i];
			if(list != null)
			{
				list.clear();
			}
		}
		mCb = null;
		clearAction();
	}
}

/*
 * Navigation contract between pages and the framework. Each SITE_ call names a jump by the site
 * class and the parameter map it carries. The Get methods read the current sites and pages, and
 * every call takes the caller's context first.
 */
package cn.garmevio.framework2;

import android.content.Context;

import cn.garmevio.framework.AnimatorHolder;
import cn.garmevio.framework.BaseSite;
import cn.garmevio.framework.IPage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Site navigation and lookup, implemented by Framework2 and by BaseFrameworkActivity, which
 * forwards to its Framework2. Pages reach it through their context (see SiteNavigator).
 */
public interface IFramework
{
	/**
	 * Back and close calls pass out_params, while open and popup calls pass in_params.
	 */
	void SITE_Back(Context context, HashMap<String, Object> out_params, int animType);
	void SITE_Back(Context context, HashMap<String, Object> out_params);
	/**
	 * BackAndOpen overloads take either an int animType or an AnimatorHolder; the clearBack form
	 * adds one flag, matching the fields of BackAndOpenData.
	 */
	void SITE_BackAndOpen(Context context, Class<? extends BaseSite> backClass, Class<? extends BaseSite> openClass, HashMap<String, Object> out_params, int animType);
	void SITE_BackAndOpen(Context context, Class<? extends BaseSite> backClass, Class<? extends BaseSite> openClass, HashMap<String, Object> out_params, AnimatorHolder holder);
	void SITE_BackAndOpen(Context context, Class<? extends BaseSite> backClass, boolean clearBack, Class<? extends BaseSite> openClass, HashMap<String, Object> out_params, AnimatorHolder holder);
	/**
	 * BackTo names the site class to return to and carries its params, as BackToData does.
	 */
	void SITE_BackTo(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> out_params, int animType);
	void SITE_BackTo(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> out_params, AnimatorHolder holder);
	/**
	 * Takes only a site class, matching ClearBackData.
	 */
	void SITE_ClearBackLink(Context context, Class<? extends BaseSite> siteClass);
	void SITE_ClosePopup(Context context, HashMap<String, Object> out_params, int animType);
	void SITE_ClosePopup(Context context, HashMap<String, Object> out_params);
	/**
	 * Unlike ClosePopup, these take an int size along with the parameters.
	 */
	void SITE_ClosePopup2(Context context, HashMap<String, Object> out_params, int size, int animType);
	void SITE_ClosePopup2(Context context, HashMap<String, Object> out_params, int size, AnimatorHolder holder);
	/**
	 * Open overloads without newLink or animType are shorter forms; the fullest form takes newLink
	 * and an AnimatorHolder, which is what OpenData stores.
	 */
	void SITE_Open(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params);
	void SITE_Open(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, int animType);
	void SITE_Open(Context context, boolean newLink, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, int animType);
	void SITE_Open(Context context, boolean newLink, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, AnimatorHolder holder);
	/**
	 * The fullest forms add newLink and layerNum, the fields of OpenAndClosePopupData.
	 */
	void SITE_OpenAndClosePopup(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, int animType);
	void SITE_OpenAndClosePopup(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params);
	void SITE_OpenAndClosePopup(Context context, boolean newLink, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, int animType);
	void SITE_OpenAndClosePopup(Context context, boolean newLink, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params);
	void SITE_OpenAndClosePopup(Context context, boolean newLink, int layerNum, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, int animType);
	void SITE_OpenAndClosePopup(Context context, boolean newLink, int layerNum, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, AnimatorHolder holder);
	/**
	 * Popup comes in an animType form and an AnimatorHolder form.
	 */
	void SITE_Popup(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, int animType);
	void SITE_Popup(Context context, Class<? extends BaseSite> siteClass, HashMap<String, Object> in_params, AnimatorHolder holder);
	IPage GetTopPage();
	IPage GetCurrentPage(Class<? extends IPage> clazz);
	BaseSite GetLinkSite(Class<? extends BaseSite> clazz);
	Class GetBackSiteExtendsClass(Class<? extends BaseSite> clazz);
	int[] GetBackSitePos(Class<? extends BaseSite> clazz);
	int[] GetSitePos(Class<? extends BaseSite> clazz);
	ArrayList<BaseSite>[] GetSiteList();
	IPage[] GetLayerList();
	int GetCurrentIndex();
	ArrayList<BaseSite> GetCurrentSiteList();
	String GetLog(Context context);
}

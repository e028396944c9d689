/*
 * Connects page scripts to an MAM SDK class that is looked up by name and called by reflection.
 * When the class or method is missing, the exception is caught and the call does nothing. login,
 * logout and unBind each store a script callback in a static field before calling the SDK. The
 * matching onLoginResp, onLogoutResp and unBindRsp pass the response to that callback through call
 * and then clear it. openRemindUndo and closeRemindUndo open and close a bundled reminder page in
 * window 0.
 */
package com.welmerex.gaea.export.mam;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.core.event.PageRequest;
import com.welmerex.gaea.client.core.event.ComponentRegistry;
import com.welmerex.gaea.client.core.render.PageRenderer;
import com.welmerex.gaea.client.html.ui.UiFile;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapLoader;
import com.way.util.StringUtil;

import java.lang.reflect.Method;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJson;
import org.mozilla.javascript.Scriptable;

public class ExMobMAMEngine {


	/**
	 * Each field holds at most one pending callback, so a second login before the response
	 * replaces the first callback, which then never runs.
	 */
	static Function monLoginFunction;
	static Function monLogoutFunction;
	static Function monunBindFunction;
	
	public static Activity getExmobiActivity(){
		Activity activity = null;
		try {
			// When the app context is not an Activity the cast throws, the catch keeps null, and
			// null is returned.
			activity = (Activity)AppContext.getContext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activity;
	}

	public static void closeMamNativeActivity(Context context){
		try {
			Class<?> cls = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
			Method method = cls.getMethod("closeMamNativeActivity",Context.class);
			method.setAccessible(true);
			// The Class object is passed as the receiver, which reflection ignores for a static
			// method. Unlike the other bridges, this one drops failures without printing them.
			method.invoke(cls, context);
		} catch (Exception e) {
			
		}
	}
	
	public static void initMam(Context context){
		try {
			Class<?> cls = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
			Method method = cls.getMethod("initMam", Context.class);
			method.setAccessible(true);
			method.invoke(cls, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getClientId(){
		return AppUtil.getClientId();
	}

	/**
	 * Calls a script callback in a Rhino Context entered for the call (interpreted, as on the
	 * device), in the function's scope; a NativeJson argument arrives as its object.
	 */
	private static Object call(Function f, Object[] args) {
		Scriptable scope = f.getParentScope();
		org.mozilla.javascript.Context cx = JScript.enter();
		try {
			// The function's parent scope serves as both scope and this, and toScript converts the
			// Java arguments before the call.
			return f.call(cx, scope, scope, JScript.toScript(cx, scope, args));
		} finally {
			// exit in finally pairs with JScript.enter, so the thread leaves the Rhino context
			// even when the callback throws.
			org.mozilla.javascript.Context.exit();
		}
	}

	public static void login(String userName, final Function loginFunction, Context context){
		monLoginFunction = loginFunction;
		try {
			Class<?> cls = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
			// getMethod needs the exact parameter order: String then Context here, but Context
			// then String for setSettingInfo and setMosAdress.
			Method method = cls.getMethod("loginMam", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(cls, userName,context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onLoginResp(String resp){
		try 
		{
			Object[] val = new Object[1];
			val[0] = null;
			// An empty response reaches the callback as a single null argument; otherwise the text
			// is wrapped in NativeJson. With no stored callback the response is dropped.
			if (!StringUtil.isEmpty(resp))
			{
				val[0] = new NativeJson(resp);
			}
			if(monLoginFunction!=null)
			{
				call(monLoginFunction, val);
			}
			// Clearing after the call means each stored callback handles one response only.
			monLoginFunction = null;
		}
		catch (Exception e) {
			Log.e("MamExmobiSdkEngine", "onLoginFunction "+ e.getMessage());
		}
	}

	public static void logout(String userName, final Function logoutFunction, Context context){
		monLogoutFunction = logoutFunction;
		try {
			Class<?> cls = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
			Method method = cls.getMethod("logoutMam", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(cls, userName,context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onLogoutResp(String resp){
		try 
		{
			Object[] val = new Object[1];
			val[0] = null;
			if (!StringUtil.isEmpty(resp))
			{
				val[0] = new NativeJson(resp);
			}
			if(monLogoutFunction!=null)
			{
				call(monLogoutFunction, val);
			}
			monLogoutFunction = null;

		}
		catch (Exception e) {
			Log.e("MamExmobiSdkEngine", "monLogoutFunction "+ e.getMessage());
		}
	}
	
	public static void unBind(String userName, final Function unBindFunction, Context context){
		monunBindFunction = unBindFunction;
		try {
			Class<?> cls = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
			Method method = cls.getMethod("unBind", String.class, Context.class);
			method.setAccessible(true);
			method.invoke(cls, userName,context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void unBindRsp(String resp){
		try 
		{
			Object[] val = new Object[1];
			val[0] = null;
			if (!StringUtil.isEmpty(resp))
			{
				val[0] = new NativeJson(resp);
			}
			if(monunBindFunction!=null)
			{
				call(monunBindFunction, val);
			}
			monunBindFunction = null;

		}
		catch (Exception e) {
			Log.e("MamExmobiSdkEngine", "monunBindFunction "+ e.getMessage());
		}
	}
	
	public static boolean setSettingInfo(String setting, Context context){
		try {
			Class<?> cls = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
			Method method = cls.getMethod("setSettingInfo", Context.class,String.class);
			method.setAccessible(true);
			method.invoke(cls, context,setting);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// true is returned on every path, including when the reflective call throws.
		return true;
	}
	
	public static Object getSettingInfo(){
		Object result = null;
		try {
			Class<?> cls = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
			Method method = cls.getMethod("getSettingInfo");
			method.setAccessible(true);
			result = method.invoke(cls);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String str = "";
		// A null or non-String result leaves str empty, so null is returned; a non-empty string is
		// handed back wrapped in NativeJson.
		if(result!=null&&result instanceof String){
			str = String.valueOf(result);
		}
		if(str!=null&&str.length()>0){
			return new NativeJson(str);
		}else
			return null;
	}

	public static void setMosAdress(String address, Context context) {
		try {
			Class<?> cls = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
			Method method = cls.getMethod("setMosAdress",Context.class,String.class);
			method.setAccessible(true);
			method.invoke(cls, context,address);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	public static void startMamSearchUi(Context context) {
		
		 try {
			Class<?> cls=Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
			Method method = cls.getMethod("startMamSearchUi", Context.class);
			method.setAccessible(true);
			method.invoke(cls,context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static void startMamListUi(Context context){
		try {
			Class<?> cls = Class.forName("com.welmerex.exmobi.mam.exmobi.MamExmobiSdkEngine");
			Method method = cls.getMethod("startMamListUi", Context.class);
			method.setAccessible(true);
			method.invoke(cls, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Loads the bundled RemindUndo page and opens it in window 0 as type 1 content, reusing the
	 * current page's app, URL, page and window ids. Nothing opens when window 0 has no activity or
	 * view, or the asset cannot be read.
	 */
	public static void openRemindUndo(){
		 PageRenderer currentActivity = (PageRenderer)ComponentRegistry.getInstance().getActivity(0);
		if (null==currentActivity || null==currentActivity.getCurrentView()) {
			return;
		}

		HtmlPage htmlPage = currentActivity.getCurrentView().getHtmlPage();

		PageRequest pageRequest = new PageRequest();
		String assetUrl = "assets:/RemindUndo.uixml";
		String uixml = BitmapLoader.readText(assetUrl,AppContext.getContext());
		if (uixml!=null) {
			UiFile uiFile = new UiFile(null);
			uiFile.parse(uixml);
			// The page text itself travels as the content, and the copied ids tie the new page to
			// the app and window of the page now shown.
			pageRequest.content = uixml;
			pageRequest.type = 1;
			pageRequest.appId = htmlPage.appId;
			pageRequest.pageUrl = htmlPage.pageUrl;
			pageRequest.pageId = htmlPage.pageId;
			pageRequest.windowId = htmlPage.windowId;
			ComponentRegistry.getInstance().openPage(0, pageRequest,AppContext.getContext());
		}
	}
	
	public static void closeRemindUndo(){
		PageRenderer currentActivity = (PageRenderer)ComponentRegistry.getInstance().getActivity(0);
		// Whatever page is current in window 0 gets closed, so the RemindUndo page is closed only
		// while it is still the current one.
		if (null!=currentActivity) {
			if (null!=currentActivity.getCurrentView()) {
				HtmlPage htmlPage = currentActivity.getCurrentView().getHtmlPage();
				
				if (null!=htmlPage) {
					htmlPage.close(AppContext.getContext(),true);
				}
			}
			
		}
	}
}

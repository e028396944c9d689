/*
 * Connects the WebView's browser callbacks to the owning view: JavaScript alerts become native
 * dialogs, load progress drives the owner's progress bar, a new title is passed to the page's
 * notify function, and full-screen video swaps the WebView for the supplied custom view and back.
 * The show and hide methods share the owner's customView, customViewCallback and container fields
 * and the static full-screen flag, so a hide undoes what the last show set.
 */
package com.welmerex.gaea.client.html.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.common.FontFactory;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.mozilla.javascript.NativeJson;

class WebViewChromeClient extends WebChromeClient {
    private final ExmobiWebView owner;
    private final Context context;

    WebViewChromeClient(ExmobiWebView view, Context context) {
        this.owner = view;
        this.context = context;
    }

    public void onHideCustomView() {
        ExmobiWebView.isFullScreen = false;
        // The container is taken from the WebView's parent, which only works while the WebView is
        // still attached.
        if (owner.customViewContainer == null) {
            owner.customViewContainer = (ViewGroup) owner.webView.getParent();
        }
        owner.customViewContainer.getLayoutParams();
        if (owner.getPage().screenOrientation != null && owner.getPage().screenOrientation.length() > 0) {
            AppUtil.setScreenOrientation(owner.getPage().screenOrientation);
        } else {
            AppUtil.restoreScreenOrientation();
        }

        // Only a shown custom view is undone: it is removed, the WebView goes back in the same
        // container, and the player is told it is hidden.
        if (owner.customView != null) {
            owner.customViewContainer.removeView(owner.customView);
            owner.customView = null;
            if (owner.webView != null) {
                owner.customViewContainer.addView(owner.webView);
            }
            owner.customViewCallback.onCustomViewHidden();
        }
    }

    public boolean onJsAlert(WebView webView, String url, String message, final JsResult jsResult) {
        String tipString = FontFactory.getResString("exmobi_res_msg_tip", context);
        AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setMessage(message);
        dlg.setTitle(tipString);
        dlg.setCancelable(true);
        dlg.setPositiveButton(android.R.string.ok, new AlertOkListener(this, jsResult));
        dlg.setOnCancelListener(new AlertCancelListener(this, jsResult));
        dlg.setOnKeyListener(new AlertKeyListener(this, jsResult));
        dlg.create();
        dlg.show();
        // Returning true stops the WebView from showing its own dialog; the script stays blocked
        // until one of the three listeners confirms or cancels jsResult.
        return true;
    }

    public void onProgressChanged(WebView view, int newProgress) {
        if (owner.defaultFlagEnabled) {
            // With the flag on, the bar is visible below 100 percent and hidden at 100; with it
            // off, it is always hidden.
            if (newProgress >= 100) {
                owner.progressBar.setVisibility(View.GONE);
            } else {
                if (owner.progressBar.getVisibility() == View.GONE) {
                    owner.progressBar.setVisibility(View.VISIBLE);
                }
                owner.progressBar.setProgress(newProgress);
            }
        } else {
            owner.progressBar.setVisibility(View.GONE);
        }
        super.onProgressChanged(view, newProgress);
    }

    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        JScript js = owner.getPage().jscript;
        // The title is sent as a JSON object, for example {"title":"Home"}, only when a script
        // engine and a non-empty notify function exist.
        if (js != null && owner.notifyFunc != null && owner.notifyFunc.length() > 0) {
            JSONObject params = new JSONObject();
            try {
                params.put("title", title);
            } catch (JSONException e) {
            }
            js.callJSFunction(owner.notifyFunc, new Object[]{new NativeJson(params.toString())});
        }
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
        ExmobiWebView.isFullScreen = true;
        if (owner.customViewContainer == null) {
            owner.customViewContainer = (ViewGroup) owner.webView.getParent();
        }
        Activity activity = AppContext.getActivity();
        // Landscape is forced even when the new view is refused below.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // A custom view already on screen is kept, and the new one is reported hidden at once.
        if (owner.customView != null) {
            callback.onCustomViewHidden();
        } else {
            ViewGroup.LayoutParams contentLayout = owner.customViewContainer.getLayoutParams();
            context.getResources().getDisplayMetrics();
            contentLayout.width = ViewGroup.LayoutParams.MATCH_PARENT;
            contentLayout.height = ViewGroup.LayoutParams.MATCH_PARENT;

            if (owner.webView != null) {
                // The WebView leaves the container so the custom view can fill it at 0,0; a failed
                // addView is swallowed and the view is still recorded.
                owner.customViewContainer.removeView(owner.webView);
            }
            try {
                owner.customViewContainer.addView(view, new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, AbsoluteLayout.LayoutParams.MATCH_PARENT, 0, 0));
            } catch (Exception e) {
            }
            owner.customView = view;
            owner.customViewCallback = callback;
        }
    }
}

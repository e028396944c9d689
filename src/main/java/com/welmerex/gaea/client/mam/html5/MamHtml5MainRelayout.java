/*
 * Relative layout that holds the state of an HTML5 page screen: a label and icon pair for each
 * toolbar action, colors, bar and content views, navigation history, a title map and a handler for
 * share results. Most fields only hold defaults here (empty labels, null views and icons, mode
 * values of 1). The constructor and showToast are the only code that runs, and the handler built
 * at field initialization calls back into showToast.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.export.mam.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MamHtml5MainRelayout extends RelativeLayout {
	
	private String homeUrl = "";
	public Activity activity = null;
	
	
	LinearLayout topBar = null;
	LinearLayout bottomBar = null;

	private TextView progressView = null;
	SharePopup menuPopup = null;
	/**
	 * Page mode, popup mode and load state all start at 1.
	 */
	private int pageMode = 1;
	private int popupMode = 1;
	private int loadState = 1;

	private String backLabel = "";
	Drawable backIcon = null;
	
	private String forwardLabel = "";
	Drawable forwardIcon = null;

	private String refreshLabel = "";
	Drawable refreshIcon = null;
	private String stopLabel = "";
	Drawable stopIcon = null;
	private String homeLabel = "";
	Drawable homeIcon = null;
	private String shareLabel = "";
	Drawable shareIcon = null;
	FrameLayout contentFrame = null;

	private String menuLabel = "";
	Drawable menuIcon = null;
	private String closeLabel = "";
	Drawable closeIcon = null;
	private String reloadLabel = "";
	Drawable reloadIcon = null;

	private String downloadLabel = "";
	Drawable downloadIcon = null;
	private String favoriteLabel = "";
	Drawable favoriteIcon = null;

	private String exitLabel = "";
	Drawable exitIcon = null;
	
	private String moreLabel = "";
	Drawable moreIcon = null;

	private String helpLabel = "";
	Drawable helpIcon = null;
	
	private String settingsLabel = "";
	Drawable settingsIcon = null;
	
	private String infoLabel = "";
	Drawable infoIcon = null;
	
	/**
	 * Each color is parsed from its hex string once per instance, while the field initializers
	 * run.
	 */
	int bgColor = Color.parseColor("#f9f9f9");
	int accentColor = Color.parseColor("#00abec"); 
	int whiteColor = Color.parseColor("#ffffff");
	int darkTextColor = Color.parseColor("#2F3437");
	int darkBgColor = Color.parseColor("#27292A");
	int textColor = Color.parseColor("#ffffff");
	
	HtmlPage htmlView = null;
	ImageView backButton = null;
	ImageView closeButton = null;
	ImageView menuButton = null;
	RelativeLayout toolbarLayout = null;
	
	LinearLayout contentLayout = null;
	
	private View pendingView = null;

	/**
	 * Raw lists and maps: any element type can be stored, so readers must cast what they take out.
	 */
	private ArrayList history = new ArrayList();
	HashMap pageTitles = new HashMap();
	
	/**
	 * Built with a reference to this layout, so share-result messages posted to it end in
	 * showToast below; made with no looper argument, it binds to the looper of the thread running
	 * the constructor.
	 */
	Handler relayoutHandler = new RelayoutShareHandler(this);
	public MamHtml5MainRelayout(Context context) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException; showToast uses
		// the stored activity as its toast context.
		this.activity = (Activity) context;
	}
	
	
	protected void showToast(String message){
		
		// Messages that StringUtils.isNotEmpty rejects show no toast at all.
		if (StringUtils.isNotEmpty(message)) {
			Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Shows a drop-down list of share and page actions for a WebView, and carries the state those
 * actions share. The constructor inflates the layout and sizes the window from the screen. It then
 * attaches ShareMenuAdapter and ShareItemClickListener, allocates a fixed 600x800 screenshot
 * bitmap and loads the Weibo app key and redirect URL. captureScreen draws the web view into that
 * bitmap and saves it to a timestamped file, and the sharing rows read the path back from
 * shotPath. shareToWeibo builds a Weibo webpage message and sends it from a WeiboShareRunnable
 * thread. release frees the bitmap and clears the references.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.gaea.client.base.AppContext;
import com.welmerex.gaea.client.base.GaeaAndroid;
import com.welmerex.gaea.client.common.AppConfig;
import com.welmerex.gaea.client.html.js.JSWeiboInfo;
import com.welmerex.gaea.client.util.AppUtil;
import com.welmerex.gaea.client.util.BitmapLoader;
import com.welmerex.gaea.client.util.ImageUtil;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.utils.Utility;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SharePopup extends PopupWindow
{
	private View contentView;
	
	private ListView listView;

	int screenWidth = 0;
	
	int screenHeight = 0;
	
	Handler handler = null;
	
	WebView webView;
	
	TextView titleView;
	
	Context context;
	
	/**
	 * Points to this popup until release sets it to null; the click listener dismisses through it
	 * and skips dismissing once it is null.
	 */
	SharePopup self = null;
	
	Bitmap shotBitmap = null;
	
	Canvas shotCanvas = null;
	
	/**
	 * Empty until the first successful captureScreen; each later capture replaces it.
	 */
	String shotPath = "";
	
	private String appKey = "";
	
	private String redirectUrl = "";
	
	/**
	 * Calls trim on the text, so a null text throws NullPointerException.
	 */
	public static void copyToClipboard(String text, Context context) {
        ClipboardManager clipboard = (ClipboardManager)context
        .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text.trim());
    }

	/**
	 * Uses a blank 50x50 thumbnail when the path is empty, is not a regular file, or BitmapLoader
	 * returns null. Otherwise it passes the loaded image to ImageUtil.scaleBitmap with 200.
	 */
	private WebpageObject buildWebpage(String url,String title,String content,String path){
		WebpageObject webObj= new WebpageObject();
		webObj.identify = Utility.generateGUID();
		
		webObj.title = title;
		webObj.description = content;
		Bitmap thumb;
		File f=new File(path);
		
		if (TextUtils.isEmpty(path) || !f.isFile()) {
			thumb = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		}else{
			Bitmap b= BitmapLoader.loadBitmap(path, context);
			if(b!=null)
			{
				thumb=ImageUtil.scaleBitmap(b, 200);
			}else{
				thumb = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
			}
			
		}
		
		webObj.setThumbImage(thumb);
		webObj.actionUrl = url;
		webObj.defaultText = "分享的文字";
		return webObj;
	}
	
	/**
	 * The order matters: the list view has to be found before setupItemListener attaches to it,
	 * and the screenshot bitmap is created before any row can be tapped.
	 */
	public SharePopup(Activity context, WebView wv,TextView titleV, Handler handler,ArrayList items)
    {
		this.self = this;
		this.context = context;
		
		webView = wv;
		titleView= titleV;
		this.handler = handler;
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(AppUtil.getResourceId(context, "R.layout.exmobi_mam_html5_action_bar_morpopup"), null);
        Display display = context.getWindowManager().getDefaultDisplay();   
        screenHeight =  display.getHeight();
        screenWidth = display.getWidth();
        
        // Set content view
        this.setContentView(contentView);

        // Set size
        this.setWidth(screenWidth/2 + AppUtil.dipToPx(10));
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Set properties
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        
        // Transparent background
        this.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        this.setAnimationStyle(AppUtil.getResourceId(context, "R.style.exmobi_mam_html5_AnimationPreview"));

        // Init views
        listView = (ListView)contentView.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_mam_html5_pop_listview"));

        listView.setAdapter(new ShareMenuAdapter(context, items));
	    listView.setDivider(null);
	    
	    // If the 600x800 ARGB bitmap (about 1.9 MB) cannot be allocated, the error is swallowed,
	    // shotCanvas stays null and captureScreen does nothing.
	    createShotBitmap();
        setupItemListener();
		loadAppConfig();
    }
	
	private void createShotBitmap(){
		
		try
		{
			if (shotBitmap==null){
				shotBitmap = Bitmap.createBitmap(600,800,Bitmap.Config.ARGB_8888);
				shotCanvas = new Canvas(shotBitmap);
			}
			
		}catch (OutOfMemoryError e) {
		}
	}
    
    private void setupItemListener()
    {
        // Transparent cache color hint
    	listView.setCacheColorHint(0);
        // OnItemClickListener
    	listView.setOnItemClickListener(new ShareItemClickListener(this));
    }
    
    /**
     * For example, with current index 3 this steps by -3 and lands on entry 0; with index 0 the
     * step is 0 and the page does not move.
     */
    final void goBack(){
    	
    	// Go back to the first entry of the history

		WebBackForwardList history = webView.copyBackForwardList();
		if(history != null){
			int i = history.getSize();
			if(i > 0)
			{
				// The step is relative to the current entry: back by its index reaches the first.
				webView.goBackOrForward(-history.getCurrentIndex());
			}
		}
    }
    
    /**
     * Uses an empty title when the title view has no text.
     */
    final String buildShareText(){
    	String title = "";
    	if (titleView.getText()!=null){
    		title = titleView.getText().toString();
    	}
		
    	return "我正在看["+title+"]分享给你，一起看吧！";
    	
    }
    
    /**
     * After this, captureScreen does nothing because both webView and shotCanvas are null.
     */
    public void release(){
    	if (shotBitmap!=null){
    		if (!shotBitmap.isRecycled()){
    			shotBitmap.recycle();
    		}
    		shotBitmap = null;
    	}
    	
		shotCanvas = null;
		
		webView = null;
		handler = null;
		context = null;
		self = null;
    }
    
    /**
     * Toggles the window: a call while it is showing dismisses it. The x offset of half the screen
     * width minus 20 dip shifts the drop-down to the right of the anchor.
     */
    public void showAt(View v){
    	if (!this.isShowing())
        {
    		this.showAsDropDown(v,screenWidth/2-AppUtil.dipToPx(20), 0);
        }
        else
        {
        	this.dismiss();
        }
       
    }
    
    /**
     * initWeiboApi runs first because WeiboShareRunnable calls the shared static share API without
     * checking it for null. The transaction id is the current time in milliseconds.
     */
    public void shareToWeibo(String url,String title,String content,String path){
    
    	this.initWeiboApi();
    	  
      	// 创建微博分享消息对象
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();			
		// 初始化从第三方到微博的消息请求
		
		WebpageObject ob = buildWebpage(url,title,content,path);
		weiboMessage.mediaObject=ob;
		
		request.multiMessage=weiboMessage;
		
	    AuthInfo authInfo = new AuthInfo(AppContext.getCurrentActivity(), appKey,
	    		redirectUrl, "email,direct_messages_read,direct_messages_write," +
				"friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
				"follow_app_official_microblog," + "invitation_write");
	    

		Thread shareThread = new Thread(new WeiboShareRunnable(this,request,authInfo));
		shareThread.start();
    }
    
    /**
     * Draws onto a fixed 600x800 canvas, so any part of the page beyond those bounds is cut off.
     * The same bitmap is reused and overwritten on every capture.
     */
    public void captureScreen(){
    	if ((webView!=null)&&(shotCanvas!=null)){
    		
    		webView.draw(shotCanvas);
    		shotPath = generateShotPath();
    		ImageUtil.saveBitmap(shotBitmap, shotPath);
        	
        }
    }
    
    /**
     * The timestamp has one-second resolution, so two captures in the same second get the same
     * path and the second file overwrites the first.
     */
    public String generateShotPath()
    {
    	String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
		.format(Calendar.getInstance().getTime());
		String fileName = "htmlCacheBitmapPath" + timeStamp + ".jpg";
		String baseDir = AppUtil.getDirPath("tmp");
		// This local shadows the shotPath field; only captureScreen stores the result in the
		// field.
		String shotPath = new StringBuffer().append(baseDir).append("/" + fileName).toString();
		
		return shotPath;
    }
    
    /**
     * Any exception is printed and leaves appKey and redirectUrl at whatever they held, the empty
     * string on first use. The popup's handler is also given to the current activity when that
     * activity is a GaeaAndroid.
     */
    public void loadAppConfig(){
		try {
			appKey = AppConfig.getInstance().weiboAppKey;
			redirectUrl = AppConfig.getInstance().weiboRedirectUrl;
			
			Activity ctx= AppContext.getCurrentActivity();
			if (ctx instanceof GaeaAndroid){
				GaeaAndroid gaeaCtx = (GaeaAndroid)ctx;
				gaeaCtx.setHandler(SharePopup.this.handler);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Creates and registers the shared static API only once; later calls reuse it even if appKey
	 * has changed since.
	 */
	void initWeiboApi(){
		if (JSWeiboInfo.mWeiboShareAPI==null){
			JSWeiboInfo.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(AppContext.getCurrentActivity(), appKey);
	        JSWeiboInfo.mWeiboShareAPI.registerApp();
			
		}	
	}
	
}

/*
 * Relative layout that caps its measured height at half the display height plus 40 dip, with the
 * dip value converted by AppUtil.dipToPx. Each constructor reads the display height once and needs
 * an Activity context.
 */
package com.welmerex.gaea.client.mam.html5;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.welmerex.gaea.client.util.AppUtil;

/**
 * 列表高度有效时，将测量高度限制为屏幕高度的一半加上偏移量
 */
public class PopRelativeLayout extends RelativeLayout{
	
	private int listViewHeight;
	int displayHeight = 0;
	public PopRelativeLayout(Context context) {
		super(context);
		displayHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
	}
	public PopRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		displayHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
	}

	public PopRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		displayHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// listViewHeight starts at 0, so the cap applies until a negative value is set. Example: a
		// 1920-pixel display with 40 dip as 120 pixels gives 960 + 120 = 1080, passed as AT_MOST.
		if(listViewHeight > -1){
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(displayHeight / 2 + AppUtil.dipToPx(40), MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void setListViewHeight(int listViewHeight) {
		this.listViewHeight = listViewHeight;
	}
}

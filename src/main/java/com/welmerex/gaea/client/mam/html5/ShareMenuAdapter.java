/*
 * Feeds the share popup's ListView from a private copy of the caller's ShareMenuItem list. Each
 * row is inflated from a layout resolved by name through AppUtil, and its icon, label, divider and
 * background are set from the item. Zero colours are treated as "not set", so a row keeps the
 * default text colour and gets a transparent divider and no background.
 */
package com.welmerex.gaea.client.mam.html5;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.AppUtil;

import java.util.ArrayList;

public class ShareMenuAdapter extends BaseAdapter
{
	private Context context = null;

	/**
	 * Filled once in the constructor with addAll, so later changes to the caller's list do not
	 * reach the adapter; passing a null list throws NullPointerException.
	 */
	private ArrayList<ShareMenuItem> items = new ArrayList<ShareMenuItem>();
	
	private LayoutInflater inflater;
	
	public ShareMenuAdapter(Context context, ArrayList<ShareMenuItem> items)
	{
        this.context = context;
        
        this.items.clear();	
        
        inflater = LayoutInflater.from(context);
        
        this.items.addAll(items);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so the id given to the click listener cannot tell rows apart;
		// the listener goes by position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			 // Inflates without a parent, so the row's layout parameters come from the ListView
			 // rather than from the layout file.
			 view = inflater.inflate(AppUtil.getResourceId(context, "R.layout.exmobi_mam_html5_pop_listitem"), null);
		}
		ShareMenuViewHolder holder = null;
		if (holder == null)
        {
            holder = new ShareMenuViewHolder();
            		
            holder.icon = (ImageView)view.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_mam_html5_listitem_icon"));
            holder.label = (TextView)view.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_mam_html5_listitem_menutextview"));
            holder.divider=  view.findViewById(AppUtil.getResourceId(context, "R.id.exmobi_mam_html5_listitem_line"));
            view.setTag(holder);
        }
        ShareMenuViewHolder tmpHolder = (ShareMenuViewHolder)view.getTag();
        
        
        ShareMenuItem item = (ShareMenuItem)getItem(position);
	    
        // A drawable takes precedence over a resource id; when neither is set, the icon's
        // background is left as it was on a recycled view.
        if (item.icon!=null){
        	tmpHolder.icon.setBackground(item.icon);
        }else if (item.iconResId>0)
        	tmpHolder.icon.setBackgroundResource(item.iconResId);
	   
     
        tmpHolder.label.setText(item.title);
	    
	    if (item.textColor!=0){
	    	tmpHolder.label.setTextColor(item.textColor);
	    }
	    
	    // set divider color	
	    if (item.dividerColor!=0){
	    	tmpHolder.divider.setBackgroundColor(item.dividerColor);
	    }
	    else{
	    	// Colour 0 is fully transparent in ARGB, so a recycled row does not keep another
	    	// item's divider colour.
	    	tmpHolder.divider.setBackgroundColor(0);
	    }
	    
	    // set background color
	    if (item.backgroundColor!=0){
	    	// StateListDrawable uses the first state set that matches, so the order matters.
	    	// Pressed in a focused window shows pressedColor, pressed without focus shows
	    	// backgroundColor, and the empty set matches everything, so it has to come last.
	    	StateListDrawable background = new StateListDrawable();
		    background.addState(new int[] {android.R.attr.state_pressed,android.R.attr.state_window_focused}, new ColorDrawable(
		    		item.pressedColor));	//Press 
		 	background.addState(new int[] {android.R.attr.state_pressed,-android.R.attr.state_focused}, new ColorDrawable(
		 				item.backgroundColor));	//Press 
		    background.addState(new int[] {android.R.attr.state_selected}, new ColorDrawable(
		    				item.pressedColor));	//select
		    background.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(
		    				item.pressedColor));	//focus
		    background.addState(new int[] {}, new ColorDrawable(
		    				item.backgroundColor));	//default
		    view.setBackground(background);
         
	    }
	    else{
	    	// Clears any state background a recycled row got from an item that had a background
	    	// colour.
	    	view.setBackground(null);
	    }
	   return view;
    }
}

/*
 * Builds a list-based popup menu: callers add items (plain, disabled, caption, or with a
 * checkbox), then show it centred over a parent view. The items live in mMenuItems, which the
 * inner adapter reads to draw rows and the click listener reads to decide what to report. Clicks
 * on enabled non-caption items go to the registered OnTVMenuItemClickListener and usually close
 * the popup, after which the dismiss handler reports null to the same listener. showProgress,
 * showListview and closeMenu act on the window created by the most recent show call.
 */
package com.nornezo.promotion.dlna.tool;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velbeno.alpha.ningxia.R;

import java.util.ArrayList;
import java.util.List;

public class tvPopupMenu {
	/**
	 * Replaced by each show call. It is null until the first show, and isShowing treats that as
	 * not showing.
	 */
	private PopupWindow menuwindow;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MenuItem> mMenuItems;
	
	private OnTVMenuItemClickListener mMenuItemClickListener=null;
	
	
	public interface OnTVMenuItemClickListener {
	    /**
	     * Called with the clicked menu item, or with null when the menu is dismissed.
	     */
	    public boolean onTVMenuItemClick(MenuItem item);
	}
	
	public void setOnMenuItemClickListener(OnTVMenuItemClickListener listener) {
		mMenuItemClickListener=listener;  
    }

	public tvPopupMenu(Context context){
		mContext=context;
		mInflater=LayoutInflater.from(context);
		mMenuItems =new ArrayList<MenuItem>();
	}
	
	/**
	 * Every add overload funnels into the six-argument add. Items keep insertion order, which
	 * becomes row order, and ids are not checked for duplicates.
	 */
	public void add(int id,String strTitle){
		add(id,strTitle,null,false,false,false);
	}
	
	public void add(int id,String strTitle,boolean bDisable){
		add(id,strTitle,null,false,bDisable,false);
	}
	
	/**
	 * Caption rows are drawn as headers and ignore clicks; the boolean overload adds a checkbox to
	 * the caption.
	 */
	public void addCaption(int id,String strTitle){
		add(id,strTitle,null,true,false,false);
	}
	
	public void addCaption(int id,String strTitle,boolean bHaveCheckBox){
		add(id,strTitle,null,true,false,bHaveCheckBox);
	}
	
	
	public void add(int id,String strTitle,String strDescription,boolean bCaption,boolean bDisable,boolean bHaveCheckBox){
		MenuItem item=new MenuItem(id,strTitle,strDescription,bCaption,bDisable,bHaveCheckBox);
		mMenuItems.add(item);
	}
	
	/**
	 * Returns false and shows nothing when no items have been added.
	 */
	public boolean show(View menuParentView){
		
		boolean bShowed=false;
		if(!mMenuItems.isEmpty()){
				int iItemSizePix=mContext.getResources().getDimensionPixelSize(R.dimen.menu_item_height);
				int iWidthPix=mContext.getResources().getDimensionPixelSize(R.dimen.menu_width);
				int iHeightPix=menuParentView.getHeight();
				
				// Shrink to the items' height when they fit inside the parent
				if(mMenuItems.size()*iItemSizePix<iHeightPix){
					// For example, 3 items at 48 px each against a 600 px parent give 144 px. With
					// 20 items the total is 960 px, so the height stays at 600 and the list
					// scrolls.
					iHeightPix=mMenuItems.size()*iItemSizePix;
				} 
				bShowed=show( menuParentView, iWidthPix,iHeightPix);
		}
		return bShowed;
	}
	
	/**
	 * Each call inflates a fresh layout, adapter and PopupWindow and replaces menuwindow. Later
	 * calls to showProgress, showListview and closeMenu therefore reach only the newest window.
	 */
	public boolean show(View menuParentView,int iWidthPix,int iHeightPix){
		boolean bShowed=false;
		if(!mMenuItems.isEmpty()){
			AdapterMenuList adapter= new AdapterMenuList(mContext);
			final View menView = mInflater.inflate(R.layout.dlna_popuptvmenu, null);
			ListView menulistView=((ListView)menView.findViewById(R.id.listview_menu));
			menulistView.setAdapter(adapter);	
			
			menulistView.setOnItemClickListener(mAdapterClickListener);	
			menuwindow=new PopupWindow(menView,iWidthPix, iHeightPix);
			menuwindow.setBackgroundDrawable(new BitmapDrawable());
			// Focusable, so the popup's list takes key input while it is open.
			menuwindow.setFocusable(true);
			menuwindow.setTouchable(true);
			menuwindow.setOutsideTouchable(false);
			
			menuwindow.showAtLocation(menuParentView, Gravity.CENTER, 0, 0);
			// Registered after showAtLocation. Every dismissal, whether from an item click, a
			// close icon or closeMenu, calls the listener with null.
			menuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() { 
				
				 public void onDismiss() { 	   
					
					 if(mMenuItemClickListener!=null){
							mMenuItemClickListener.onTVMenuItemClick(null);
						}
					 Log.d("mike","OnDismissListener");
				 }
			 } );  
			// Returns true as soon as the window is shown; bShowed only matters in the empty case.
			return true;
		}
		return bShowed;
	}
	public boolean isShowing(){
		if(menuwindow==null){
			return false;
		}else{
			return menuwindow.isShowing();
		}
	}
	/**
	 * Dismissing here also fires the dismiss handler, so the caller's listener receives null.
	 */
	public void closeMenu(){
		if(menuwindow!=null){
			menuwindow.dismiss();
		}
	}
	
	/**
	 * Requires an earlier show, because it reads menuwindow's content view. It visits only the
	 * rows currently attached to the ListView, and it matches a row by title text equal to the
	 * scan-title string, not by item id.
	 */
	public void showProgress(boolean bShow){
		ListView menulistView=((ListView)menuwindow.getContentView().findViewById(R.id.listview_menu));
		int count=menulistView.getChildCount();
	    for (int i=0;i<count;i++){
	    	View view=menulistView.getChildAt(i);
	    	 TextView textView=((TextView)view.findViewById(R.id.textView_menuitem_title));
	    	 if(textView!=null&&textView.getText().equals(mContext.getString(R.string.tvhelpmain_scan_title))){
	    		 ProgressBar pbar=(ProgressBar) view.findViewById(R.id.progressBar_menuitem);
	    		 if(pbar!=null){
	    			 if(bShow){
	    				 pbar.setVisibility(View.VISIBLE);
	    			 }else{
	    				 pbar.setVisibility(View.GONE);
	    			 }
	    		 }
	    	 }
		}
	}
	
	/**
	 * Clears only the model. An open popup keeps its old rows until showListview rebinds them.
	 */
	public void clearMenuItem(){
		mMenuItems.clear();
	}
	/**
	 * Binds a new adapter over the current items into the existing window, for example after
	 * clearMenuItem and fresh adds, then hides the scan progress bar. It needs an earlier show.
	 */
	public void showListview(){
		ListView menulistView=((ListView)menuwindow.getContentView().findViewById(R.id.listview_menu));
		AdapterMenuList adapter= new AdapterMenuList(mContext);
		menulistView.setAdapter(adapter);
		menulistView.setOnItemClickListener(mAdapterClickListener);
		showProgress(false);
	}
	
	/**
	 * Reads the outer mMenuItems directly, so each row reflects the list as it stands when that
	 * row is bound; position is the list index.
	 */
	public class AdapterMenuList extends BaseAdapter {
	    private LayoutInflater mInflater;
	    private Context mContext;
	  
	    public AdapterMenuList(Context context) { 
	        mInflater = LayoutInflater.from(context);
	        mContext=context;
	    }  
	  
	    public int getCount() {  
	    	return mMenuItems.size();  
	    }  
	  
	    public Object getItem(int position) {  
	        return mMenuItems.get(position);  
	    }  
	  
	    /**
	     * The item id is just the position. MenuItem.mItemID is separate and reaches callers
	     * through the item object.
	     */
	    public long getItemId(int position) {  
	        return position;  
	    }  
	    
	    /**
	     * Caption colour wins over disabled, and disabled over normal, so an item added as both
	     * caption and disabled gets the caption colour.
	     */
	    void setTextViewColor(MenuItem menuitem,TextView textview){
	    	if(menuitem.mbCaption){
	        	textview.setTextColor(mContext.getResources().getColor(R.color.menuitem_caption_title));
	        }else{
	        	if(menuitem.mbDisable){
	        		textview.setTextColor(mContext.getResources().getColor(R.color.menuitem_disable_title));
	        	}else{
		            textview.setTextColor(mContext.getResources().getColor(R.color.menuitem_title));
	        	}
	        }
	    }
	  
	    public View getView(int position, View convertView, ViewGroup parent) {  
	        // Rows are recycled, so each branch below sets visibility, background and text
	        // explicitly to replace state left by the row's previous item.
	        if(convertView == null){  
	  
	            convertView = mInflater.inflate(R.layout.dlna_popuptvmenu_item, null);  
	           
	        } 	    
	        MenuItem menuitem=mMenuItems.get(position); 
	        ImageView dlna_scan_close = (ImageView) convertView.findViewById(R.id.dlna_scan_close);
	        // Caption and disabled rows show a close icon. Clicking it dismisses the whole popup,
	        // which in turn reports null through the dismiss handler.
	        if(menuitem.mbCaption||menuitem.mbDisable){
	        	dlna_scan_close.setVisibility(View.VISIBLE);
	        	
	        	dlna_scan_close.setOnClickListener(new View.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(View v) {
	    				menuwindow.dismiss();
	    			}
	    		});

		        if(menuitem.mbCaption){
		        	convertView.setBackgroundColor(mContext.getResources().getColor(R.color.menuitem_caption_bg));
		        }else{
		        	convertView.setBackgroundColor(mContext.getResources().getColor(R.color.menuitem_bg));
		        }
	        }else{
	        	dlna_scan_close.setVisibility(View.GONE);
	        	convertView.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
	        }
	        TextView textview_title=((TextView)convertView.findViewById(R.id.textView_menuitem_title));
	        if(menuitem.mTitle!=null){
	        	textview_title.setText(menuitem.mTitle);
	        }else{
	        	textview_title.setText("");
	        }
	        setTextViewColor(menuitem,textview_title);
	        
	        TextView textview_description=((TextView)convertView.findViewById(R.id.textView_menuitem_description));
	        // Without a description, the second line is hidden and the row shrinks to the title.
	        if(menuitem.mDescription==null){
	        	textview_description.setVisibility(View.GONE);	 
	        }else{
	        	textview_description.setVisibility(View.VISIBLE);	 
		        textview_description.setText(menuitem.mDescription); 	  
		        setTextViewColor(menuitem,textview_description);
	        }
	        
	        CheckBox checkbox=(CheckBox) convertView.findViewById(R.id.checkBox_menu);	         
	         
	        if(menuitem.mHaveCheckBox){
	        	checkbox.setVisibility(View.VISIBLE);
		        // The box shows the item's stored result. The listener captures this row's position at
		        // bind time, so the checked state is written to the item currently bound to the row.
		        checkbox.setOnCheckedChangeListener(null);
		        // The previous listener was just detached, so this setChecked does not write the
		        // value into the item the recycled row showed before.
		        checkbox.setChecked(menuitem.mCheckedResult);
		        TVCheckBoxChangeListener checkboxChangeListenser=new TVCheckBoxChangeListener(position);
		        checkbox.setOnCheckedChangeListener( checkboxChangeListenser );
	        }else{
	        	checkbox.setVisibility(View.GONE);
	        }
	        
	        View separator=convertView.findViewById(R.id.view_separator);
	        // The first item after a caption gets the caption separator color
	        if(position>0&&!menuitem.mbCaption&&mMenuItems.get(position-1).mbCaption){
	        	separator.setBackgroundColor(mContext.getResources().getColor(R.color.menuitem_caption_separator));
	        }else{
	        	separator.setBackgroundColor(mContext.getResources().getColor(R.color.menuitem_separator));
	        }
	        return convertView;  
	    } 
	    
	    /**
	     * Holds a list index, not a MenuItem, so it writes to whichever item sits at that index
	     * when the box changes.
	     */
	    class TVCheckBoxChangeListener implements CompoundButton.OnCheckedChangeListener {
	    	int mMenuItemPos=0;
	    	TVCheckBoxChangeListener(int pos){
	    		mMenuItemPos=pos;
	    	}
	    	@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
	    		MenuItem menuitem=mMenuItems.get(mMenuItemPos);	    			
				if(menuitem!=null){
					menuitem.mCheckedResult=isChecked;
				}
			}
	    }
	}  

	
	/**
	 * Installed by both show and showListview.
	 */
	private AdapterView.OnItemClickListener mAdapterClickListener
			= new AdapterView.OnItemClickListener() {
		  public void onItemClick(AdapterView<?> parent, View v, int pos,long id) {
		  	 MenuItem menuitem=mMenuItems.get(pos);			 
		  	 // Caption and disabled rows ignore clicks: there is no callback and the menu stays
		  	 // open.
		  	 if(!menuitem.mbDisable&&!menuitem.mbCaption){    		 
	    		if(mMenuItemClickListener!=null){
	    			// The listener receives the item first. When the menu then dismisses, the
	    			// listener is called again with null.
	    			mMenuItemClickListener.onTVMenuItemClick(mMenuItems.get(pos));
	    		}
	    		Log.d("mike","onItemClick");
	    		// The scan item keeps the menu open
				if(!menuitem.mTitle.equals(mContext.getString(R.string.tvhelpmain_scan_title))){
					menuwindow.dismiss();
				}
	    	}
		  }
	};
	
	
	/**
	 * Plain holder whose fields, apart from mItemID, are package-private. Within this class,
	 * mCheckedResult is the only field changed after construction, and the checkbox listener
	 * changes it.
	 */
	public class MenuItem { 		
		public int mItemID=-1;
		String mTitle=null;
		String mDescription=null;
		boolean mbCaption=false;
		boolean mbDisable=false;
		boolean mHaveCheckBox=false;
		boolean mCheckedResult=false;
		
		MenuItem(int id,String strTitle,String strDescription,boolean bCaption,boolean bDisable,boolean bHaveCheckBox){
			mItemID=id;
			mTitle=strTitle;
			mDescription=strDescription;
			mbCaption=bCaption;
			mbDisable=bDisable;
			mHaveCheckBox=bHaveCheckBox;
		}
	}
}

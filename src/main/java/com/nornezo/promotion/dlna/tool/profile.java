/*
 * Process-wide singleton that owns a DeviceManage, a wifiMgr, a reusable toast, thumbnail size
 * settings and a pairing flag. Callers reach it through getInstance, and the getters create the
 * helpers on first use. releaseInstance tears the helpers down through destroy and drops the
 * instance, so the next getInstance starts fresh. None of this is synchronized. A static casting
 * flag and a millisecond time formatter sit alongside.
 */
package com.nornezo.promotion.dlna.tool;

import android.content.Context;
import android.widget.Toast;

public class profile {
static public String TAG="tvhelper";

	static private profile g_profile=null;
	 
	private DeviceManage mDeviceMgr=null;
	private int mImageThumbSize = 0;
	private int mImageThumbSpacing = 0;
	private Toast mToastMsgInfo=null;
	private Context mToastContext=null;
	private wifiMgr mWifiMgr=null;	
	private boolean mDevicePairing=false;
	
	private profile()
	{
		
	}
	
	static public profile getInstance()
	{
		if(g_profile==null)
		{
			g_profile=new profile();	
		}
		return g_profile;
	}
	/**
	 * destroy runs before the reference is cleared, so the wifi receiver is unregistered and the
	 * toast is cancelled before the instance is dropped.
	 */
	static public void releaseInstance()
	{
		if(g_profile!=null)
		{
			g_profile.destroy();
			g_profile=null;
		}
	}
	public void destroy()
	{	
		if(mDeviceMgr!=null){
			mDeviceMgr.destroy();
			mDeviceMgr=null;
		}
		
		if(mWifiMgr!=null){
			mWifiMgr.destroy();
			mWifiMgr=null;
		}
		
        if(mToastMsgInfo!=null){
        	mToastMsgInfo.cancel();
        	mToastMsgInfo=null;
        	mToastContext=null;
        }
        mDevicePairing=false;
	}
	
    /**
     * Resolves the string resource through the given context, then shows it through the String
     * overload.
     */
    public void showStatusInfo(int nResID,Context mContext)
	{
		String strInfo=mContext.getResources().getString(nResID);
		showStatusInfo(strInfo,mContext);
	}
    
	public void showStatusInfo(String strInfo,Context mContext)
	{
		// Reuse the toast while the context stays the same
		if(mToastMsgInfo!=null && mToastContext==mContext)
		{
			mToastMsgInfo.setText( strInfo );
			
		}else{
			mToastMsgInfo=Toast.makeText(mContext, strInfo,Toast.LENGTH_LONG);
			mToastContext=mContext;
		}
		
		mToastMsgInfo.show();
	}
	
	public void setImageSize(int thumbsize,int spacing)
	{
		mImageThumbSize=thumbsize;
		mImageThumbSpacing=spacing;
	}
	
	public int getImageThumbSize()
	{
		return mImageThumbSize;
	}
	public int getImageThumbSpacing()
	{
		return mImageThumbSpacing;		
	}
	public DeviceManage getDeviceManage()
	{
		if(mDeviceMgr==null)
		{
			mDeviceMgr=new DeviceManage();
		}
		return mDeviceMgr;
	}
	public boolean isDevicePairing()
	{
		return mDevicePairing;
	}
	public void setDevicePairStatus(boolean bPair)
	{
		mDevicePairing=bPair;
	}
	
	/**
	 * The context is used only when the manager is first created; later calls return the existing
	 * manager and ignore the argument.
	 */
	public wifiMgr getWifiMgr(Context context){
		if(mWifiMgr==null){
			mWifiMgr=new wifiMgr(context);
		}
		return mWifiMgr;
	}
	
	public static boolean isCastingNow = false; // 是否正在投屏
	
	/**
	 * For example, 3725000 ms gives 3725 s, which prints as 01:02:05. Hours do not wrap, so 100
	 * hours prints a three-digit hour field.
	 */
	public String stringForTime(long timeMs) {
		int totalSeconds = (int) (timeMs / 1000);

		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		
		return String.format("%02d:%02d:%02d", hours, minutes, seconds);
	}

}

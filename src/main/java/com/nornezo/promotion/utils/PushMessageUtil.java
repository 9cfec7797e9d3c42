/*
 * Acts on push messages whose status is 1 and whose URL is non-empty. Type 1 opens MainWebActivity
 * at the URL, type 2 starts UpdateService with it, and type 3 opens the detail player activity on
 * it. For every such message, whatever its type, an inner task then sends an acknowledgement with
 * the message id and type to the push server, up to three times. The server address comes from a
 * stored column and is written into this instance's mIp and mPort fields by the inner task.
 */
package com.nornezo.promotion.utils;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.velbeno.alpha.ningxia.R;
import com.velbeno.alpha.ningxia.service.UpdateService;
import com.nornezo.promotion.activity.MainWebActivity;
import com.nornezo.promotion.activity.WasuDetailPlayer;
import com.nornezo.platform.bean.Column;
import com.nornezo.platform.bean.InterfaceUrl;
import com.nornezo.platform.bean.pushmessage.PushConsultRequest;
import com.nornezo.platform.bean.pushmessage.PushConsultResponse;
import com.nornezo.platform.bean.pushmessage.PushMessageResponse;
import com.nornezo.platform.database.DBUtil;
import com.nornezo.platform.httpconnect.WasuPushMessageClient;
import com.nornezo.platform.util.WasuLog;

public class PushMessageUtil
{
    /**
     * Written by the inner task's getIPAndPort and shared by every task started from this
     * instance.
     */
    private String mIp;
    private int mPort;
    
    public void messageDeal(PushMessageResponse message, Context context)
    {
        // Any status other than 1 is ignored entirely.
        if(message.getStatus() != 1)
        {
            return;
        }
        // With an empty URL nothing is launched and no acknowledgement is sent.
        if(message.getUrl() != null &&  message.getUrl().length() > 0)
        {
            Intent itent = null;
            switch(message.getType())
            {
            case 1:
                itent = new Intent(context, MainWebActivity.class);
                itent.putExtra("FROM", 99);
                itent.putExtra("TOURL", message.getUrl());
                break;
            case 2:
                // Starts a service instead of an activity, so itent stays null and startActivity
                // below is skipped.
                Intent updateIntent = new Intent();
                updateIntent.setClass(context, UpdateService.class);
                updateIntent.putExtra("which_update", 1);
                updateIntent.putExtra("updateUrl", message.getUrl());
                context.startService(updateIntent);
                break;
            case 3:
                itent = new Intent(context, WasuDetailPlayer.class);
                itent.putExtra("detail_url", message.getUrl());
                break;
            // Unknown types launch nothing but are still acknowledged below.
            default:
                    break;    
            }
            if(itent != null)
            {
                // Needed because the context may not be an Activity.
                itent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(itent);
            }
            
            // The acknowledgement goes out after the launch; its network calls run on AsyncTask's
            // background thread.
            MessageDataTask dataTask = new MessageDataTask(context,message.getId(), message.getType());
            dataTask.execute("");
        }
    }
    
    /**
     * A non-static inner class, so it reads and writes the outer mIp and mPort; values from an
     * earlier task stay in place when a later lookup finds nothing.
     */
    class MessageDataTask extends AsyncTask<String, Integer, String>
    {
        private final Context mContext;

        private PushConsultRequest mRequest = null;

        private WasuPushMessageClient mCient;
        
        public MessageDataTask(Context context, String id, int type)
        {
            mContext = context;
            
            mRequest = new PushConsultRequest();
            mRequest.setId(id);
            mRequest.setType(type);
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if(mCient == null )
            {
                getIPAndPort();
                // Without a valid host and positive port no client is made, and doInBackground
                // does nothing.
                if(mIp != null && mIp.length() > 0 && mPort > 0)
                {
                    mCient = new WasuPushMessageClient(mIp, mPort);
                }
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            if(mCient != null)
            {
                // Up to three attempts with no delay; the loop stops at the first response whose
                // describe text matches the success string.
                for(int i = 0; i < 3; i++ )
                {
                    WasuLog.i("push", mRequest.toString());
                    PushConsultResponse response = mCient.consultRequest(mRequest);
                    if(response != null)
                    {
                        if( response.getDescribe().equals(mContext.getString(R.string.push_response_success)))
                        {
                            WasuLog.i("push", response.toString());
                            break;
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
        }
        
        private void getIPAndPort()
        {
            DBUtil dbUtil = new DBUtil(mContext);
            try{
                Column pushColunm = InterfaceUrl
                        .getInterColumn(dbUtil, "推送消息地址");
                if (null != pushColunm)
                {
                    String url = pushColunm.getColumn_url();
                    if (null != url)
                    {
                        String[] tempUrl = url.split(":");
                        mIp = tempUrl[0];
                        mPort = Integer.parseInt(tempUrl[1]);
                    }
                }
            }catch(NumberFormatException | ArrayIndexOutOfBoundsException nfex){
                nfex.printStackTrace();
            }
        }
        
    }

}

/*
 * Shows a download progress notification built from a custom RemoteViews layout and posted under a
 * fixed id. begin builds and posts it at 0 of 100, downloading moves the bar and reposts it under
 * the same id, and end cancels it. begin has to run first, because it creates the manager, builder
 * and layout that the other two methods use.
 */
package com.nornezo.promotion.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.velbeno.alpha.ningxia.R;

public class DLNotification
{
    public NotificationManager notificationManager;
    public NotificationCompat.Builder mBuilder;
    public Context mContext;
    
    public RemoteViews layout;
    /**
     * The notification id; posting again with the same id replaces the shown notification rather
     * than adding another.
     */
    public int id;
    public String name;
    
    public DLNotification(Context ctx, int id, String name)
    {
        this.mContext = ctx;
        this.id = id;
        this.name = name;
    }
    
    
    public void begin()
    {
        long when = System.currentTimeMillis();
        
        mBuilder = new NotificationCompat.Builder(mContext)
                        .setSmallIcon(R.drawable.ic_download)
                        .setContentTitle("有新下载任务")
                        .setContentText("正在下载: "+name)
                        .setWhen(when);
        
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        
        layout = new RemoteViews(mContext.getPackageName(), R.layout.update_notification);
        layout.setImageViewResource(R.id.imgIcon, R.drawable.ic_download);
        layout.setTextViewText(R.id.tvTitle, "正在下载: "+name);
        // A maximum of 100 makes the progress value a percentage.
        layout.setProgressBar(R.id.pbUpdate, 100, 0, false);
        mBuilder.setContent(layout);
        notificationManager.notify(id, mBuilder.getNotification());
    }
    
    public void downloading(int progress)
    {
        // Expects 0 to 100; the reposted notification uses the same layout object, which has now
        // been changed.
        layout.setProgressBar(R.id.pbUpdate, 100, progress, false);
        notificationManager.notify(id, mBuilder.getNotification());
    }
    
    public void end()
    {
        notificationManager.cancel(id);
    }
}

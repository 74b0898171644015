/*
 * Posts and removes the app's one ongoing status-bar notification, which opens SlideMenuActivity
 * when tapped. The two show methods and cancelNotification all use the same id, so each show call
 * replaces whatever was posted before and cancelNotification removes it. The icon follows
 * NetworkStatusManager: the gray icon while it reports active, the normal icon otherwise. No state
 * is kept between calls; each call gets NotificationManager from the Context it is given.
 */
package com.jd.im.seller;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.jd.im.seller.activity.SlideMenuActivity;
import com.jd.im.seller.utils.Logger;
import com.jd.im.seller.utils.NetworkStatusManager;

/**
 * 显示，取消通知。
 */
@SuppressLint({"HandlerLeak", "NewApi"})
public class NotificationHelper {
	
	private static String tag = NotificationHelper.class.getSimpleName();
	
	
	// Posts the ongoing background notification under id 201305. cancelNotification and
	// showNewStyleNotification use the same id, so each post replaces the previous one. activityClass
	// is only written to the log.
	public static void showRunningNotification(Context context, Class<?> activityClass, String userName){
		// Only the builder branch reads this; the older-platform branch sets notification.icon
		// directly.
		int icon;
		
		NotificationManager mNotificationManager = (NotificationManager) 
				context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		
		// Notification.Builder.build() exists only from API 16, so SDK_INT above 15 takes the
		// builder path. Older platforms fill a bare Notification and call setLatestEventInfo
		// instead.
		if (Build.VERSION.SDK_INT > 15) { 
			@SuppressWarnings("deprecation")
			Notification.Builder builder = new Notification.Builder(context);
			
	        //PendingIntent 跳转动作
	        Intent intent = new Intent();
	        intent.setClass(context, SlideMenuActivity.class);
	        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the
	        // same intent and makes a new one, so each post carries a fresh intent.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        builder.setContentIntent(pendingIntent);
	        
			//通知栏标题 
	        String appName = context.getResources().getString(R.string.app_name);
	        String title = appName + "在后台运行";
			builder.setContentTitle(title); 
			//通知栏具体内容 
			String accountInfo = "账户:" + SessionManager.getInstance().getSid();
			builder.setContentText(accountInfo);
			
			if(NetworkStatusManager.getInstance().isActive()){
				icon = R.drawable.icon_gray;
			}else{
				icon = R.drawable.icon;
			}
			builder.setSmallIcon(icon); 
	        
			//创建通知对象 
	        Notification notification = builder.build();  
			
	        // The flags are set after build(). Ongoing and no-clear keep the notification through
	        // a user's clear-all, so it stays until cancelNotification runs or another post
	        // replaces it.
	        notification.flags |= Notification.FLAG_ONGOING_EVENT;
	        notification.flags |= Notification.FLAG_NO_CLEAR;
			//发出通知 
			mNotificationManager.notify(201305, notification);  
			
		} else{
			Notification notification = new Notification();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			
			if(NetworkStatusManager.getInstance().isActive()){
				notification.icon = R.drawable.icon_gray;
			}else{
				notification.icon = R.drawable.icon;
			}
			Logger.info(tag, "状态: " + NetworkStatusManager.getInstance().getNetworkStatus());
			
			Intent intent = new Intent();
			intent.setClass(context, SlideMenuActivity.class);
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	        
	        
	        String appName = context.getResources().getString(R.string.app_name);
	        String title = appName + "在后台运行";
	        
			// The old API sets the title, the account text and the tap intent in one call before
			// posting.
			notification.setLatestEventInfo(context, title, "账户：" + userName, pendingIntent);
			mNotificationManager.notify(201305, notification);
		}
		
		Logger.debug(tag, "showNotification()" + activityClass);
        Logger.debug(tag, "showNotification(), ID_FOREGROUND: 201305");
        Logger.debug(tag, "showNotification(), context: "+context.toString());
        
	}
	 
	public static void cancelNotification(Context context) {
		
		Logger.debug(tag, "cancelNotification(), ID_FOREGROUND: 201305");
		Logger.debug(tag, "cancelNotification(), context: "+context.toString());
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Cancelling an id that has nothing posted does nothing, so this may be called at any
		// time.
		mNotificationManager.cancel(201305);
	}
	
	// Custom-layout variant posted under the same id 201305. titleText goes to the title view,
	// text to the text view, and countText to the new-message count view.
	public static void showNewStyleNotification(Context context, Class<?> activityClass, String titleText, String text, String countText){
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // This path uses no builder on any platform. The bar look comes from contentView, while
        // notification.icon still sets the status-bar icon.
        Notification notification = new Notification();
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		
		if(NetworkStatusManager.getInstance().isActive()){
			notification.icon = R.drawable.icon_gray;
		}else{
			notification.icon = R.drawable.icon;
		}
        
        RemoteViews remoteView=new RemoteViews(context.getPackageName(), R.layout.notification_bar_layout);
        // The layout's own icon view repeats the status-bar icon choice made above.
        if(NetworkStatusManager.getInstance().isActive()){
        	remoteView.setImageViewResource(R.id.im_notification_icon, R.drawable.icon_gray);
        }else{
        	remoteView.setImageViewResource(R.id.im_notification_icon, R.drawable.icon);
        }
        
        remoteView.setTextViewText(R.id.tv_notification_bar_new_msg_num, countText);
        remoteView.setTextViewText(R.id.tv_notification_bar_title, titleText);
        remoteView.setTextViewText(R.id.tv_notification_text, text);
        
        
        notification.contentView = remoteView;
        // The tap target and request code match showRunningNotification, so FLAG_CANCEL_CURRENT
        // replaces that pending intent as well.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, SlideMenuActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        notification.contentIntent = pendingIntent;
        mNotificationManager.notify(201305, notification);
        
        Logger.debug(tag, "showNotificationNewStyle()" + activityClass);
        Logger.debug(tag, "showNotificationNewStyle(), ID_FOREGROUND: 201305");
        Logger.debug(tag, "showNotificationNewStyle(), context: "+context.toString());
	}
}

/*
 * Schedules repeating local notifications with AlarmManager and shows them when each alarm fires.
 * addNotification puts the notification data into a broadcast intent whose action is the caller's
 * id. It cancels any alarm already set for that id and sets a one-shot RTC_WAKEUP alarm delayTime
 * ms ahead. When the alarm fires, onReceive reads the extras back and posts a status-bar
 * notification only if Util.isForeground reports false. It then lowers the remaining count and
 * schedules itself again after cycleTime, so repetition depends on each delivery setting the next
 * alarm.
 */
package org.cynovia.gamesdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cynovia.gamesdk.R;

import java.util.Calendar;

/**
 * 通知分发类
 */
public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	
		Bundle bundle = intent.getExtras();
		String id = intent.getAction();
		// Missing int extras read as 0, so an intent without "times" fires once and is not
		// rescheduled.
		int notifyId = bundle.getInt("notifyId");
		String title = bundle.getString("title");
		String msg = bundle.getString("msg");
		int times = bundle.getInt("times");
		int cycleTime = bundle.getInt("cycleTime");
		String className = bundle.getString("className");
		int icon = bundle.getInt("icon");
		
		try {
			//	发送通知前再检测一次是否顶层
			if(!Util.isForeground(context)){
				int iconID = R.drawable.ic_launcher;
				// An icon of -1 means the launcher icon is used.
				if (icon != -1) iconID = icon;
				//从系统服务中获得通知管理器
				NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				//创建一个通知
				Notification notification = new Notification(iconID,msg,System.currentTimeMillis());
				//为通知设置一些属性
				
				//FLAG_AUTO_CANCEL       该通知能被状态栏的清除按钮给清除掉
				//FLAG_NO_CLEAR          该通知不能被状态栏的清除按钮给清除掉
				//FLAG_ONGOING_EVENT     通知放置在正在运行
				//FLAG_INSISTENT         是否一直进行，比如音乐一直播放，知道用户响应
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				//该通知能被状态栏的清除按钮给清除掉
				
				//DEFAULT_ALL    使用默认值
				//DEFAULT_LIGHTS  如果设置了defaults属性为DEFAULT_LIGHTS,手机默认闪光灯 
				//DEFAULT_SOUND   如果设置了defaults属性为DEFAULT_SOUND,手机默认声音 
				//DEFAULT_VIBRATE 如果设置了DEFAULT_VIBRATE需要加上VIBRATE权限
				notification.defaults = Notification.DEFAULT_SOUND;
				
				// An unknown className throws here, so the notification is skipped, but the
				// reschedule below still runs because it sits outside the try.
				Intent activityIntent = new Intent(context,Class.forName(className));
				
			    activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, 
						PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(context, title, msg, contentIntent);
				
				// Posting again with the same notifyId replaces the earlier notification instead
				// of stacking a new one.
				notiManager.notify(notifyId,notification);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
				
		//	设置闹铃
		if (times > 0) times--;
		if(times > 0 || times == -1)
			addNotification(context, id, notifyId, title, msg, cycleTime, times, cycleTime, className, icon);		
	}

	public static void addNotification(Context context, String id, int notificationId,
		String title, String msg, int delayTime, int times, int cycleTime, String notifyClassName, int notifyIcon) {
    	
		// A times of 0 schedules nothing and also leaves any alarm already set for this id in
		// place.
		if (times == 0) return;
		
		//	发送通知(定时器)
		removeNotification(context, id);
		Intent amIntent = new Intent(context,NotificationReceiver.class);
		amIntent.setAction(id);
		amIntent.putExtra("notifyId", notificationId);
		amIntent.putExtra("title", title);
		amIntent.putExtra("msg", msg);
		amIntent.putExtra("delayTime", delayTime);
		amIntent.putExtra("times", times);
		amIntent.putExtra("cycleTime", cycleTime);
		amIntent.putExtra("className", notifyClassName);
		amIntent.putExtra("icon", notifyIcon);
 		// PendingIntent matching ignores extras, so alarms for the same action share one identity,
 		// and FLAG_UPDATE_CURRENT swaps in the new extras.
 		PendingIntent sender = PendingIntent.getBroadcast(context, 0, amIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		// delayTime is in milliseconds. For example, 60000 puts the alarm one minute from now.
		calendar.add(Calendar.MILLISECOND, delayTime);
		AlarmManager AlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		AlarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
    }
    
	public static void removeNotification(Context context, String id) {
 		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.setAction(id);
		// This rebuilds the same action, component and request code 0 used by addNotification, so
		// the PendingIntent matches the scheduled one and cancel removes that alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager AlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		AlarmMgr.cancel(sender);
    }

}

/*
 * Posts self-update failure notifications and clears them. showFailure picks a method per failure
 * type; each builds a PendingIntent that reopens the activity class stored in the data with a copy
 * of that data, fills title and text through a shared builder on a fixed channel, and posts under
 * an id taken from the tag's hash. Notifications for the same tag therefore replace each other,
 * and cancelNotifications removes every notification of the app at once.
 */
package com.samsung.android.friendsinstaller.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.friendsinstaller.R;
import com.samsung.android.friendsinstaller.common.AccessoryData;
import com.samsung.android.friendsinstaller.common.DeviceInfo2;

public final class NotificationUtil
{
	public static void showFailure(SelfUpdateFailure type, Context context, AccessoryData accessoryData)
	{
		// Only four of the six failure types post anything; ABNORMAL_TERMINATE and
		// SW_UPDATE_AVAILABLE_UNKNOWN fall through without a notification.
		switch (type)
		{
			case SW_UPDATE_FAILED_NO_NETWORK:
				showNoNetworkFailure(context, accessoryData);
				return;
			case SW_UPDATE_FAILED_NOT_ENOUGH_MEMORY:
				showNotEnoughMemoryFailure(context, accessoryData);
				return;
			case SW_UPDATE_FAILED_WRONG_APK:
				showWrongFileFailure(context, accessoryData);
				return;
			case SW_UPDATE_FAILED_BAD_REQUEST:
				showBadRequestFailure(context, accessoryData);
		}
	}
  
  private static void showNoNetworkFailure(Context context, AccessoryData accessoryData)
  {
    Log.v("NotificationUtil", "notificationForSelfUpdateNoNetwork()");
		
		PendingIntent pendingIntent = createFailurePendingIntent(context, accessoryData, SelfUpdateFailure.SW_UPDATE_FAILED_NO_NETWORK);
	  // The retry action and a tap on the notification fire the same PendingIntent.
	  Notification.Action action = new Notification.Action.Builder(null, context.getString(R.string.retry), pendingIntent).build();
	  
    // Large and extra-large screens get the tablet wording.
    String subTitle = DeviceInfo2.isLargeScreen(context) ? context.getString(R.string.sw_update_failed_no_network_tablet) : context.getString(R.string.sw_update_failed_no_network);
		Notification build = createNoSoundNotificationBuilder(context, context.getString(R.string.sw_update_failed), subTitle, pendingIntent, new Notification.Action[]{action}).build();
		// The id is the tag's hashCode, so a tag of "a" posts as id 97 and a later failure with
		// that tag replaces this notification; a null tag throws here.
		int tag =  AccessoryData.InternalState.getTag(accessoryData.state).hashCode();
		postNotification(context, build, tag);
  }
  
  private static void showBadRequestFailure(Context context, AccessoryData accessoryData)
  {
    Log.v("NotificationUtil", "notificationForBadRequest()");
		
		// The intent carries SW_UPDATE_FAILED_WRONG_APK as its Notification Type, as in the memory
		// and wrong-file cases.
		PendingIntent pendingIntent = createFailurePendingIntent(context, accessoryData, SelfUpdateFailure.SW_UPDATE_FAILED_WRONG_APK);
		Notification.Builder builder = createNoSoundNotificationBuilder(context, context.getString(R.string.sw_update_failed), context.getString(R.string.the_service_is_not_available_try_again_later), pendingIntent);
    
    // Replaces the style set by the shared builder with one holding only the text, without a big
    // content title.
    Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
    bigTextStyle.bigText(context.getString(R.string.the_service_is_not_available_try_again_later));
    builder.setStyle(bigTextStyle);
		
		int tag =  AccessoryData.InternalState.getTag(accessoryData.state).hashCode();
		postNotification(context, builder.build(), tag);
  }
  
  private static void showNotEnoughMemoryFailure(Context context, AccessoryData accessoryData)
  {
    Log.v("NotificationUtil", "notificationForNotEnoughMemory()");
		
		PendingIntent pendingIntent = createFailurePendingIntent(context, accessoryData, SelfUpdateFailure.SW_UPDATE_FAILED_WRONG_APK);
		Notification.Builder builder = createNoSoundNotificationBuilder(context, context.getString(R.string.setupwizard_could_not_service_dlg_title), context.getString(R.string.setupwizard_not_enough_internal_memory_dlg_msg), pendingIntent);
    
    Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
		bigTextStyle.bigText(context.getString(R.string.setupwizard_not_enough_internal_memory_dlg_msg));
    builder.setStyle(bigTextStyle);
		
		int tag =  AccessoryData.InternalState.getTag(accessoryData.state).hashCode();
		postNotification(context, builder.build(), tag);
  }
  
  private static void showWrongFileFailure(Context context, AccessoryData accessoryData)
  {
    Log.v("NotificationUtil", "notificationForSelfUpdateWrongFile()");
		
		PendingIntent pendingIntent = createFailurePendingIntent(context, accessoryData, SelfUpdateFailure.SW_UPDATE_FAILED_WRONG_APK);
		Notification.Builder builder = createNoSoundNotificationBuilder(context, context.getString(R.string.sw_update_failed), context.getString(R.string.sw_update_failed_wrong_apk), pendingIntent);
    
    Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
		bigTextStyle.bigText(context.getString(R.string.sw_update_failed_wrong_apk));
    builder.setStyle(bigTextStyle);
		
		int tag =  AccessoryData.InternalState.getTag(accessoryData.state).hashCode();
		postNotification(context, builder.build(), tag);
  }
	
	/**
	 * The title and text also fill a big-text style so long messages can expand, and auto-cancel
	 * removes the notification once it is tapped.
	 */
	private static Notification.Builder createNoSoundNotificationBuilder(Context context, String title, String text, PendingIntent pendingIntent, Notification.Action... actions)
	{
    Log.v("NotificationUtil", "getNoSoundNotification()");
		Notification.Builder result = createChannelBuilder(context, "com.samsung.android.friendsinstaller.CHANNEL_ID_NO_SOUND").setCategory("progress").setSmallIcon(R.drawable.stat_ic_galaxyfriends).setAutoCancel(true);
		
    Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
		// A null title or text leaves that field and its big-text part unset.
		if (title != null)
		{
			result.setContentTitle(title);
			bigTextStyle.setBigContentTitle(title);
		}
		
		if (text != null)
		{
			result.setContentText(text);
			bigTextStyle.bigText(text);
		}
    
    result.setStyle(bigTextStyle);
    
		if (pendingIntent != null)
		{
			result.setContentIntent(pendingIntent);
		}
		
		// With no actions passed the varargs array is empty; null entries are skipped.
		int length = actions.length;
		for (int i = 0; i < length; i++)
		{
			Notification.Action action = actions[i];
			if (action != null)
			{
				result.addAction(action);
			}
		}
		
		return result;
	}
	
	private static Notification.Builder createChannelBuilder(Context context, String channelId)
	{
    // Before Android O the channel id is not used, since notification channels do not exist there.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
    {
      return new Notification.Builder(context);
    }
    return new Notification.Builder(context, channelId);
	}
	
	private static PendingIntent createFailurePendingIntent(Context context, AccessoryData data, SelfUpdateFailure failure)
	{
		Class activityClass = AccessoryData.InternalState.getActivityClass(data.state);
		// This request code keys the PendingIntent; with FLAG_CANCEL_CURRENT an earlier matching
		// one is cancelled, so only the newest extras are delivered and older notifications'
		// intents stop working.
		int requstCode = AccessoryData.InternalState.getRequestCode(data.state);
		
		Bundle bundle = new Bundle();
		// The bundle holds a copy made by the copy constructor, so only the request code and tag
		// reach the activity.
		bundle.putParcelable("accessoryData", new AccessoryData(data));
		bundle.setClassLoader(AccessoryData.class.getClassLoader());
		// The flags set next make an activity already on top receive this intent in place, and
		// clear the activities above an existing instance.
		Intent intent = new Intent(context, activityClass).putExtra("accessoryDataBundle", bundle);
		
		// FLAG_ACTIVITY_CLEAR_TOP | FLAG_ACTIVITY_SINGLE_TOP
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("friends.intent.action.INSTALLER_NOTIFICATION");
		intent.putExtra("Sender", "com.samsung.android.friendsinstaller");
		// The enum goes in as a Serializable extra.
		intent.putExtra("Notification Type", failure);
		// FLAG_UPDATE_CURRENT
		PendingIntent pendingIntent = PendingIntent.getActivity(context, requstCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		return pendingIntent;
	}
	
  
  private static void postNotification(Context context, Notification notification, int id)
  {
    NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
    notificationManager.notify(id, notification);
  }
  
  public static void cancelNotifications(Context context)
  {
    Log.v("NotificationUtil", "removeNotification ");
    NotificationManager notificationManager = (NotificationManager)context.getSystemService("notification");
    // cancelAll removes all of this app's notifications, not only the failure ones.
    notificationManager.cancelAll();
  }
}

/*
 * Handles push messages and registration results from the GCM library. onRegistered saves the
 * registration id under "device_token" in default preferences, where the login screen reads it,
 * then closes that screen's shared progress dialog. onMessage chooses an action from the "type"
 * extra: bring the client screen forward, raise a status-bar notification, or set a flag on
 * another class. Notifications are raised only while MyApplication reports no visible activity.
 */
package com.tornelix;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMBaseIntentService;
import com.evvorix.client.Call_A_Lawyer_details;
import com.evvorix.client.Client_MainActivity;

public class GCMIntentService extends GCMBaseIntentService
{
	private static final String TAG="===GCMIntentService===";
	
	/**
	 * Passed to the base class as the sender id; MainActivity registers with its own copy of the
	 * same value.
	 */
	static String GcmProjectID = "YOUR_GCM_SENDER_ID";
	
	SharedPreferences shared_preference;
	
	public GCMIntentService()
	{
		super(GcmProjectID);
	}
	
	/**
	 * Tapping the notification brings MainActivity forward. The exact text "Someone is trying to
	 * call you" selects the bundled call_message sound instead of the device default.
	 */
	private static void generateNotification(Context context, String message) 
	{
	    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

	    Notification notification = new Notification(R.drawable.ic_launcher, message, System.currentTimeMillis());

	    String title = "LOD";

	    Intent notificationIntent = new Intent(context, MainActivity.class);
	    // set intent so it does not start a new activity
	    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
	    notification.setLatestEventInfo(context, title, message, intent);
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    	    
	    AudioManager audioManager= (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	    // Sets the notification stream to its maximum volume before posting, with no UI flag, so
	    // the sound plays at full level.
	    audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), 0);
		
	    // Pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
	    notification.vibrate = new long[] { 0, 100, 200, 300 };
	    notification.defaults |= Notification.DEFAULT_VIBRATE;
	    		
		if(message.equalsIgnoreCase("Someone is trying to call you"))
		{
			notification.sound=Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.call_message);
		}
		else
		{
			// load default notification sound from user's
		    notification.defaults |= Notification.DEFAULT_SOUND;
		}
	    
	    // The id is always 0, so a new message replaces the previous notification rather than
	    // stacking.
	    notificationManager.notify(0, notification);
	}
	
	
	// closes the "fetching device token" dialog once registration completes
	private Handler handler = new Handler()
    {
    	    @Override
    	    public void handleMessage(Message msg)
    	    {
    	    	// The dialog is static and shared with the login task, so this closes whichever of
    	    	// the two is currently assigned.
    	    	if(MainActivity.mProgressDialog != null)
    	    		MainActivity.mProgressDialog.dismiss();
    	    }
    };
	
	
	@Override
	protected void onRegistered(Context context, String device_id) 
	{
		shared_preference=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = shared_preference.edit();
		edit.putString("device_token", device_id);
		edit.commit();
		// Dismissal is posted through the handler rather than done here, because onRegistered runs
		// on the base service's worker thread while the handler belongs to the thread that created
		// the service.
		handler.sendEmptyMessage(0);
	}

	@Override
	protected void onUnregistered(Context context, String device_id)
	{
	}

	@Override
	protected void onMessage(Context context, Intent data) 
	{		
		String str_message = data.getStringExtra("message");
		String str_type = data.getStringExtra("type");
		
		// A "lawOnline" push carrying the call text skips this branch and reaches the final else,
		// which gives it the ringtone notification when no activity is visible. If the app is
		// visible but the client screen flag is off, nothing happens.
		if(str_type.equalsIgnoreCase("lawOnline") && !str_message.equalsIgnoreCase("Someone is trying to call you"))
		{
			if(MyApplication.isActivityVisible() &&  Client_MainActivity.Client_MainActivity_flag)
			{
				startActivity(new Intent(context,Client_MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("calling_class", "call_lawyer"));
				
			}
			else if(!MyApplication.isActivityVisible())
			{
				generateNotification(context, str_message);
			}
			
		}
		else if(str_type.equalsIgnoreCase("calldis"))
		{
			// Only records the disconnect; no notification or screen change follows here.
			Call_A_Lawyer_details.call_dis_flag = true;
		}
		else
		{
			if(!MyApplication.isActivityVisible())
			{
				generateNotification(context, str_message);
			}
		}
		
	}

	@Override
	protected void onError(Context context, String data) 
	{
	}
	
	@Override
	protected boolean onRecoverableError(Context context, String errorId)
	{
		return super.onRecoverableError(context, errorId);
	}

}

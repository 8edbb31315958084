/*
 * Handles the intent that an AlarmReceiver.scheduleAlarms alarm delivers, carrying "id" and
 * "message" extras. It posts a notification for the message and empties that slot's stored time
 * and text so AlarmReceiver will not reschedule it. The notification id is the slot id, and
 * tapping it opens CromimiLife.
 */
package com.lanvavel.cromimi.lib;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lanvavel.cromimi.CromimiLife;
import com.lanvavel.cromimi.R;

public class GcmIntentService extends IntentService {
    
	private String TAG = "GCMService";

    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    public GcmIntentService() {
        super("GcmIntentService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // With empty extras it neither notifies nor clears anything, but the wake lock is still
        // released below.
        if (!extras.isEmpty()) {
            sendNotification(Integer.parseInt(extras.getString("id")), extras.getString("message"));
            Log.i(TAG, "Received: " + extras.getString("id") + "- "+extras.getString("message"));
        	SharedPreferences customSharedPreference = getApplicationContext().getSharedPreferences("cromimiPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = customSharedPreference.edit();
            // Empty strings match the "no pending reminder" test in AlarmReceiver.onReceive.
            editor.putString("action"+extras.getString("id"), "");
            editor.putString("message"+extras.getString("id"), "");
            editor.commit();
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
		AlarmReceiver.completeWakefulIntent(intent);


    }

    private void sendNotification(int id, String message) {
    	// An empty message shows nothing, yet the caller still clears the slot.
    	if (!message.equals("")) {
	    	String title = "CromimiLife";
	        mNotificationManager = (NotificationManager)
	                this.getSystemService(Context.NOTIFICATION_SERVICE);
	
	        // Every notification shares request code 0 and therefore the same activity
	        // PendingIntent.
	        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
	                new Intent(this,  CromimiLife.class), 0);
	
	        NotificationCompat.Builder mBuilder =
	                new NotificationCompat.Builder(this)
	        	.setAutoCancel(true)
	        	.setOnlyAlertOnce(false)
	        	.setSmallIcon(R.drawable.icon)
	        	.setContentTitle(title)
	        	.setSound(Uri.parse("android.resource://"+getPackageName()+"/raw/sfx_saut_joie"))
	        	.setStyle(new NotificationCompat.BigTextStyle()
	        	.bigText(message))
	        	.setContentText(message);
	
	        mBuilder.setContentIntent(contentIntent);
	        // Reusing the slot id replaces any notification still shown for that slot.
	        mNotificationManager.notify(id, mBuilder.build());
    	}
    }
}

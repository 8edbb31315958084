/*
 * Keeps up to six numbered reminders in the "cromimiPref" preferences and arms an AlarmManager
 * alarm for each that starts GcmIntentService. scheduleAlarms stores the absolute due time under
 * "action"+id and the text under "message"+id, then sets the alarm. onReceive reads each slot back
 * and turns the stored due time into a remaining delay, so the alarms are rebuilt from
 * preferences. GcmIntentService empties a slot once it fires.
 */
package com.lanvavel.cromimi.lib;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.support.v4.content.WakefulBroadcastReceiver;

public class AlarmReceiver extends WakefulBroadcastReceiver {
    // Reschedules every stored notification; overdue ones fire after 5 seconds
    @Override
    public void onReceive(Context ctxt, Intent intent) {
    	System.out.println("PASSE DANS ON RECEIVE");
    	// Only slots 1 to 6 are reread, so ids outside that range are never rescheduled here.
    	int nbPossibleAction = 6;
    	for (int j = 1; j <= nbPossibleAction; j++) {
    		String message = ctxt.getSharedPreferences("cromimiPref", Context.MODE_PRIVATE).getString("message"+j, "");
    		String time = ctxt.getSharedPreferences("cromimiPref", Context.MODE_PRIVATE).getString("action"+j, "");
    		// An empty string means no pending reminder. It is the default for a missing key and
    		// also what GcmIntentService writes after firing.
    		if (time != null && !time.equals("")) {
    			long currentTime = System.currentTimeMillis();
            	long startTime = Long.parseLong(time);
            	System.out.println("TIMES "+currentTime+" "+startTime);
            	// Example: due at 10000 with now at 12000 gives a 5000 ms delay, and now at 7000
            	// gives 3000 ms. scheduleAlarms then stores now+delay, so an overdue slot moves 5
            	// s ahead.
            	if (currentTime > startTime) {
            		scheduleAlarms(ctxt, j+"", message, "5000");
            	}
            	else {
            		Long timeLong = (startTime-currentTime);
                    scheduleAlarms(ctxt, j+"", message, timeLong.toString());
            	}
    		}
    	}
    }

    // Sets an alarm firing after the given delay in milliseconds
    public static void scheduleAlarms(Context ctxt, String id, String message, String time) {
    	// store it in preference
        SharedPreferences customSharedPreference = ctxt.getSharedPreferences("cromimiPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = customSharedPreference.edit();
        System.out.println("TIMES "+System.currentTimeMillis()+" "+Long.parseLong(time));
        // The delay is relative but is stored as absolute wall-clock milliseconds, so onReceive
        // can recompute what remains.
        Long longTime = System.currentTimeMillis()+Long.parseLong(time);
        editor.putString("action"+id, longTime.toString());
        editor.putString("message"+id, message);
        editor.commit();
        
        AlarmManager mgr = (AlarmManager)ctxt.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctxt, GcmIntentService.class);
        intent.putExtra("message", message);
        intent.putExtra("id", id);
        // The request code is the slot id, and FLAG_UPDATE_CURRENT replaces the extras. With the
        // cancel that follows, each id keeps a single alarm. The id must parse as an int and the
        // time as a long, or a NumberFormatException is thrown.
        PendingIntent pi = PendingIntent.getService(ctxt, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mgr.cancel(pi);
        mgr.set(AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime()+Long.parseLong(time),
            pi);
    }
}

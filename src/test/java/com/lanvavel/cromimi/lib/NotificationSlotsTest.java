/*
 * Checks the reminder-slot flow under Robolectric. AlarmReceiver.scheduleAlarms stores a slot's
 * due time and message in the "cromimiPref" preferences and sets a service alarm whose intent
 * carries the slot in its "id" extra. GcmIntentService, handling that intent, posts a notification
 * and empties the slot. A boot broadcast re-arms slots from the stored times. The tests share the
 * app's preferences and the shadow alarm manager, and alarmsBySlot indexes the pending alarms by
 * slot.
 */
package com.lanvavel.cromimi.lib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.lanvavel.cromimi.CromimiLife;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationSlotsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("cromimiPref", 0);

    /**
     * Fails if any pending alarm is not a service intent; alarms with the same "id" collapse to
     * the last one.
     */
    private Map<String, ScheduledAlarm> alarmsBySlot() {
        Map<String, ScheduledAlarm> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            assertTrue(shadowOf(alarm.operation).isServiceIntent());
            alarms.put(intentOf(alarm).getStringExtra("id"), alarm);
        }
        return alarms;
    }

    private static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void scheduleStoresSlotAndReplacesItsAlarm() {
        long before = System.currentTimeMillis();
        AlarmReceiver.scheduleAlarms(app, "1", "Bonjour", "60000");
        // The stored value is a wall-clock time, so it is bracketed by the clock read before and
        // after the call, each plus the 60000 ms delay.
        long stored = Long.parseLong(prefs.getString("action1", ""));
        assertTrue(stored >= before + 60000 && stored <= System.currentTimeMillis() + 60000);
        assertEquals("Bonjour", prefs.getString("message1", ""));
        ScheduledAlarm alarm = alarmsBySlot().get("1");
        // Exact equality holds because Robolectric's elapsed-realtime clock does not move during
        // the test.
        assertEquals(SystemClock.elapsedRealtime() + 60000, alarm.getTriggerAtMs());
        assertEquals(GcmIntentService.class.getName(), intentOf(alarm).getComponent().getClassName());
        assertEquals("Bonjour", intentOf(alarm).getStringExtra("message"));

        // A second call for slot 1 must replace its alarm, so exactly one alarm remains, carrying
        // the new message.
        AlarmReceiver.scheduleAlarms(app, "1", "Encore", "1000");
        List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(1, alarms.size());
        assertEquals("Encore", intentOf(alarms.get(0)).getStringExtra("message"));
    }

    @Test
    public void firePostsNotificationAndFreesSlot() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        AlarmReceiver.scheduleAlarms(app, "1", "Bonjour", "60000");
        AlarmReceiver.scheduleAlarms(app, "2", "", "60000");
        Map<String, ScheduledAlarm> alarms = alarmsBySlot();
        // The alarm's saved intent is handed straight to the service, without waiting for the
        // alarm to fire.
        Robolectric.setupService(GcmIntentService.class).onHandleIntent(intentOf(alarms.get("1")));
        // The notification id is the slot number.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Bonjour", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(CromimiLife.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Concatenation gives "" only if both keys were set to empty strings; removed keys would
        // give "xx".
        assertEquals("", prefs.getString("action1", "x") + prefs.getString("message1", "x"));

        // Slot 2 has an empty message, so no second notification is posted, yet its time is still
        // cleared.
        Robolectric.setupService(GcmIntentService.class).onHandleIntent(intentOf(alarms.get("2")));
        assertEquals(1, shadowOf(manager).size());
        assertEquals("", prefs.getString("action2", "x"));
        assertEquals(CromimiLife.class.getName(), app.getPackageManager()
                .getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
    }

    @Test
    public void bootReschedulesStoredSlots() {
        long now = System.currentTimeMillis();
        // Slot 1 is 1 s overdue, slot 2 is due in 60 s, and slot 3 is empty, meaning free.
        prefs.edit().putString("action1", "" + (now - 1000)).putString("action2", "" + (now + 60000))
                .putString("action3", "").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        Map<String, ScheduledAlarm> alarms = alarmsBySlot();
        // The empty slot 3 gets no alarm.
        assertEquals(2, alarms.size());
        // An overdue slot is re-armed 5000 ms from now rather than in the past.
        assertEquals(5000, alarms.get("1").getTriggerAtMs() - SystemClock.elapsedRealtime());
        long remaining = alarms.get("2").getTriggerAtMs() - SystemClock.elapsedRealtime();
        // The range allows for the wall clock moving between the prefs write and the receiver's
        // read.
        assertTrue(remaining > 55000 && remaining <= 60000);
    }
}

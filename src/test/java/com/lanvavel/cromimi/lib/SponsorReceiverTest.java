/*
 * Checks that an INSTALL_REFERRER broadcast reaches the registered receiver and that its
 * "referrer" extra is saved in the default shared preferences. Idling the main looper delivers the
 * broadcast before the value is read back.
 */
package com.lanvavel.cromimi.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SponsorReceiverTest {
    @Test
    public void installReferrerReachesSponsorPay() {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("utm_source=test",
                PreferenceManager.getDefaultSharedPreferences(app).getString("referrer", null));
    }
}

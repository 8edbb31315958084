// Stand-in for SponsorPay's advertiser SDK receiver (not served here): keeps the install referrer.
package com.sponsorpay.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

public class InstallReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("referrer", intent.getStringExtra("referrer")).commit();
	}
}

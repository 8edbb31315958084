/*
 * Logs a debug line and then forwards each broadcast unchanged to a new sponsorpay
 * InstallReferrerReceiver created for that call.
 */
package com.lanvavel.cromimi.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sponsorpay.advertiser.InstallReferrerReceiver;

public class SponsorReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("JE PASSEEE EPAR LAAAAAAAA TACTACTACT");
		InstallReferrerReceiver spInstallReferrerReceiver = new InstallReferrerReceiver();
        spInstallReferrerReceiver.onReceive(context, intent);
	}

}

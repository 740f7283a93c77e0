/*
 * Forwards each received broadcast, unchanged, to two third-party referrer receivers in turn, then
 * logs. Any exception is caught and printed, so a failure in the first receiver also means the
 * second never gets the intent.
 */
package com.syvitia.android.clashoflords2_pt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.koocell.free4u.sdk.ReferrerReceiver;

import jp.quatenex.line.freecoins.sdk.LineFreeCoinsReceiver;

public class InstallReferrerReceriver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			LineFreeCoinsReceiver lineReceriver = new LineFreeCoinsReceiver();
			lineReceriver.onReceive(context, intent);
			
			ReferrerReceiver koocellReceriver = new ReferrerReceiver();
			koocellReceriver.onReceive(context, intent);
			
			Log.v("InstallReferrerReceriver", "InstallReferrerReceriver do");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

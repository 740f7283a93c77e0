/*
 * Handles a broadcast carrying "m_qid" and "m_line" extras. When m_line contains "2", it sends a
 * GET to the address from openedUrl, with the qid and q_status=4, on a new thread. After that it
 * always starts the package's ".col" activity. openedUrl reads that address from manifest
 * meta-data and falls back to a fixed one.
 */
package com.syvitia.android.clashoflords2_pt;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		String M_QID_KEY = "m_qid";
		String m_qid = intent.getStringExtra(M_QID_KEY);
		 if (m_qid != null) {
			 Log.v("MyReceiver", "the m_qid is " + m_qid);
			}
		 
		String M_LINE_KEY = "m_line";
		 String m_line = intent.getStringExtra(M_LINE_KEY);
		 if (m_line != null) {
			 Log.v("MyReceiver", "the m_line is " + m_line);
			}
		 
		 // This is a substring test, so "12" also matches; a missing m_line skips the report.
		 if(m_line != null && m_line.contains("2")){
			// When m_qid is missing, Uri.encode returns null, so the query becomes "qid=null".
			String url =openedUrl(context)+"?qid="+Uri.encode(m_qid)+"&q_status=4";
			 Log.v("MyReceiver", "onReceive url is " + url);
			 // The blocking GET runs off the receiver's thread; its result is only logged.
			 new Thread(){
					@Override
					public void run() {
						Log.v("MyReceiver", "onReceive url result is "+NetTool.executeHttpGet(url));
					}
				}.start();
		 }else{
			 Log.v("MyReceiver", "onReceive url is false");
		 }
		
		// The activity class name is the package name followed by ".col".
		ComponentName localComponentName = new ComponentName(context.getPackageName(), 
				context.getPackageName()+ ".col");
		Intent localIntent = new Intent("android.intent.action.MAIN").setComponent(localComponentName);
		// A receiver's context is not an activity, so startActivity needs FLAG_ACTIVITY_NEW_TASK.
		localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(localIntent);

	}

	/** The push-opened report's address: manifest meta-data "Push.OpenedUrl", else the game's server. */
	static String openedUrl(Context context) {
		String url = "http://push.example/api/set_msg_opened.php";
		try {
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// Both a missing meta-data bundle and a missing key fall back to the fixed address.
			return meta == null ? url : meta.getString("Push.OpenedUrl", url);
		} catch (PackageManager.NameNotFoundException e) {
			return url;
		}
	}
}

/*
 * Schedules local notifications from a text file of due times and messages, using AlarmManager
 * broadcasts aimed at AlarmReceiver. init stores the component whose context and alarm service
 * every other call uses, so it must run first. pushBeg cancels earlier alarms, reads the file
 * under a lock and sets one alarm per future entry, while pushClear only cancels.
 */
package com.syvitia.localService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import com.syvitia.android.clashoflords2_pt.CommonUtility;
import com.syvitia.android.clashoflords2_pt.col;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class localPush {

	static col m_com;
	public static void init(col com) {
		m_com=com;
	}
	
	public static void pushClear() {
		try {
			clearPush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	public static void pushBeg() {
		try {
			clearPush();
			ArrayList<PushData> dd=getPushData();
			if(dd==null)return ;
			if(dd.isEmpty())return ;
			long lm = new Date().getTime();
			lm=lm/1000;
			int size=dd.size();
			for (int i = 0; i < size; i++) {
				PushData data =dd.get(i);
				Log.v("MainStadyService", "当前手机时间  "+Long.toString(lm)+"当前队列时间 "+Long.toString(data.iPushTime)+"队列内容 "+data.sPushTxt);
				// Times are epoch seconds, so an entry due at 1000 read at 940 gives 60, and
				// entries that are due now or already past are skipped.
				long offtime=data.iPushTime-lm;
				if(offtime>0){
					// The list index becomes the alarm's request code, which clearPush later
					// matches.
					push((int)offtime,data.sPushTxt,i);
				}
			}  
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void push(int itime,String stext,int id){
		if(m_com==null)return;
		itime=itime+5;
		Intent intent = new Intent(m_com.getApplicationContext(), AlarmReceiver.class);
		intent.putExtra(m_sTid, stext);
		Calendar calendar = Calendar.getInstance();
		// Seeding the calendar with boot-relative milliseconds means adding seconds yields an
		// ELAPSED_REALTIME trigger, so an offset of 60 fires 65 seconds from now.
		calendar.setTimeInMillis(SystemClock.elapsedRealtime());
		calendar.add(Calendar.SECOND, itime);
		AlarmManager alarmManager = (AlarmManager) m_com.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(m_com.getApplicationContext(), id, intent,
		  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, calendar.getTimeInMillis(),pendingIntent);
		Log.v("MainStadyService", "生成推送  time"+itime+" text:"+stext+ " id:"+id);
	}
	
	private static void clearPush(){
		Intent intent = new Intent(m_com.getApplicationContext(), AlarmReceiver.class);
		AlarmManager alarmManager = (AlarmManager) m_com.getSystemService(Context.ALARM_SERVICE);
		// Cancelling matches on request code and target component, not extras, so this bare intent
		// cancels alarms that push set with codes 0 to 9.
		for (int i = 0; i < 10; i++) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(m_com.getApplicationContext(), i, intent,
					  PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			alarmManager.cancel(pendingIntent);
		}
	}
	
	
	private static String m_sNotiFile = "/mnt/sdcard/external-sd/col2notifyFilePt.txt";
	private static String m_splitNotify = "&";
	static private Object m_lock=new Object();
	public static final String m_sTid="pusgstr";
	private static ArrayList<PushData> getPushData() {
		synchronized(m_lock) {
			try {
				String splitString = System.getProperty("line.separator");
				String[] dataList = CommonUtility.getFileBySplit(m_sNotiFile, splitString);
				if (dataList != null) {
					ArrayList<PushData> dataAll=new ArrayList<PushData>();
					dataAll.clear();
					for (String str : dataList) {
						// Each line is '<seconds>&<text>'; text after a second '&' is dropped, and
						// a line lacking '&' or holding a non-integer time makes the whole read
						// return null.
						String[] it = str.split(m_splitNotify);
						PushData tData=new PushData();
						tData.iPushTime=Integer.parseInt(it[0]);
						tData.sPushTxt=it[1];
						dataAll.add(tData);
					}
					return dataAll;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
}

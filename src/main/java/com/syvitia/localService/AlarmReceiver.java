/*
 * Handles the broadcast fired by a scheduled local push alarm and turns the text carried in the
 * intent extra into a notification with id 1.
 */
package com.syvitia.localService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syvitia.android.clashoflords2_pt.CommonUtility;

public class AlarmReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String s=intent.getStringExtra(localPush.m_sTid);
        // A missing or empty extra only logs.
        if(s!=null&&!s.isEmpty()){
            CommonUtility.putNotification(context.getApplicationContext(), 1, s);
            Log.v("MainStadyService", "onReceive推送发送成功 ");
        }
        else{
            Log.v("MainStadyService", "AlarmReceiver 发送错误，推送数据为空");
        }
    }
}

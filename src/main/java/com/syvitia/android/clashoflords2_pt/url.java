/*
 * Opens links for the game through Android intents and can simulate a Back key press; init must
 * store the activity before openUrl is used.
 */
package com.syvitia.android.clashoflords2_pt;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

public class url {

    private static Activity s_OpenglActivity = null;

    public static void init(Activity openglActivity)
    {
        s_OpenglActivity = openglActivity;
    }


    public static void openUrl(String  sUrl) {

        if(sUrl.startsWith("market://")) {
            Uri uri = Uri.parse(sUrl);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            s_OpenglActivity.startActivity(intent);
        }
        else if(sUrl.startsWith("mailto:")) {
            Uri uri = Uri.parse(sUrl);
            Intent intent = new Intent("android.intent.action.SENDTO", uri);
            s_OpenglActivity.startActivity(intent);
        }
        else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sUrl));
            s_OpenglActivity.startActivity(intent);
        }
    }

    public static void postMessageBack()
    {
        // Instrumentation.sendKeyDownUpSync cannot be called on the main thread, so it runs on its
        // own thread. Its failures are swallowed, and the log below does not wait for the key
        // press.
        new Thread(new Runnable(){

			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					// 调用sendKeyDownUpSync这个方法可以模拟点击手机按键 括号里面填的是Android手机按键中的对应的数字 比如0-9以及 MENU HOME等按键
					inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
				} catch (Exception e) {
				}
			}
		}).start();

        Log.d("postMessageDo","postMessageDo do --------------------------------");
    }
}

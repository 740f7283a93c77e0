/*
 * Counts activities that are started but not yet stopped, so other code can tell whether the app
 * is visible. onApplicationCreate keeps the Application in a static field and runs fix and the
 * LogUtils setup. On API 21 and up it also registers lifecycle callbacks that raise appCount on
 * each start and lower it on each stop, pushing every new value into SDKActivityStatistics. The
 * class's own onCreate calls onApplicationCreate, so a subclass gets this wiring through
 * super.onCreate().
 */
package com.garbelix.util.backgroundcheck;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.garbelix.util.LogUtils;

public class GPCBaseApplication extends MultiDexApplication {

	private static final String TAG = "GPCBaseApplication";

	/**
	 * Net count of started activities, shared across every activity in the process: for example, A
	 * started, B started, then A stopped leaves 1.
	 */
	private static int appCount = 0;
	private static Application sApplication;

	// Loads the AsyncTask classes up front
	private static void fix() {
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable tr) {
			tr.printStackTrace();
		}


		try {
			Class.forName("com.garbelix.util.AsyncTask");
		} catch (Throwable tr) {
			tr.printStackTrace();
		}

	}

	public static int getAppCount() {
		return appCount;
	}

	public static Application getBaseApplication() {
		return sApplication;
	}

	public static void onApplicationCreate(Application application) {

		// A null argument keeps the previously stored application rather than clearing it.
		if (null != application) {
			sApplication = application;
		}

		fix();
		LogUtils.init(application);
		LogUtils.loadDefaultLogAdapters();


		// Below API 21 no callbacks are registered, so appCount only changes through setAppCount.
		if (Build.VERSION.SDK_INT >= 21) {
			application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}

				@Override
				public void onActivityDestroyed(Activity activity) {
				}

				@Override
				public void onActivityPaused(Activity activity) {

					Log.d(TAG, "onActivityPaused:" + appCount);

				}

				@Override
				public void onActivityResumed(Activity activity) {
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityStarted(Activity activity) {

					// Each start comes before the previous activity's stop, so moving from A to B
					// briefly reads 2 (B starts, then A stops) and never drops to 0 in between.
					appCount++;
					SDKActivityStatistics.sharedInstance().setCount(appCount);
					Log.d(TAG, "onActivityStarted:" + appCount);
				}

				@Override
				public void onActivityStopped(Activity activity) {

					appCount--;
					SDKActivityStatistics.sharedInstance().setCount(appCount);
					Log.d(TAG, "onActivityStopped:" + appCount);
				}

			});
		}

	}

	/**
	 * Overwrites the counter directly without updating SDKActivityStatistics; the next start or
	 * stop adjusts from this value and then pushes it.
	 */
	public static void setAppCount(int count) {
		appCount = count;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		onApplicationCreate(this);
	}
}

/*
 * Helper bound to an activity through init; it adds a launcher shortcut once and builds a
 * device-description string. createShortCut checks a preference flag and then the launcher's
 * favorites table, found through the provider guarded by the launcher READ_SETTINGS permission.
 * Only if both checks miss does it broadcast an install-shortcut intent that points at the bound
 * activity. getCollectDeviceInfo joins an id, the version code, build fields, screen size and the
 * connected network type with '@'. init must run before any instance method, since each one reads
 * mAppContent.
 */
package com.syvitia.android.clashoflords2_pt;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.List;

public class AppHelp {
	/**
	 * Set only by init; createShortCut catches the NullPointerException an unset value causes, but
	 * getCollectDeviceInfo does not.
	 */
	private col mAppContent = null;
	private static final String PREFS_NAME = "MYAPPHELP";

	public void init(col paramCol) {
		this.mAppContent = paramCol;
	}

	/**
	 * Scans every installed package's content providers and returns the authority of the first one
	 * whose read or write permission equals str. It returns null for an empty str, a null package
	 * list or no match.
	 */
	private String getAuthorityFromPermission(Context context, String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		List<PackageInfo> packInfos = context.getPackageManager()
				.getInstalledPackages(PackageManager.GET_PROVIDERS);
		if (packInfos == null) {
			return null;
		}
		for (PackageInfo info : packInfos) {
			ProviderInfo[] providers = info.providers;
			if (providers != null) {
				for (ProviderInfo provider : providers) {
					if (str.equals(provider.readPermission)
							|| str.equals(provider.writePermission)) {
						return provider.authority;
					}
				}
			}
		}
		return null;
	}

	private boolean hasShortcut() {
		String AUTHORITY = getAuthorityFromPermission(
				mAppContent.getApplicationContext(),
				"com.android.launcher.permission.READ_SETTINGS");
		String URL = "content://" + AUTHORITY + "/favorites?notify=true";
		Uri CONTENT_URI = Uri.parse(URL);

		ContentResolver resolver = mAppContent.getContentResolver();
		String args[] = { mAppContent.getString(R.string.app_name) };
		// Looks up favorites rows titled with this app's name; any returned row counts as an
		// existing shortcut.
		Cursor cursor = resolver.query(CONTENT_URI, new String[] { "title" },
				"title=?", args, null);
		if (cursor != null && cursor.moveToNext()) {
			return true;
		}
		return false;
	}

	public void createShortCut() {
		try {
			SharedPreferences preferences = mAppContent
					.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Once the flag is set, later calls return here without querying the launcher.
			if (preferences.getBoolean("hasShortcut", false)) {
				return;
			}

			if (hasShortcut()) {
				return;
			}

			// The flag is committed before the intent is built, so an exception while building or
			// sending it is not retried on a later call.
			if (preferences != null) {
				SharedPreferences.Editor editor = preferences.edit();
				if (editor != null) {
					editor.putBoolean("hasShortcut", true);
					editor.commit();
				}
			}

			Intent shortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			// duplicate=false asks the launcher not to add a second icon with the same name.
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					mAppContent.getString(R.string.app_name));
			Parcelable icon = Intent.ShortcutIconResource.fromContext(
					mAppContent.getApplicationContext(), R.drawable.icon);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			// The target class is the package name plus the activity's local class name; for
			// example, package p with local name Main gives p.Main.
			ComponentName comp = new ComponentName(
					mAppContent.getPackageName(),
					mAppContent.getPackageName() + "."
							+ mAppContent.getLocalClassName());
			Intent shortcutIntent = new Intent(Intent.ACTION_MAIN)
					.setComponent(comp);
			shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
			mAppContent.sendBroadcast(shortcut);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public String getCollectDeviceInfo() {
		try {
			PackageInfo pi = mAppContent.getPackageManager().getPackageInfo(
					mAppContent.getPackageName(), 0);
			StringBuilder sb = new StringBuilder();

			// Field order is the id from identifier.getPhoneIDNew(), version code, Build.DEVICE,
			// MANUFACTURER and release, followed by width*height and network type, ending like
			// "...@1080*1920@WIFI".
			sb.append(identifier.getPhoneIDNew()).append("@")
					.append(pi.versionCode + "").append("@")
					.append(Build.DEVICE).append("@")
					.append(Build.MANUFACTURER).append("@")
					.append(Build.VERSION.RELEASE).append("@");

			DisplayMetrics dm = new DisplayMetrics();
			mAppContent.getWindowManager().getDefaultDisplay().getMetrics(dm);
			sb.append(dm.widthPixels + "*" + dm.heightPixels).append("@")
					.append(getNetworkAvailable(mAppContent).replace(" ", ""));

			Log.v("getCollectDeviceInfo", sb.toString() + "success" + 1);
			return sb.toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns the type name of the first network in CONNECTED state, or "false" when there is no
	 * connectivity service or nothing is connected.
	 */
	private static String getNetworkAvailable(Context context) {
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connMgr == null) {
			return "false";
		}
		NetworkInfo[] info = connMgr.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return info[i].getTypeName().toString();
				}
			}
		}
		return "false";
	}

	public static String getIMEI(Context context) {
		return null;
	}

	public static String getAid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static String getDeviceInfo() {
		return Build.MODEL;
	}
}

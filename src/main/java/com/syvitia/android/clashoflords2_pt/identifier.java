/*
 * Builds device identifiers for the game: an MD5 hex helper, an advertising-ID lookup, and a phone
 * ID string that the UI thread passes to native code. init stores the activity that the lookups
 * use and, on Android N or later, fetches the advertising ID on a background thread into m_sAdid.
 * getPhoneIDNew prefers an advertising ID that passes isAbnormalId and otherwise falls back to a
 * generated UUID.
 */
package com.syvitia.android.clashoflords2_pt;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.garbelix.sdk.GPCIdsManager;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class identifier {

	final static String COL_QZ = "col";
	final static String autoIGGAccountHttpDo_advid    = "autoIGGAccountHttpDo_advid";
	final static String autoIGGAccountHttpDo_android  = "autoIGGAccountHttpDo_android";
    /**
     * Activity from init; getAdvertisingId, getPhoneIDNew and setPhoneIDNew all dereference it.
     */
    static col m_action = null;
    /**
     * Stays empty until the background lookup started in init finishes, and also stays empty when
     * that lookup fails.
     */
    static String m_sAdid = "";

    public static void init(col action) {
        m_action = action;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            new Thread(new Runnable() {
                @Override public void run() {
                    m_sAdid = getAdvertisingId();
                }
            }).start();
        }
    }

    public static String getMD5(String info) {
		try {
			Log.v(COL_QZ,"MD5 begin is " + info);

			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(info.getBytes("UTF-8"));
			byte[] encryption = md5.digest();

			StringBuffer strBuf = new StringBuffer();
			// Each byte becomes exactly two lowercase hex digits. For example, 0x0A gives "a",
			// which is padded to "0a", so the 16-byte digest yields 32 characters.
			for (int i = 0; i < encryption.length; i++) {
				if (Integer.toHexString(0xff & encryption[i]).length() == 1) {
					strBuf.append("0").append(Integer.toHexString(0xff & encryption[i]));
				} else {
					strBuf.append(Integer.toHexString(0xff & encryption[i]));
				}
			}

			Log.v(COL_QZ,"MD5 end is " + strBuf.toString());

			return strBuf.toString();
		} catch (NoSuchAlgorithmException e) {
			return "";
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	public static byte[] getIMSI() {
		Log.v(COL_QZ, "vng getIMSI the VERSION SDK is " + android.os.Build.VERSION.SDK_INT);
		return null;
	}

	public static String getAdvertisingId() {
		try {
		     // Blocks on Google Play services, which throws IllegalStateException on the main
		     // thread; that is why init runs this on a worker thread. Each listed failure is
		     // printed and an empty string is returned.
		     return AdvertisingIdClient.getAdvertisingIdInfo(m_action.getApplicationContext()).getId();
		} catch(IllegalStateException e) {
			e.printStackTrace();
		} catch(GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();
		} catch(GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		 }
		return "";
	}

	private static boolean isAbnormalId(String id) {
		if (TextUtils.isEmpty(id))
			return true;
		if (id.length() < 8)
			return true;
		// Uppercases the id and strips everything but letters and digits. The id counts as
		// abnormal when all remaining characters are identical: "aaaa-aaaa" becomes "AAAAAAAA" and
		// returns true, while "ab12cd34" returns false.
		String idCommon = id.toUpperCase(Locale.US).replaceAll("[^0-9A-Z]+", "");
		boolean isZero = true;
		for (int i = 0; i < idCommon.length(); i++) {
			for (int j = i + 1; j < idCommon.length(); j++) {
				if (idCommon.charAt(i) != idCommon.charAt(j)) {
					isZero = false;
					break;
				}
			}
		}
		return isZero;
	}
	public static String getPhoneIDNew(){
		// When requestPermissions returns true, this ends with an empty phone ID.
		if(m_action.requestPermissions()) {
			Log.v("ColIGGIdsManager", "vng getPhoneIDNew m_action.requestPermissions() return null");
			return "";
		}

		String adid = ColIGGIdsManager.syncCreateADID();
		GPCIdsManager.sharedInstance().setADID(adid);
		String phoneId;
		// A usable ADID gives "adid=" plus the ADID; a null, empty or abnormal one gives "guid="
		// plus a new UUID.
		if(adid != null && !adid.isEmpty() && !isAbnormalId(adid)) {
			phoneId = "adid=" + adid;
		} else {
			phoneId = "guid=" + ColIGGIdsManager.createUUID();
		}

		Log.v("ColIGGIdsManager", "vng getPhoneIDNew is " + phoneId);
		return phoneId;
	}

	public static void setPhoneIDNew(){

		// The ID is computed on the UI thread and handed to the engine.
		m_action.runOnUiThread(new Runnable(){
			public void run() {
				// Sends the built string to the native engine; the string is empty when the
				// permission request path was taken.
				col.m_jniCallback.setPhoneIDNew(getPhoneIDNew());
			}
		});
	}



	public static void autoIGGAccountHttpDo(String uuid,String AdvertisingId) throws NoSuchAlgorithmException{
	}
	
}

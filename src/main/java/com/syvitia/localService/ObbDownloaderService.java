/*
 * Configures the expansion-file downloader service by supplying the licensing public key, the salt
 * and the class name of the receiver that the downloader's alarms are aimed at.
 */
package com.syvitia.localService;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class ObbDownloaderService extends DownloaderService {
	public static final byte []SALT ={(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0};

	@Override
	public String getPublicKey() {
		return "YOUR_LICENSING_PUBLIC_KEY";
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return ObbAlarmReceiver.class.getName();
	}

}

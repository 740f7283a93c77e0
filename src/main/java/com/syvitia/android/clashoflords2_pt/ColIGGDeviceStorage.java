/*
 * Named-key wrapper over a LocalStorage file called Col_deviceUID_file that holds several device
 * identifiers and two boolean flags. Setters are synchronized on the instance; four of the five
 * string setters store an empty string for null, while setIncreasedDeviceUID ignores null. Getters
 * read the stored value directly, without locking.
 */
package com.syvitia.android.clashoflords2_pt;

import android.content.Context;
import android.util.Log;

import com.garbelix.util.LocalStorage;

public class ColIGGDeviceStorage {
    public static final String storageName = "Col_deviceUID_file";
    private LocalStorage storage;

    public ColIGGDeviceStorage(Context context) {
        // A null context is only logged; construction continues and LocalStorage receives null.
        if (context == null) {
            Log.e("ColIGGDeviceStorage", "context\uff1a null");
        }
        storage = new LocalStorage(context, storageName);
    }

    public String currentDeviceUID() {
        Log.i("ColIGGDeviceStorage", "Read current storage DeviceUID\uff1a " + storage.readString("deviceUID"));
        // The key is read once for the log and again for the return value.
        return storage.readString("deviceUID");
    }

    public synchronized void setDeviceUID(final String deviceUID) {
        String str = deviceUID;
        if (str == null) str = "";
        Log.i("ColIGGDeviceStorage", "Storage setDeviceUID\uff1a " + str);
        storage.writeString("deviceUID", str);
    }

    public String getIncreasedDeviceUID() {
        return storage.readString("IncreasedDeviceUID");
    }

    /**
     * Null leaves the previous value in place, unlike the other string setters, which store an
     * empty string.
     */
    public synchronized void setIncreasedDeviceUID(String increasedDeviceUID) {
        if (increasedDeviceUID == null)
            return;
        storage.writeString("IncreasedDeviceUID", increasedDeviceUID);
    }


    public synchronized void setUUID(String uuid) {
        String str = uuid;
        if (str == null) str = "";
        Log.i("ColIGGDeviceStorage", "Storage uuid\uff1a " + str);
        storage.writeString("UUID", str);
    }

    public String getUUID() {
        return storage.readString("UUID");
    }

    public synchronized void setHasShowPermissionsFlag(boolean flag) {
        storage.writeBoolean("PFLAG", flag);
    }

    public boolean getHasShowPermissionsFlag() {
        return storage.readBoolean("PFLAG");
    }

    public synchronized void setADID(String adid) {
        String str = adid;
        if (str == null) str = "";
        Log.i("ColIGGDeviceStorage", "Storage ADID\uff1a " + str);
        storage.writeString("ADID", str);
    }

    public String getADID() {
        return storage.readString("ADID");
    }

    public synchronized void setEmulatorFlag(boolean flag) {
        Log.i("ColIGGDeviceStorage", "Storage setEmulatorFlag\uff1a " + flag);
        storage.writeBoolean("EmulatorFlag", flag);
    }

    public boolean getEmulatorFlag() {
        return storage.readBoolean("EmulatorFlag");
    }

    public String getUIID() {
        return storage.readString("UIID");
    }

    public synchronized void setUIID(String uiid) {
        String str = uiid;
        if (str == null) str = "";
        Log.i("ColIGGDeviceStorage", "Storage UIID\uff1a " + str);
        storage.writeString("UIID", str);
    }

}

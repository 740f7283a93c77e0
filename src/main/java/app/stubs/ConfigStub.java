/*
 * Wraps a LocalStorage file named by PREFS_NAME as a process-wide key-value store, reached through
 * the singleton that getInstance builds on first use. The storage is only built in onCreate, so
 * every get, put or remove before the first onCreate dereferences a null storage and throws. The
 * initialized flag keeps later onCreate calls from replacing the storage, and onDestroy leaves it
 * in place.
 */
package app.stubs;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.util.LocalStorage;

/**
 * Store and retrieve configuration in local storage.
 */
public class ConfigStub extends BaseStub{
    public static final String PREFS_NAME = "kungfu_config";

    public static ConfigStub instance;

    public Context context;
    public boolean initialized = false;
    
    public LocalStorage storage;
    
    /**
     * Synchronized on the class so that two threads calling at once cannot both see null and build
     * two instances.
     */
    synchronized public static ConfigStub getInstance(){
        if (instance == null) {
            instance = new ConfigStub();
        }
        return instance;
    }

    public void putString(String key, String value) {
        storage.writeString(key, value);
    }

    public String getString(String key) {
        return storage.readString(key);
    }

    public void putInt(String key, Integer value) {
        storage.writeInt(key, value);
    }

    public Integer getInt(String key) {
        return storage.readInt(key);
    }

    public void putLong(String key, Long value) {
        storage.writeLong(key, value);
    }

    public Long getLong(String key) {
        return storage.readLong(key);
    }

    public void putBoolean(String key, boolean value) {
        storage.writeBoolean(key, value);
    }

    public boolean getBoolean(String key) {
        return storage.readBoolean(key);
    }

    public boolean getBooleanOr(String key, boolean defaultVal) {
        return storage.readBoolean(key, defaultVal);
    }

    public void remove(String key) {
        storage.remove(key);
    }
    
    // Stub lifecycle methods
    // ----------------
    @Override
    public void onCreate(MainStub parent, Context context) {
        super.onCreate(parent, context);
        
        // Only the first onCreate binds the context and storage; onDestroy never clears this flag,
        // so a later create keeps the first ones.
        if (!initialized) {
            this.context = context;
            storage = new LocalStorage(context, PREFS_NAME);
            initialized = true;
        }
    }

    @Override
    public void onStartUp(GPCConfigurationProvider configuration) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

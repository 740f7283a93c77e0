/*
 * Singleton that supplies the temporary folder path LogStub uses for copied and zipped logs, and
 * tracks through its initialized flag whether it is created: onCreate sets the flag and onDestroy
 * clears it.
 */
package app.stubs;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.utils.modules.ModulesManager;

/**
 * Provides the temporary directory used when uploading logs.
 */
public class TempLogStub extends BaseStub {
    public static TempLogStub instance;
    public boolean          initialized = false;

    public synchronized static TempLogStub getInstance() {
        if (instance == null) {
            instance = new TempLogStub();
        }

        return instance;
    }

    public String getLogTempPath() {
        // The path is rebuilt on every call from the path module's temp directory with a fixed
        // subfolder appended.
        return ModulesManager.pathModule().getTempDir() + "/kunfu-log-temp";
    }

    @Override
    public void onCreate(MainStub main, Context context) {
        super.onCreate(main, context);

        if (!initialized) {
            initialized = true;
        }
    }

    @Override
    public void onDestroy() {
        initialized = false;
    }

    @Override
    public void onStartUp(GPCConfigurationProvider configuration) {
    }
}

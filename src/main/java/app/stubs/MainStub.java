/*
 * Builds a fixed set of five stubs and forwards each lifecycle call to them in list order:
 * TempLogStub, ConfigStub, LogStub, InstanceStub, PushStub. The first two come from their
 * singletons and are shared by every MainStub, while the other three are built new for each
 * MainStub. stubsByClass indexes the same objects for typed lookups.
 */
package app.stubs;

import android.content.Context;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.kit.stub.Stub;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The entrance of SDK Stubs. Used to dispatch onCreate/onStartUp/onDestroy to every Stub.
 *
 */
public class MainStub {
    public static final String TAG = "MainStub";

    public Context context;


    public Map<Class, Stub> stubsByClass = new HashMap<>();
    public List<Stub> stubs = new ArrayList<Stub>();

    public MainStub() {
        LogUtils.d(TAG, "MainStub");
        // ConfigStub and TempLogStub come before LogStub, whose upload code reads the upload time
        // from ConfigStub's storage and the temp path from TempLogStub.
        stubs.add(0, TempLogStub.getInstance());
        stubsByClass.put(TempLogStub.class, TempLogStub.getInstance());

        stubs.add(1, ConfigStub.getInstance());
        stubsByClass.put(ConfigStub.class, ConfigStub.getInstance());

        LogStub logStub = new LogStub();
        stubs.add(2, logStub);
        stubsByClass.put(LogStub.class, logStub);

        InstanceStub instanceStub = new InstanceStub();
        stubs.add(3, instanceStub);
        stubsByClass.put(InstanceStub.class, instanceStub);

        PushStub pushStub = new PushStub();
        stubs.add(4, pushStub);
        stubsByClass.put(PushStub.class, pushStub);

    }

    /**
     * Stop and destroy all stubs.
     */
    public void dispatchDestroy() {
        LogUtils.d(TAG, "onDestroy");
        for (Stub stub : stubs) {
            // Each stub runs inside its own try, so an exception in one is logged and the stubs
            // after it still receive the call.
            try {
                stub.onDestroy();
            } catch(Exception e){
                LogUtils.e(TAG, "", e);
            }
        }
    }



    /**
     * Initialize and start working
     */
    public void dispatchStartUp(GPCConfigurationProvider configuration) {
        LogUtils.d(TAG, "onStartUp");
        for (Stub stub : stubs) {
            try {
                stub.onStartUp(configuration);
            } catch(Exception e){
                LogUtils.e(TAG, "", e);
            }
        }
    }

    /**
     * Create all stubs. Does nothing when {@code context} is null.
     */
    public void dispatchCreate(Context context) {
        LogUtils.d(TAG, "onCreate");
        if (context == null) {
            return;
        }

        // The context is stored before dispatch and handed to every stub together with this
        // MainStub as the parent.
        this.context = context;
        for (Stub stub : stubs) {
            try {
                stub.onCreate(this, context);
            } catch (Exception e) {
                LogUtils.e(TAG, "", e);
            }

        }
    }

    public InstanceStub getInstanceStub() {
        // The cast cannot fail, because the constructor is the only place that fills the map and
        // it stores an InstanceStub under this key.
        return (InstanceStub) stubsByClass.get(InstanceStub.class);
    }

    public PushStub getPushStub() {
        return  (PushStub) stubsByClass.get(PushStub.class);
    }
}

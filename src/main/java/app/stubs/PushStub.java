/*
 * Sets up a push notification backend for the signed-in user at startup and shuts it down on
 * destroy. onCreate only stores the context, and onStartUp builds the backend with it, so onCreate
 * must run first. The chosen backend is kept in a field that onStartUp sets and onDestroy reads.
 */
package app.stubs;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.GPCConfigurationProvider;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.kit.stub.Stub;
import com.garbelix.sdk.push.BasePushNotification;
import com.garbelix.sdk.push.GPCADMPushNotification;
import com.garbelix.sdk.push.GPCFCMPushNotification;
import com.garbelix.sdk.push.getui.GPCGeTuiPushNotification;
import com.garbelix.util.LogUtils;

public class PushStub implements Stub {

    public static final String TAG = "PushStub";
    public Context context;
    /**
     * Stays null until onStartUp finds a signed-in user and a matching push type, so onDestroy
     * checks for null first.
     */
    public BasePushNotification pushNotification;

    @Override
    public void onCreate(MainStub mainStub, Context context) {
        this.context = context;
    }

    @Override
    public void onDestroy() {
        if (pushNotification != null) {
            pushNotification.uninitialize();
        }
    }

    @Override
    public void onStartUp(GPCConfigurationProvider configurationProvider) {
        // Startup needs a current session whose user id is non-empty; otherwise only an error is
        // logged and no backend is created.
        if (GPCSessionManager.sharedInstance().currentSession() != null && !TextUtils.isEmpty(GPCSessionManager.sharedInstance().currentSession().getUserId())) {
            String igxAid = GPCSessionManager.sharedInstance().currentSession().getUserId();
            // A push type with no matching case leaves the field as it was, null on a first call,
            // so nothing is initialized.
            switch (configurationProvider.getPushType()) {
                case FCM:
                    pushNotification = new GPCFCMPushNotification(context);
                    break;
                case GETUI:
                    pushNotification = new GPCGeTuiPushNotification(context);
                    break;
                case ADM:
                    pushNotification = new GPCADMPushNotification(context);
                    break;
                default:
                    break;
            }
            if (pushNotification != null) {
                // The backend is initialized with the session's user id, read once above.
                pushNotification.initialize(igxAid);
            }
        } else {
            LogUtils.e(TAG,"session or igxid is null, please login first!");
        }
    }
}

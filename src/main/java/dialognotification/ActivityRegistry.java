package dialognotification;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activities that are alive, in the order they were created (kept by OperationsSDKApplication),
 * and the single-task panel's route: it opens in its own task, so results that reach the game's
 * activity are handed on to the live activities that take them.
 */
public class ActivityRegistry {

    /**
     * A plain list with no locking. The forwarders below loop over a copy, so an activity created
     * or destroyed by a handler during forwarding does not break the loop.
     */
    public static final List<Activity> sActivities = new ArrayList<>();

    /** The single-task panel activity (written with the TSH panels). */
    public static final String SINGLE_TASK_PANEL = "com.garbelix.tsh.ui.TSHybridWebViewSingleTaskController";

    /** A live activity that takes results handed on from the game's activity. */
    public interface ForwardedResultHandler {
        void onForwardedActivityResult(int requestCode, int resultCode, Intent data);

        void onForwardedPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    /**
     * Every live ForwardedResultHandler gets the same result, in creation order, and other
     * activities are skipped. With no handler alive, the result is dropped.
     */
    public static void forwardActivityResult(int requestCode, int resultCode, Intent data) {
        for (Activity activity : new ArrayList<>(sActivities)) {
            if (activity instanceof ForwardedResultHandler) {
                ((ForwardedResultHandler) activity).onForwardedActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public static void forwardPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (Activity activity : new ArrayList<>(sActivities)) {
            if (activity instanceof ForwardedResultHandler) {
                ((ForwardedResultHandler) activity).onForwardedPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /** Opens the panel in its own task with the header look, params and payload as extras. */
    public static void showSingleTaskPanel(Activity activity, Integer iconBack, Integer iconExit, String bgColor,
                                           String params, HashMap<String, String> payload) {
        // The panel is named by a class string, so a renamed or unregistered panel class only
        // fails when it is started.
        Intent intent = new Intent().setClassName(activity, SINGLE_TASK_PANEL);
        if (iconBack != null) {
            intent.putExtra("BACK_BTN_ICON", iconBack);
        }
        if (iconExit != null) {
            intent.putExtra("EXIT_BTN_ICON", iconExit);
        }
        if (bgColor != null) {
            intent.putExtra("HEADER_BACKGROUND_COLOR", bgColor);
        }
        if (params != null) {
            intent.putExtra("PARAMS", params);
        }
        // Always put, even when null, unlike the optional extras above.
        intent.putExtra("KEY_PAYLOAD", payload);
        startSingleTaskActivity(activity, intent);
    }

    public static void startSingleTaskActivity(Activity activity, Intent intent) {
        // This flag is what opens the panel in its own task. It is added to the caller's Intent,
        // so that object is changed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}

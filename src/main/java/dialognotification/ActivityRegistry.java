package dialognotification;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The activities that are alive, in the order they were created (kept by OperationsSDKApplication).
 */
public class ActivityRegistry {

    public static final List<Activity> sActivities = new ArrayList<>();
}

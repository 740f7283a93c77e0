package com.syvitia.crm.common.component.fragment;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.syvitia.crm.module.IGGContainerActivity;

/**
 * A screen of the support module shown in IGGContainerActivity, which puts its title and menu view
 * in the header.
 */
public abstract class IGGBaseMenuFragment extends Fragment {

    /**
     * The container activity reads this for its header.
     */
    public abstract String getTitle();

    public abstract View getMenuView();

    /**
     * Null while detached; in any other host activity the cast throws ClassCastException.
     */
    public IGGContainerActivity getContainerActivity() {
        return (IGGContainerActivity) getActivity();
    }

    /** Runs on the UI thread while the fragment is attached; dropped after that. */
    public void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}

/*
 * Public wrappers that forward to the package-private SupportTestSupport. They let support tests
 * in other packages start the server and game, open a screen in IGGContainerActivity and poll
 * until a condition holds. GAME_ID is republished for the same reason.
 */
package com.syvitia.crm;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.syvitia.crm.module.IGGContainerActivity;

import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.server.BackendStandIn;

/** SupportTestSupport's steps for the support tests in other packages. */
public final class SupportTestAccess {
    public static final String GAME_ID = SupportTestSupport.GAME_ID;

    public static BackendStandIn start() throws Exception {
        return SupportTestSupport.start();
    }

    public static ActivityController<IGGContainerActivity> open(Class<? extends Fragment> screen, Bundle args) {
        return SupportTestSupport.open(screen, args);
    }

    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        SupportTestSupport.waitFor(what, done);
    }
}

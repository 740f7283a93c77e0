package com.syvitia.crm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.syvitia.android.clashoflords2_pt.col;
import com.syvitia.android.clashoflords2_pt.payV2;
import com.syvitia.crm.module.IGGContainerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import standin.server.BackendStandIn;

/** Shared steps of the support tests: the SDK and player, the stand-in server, opening a screen, waiting. */
final class SupportTestSupport {
    /**
     * The support screens listen for the broadcast "message.received." + GAME_ID, so this must
     * match the value the tests send on and SupportMqttChannelTest uses.
     */
    static final String GAME_ID = "1034229902";
    /**
     * The server's ticket state is keyed "crm.tickets." + IGG_ID, so tests store tickets under
     * this id.
     */
    static final String IGG_ID = "u42";

    /** The stand-in server and the game's start (the SDK, the CRM module), then the engine's answer: the player's id. */
    static BackendStandIn start() throws Exception {
        BackendStandIn server = BackendStandIn.ensureStarted();
        // Building col runs the game's start, which brings up the SDK modules the support screens
        // need.
        Robolectric.buildActivity(col.class).setup();
        waitFor("SDK started", ModulesManager::isInited);
        // Set only once the SDK is up, as the engine would report it after start.
        payV2.setIggID(IGG_ID);
        return server;
    }

    /** Opens a screen through the Navigator and runs the container activity it starts. */
    static ActivityController<IGGContainerActivity> open(Class<? extends Fragment> screen, Bundle args) {
        Application app = RuntimeEnvironment.getApplication();
        IGGContainerActivity.Navigator.getInstance().open(app, screen, args);
        // The Navigator only starts an intent. The shadow records it, and the activity is built
        // from it here; if nothing was started this is null and building fails.
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(IGGContainerActivity.class, started).setup();
    }

    static Fragment shown(IGGContainerActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.crm_fl_content);
    }

    /**
     * Up to 100 rounds of 30 ms, about 3 s, each idling the main looper. The final check names
     * what was awaited, and a condition that first holds on the last round still passes.
     */
    static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, done.getAsBoolean());
    }
}

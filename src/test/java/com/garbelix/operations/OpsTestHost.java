package com.garbelix.operations;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garbelix.operations.compact.OperationsCompatProxy;

import java.util.function.BooleanSupplier;

/** The host's part for the ops tests: a signed-in player of game 1034229902, and waiting. */
public final class OpsTestHost implements OperationsCompatProxy {
    /**
     * The ops page URLs and the user agent asserted in the tests carry this id.
     */
    public static final String GAME_ID = "1034229902";

    @Override
    public String getUserId() {
        return "u-7";
    }

    @Override
    public String getGameId() {
        return GAME_ID;
    }

    @Override
    public String getSecretKey() {
        return "";
    }

    @Override
    public void getSSOTokenForWeb(GetWebSSOTokenListener listener) {
        // Calls back at once, inside this call, always with token "tok-7", so no looper run is
        // needed for it.
        listener.onComplete(null, "tok-7");
    }

    /**
     * The game starts against the backend stand-in, and with it the SDK (servers' addresses from its
     * config file, caches), the game's proxy for the ops pages and the player's login.
     */
    public static com.syvitia.android.clashoflords2_pt.col sdkStarted() throws Exception {
        // The server must be up before the game opens, and the keystore in place, since the SDK
        // starts with the game.
        standin.server.BackendStandIn.ensureStarted();
        android.security.keystore2.AndroidKeyStoreStandIn.install();
        com.syvitia.android.clashoflords2_pt.col game = open(com.syvitia.android.clashoflords2_pt.col.class);
        com.garbelix.sdk.account.GPCSessionManager sessions = com.garbelix.sdk.account.GPCSessionManager.sharedInstance();
        // Both checks are needed: a session can exist before it is valid.
        await(() -> sessions.currentSession() != null && sessions.currentSession().isValid());
        return game;
    }

    /**
     * Static, so it spans tests; closeAll empties it after each one.
     */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED = new java.util.ArrayList<>();

    /** Starts an activity as the system would, to be stopped again by {@link #closeAll()}. */
    public static <T extends android.app.Activity> T open(Class<T> type, android.content.Intent intent) {
        // setup() takes the activity through create, start and resume until it is visible.
        org.robolectric.android.controller.ActivityController<T> controller = org.robolectric.Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    public static <T extends android.app.Activity> T open(Class<T> type) {
        return open(type, null);
    }

    /** Stops the activities a test opened, so that the app counts none in front afterwards. */
    public static void closeAll() {
        for (org.robolectric.android.controller.ActivityController<?> controller : OPENED) {
            try {
                // Pause, stop and destroy run in lifecycle order. An activity the test already
                // finished throws here and is skipped.
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the test itself
            }
        }
        OPENED.clear();
    }

    /** Runs the main looper until the condition holds (or 10 s pass). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms make the 10 s limit. On timeout it returns without failing, so
        // callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs work posted in the final round, even when the condition already held
        // at the start.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Each test builds the col activity through Robolectric, waits until ModulesManager reports it is
 * initialised, and then drives one SDK service. The service comes from Kungfu, or in one case is
 * built directly, as GPCPromotionService is. Results arrive in callbacks, so they are written into
 * AtomicReferences. The await, received and login helpers poll those references, idling the
 * Robolectric main looper between 10 ms sleeps so posted callbacks get to run. Beyond the callback
 * value, a test may also check the request lines that BackendStandIn kept in its received list, or
 * the lists in its state map.
 */
package com.garbelix.sdk.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.Kungfu;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.apprating.GPCAppRating;
import com.garbelix.sdk.apprating.GPCAppRatingResultListener;
import com.garbelix.sdk.apprating.GPCMinimizedAppRating;
import com.garbelix.sdk.apprating.GPCStandardAppRating;
import com.garbelix.sdk.apprating.bean.GPCAppRatingStatus;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.incident.GPCIncident;
import com.garbelix.sdk.notification.GPCNotification;
import com.garbelix.sdk.promotion.GPCPromotionService;
import com.garbelix.sdk.promotion.bean.GPCShowcase;
import com.garbelix.sdk.storage.GPCCDNUploader;
import com.garbelix.sdk.storage.bean.GPCStorageFile;
import com.garbelix.sdk.storage.bean.GPCStorageShelfTime;
import com.garbelix.sdk.storage.bean.GPCStorageUpload;
import com.garbelix.sdk.translate.GPCTranslationNamedSource;
import com.garbelix.sdk.translate.GPCTranslationSet;
import com.garbelix.sdk.translate.GPCTranslationSource;
import com.garbelix.sdk.translate.GPCTranslator;
import com.garbelix.sdk.translate.GPCTranslatorListener;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.valdanix.bean.GPCRuleViolation;
import com.syvitia.android.clashoflords2_pt.col;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.BackendStandIn;

/**
 * The other SDK services as the game reaches them: col starts the SDK, Kungfu hands out each
 * service, and the backend stand-in answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {

    /**
     * Its received list holds one string per request, and the helpers match against it by
     * substring; the string "POST /android/callback.php" is one example of what it holds.
     */
    private BackendStandIn server;
    private col game;
    private Kungfu kungfu;

    /** Runs the main looper until the reference is set (at most 10 s). */
    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Gives up after 1000 rounds and returns whatever is set, which may be null, so the
        // caller's next dereference or assertion is what fails on a timeout.
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            // Idling runs the callbacks already posted to the main looper, and the sleep lets work
            // on other threads move on before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    /**
     * Returns true as soon as any recorded request contains the path as a substring, so a path
     * also matches longer paths that start with it; returns false after about 1000 rounds.
     */
    private boolean received(String path) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            if (server.received.stream().anyMatch(r -> r.contains(path))) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return false;
    }

    @Before
    public void start() throws Exception {
        server = BackendStandIn.ensureStarted();
        // setup() takes the activity through create, start and resume, which is where the SDK
        // start under test happens.
        game = Robolectric.buildActivity(col.class).setup().get();
        kungfu = GPCSDK.kungfu();
        // There is no assertion after this loop, so a test goes on even if initialisation never
        // completed within the 1000 rounds.
        for (int i = 0; i < 1000 && !ModulesManager.isInited(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The start's quick login: the player's session once it is there. */
    private GPCSession login() throws InterruptedException {
        GPCSessionManager sessions = GPCSessionManager.sharedInstance();
        // Polls at most 500 rounds, half the limit of the other helpers, until a current session
        // exists and reports itself valid.
        for (int i = 0; i < 500 && (sessions.currentSession() == null || !sessions.currentSession().isValid()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("quick login at start", sessions.currentSession().isValid());
        return sessions.currentSession();
    }

    /** One text, several texts and named texts, with the detected source language. */
    @Test
    public void translatesTextsAndDetectsTheirLanguage() throws Exception {
        GPCTranslator translator = kungfu.getPreparedTranslator();
        // Every text below is translated into "fr", and the expected results carry that tag as a
        // prefix.
        translator.setTargetLanguage("fr");
        AtomicReference<GPCTranslationSet> one = new AtomicReference<>();
        AtomicReference<GPCTranslationSet> named = new AtomicReference<>();
        // Both requests are in flight at the same time, and each one writes only to its own
        // reference, so the two answers cannot overwrite each other.
        translator.translateText(new GPCTranslationSource("hello"), listener(one));
        translator.translateNamedTexts(Arrays.asList(new GPCTranslationNamedSource("title", "Hi"),
                new GPCTranslationNamedSource("body", "Grüße")), listener(named));

        // The answer prefixes the target tag to the source text, so "hello" comes back as "[fr]
        // hello" and is detected as "en".
        assertEquals("[fr] hello", await(one).getByIndex(0).getText());
        assertEquals("en", one.get().getByIndex(0).getSourceLanguage());
        assertEquals("[fr] Grüße", await(named).getByName("body").getText());
        // The same kind of answer gives "und" as the detected language for the German text, while
        // the text itself is still prefixed.
        assertEquals("und", named.get().getByName("body").getSourceLanguage());
        // getSourceText returns the untranslated input of a named entry.
        assertEquals("Hi", named.get().getByName("title").getSourceText());
    }

    /**
     * On success, the listener stores the set. On failure, it throws an AssertionError carrying
     * the exception text, and the reference stays unset.
     */
    private static GPCTranslatorListener listener(AtomicReference<GPCTranslationSet> into) {
        return new GPCTranslatorListener() {
            @Override
            public void onTranslated(GPCTranslationSet translationSet) {
                into.set(translationSet);
            }

            @Override
            public void onFailed(GPCException exception, List<GPCTranslationSource> sources) {
                throw new AssertionError(exception.toString());
            }
        };
    }

    /** A file kept for some days goes up under a unique name and gets its public address. */
    @Test
    public void uploadsAFileToTheCdnAndTellsItsAddress() throws Exception {
        // Run first so that the upload has a valid session.
        login();
        File file = File.createTempFile("replay", ".MP4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        String unique = GPCStorageFile.generateUniqueFileName(file.getPath());
        // Ten lower-case hex characters, then one to three digits, then at least ten lower-case
        // letters or digits, then ".mp4".
        assertTrue(unique, unique.matches("[0-9a-f]{10}\\d{1,3}[0-9a-z]{10,}\\.mp4"));

        AtomicReference<String> url = new AtomicReference<>();
        // The shelf time of 3 is what later appears as data_3days in the returned address.
        GPCStorageUpload upload = new GPCStorageUpload(file.getPath(), unique, "", kungfu.getGameId(),
                System.currentTimeMillis(), new GPCStorageShelfTime(3));
        kungfu.getPreparedStorage().getCDNUploader().upload(upload, new GPCCDNUploader.GPCCDNUploadListener() {
            @Override
            public void onProgress(long finishedBytes, long totalBytes) {
            }

            @Override
            public void onFinished(GPCException exception, String address) {
                // A failure is also turned into a non-null string, so await returns at once and
                // the assertion message shows the exception.
                url.set(exception.isOccurred() ? "failed " + exception : address);
            }
        });
        // The address must sit under the 3-day storage path and end with the game id, a dot and
        // the unique name.
        assertTrue(await(url), url.get().contains("/storage/data_3days/") && url.get().endsWith(kungfu.getGameId() + "." + unique));
        // The upload must also have reached the storage push endpoint.
        assertTrue(received("/storage/game_storage/push"));
    }

    /** An incident is collected; a listed player's logs (the SDK's own) go up as incidents. */
    @Test
    @SuppressWarnings("unchecked")
    public void collectsIncidentsAndTheVipPlayersLogs() throws Exception {
        GPCIncident incident = new GPCIncident();
        incident.setGid(kungfu.getGameId());
        incident.setDeviceId(kungfu.UDID());
        incident.setDeviceMode("robolectric");
        AtomicReference<String> tag = new AtomicReference<>();
        // The third callback argument is the result tag; an incident whose fields are all filled
        // in gives "0".
        kungfu.getPreparedIncidentCollector().saveIncident(incident, (e, success, t, message) -> tag.set(t));
        assertEquals("0", await(tag));

        // Reusing the same incident with an empty device mode makes the save answer "103" instead.
        incident.setDeviceMode("");
        // Clearing the reference makes await wait for the second answer rather than return the
        // first one.
        tag.set(null);
        kungfu.getPreparedIncidentCollector().saveIncident(incident, (e, success, t, message) -> tag.set(t));
        assertEquals("103", await(tag));

        GPCSession session = login();
        // Posting upload_vip_log with a list that holds the current player's user id is what
        // starts the log upload.
        ModulesManager.notificationCenter().postNotification(
                new GPCNotification("upload_vip_log", new ArrayList<>(Collections.singletonList(session.getUserId()))));
        // Each log file goes up as a zip of its own.
        List<String> logs = (List<String>) server.state.computeIfAbsent("incident.logs", k -> new CopyOnWriteArrayList<String>());
        // This loop only sleeps and never idles the main looper; it waits for a log containing the
        // SDK's own initialisation line.
        for (int i = 0; i < 1000 && logs.stream().noneMatch(log -> log.contains("[GPCSDKFundamental] initialize sync part end.")); i++) {
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(logs), logs.stream().anyMatch(log -> log.contains("[GPCSDKFundamental] initialize sync part end.")));
    }

    private int count(String path) {
        // Counts the recorded requests that contain the path, for before-and-after comparisons.
        return (int) server.received.stream().filter(r -> r.contains(path)).count();
    }

    /** A player is reported; a report the server turns away ends as 370104. */
    @Test
    public void reportsAPlayerAndMapsTheServersRefusal() throws Exception {
        AtomicReference<GPCException> done = new AtomicReference<>();
        GPCRuleViolation violation = new GPCRuleViolation("2002", "Bad Guy", "spam in chat", "1", "msg-9", "chat");
        // The first report names a violator ("2002") other than the reporter ("1001") and
        // completes without an error.
        kungfu.getPreparedValdaNix().report("1001", "Me", 7, violation, done::set);
        assertFalse(await(done).isOccurred());

        done.set(null);
        // Here the violator id equals the reporter id "1001", and the refusal comes back as code
        // 370104.
        kungfu.getPreparedValdaNix().report("1001", "Me", 7,
                new GPCRuleViolation("1001", "Me", "myself", "1", "msg-9", "chat"), done::set);
        assertEquals("370104", await(done).getCode());
    }

    /** A showcase is loaded, dismissed once, and cannot be dismissed forever afterwards. */
    @Test
    public void loadsAndDismissesAPromotionShowcase() throws Exception {
        AtomicReference<GPCPromotionService> ready = new AtomicReference<>();
        // Built directly, with the game id and the user id "1001", rather than taken from Kungfu.
        GPCPromotionService promotion = new GPCPromotionService(kungfu.getGameId(), "1001");
        promotion.initialize(game, (e, service) -> ready.set(service));
        // Initialisation must finish before loadShowcase is called, so the test waits for the
        // ready callback first.
        await(ready);
        AtomicReference<GPCShowcase> showcase = new AtomicReference<>();
        promotion.loadShowcase((e, s) -> showcase.set(s));
        // The loaded showcase's title carries the game id.
        assertTrue(await(showcase).getTitle().contains(kungfu.getGameId()));

        AtomicReference<GPCException> dismissed = new AtomicReference<>();
        promotion.onDismiss(showcase.get(), dismissed::set);
        // A plain dismiss succeeds.
        assertFalse(await(dismissed).isOccurred());
        dismissed.set(null);
        // After a plain dismiss of the same showcase, dismissing it forever reports an error.
        promotion.onDismissForever(showcase.get(), dismissed::set);
        assertTrue(await(dismissed).isOccurred());
    }

    /** Minimized mode asks, then opens the store; standard mode sends feedback. */
    @Test
    public void ratingOpensTheStoreOrSendsFeedback() throws Exception {
        AtomicReference<GPCMinimizedAppRating> minimized = new AtomicReference<>();
        // Only minimized mode sets a result. An error fails the test, and the disabled or standard
        // outcome leaves the reference null.
        kungfu.getPreparedAppRating().requestReview(new GPCAppRating.GPCRequestReviewListener() {
            @Override
            public void onError(GPCException exception) {
                throw new AssertionError(exception.toString());
            }

            @Override
            public void onDisabled(GPCAppRatingStatus status) {
            }

            @Override
            public void onMinimizedModeEnabled(GPCMinimizedAppRating rating) {
                minimized.set(rating);
            }

            @Override
            public void onStandardModeEnabled(GPCStandardAppRating rating) {
            }
        });
        AtomicReference<GPCException> rated = new AtomicReference<>();
        // The cast picks the listener interface for the method reference; goRating shows the
        // AlertDialog whose positive button is clicked next.
        await(minimized).goRating(game, (GPCAppRatingResultListener) rated::set);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting the dialog reports no error and starts an activity whose data holds
        // /web/store/ followed by the game id.
        assertFalse(await(rated).isOccurred());
        Intent store = shadowOf(game).getNextStartedActivity();
        assertNotNull(store);
        assertTrue(store.getDataString(), store.getDataString().contains("/web/store/" + kungfu.getGameId()));
    }

    /** The device event goes out when collection starts, the session event when one is made. */
    @Test
    public void sendsDeviceAndSessionEvents() throws Exception {
        // Asking for the prepared event collection is itself what sends the device event.
        kungfu.getPreparedEventCollection();
        assertTrue(received("/eventhub/v4/collect"));
        // The baseline count ensures that only events sent after the session is created make the
        // final check pass.
        int before = count("/eventhub/v4/collect");
        kungfu.onGameSessionCreated("session-77");
        // Only sleeps, so the session event has to be sent without any main looper idling.
        for (int i = 0; i < 1000 && count("/eventhub/v4/collect") == before; i++) {
            Thread.sleep(10);
        }
        assertTrue(count("/eventhub/v4/collect") > before);
    }
}

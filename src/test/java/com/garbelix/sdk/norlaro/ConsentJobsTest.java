/*
 * Drives the consent, COPPA, guardian-verification, compliance and real-name flows of the SDK
 * under Robolectric. The game activity col boots the SDK, and BackendStandIn answers its HTTP
 * calls. Tests wait for the quick login that the activity's start performs, then call an entry
 * point obtained from GPCSDK.kungfu(). They block in await or settle, which pump the main looper
 * until a listener fills an AtomicReference or list. Assertions read both the callback values and
 * the server's state map and received request log, so counting requests shows whether an answer
 * came from a local cache or from the network.
 */
package com.garbelix.sdk.norlaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.security.keystore2.AndroidKeyStoreStandIn;
import android.webkit.WebView;

import com.garbelix.sdk.GPCSDK;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.compliance.GPCCompliance;
import com.garbelix.sdk.compliance.bean.GPCComplianceRestrictions;
import com.garbelix.sdk.compliance.bean.GPCComplianceStatus;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.norlaro.auth.GPCGuardianVerification;
import com.garbelix.sdk.norlaro.auth.GPCGuardianVerificationPanelListener;
import com.garbelix.sdk.norlaro.bean.GPCAgreement;
import com.garbelix.sdk.norlaro.bean.GPCAgreementSignedFile;
import com.garbelix.sdk.norlaro.bean.GPCAgreementTerminationAlert;
import com.garbelix.sdk.norlaro.bean.GPCAssignedAgreements;
import com.garbelix.sdk.norlaro.bean.GPCCOPPAStatus;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoFile;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoGuardianVerification;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoInSetting;
import com.garbelix.sdk.norlaro.bean.GPCNorlaRoStatus;
import com.garbelix.sdk.norlaro.listener.GPCCheckAgreementsPendingSigningListener;
import com.garbelix.sdk.norlaro.listener.GPCCheckCOPPAStatusListener;
import com.garbelix.sdk.norlaro.listener.GPCRestoreAllAgreementsListener;
import com.garbelix.sdk.norlaro.listener.GPCRestoreAssignedAgreementsListener;
import com.garbelix.sdk.realname.GPCRealNameVerification;
import com.garbelix.sdk.realname.GPCVerificationPanelListener;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.syvitia.android.clashoflords2_pt.col;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.server.BackendStandIn;

/**
 * The consent and compliance jobs as the game reaches them through Kungfu (agreement signing,
 * COPPA, guardian verification, anti-addiction compliance, real-name verification), against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentJobsTest {

    /**
     * Reassigned from ensureStarted whenever a test stops the backend, so signed() and requests()
     * read the instance that is running.
     */
    private BackendStandIn server;
    /**
     * Controller for the game activity; setup in start drives it to resumed, and stop walks it
     * back down to destroyed.
     */
    private ActivityController<col> game;

    @Before
    public void start() throws Exception {
        AndroidKeyStoreStandIn.install();
        server = BackendStandIn.ensureStarted();
        // Only consent.* and realname.* keys are removed, so signatures, guardian values, consents
        // and real-name submissions from an earlier test cannot change this test's results; every
        // other state key survives.
        server.state.keySet().removeIf(k -> k.startsWith("consent.") || k.startsWith("realname."));
        // Emptied so requests() counts only this test's traffic, for example the pending-request
        // count compared before and after a local check.
        server.received.clear();
        // setup() runs create, start and resume, and SDK initialisation then continues on its own
        // threads and the main looper.
        game = Robolectric.buildActivity(col.class).setup();
        // Up to 1000 settle rounds of about 200 ms each while ModulesManager is not yet
        // initialised; the loop itself never fails, so a stalled start only surfaces in the first
        // await or login that follows.
        for (int i = 0; i < 1000 && !ModulesManager.isInited(); i++) {
            settle();
        }
        // One extra settle lets callbacks queued by the last initialisation step run before the
        // test body starts.
        settle();
    }

    @After
    public void stop() {
        // Lifecycle calls in order pause, stop, destroy, so the next test builds its own activity
        // instead of reusing this one.
        game.pause().stop().destroy();
    }

    /** Pending agreements come from the server; within 24 h of signing the local answer is used. */
    @Test
    public void statusFromServerThenLocalAfterSigning() throws Exception {
        login();
        // With no signing in the last 24 h there is no local answer, so this check goes to the
        // pending endpoint and counts as one request.
        Object[] first = check(null);
        GPCNorlaRoStatus status = (GPCNorlaRoStatus) first[0];
        assertEquals(1, status.getPopUp());
        assertEquals(2, status.getNorlaRoStatusValue());
        assertEquals(Arrays.asList(1, 2), ids(status.getNorlaRoFile().getAgreements()));

        // sign() maps success to null; the server then records each agreement id with its version
        // under consent.signed.<userId>, which signed() reads.
        assertNull(sign(status.getNorlaRoFile()));
        assertEquals("2.0", signed().get(1));

        // Count taken after signing; the next check must leave it unchanged, which proves the
        // answer came from the local signing record and not from the server.
        long requests = requests("/ums/policy/v2/pending");
        GPCNorlaRoStatus local = (GPCNorlaRoStatus) check(null)[0];
        assertEquals(0, local.getPopUp());
        assertEquals(GPCNorlaRoStatusValue.GPCNorlaRoStatusShouldRenewButPostponed, local.getNorlaRoStatusValue());
        assertEquals(requests, requests("/ums/policy/v2/pending"));
    }

    /** A presign made before login is answered locally, then uploaded by sign() after login. */
    @Test
    public void presignOfflineThenSyncAfterLogin() throws Exception {
        // Makes the stored session current before the test waits for the quick login, so presigned
        // and the check below run ahead of login.
        GPCSessionManager.sharedInstance().restoreAsCurrent();
        GPCNorlaRoV2 norlaRo = norlaRoV2();
        // Presigning agreements 1 at version 2.0 and 2 at version 3.1 gives the check a local
        // answer, status value 3, with zero pending requests made.
        norlaRo.presigned(file(agreement(1, "2.0"), agreement(2, "3.1")));
        GPCNorlaRoStatus local = (GPCNorlaRoStatus) check(null)[0];
        assertEquals(3, local.getNorlaRoStatusValue());
        assertEquals(0, requests("/ums/policy/v2/pending"));

        login();
        AtomicReference<Object> signed = new AtomicReference<>();
        // sign with only a listener uploads the earlier presign; success arrives as a GPCException
        // whose isNone is true, never as null, so await can see it.
        norlaRo.sign(e -> signed.set(e));
        assertTrue(((GPCException) await(signed)).isNone());
        // Agreement 2 stored at 3.1 shows the presigned versions were uploaded as given.
        assertEquals("3.1", signed().get(2));
    }

    /** KR special conditions carry the guardian state; EU consents are signed and then updated. */
    @Test
    public void krSpecialConditionsAndEuConsents() throws Exception {
        login();
        // The ext map {region: KR} is passed to the check, and the answer carries the KR type,
        // agreement options with their variables and the guardian state.
        GPCNorlaRoStatus kr = (GPCNorlaRoStatus) check(Collections.singletonMap("region", "KR"))[0];
        assertEquals(GPCNorlaRoStatus.GPCNorlaRoTypeKR, kr.getType());
        assertEquals(100, kr.getAgreementOptions().get(0).getVariables().get("a").getId());
        assertEquals(0, kr.getGuardianVerification().getChildhood().getStatus());
        AtomicReference<Object> krSigned = new AtomicReference<>();
        // Signs with guardian value 1; the server stores that under consent.guardian.<userId> and
        // records the variable agreement 100 at version 1.0.
        norlaRo().signKRSpecialConditions(kr.getNorlaRoFile(), 1, e -> krSigned.set(e));
        assertTrue(((GPCException) await(krSigned)).isNone());
        assertEquals("1.0", signed().get(100));
        assertEquals(1, server.state.get("consent.guardian." + userId()));

        GPCNorlaRoV2 norlaRo = norlaRoV2();
        // Agree list [ads] and disagree list [analytics] are held with the presign and only reach
        // the server when sign runs.
        norlaRo.presignedEUSpecialConditions(file(agreement(2, "3.1")), Collections.singletonList("ads"), Collections.singletonList("analytics"));
        AtomicReference<Object> euSigned = new AtomicReference<>();
        norlaRo.sign(e -> euSigned.set(e));
        assertTrue(((GPCException) await(euSigned)).isNone());
        // The stored map's string form is compared, so key order is part of the check: ads then
        // analytics here, and analytics then ads after the update below.
        assertEquals("{\"ads\":1,\"analytics\":0}", server.state.get("consent.consents." + userId()).toString());

        AtomicReference<Object> updated = new AtomicReference<>();
        // Swaps both consents: analytics becomes agreed (1) and ads disagreed (0).
        norlaRo.updateUserConsent(Collections.singletonList("analytics"), Collections.singletonList("ads"), e -> updated.set(e));
        assertTrue(((GPCException) await(updated)).isNone());
        assertEquals("{\"analytics\":1,\"ads\":0}", server.state.get("consent.consents." + userId()).toString());
    }

    /** The settings page list (kept in memory), and restore of all / assigned agreements from the last check. */
    @Test
    public void settingsAgreementsAndRestore() throws Exception {
        login();
        GPCNorlaRo norlaRo = norlaRo();
        AtomicReference<Object> assigned = new AtomicReference<>();
        // Stores the error when one occurred, else the agreements, so await gets a non-null value
        // either way and a failure shows up as a ClassCastException on the next line.
        norlaRo.requestAssignedAgreements((e, a) -> assigned.set(e.isOccurred() ? e : a));
        GPCAssignedAgreements agreements = (GPCAssignedAgreements) await(assigned);
        assertEquals("Privacy Policy", agreements.get(2).getLocalizedName());
        // Cleared so the second await waits for the second answer instead of returning the first
        // at once.
        assigned.set(null);
        norlaRo.requestAssignedAgreements((e, a) -> assigned.set(a));
        // Reference identity, not equals: the second request returns the same in-memory object,
        // and the policies endpoint was hit only once.
        assertTrue(await(assigned) == agreements);
        assertEquals(1, requests("/ums/policy/policies"));

        // This check and sign become the last check that both restore calls below answer from.
        GPCNorlaRoStatus status = (GPCNorlaRoStatus) check(null)[0];
        assertNull(sign(status.getNorlaRoFile()));
        GPCNorlaRoV2 v2 = norlaRoV2();
        AtomicReference<Object> all = new AtomicReference<>();
        v2.restoreAllAgreements(new GPCRestoreAllAgreementsListener() {
            @Override
            public void onSuccess(List<GPCAgreement> list) {
                all.set(list);
            }

            @Override
            public void onFailure(GPCException exception) {
                all.set(exception);
            }
        });
        // The cast fails if onFailure stored an exception, so no separate error check is needed.
        assertEquals(Arrays.asList(1, 2), ids((List<GPCAgreement>) await(all)));
        AtomicReference<Object> restored = new AtomicReference<>();
        v2.restoreAssignedAgreements(new GPCRestoreAssignedAgreementsListener() {
            @Override
            public void onSuccess(GPCNorlaRoInSetting setting, List<String> agrees, List<String> disagrees) {
                restored.set(setting);
            }

            @Override
            public void onFailure(GPCException exception) {
                restored.set(exception);
            }
        });
        // Like the all-agreements restore, a failure stored here fails the cast; the setting texts
        // come from the last check's data.
        GPCNorlaRoInSetting setting = (GPCNorlaRoInSetting) await(restored);
        assertEquals("Privacy settings", setting.getLocalizedForEntryBtn());
        assertEquals("Terms update", setting.getNorlaRoFile().getLocalizedTitle());
    }

    /** The signed file and alert texts, then terminate; the next check asks the server again. */
    @Test
    public void terminateResetsLastSigning() throws Exception {
        login();
        // A successful signing first, so there is something to terminate and the 24 h local answer
        // is in effect.
        assertNull(sign(((GPCNorlaRoStatus) check(null)[0]).getNorlaRoFile()));
        GPCNorlaRo norlaRo = norlaRo();
        AtomicReference<Object[]> texts = new AtomicReference<>();
        // The three callback values are packed into one array so await can wait on a single
        // reference even if some of them are null.
        norlaRo.termination().requestAssignedAgreements((e, file, alert) -> texts.set(new Object[]{e, file, alert}));
        Object[] answer = await(texts);
        assertTrue(((GPCException) answer[0]).isNone());
        assertEquals(2, ((GPCAgreementSignedFile) answer[1]).getAgreements().size());
        assertEquals("Withdraw", ((GPCAgreementTerminationAlert) answer[2]).getLocalizedActionTerminate());

        AtomicReference<GPCException> terminated = new AtomicReference<>();
        // terminate reports only an exception; success is one whose isNone is true.
        norlaRo.termination().terminate(terminated::set);
        assertTrue(await(terminated).isNone());
        // After termination the server holds no signed map, or an empty one, for this user, so
        // signed() is empty.
        assertTrue(signed().isEmpty());
        GPCNorlaRoStatus again = (GPCNorlaRoStatus) check(null)[0];
        // Pop-up 1 again means the check went back to the server rather than using the cleared
        // local signing.
        assertEquals(1, again.getPopUp());
    }

    /** The COPPA status with its pop-up URL carrying the SSO token. */
    @Test
    public void coppaStatusWithPopUpUrl() throws Exception {
        login();
        AtomicReference<Object> coppa = new AtomicReference<>();
        norlaRoV2().checkCOPPAStatus(new GPCCheckCOPPAStatusListener() {
            @Override
            public void onSuccess(GPCCOPPAStatus status) {
                coppa.set(status);
            }

            @Override
            public void onFailure(GPCException exception) {
                coppa.set(exception);
            }
        });
        GPCCOPPAStatus status = (GPCCOPPAStatus) await(coppa);
        assertEquals(1, status.getPopUp());
        String url = status.getPopUpUrlWithSSOToken();
        // The URL must end in the coppa_page path with an sso_token of the form
        // sso-<userId>-<digits>; the URL itself is the failure message.
        assertTrue(url, url.matches(".*/ums/policy/coppa_page\\?sso_token=sso-" + userId() + "-\\d+"));
        // Fetching the page with confirm=1 records the COPPA confirmation on the server, as a
        // user's confirmation would.
        fetch(url + "&confirm=1");
        coppa.set(null);
        // The second check passes the token from the first status; pop-up 0 shows the confirmation
        // was applied.
        norlaRoV2().checkCOPPAStatus(status.ssoToken, new GPCCheckCOPPAStatusListener() {
            @Override
            public void onSuccess(GPCCOPPAStatus s) {
                coppa.set(s);
            }

            @Override
            public void onFailure(GPCException exception) {
                coppa.set(exception);
            }
        });
        assertEquals(0, ((GPCCOPPAStatus) await(coppa)).getPopUp());
    }

    /** Errors reach the listener; the guardian state, and its panel at url?sso_token&game_id. */
    @Test
    public void guardianVerificationPanelAndErrors() throws Exception {
        GPCSession session = login();
        GPCNorlaRo norlaRo = norlaRo();
        AtomicReference<Object[]> state = new AtomicReference<>();
        // Stopping the backend makes the guardian request fail; finally restarts it even if an
        // assertion throws, so later tests find it running.
        BackendStandIn.stop();
        try {
            norlaRo.requestGuardianVerificationState((e, g) -> state.set(new Object[]{e, g}));
            Object[] failed = await(state);
            // Only the 3206 prefix of the code is checked, and the state argument is null on
            // failure.
            assertTrue(((GPCException) failed[0]).getCode().startsWith("3206"));
            assertNull(failed[1]);
        } finally {
            server = BackendStandIn.ensureStarted();
        }

        state.set(null);
        // Same request against the restarted backend, now answered with a state whose childhood
        // status is 0.
        norlaRo.requestGuardianVerificationState((e, gv) -> state.set(new Object[]{e, gv}));
        GPCNorlaRoGuardianVerification gv = (GPCNorlaRoGuardianVerification) await(state)[1];
        assertEquals(0, gv.getChildhood().getStatus());

        List<String> events = new ArrayList<>();
        // Opened on the game activity; the listener appends show and closed in the order the panel
        // reports them.
        gv.getChildhood().showGuardianVerificationPanel(game.get(), new GPCGuardianVerificationPanelListener() {
            @Override
            public void onShow() {
                events.add("show");
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }
        });
        settle();
        // Package-visible fields give the panel object and its WebView so the loaded URL can be
        // read from the Robolectric shadow.
        GPCGuardianVerification panel = (GPCGuardianVerification) gv.getChildhood().guardianVerification;
        WebView web = panel.panel.webViewLayout.getWebView();
        // Expected URL is the childhood url plus sso_token, the session's web SSO token, and
        // game_id, in that order.
        assertEquals(gv.getChildhood().getUrl() + "?sso_token=" + session.getWebSSOToken() + "&game_id="
                + gameId(), shadowOf(web).getLastLoadedUrl());
        // closePanel followed by settle lets onClosed run on the main looper before the events are
        // compared.
        panel.closePanel();
        settle();
        assertEquals(Arrays.asList("show", "closed"), events);
    }

    /** Exactly one outcome from the real-name state and compliance_v4: a 16-year-old is a minor with stage 3 caps. */
    @Test
    public void complianceCheckGivesOneOutcome() throws Exception {
        login();
        // Submitting a 16-year-old's id number straight to the verification route sets the
        // real-name state before compliance reads it.
        fetch("/web/verify/cn/user/submit?user_id=" + userId() + "&id_number=" + idNumberOfAge(16));
        GPCCompliance compliance = compliance();
        List<String> outcomes = new ArrayList<>();
        AtomicReference<GPCComplianceRestrictions> restrictions = new AtomicReference<>();
        compliance.check(recorder(outcomes, restrictions));
        // Up to 100 settle rounds for the first outcome, then one more settle, so a second
        // callback would also arrive and break the single-outcome assertion.
        for (int i = 0; i < 100 && outcomes.isEmpty(); i++) {
            settle();
        }
        settle();
        assertEquals(Collections.singletonList("minor"), outcomes);
        // Stage 3 limits as the server returns them: a single-purchase cap of 100.0, the
        // restricted text and a time limit starting at 20:00.
        assertEquals(100.0, restrictions.get().getPurchase().getSingle(), 0);
        assertEquals("Monthly cap reached", restrictions.get().getPurchase().getText().getRestricted());
        assertEquals("20:00", restrictions.get().getTime().getStart());
    }

    /** With the backend down and nothing cached, or a config name the server lacks, the listener gets onError. */
    @Test
    public void complianceErrorWhenNothingCanBeRead() throws Exception {
        login();
        List<String> outcomes = new ArrayList<>();
        // With the backend down and the real-name state cleared in start, nothing can be read, so
        // check ends in onError with 330101 and still hands over restrictions.
        BackendStandIn.stop();
        try {
            AtomicReference<GPCComplianceRestrictions> restrictions = new AtomicReference<>();
            compliance().check(recorder(outcomes, restrictions));
            for (int i = 0; i < 100 && outcomes.isEmpty(); i++) {
                settle();
            }
            assertEquals(Collections.singletonList("error:330101"), outcomes);
            assertNotNull(restrictions.get());
        } finally {
            server = BackendStandIn.ensureStarted();
        }

        // An unknown config name yields a second error code, 330102, appended after the first in
        // the same outcomes list.
        compliance().setConfigName("no_such_config");
        try {
            compliance().check(recorder(outcomes, new AtomicReference<>()));
            for (int i = 0; i < 100 && outcomes.size() < 2; i++) {
                settle();
            }
            assertEquals(Arrays.asList("error:330101", "error:330102"), outcomes);
        } finally {
            // Restored in finally so the unknown name does not stay set on the compliance object
            // that compliance() returns.
            compliance().setConfigName(GPCCompliance.CONFIG_NAME);
        }
    }

    /** An unverified state is fetched on each check, a verified one is saved and used while valid; the panel shows the verify URL. */
    @Test
    public void realNameStateCachedAndPanel() throws Exception {
        GPCSession session = login();
        GPCCompliance compliance = compliance();
        List<String> outcomes = new ArrayList<>();
        compliance.check(recorder(outcomes, new AtomicReference<>()));
        for (int i = 0; i < 100 && outcomes.isEmpty(); i++) {
            settle();
        }
        // No submission yet, so the state is unverified and the outcome is guest.
        assertEquals(Collections.singletonList("guest"), outcomes);

        // A 30-year-old's submission makes the following checks verified adult.
        fetch("/web/verify/cn/user/submit?user_id=" + userId() + "&id_number=" + idNumberOfAge(30));
        // n is the outcome count expected after each check, so each iteration waits for its own
        // callback.
        for (int n = 2; n <= 3; n++) {
            compliance.check(recorder(outcomes, new AtomicReference<>()));
            for (int i = 0; i < 100 && outcomes.size() < n; i++) {
                settle();
            }
        }
        assertEquals(Arrays.asList("guest", "adult", "adult"), outcomes);
        // Two get_state requests in total, for the guest check and the first adult check; the
        // second adult check used the saved verified state.
        assertEquals(2, requests("/ums/verify/client/get_state"));

        compliance.showRealNameVerificationPanel(game.get(), new GPCVerificationPanelListener() {
            @Override
            public void onClose() {
            }

            @Override
            public void onError(GPCException exception) {
                outcomes.add("error");
            }
        });
        settle();
        // The panel is read as the latest dialog shown, then cast to the real-name panel type to
        // reach its WebView.
        GPCRealNameVerification.RealNameVerificationPanel panel =
                (GPCRealNameVerification.RealNameVerificationPanel) ShadowDialog.getLatestDialog();
        String url = shadowOf(panel.webViewLayout.getWebView()).getLastLoadedUrl();
        // Expected URL: the verify web URL from local config, then /cn/user with sso_token,
        // user_id and g_id parameters in that order.
        assertEquals(ModulesManager.getLocalConfigManager().getWebUrl("verify").URL() + "/cn/user?sso_token=" + session.getWebSSOToken()
                + "&user_id=" + userId() + "&g_id=" + gameId(), url);
        // Closed directly on the compliance object rather than through the panel.
        compliance.closeRealNameVerificationPanel();
    }

    // ---- helpers

    private static GPCNorlaRo norlaRo() {
        return GPCSDK.kungfu().getPreparedNorlaRo();
    }

    private static GPCNorlaRoV2 norlaRoV2() {
        return GPCSDK.kungfu().getPreparedNorlaRoV2();
    }

    private static GPCCompliance compliance() {
        return GPCSDK.kungfu().getPreparedCompliance();
    }

    private static String gameId() {
        return GPCSDK.kungfu().getGameId();
    }

    /** The start's quick login: the player's session once it is there. */
    private static GPCSession login() throws Exception {
        // Up to 100 settle rounds, about 20 s, while there is no current session or it is not
        // valid; the assertion then fails with the given message if login never finished.
        GPCSessionManager sessions = GPCSessionManager.sharedInstance();
        for (int i = 0; i < 100 && (sessions.currentSession() == null || !sessions.currentSession().isValid()); i++) {
            settle();
        }
        assertTrue("quick login at start", sessions.currentSession().isValid());
        return sessions.currentSession();
    }

    private static String userId() {
        return GPCSessionManager.sharedInstance().currentSession().getUserId();
    }

    /** Returns {status, agrees, disagrees}, or fails with the error. */
    private static Object[] check(Map<String, String> ext) throws Exception {
        // Failure is stored as a one-element array so it can be told apart from success's three
        // elements while staying non-null for await.
        AtomicReference<Object[]> result = new AtomicReference<>();
        norlaRoV2().checkAgreementsPendingSigning(ext, new GPCCheckAgreementsPendingSigningListener() {
            @Override
            public void onSuccess(GPCNorlaRoStatus status, List<String> agrees, List<String> disagrees) {
                result.set(new Object[]{status, agrees, disagrees});
            }

            @Override
            public void onFailure(GPCException exception) {
                result.set(new Object[]{exception});
            }
        });
        Object[] answer = await(result);
        // One element means onFailure ran; it becomes an AssertionError so callers can use the
        // status directly.
        if (answer.length == 1) {
            throw new AssertionError("check: " + answer[0]);
        }
        return answer;
    }

    /** Signs through GPCNorlaRo.sign; null on success, else the error. */
    private static GPCException sign(GPCNorlaRoFile file) throws Exception {
        AtomicReference<GPCException> result = new AtomicReference<>();
        norlaRo().sign(file, result::set);
        GPCException e = await(result);
        // The SDK's no-error exception becomes null, so callers can use assertNull for success.
        return e.isNone() ? null : e;
    }

    @SuppressWarnings("unchecked")
    private Map<Integer, String> signed() {
        // The server keeps signed agreements per user as a map from agreement id to version, for
        // example 1 to 2.0 after the first signing.
        Object map = server.state.get("consent.signed." + userId());
        // A missing key means nothing is signed; the empty map lets callers call get or isEmpty
        // without a null check.
        return map == null ? Collections.emptyMap() : (Map<Integer, String>) map;
    }

    private long requests(String path) {
        // Counts every received request that contains path anywhere, so a path that is part of a
        // longer one would count both.
        return server.received.stream().filter(r -> r.contains(path)).count();
    }

    /**
     * Each callback appends one word to outcomes; guest, minor and error also keep the
     * restrictions they are given, while verifying, adult and postponing leave them untouched.
     */
    private static GPCCompliance.GPCComplianceClearListener recorder(List<String> outcomes, AtomicReference<GPCComplianceRestrictions> restrictions) {
        return new GPCCompliance.GPCComplianceClearListener() {
            @Override
            public void didFailback(String log) {
            }

            @Override
            public void onGuest(GPCComplianceStatus status, GPCComplianceRestrictions r) {
                outcomes.add("guest");
                restrictions.set(r);
            }

            @Override
            public void onMinor(GPCComplianceStatus status, GPCComplianceRestrictions r) {
                outcomes.add("minor");
                restrictions.set(r);
            }

            @Override
            public void onVerifying(GPCComplianceStatus status, GPCComplianceRestrictions r) {
                outcomes.add("verifying");
            }

            @Override
            public void onAdult(GPCComplianceStatus status) {
                outcomes.add("adult");
            }

            @Override
            public void onPostponing(GPCComplianceStatus status) {
                outcomes.add("postponing");
            }

            @Override
            public void onError(GPCException errorCode, GPCComplianceStatus status, GPCComplianceRestrictions r) {
                // The word carries the exception code, giving entries such as error:330101 that
                // tests compare as strings.
                outcomes.add("error:" + errorCode.getCode());
                restrictions.set(r);
            }
        };
    }

    private static GPCAgreement agreement(int id, String version) {
        GPCAgreement agreement = new GPCAgreement();
        agreement.setId(id);
        agreement.setVersion(version);
        return agreement;
    }

    /**
     * Builds a file around only the given agreements, with no title or other field set, as the
     * presign calls need.
     */
    private static GPCNorlaRoFile file(GPCAgreement... agreements) {
        GPCNorlaRoFile file = new GPCNorlaRoFile();
        file.setAgreements(Arrays.asList(agreements));
        return file;
    }

    private static List<Integer> ids(List<GPCAgreement> agreements) {
        List<Integer> ids = new ArrayList<>();
        for (GPCAgreement agreement : agreements) {
            ids.add(agreement.getId());
        }
        return ids;
    }

    /** An 18-character id number whose birth date (characters 7-14) makes the holder this old today. */
    private static String idNumberOfAge(int age) {
        // Today minus age years minus one day, so the holder reached that age yesterday and the
        // check is not on a birthday boundary.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -age);
        birth.add(Calendar.DAY_OF_MONTH, -1);
        // Locale.US keeps the yyyyMMdd digits ASCII; the six-character prefix, eight date digits
        // and four-character suffix make 18 characters.
        return "110101" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(birth.getTime()) + "0011";
    }

    private static String fetch(String url) throws Exception {
        // Relative paths go to BackendStandIn's port on the loopback host; full URLs, such as the
        // COPPA page, are used unchanged.
        String full = url.startsWith("http") ? url : "http://127.0.0.1:" + BackendStandIn.PORT + url;
        try (InputStream in = new URL(full).openStream()) {
            // The body is decoded with the platform default charset.
            return new String(in.readAllBytes());
        }
    }

    private static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s, ending early
        // once the reference is set.
        for (int i = 0; i < 500 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A reference still null after the wait fails the test, so listeners must store non-null
        // values, which is why check and termination wrap answers in arrays.
        if (ref.get() == null) {
            throw new AssertionError("no answer");
        }
        return ref.get();
    }

    private static void settle() throws InterruptedException {
        // Ten rounds of idling and 20 ms sleeps, about 200 ms in total, give background threads
        // time to post their results to the main looper.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

/*
 * Follows the prime membership state from the backend profile through its cache to the panel. One
 * callback on PrimeMembership receives every answer as "showEntry/notice", and the server's
 * received log shows whether an answer needed a request. The panel is shown from a plain host
 * activity and opened from the recorded intent.
 */
package com.garbelix.primemembership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garbelix.operations.OperationsSDK;
import com.garbelix.operations.OpsTestHost;
import com.garbelix.primemembership.ui.PrimeMembershipWebViewController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import standin.server.BackendStandIn;

/** Prime membership: entry and badge from the profile, kept for its TTL; the panel. */
@RunWith(RobolectricTestRunner.class)
public class OpsPrimeMembershipTest {

    @After
    public void closeActivities() {
        OpsTestHost.closeAll();
    }

    @Test
    public void entryAndBadgeComeFromTheProfileThenTheCache() throws Exception {
        BackendStandIn server = BackendStandIn.ensureStarted();
        OpsTestHost.sdkStarted();
        PrimeMembership prime = OperationsSDK.sharedInstance().primeMembership();
        List<String> answers = new ArrayList<>();

        // Setting the callback fetches the profile once; the first answer shows both the entry and
        // the notice.
        prime.setUnreadMessageCountCallback((showEntry, notice) -> answers.add(showEntry + "/" + notice));
        OpsTestHost.await(() -> answers.size() == 1);
        assertEquals("[true/true]", answers.toString());
        // Requests seen so far, the baseline for telling cached answers from fetched ones.
        int asked = server.received.size();

        // Within the TTL a non-member's profile comes from the cache, its notice already shown.
        prime.updatePrimeMembeshipStateWithCache();
        OpsTestHost.await(() -> answers.size() == 2);
        assertEquals("[true/true, true/false]", answers.toString());
        assertEquals(asked, server.received.size());

        // The server's "state changed" message fetches it again.
        prime.didReceiveLinkOneMessage(1, "{\"cmd\":1}");
        OpsTestHost.await(() -> answers.size() == 3);
        // Exactly one new request is expected, and the notice stays off.
        assertEquals("true/false", answers.get(2));
        assertEquals(asked + 1, server.received.size());

        Activity game = OpsTestHost.open(Activity.class);
        prime.showPanel(game);
        Intent intent = shadowOf(game).getNextStartedActivity();
        PrimeMembershipWebViewController panel = OpsTestHost.open(PrimeMembershipWebViewController.class, intent);
        OpsTestHost.await(() -> shadowOf(panel.getWebView()).getLastLoadedUrl() != null);
        // The panel's URL ends with the game id and a non-empty SSO token as its only query
        // parameter.
        assertTrue(shadowOf(panel.getWebView()).getLastLoadedUrl().matches(".*/web/goto/game/prime/1034229902\\?sso_token=[^&]+"));
        prime.closePanel();
        // closePanel finishes the panel activity.
        assertTrue(panel.isFinishing());

        // A payload reaches the page whole, its '&' and space included.
        prime.showPanelWithPayload(game, Collections.singletonMap("note", "a&b c"));
        PrimeMembershipWebViewController withPayload = OpsTestHost.open(PrimeMembershipWebViewController.class, shadowOf(game).getNextStartedActivity());
        OpsTestHost.await(() -> shadowOf(withPayload.getWebView()).getLastLoadedUrl() != null);
        // The map reaches the page as JSON; decoding the query parameter gives back the exact
        // text, so it was encoded when the URL was built.
        assertEquals("{\"note\":\"a&b c\"}", Uri.parse(shadowOf(withPayload.getWebView()).getLastLoadedUrl()).getQueryParameter("payload"));
    }
}

/*
 * Builds the live chat intent through LiveChatIntents.createIntent with an appearance (a back
 * icon, exit icon 0 and a colour) and source 2, then checks its extras. It then launches
 * LiveChatWebViewController with that intent. The first child of the root view must have the
 * colour as its background, and the WebView must load the game's livechat URL on the local
 * backend. The two-argument overload with a null appearance gives source 0.
 */
package livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.garbelix.livechat.bean.LiveChatAppearance;
import com.garbelix.livechat.ui.LiveChatWebViewController;
import com.syvitia.crm.SupportTestAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The live chat intent carries the appearance to LiveChatWebViewController, which shows it. */
@RunWith(RobolectricTestRunner.class)
public class SupportLiveChatTest {

    @Test
    public void liveChatIntentCarriesTheAppearanceToTheController() throws Exception {
        SupportTestAccess.start();
        Intent intent = LiveChatIntents.createIntent(RuntimeEnvironment.getApplication(),
                new LiveChatAppearance(android.R.drawable.ic_menu_revert, 0, "#336699"), 2);
        assertEquals(LiveChatWebViewController.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("KEY_LIVECHAT_INTENT_SOURCE", -1));
        assertEquals(android.R.drawable.ic_menu_revert, intent.getIntExtra("BACK_BTN_ICON", 0));
        // An exit icon of 0 puts no extra at all into the intent.
        assertFalse(intent.hasExtra("EXIT_BTN_ICON"));

        LiveChatWebViewController page = Robolectric.buildActivity(LiveChatWebViewController.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // "#336699" parses to 0xFF336699, fully opaque, which must equal the background colour.
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) root.getChildAt(0).getBackground()).getColor());
        WebView web = (WebView) root.getChildAt(1);
        // The URL is loaded after an asynchronous step, so the test waits for the first load.
        SupportTestAccess.waitFor("live chat page", () -> shadowOf(web).getLastLoadedUrl() != null);
        // The pattern fixes the local host and port, a path ending in game/livechat/ plus the game
        // id, and a query string.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .matches("http://127\\.0\\.0\\.1:18765/.*/game/livechat/" + SupportTestAccess.GAME_ID + "\\?.*"));
        assertEquals(0, LiveChatIntents.createIntent(RuntimeEnvironment.getApplication(), null).getIntExtra("KEY_LIVECHAT_INTENT_SOURCE", -1));
    }
}

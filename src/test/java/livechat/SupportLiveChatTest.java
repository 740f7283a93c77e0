package livechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.view.ViewGroup;

import com.garbelix.livechat.bean.LiveChatAppearance;
import com.garbelix.livechat.ui.LiveChatWebViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** O2: the live chat intent carries the appearance to LiveChatWebViewController, which shows it. */
@RunWith(RobolectricTestRunner.class)
public class SupportLiveChatTest {

    @Test
    public void liveChatIntentCarriesTheAppearanceToTheController() {
        Intent intent = LiveChatIntents.createIntent(RuntimeEnvironment.getApplication(),
                new LiveChatAppearance(android.R.drawable.ic_menu_revert, 0, "#336699"), 2);
        assertEquals(LiveChatWebViewController.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("KEY_LIVECHAT_INTENT_SOURCE", -1));
        assertEquals(android.R.drawable.ic_menu_revert, intent.getIntExtra("BACK_BTN_ICON", 0));
        assertFalse(intent.hasExtra("EXIT_BTN_ICON"));

        LiveChatWebViewController page = Robolectric.buildActivity(LiveChatWebViewController.class, intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) root.getChildAt(0).getBackground()).getColor());
        assertEquals(0, LiveChatIntents.createIntent(RuntimeEnvironment.getApplication(), null).getIntExtra("KEY_LIVECHAT_INTENT_SOURCE", -1));
    }
}

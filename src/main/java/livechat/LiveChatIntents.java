/*
 * Builds the Intent that opens the live chat web view screen, copying optional appearance settings
 * into extras.
 */
package livechat;

import android.content.Context;
import android.content.Intent;

import com.garbelix.livechat.bean.LiveChatAppearance;
import com.garbelix.livechat.ui.LiveChatWebViewController;

public class LiveChatIntents {

    public static Intent createIntent(Context context, LiveChatAppearance appearance) {
        // The source extra defaults to 0 when no source is given.
        return createIntent(context, appearance, 0);
    }

    public static Intent createIntent(Context context, LiveChatAppearance appearance, int source) {
        Intent intent = new Intent();
        intent.putExtra("KEY_LIVECHAT_INTENT_SOURCE", source);
        intent.setClass(context, LiveChatWebViewController.class);
        // An appearance value is copied only when set: icons when non-zero, the colour when
        // non-null. Otherwise the extra is left out.
        if (appearance != null) {
            if (appearance.getBackBtnIcon() != 0) {
                intent.putExtra("BACK_BTN_ICON", appearance.getBackBtnIcon());
            }
            if (appearance.getExitBtnIcon() != 0) {
                intent.putExtra("EXIT_BTN_ICON", appearance.getExitBtnIcon());
            }
            if (appearance.getHeaderBackgroundColor() != null) {
                intent.putExtra("HEADER_BACKGROUND_COLOR", appearance.getHeaderBackgroundColor());
            }
        }
        return intent;
    }
}

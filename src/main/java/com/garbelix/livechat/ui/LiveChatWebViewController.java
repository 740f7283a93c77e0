/*
 * Builds the live chat screen in code: a vertical root with a header row (back, spacer, exit)
 * above a web view that takes the remaining height. The icons and header colour come from intent
 * extras, and system drawables are used when they are absent. The live chat address is fetched
 * asynchronously from GPCURLBundle and loaded on the UI thread. The header back button and system
 * back both walk the web history before the screen closes.
 */
package com.garbelix.livechat.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garbelix.sdk.GPCURLBundle;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

/**
 * The live chat page: a header with back and exit buttons (icons and colour from the intent's
 * extras) over a web view that loads the SDK's live chat address.
 */
public class LiveChatWebViewController extends Activity {
    public static final String TAG = "LiveChatWebViewController";
    public static final String KEY_LIVECHAT_INTENT_SOURCE = "KEY_LIVECHAT_INTENT_SOURCE";
    /**
     * BACK_BTN_ICON, EXIT_BTN_ICON and HEADER_BACKGROUND_COLOR are the same extra names
     * BaseWebActivity reads as literals.
     */
    public static final String BACK_BTN_ICON = "BACK_BTN_ICON";
    public static final String EXIT_BTN_ICON = "EXIT_BTN_ICON";
    public static final String HEADER_BACKGROUND_COLOR = "HEADER_BACKGROUND_COLOR";

    private LinearLayout header;
    private ImageButton backButton;
    private ImageButton exitButton;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        header = new LinearLayout(this);
        backButton = new ImageButton(this);
        backButton.setImageResource(getIntent().getIntExtra(BACK_BTN_ICON, android.R.drawable.ic_media_previous));
        exitButton = new ImageButton(this);
        exitButton.setImageResource(getIntent().getIntExtra(EXIT_BTN_ICON, android.R.drawable.ic_menu_close_clear_cancel));
        View space = new View(this);
        header.addView(backButton);
        // A zero-width, weight-1 spacer pushes the exit button to the far end of the header.
        header.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        header.addView(exitButton);
        String color = getIntent().getStringExtra(HEADER_BACKGROUND_COLOR);
        // Without the colour extra, or when it does not parse, the header keeps its default
        // background; a parse failure is logged.
        if (color != null) {
            try {
                header.setBackgroundColor(Color.parseColor(color));
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "header colour " + color, e);
            }
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        root.addView(header);
        // Zero height with weight 1 gives the web view all the space below the header.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so this button also steps back through web history
                // first.
                onBackPressed();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The source extra is only logged, and defaults to 0.
        LogUtils.d(TAG, "source:" + getIntent().getIntExtra(KEY_LIVECHAT_INTENT_SOURCE, 0));
        GPCURLBundle.sharedInstance().livechatURL(new GPCURLBundle.GPCURLBundleListener() {
            @Override
            public void onComplete(final GPCException error, final String url) {
                // WebView calls must happen on the UI thread, so the load is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (error.isOccurred()) {
                            LogUtils.e(TAG, "sso token for live chat: " + error);
                        }
                        // The URL is loaded whether or not the error flag is set.
                        webView.loadUrl(url);
                    }
                });
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

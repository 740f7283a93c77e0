/*
 * Shows a guardian verification web page in a full-screen dialog and reports its show and close
 * events to a listener. The static helper builds the params, then showPanel creates the panel,
 * wires its dismiss and show callbacks to the params listener, shows the dialog, reads the current
 * session's web SSO token and has the panel load the URL with that token and the game id. Params
 * must be set before showPanel, because the callbacks and the panel both read them. The panel
 * builds its web view only in onCreate, which Dialog runs on the first show, so showLoading has to
 * come before panel.show loads the URL.
 */
package com.garbelix.sdk.norlaro.auth;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCConfigurationManager;
import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.misc.R;
import com.garbelix.sdk.service.helper.GPCUserAgentGenerator;
import com.garbelix.sdk.utils.common.webview.CommonWebViewLayout;

import java.util.HashMap;
import java.util.Map;

public class GPCGuardianVerification implements GuardianVerification {
    public static final String LOG_TAG = "GPCGuardianVerification";
    public GPCGuardianVerificationPanel panel;
    public GPCGuardianVerificationParams params;
    /**
     * Supplies the game id from the shared configuration and the user id from the current session
     * unless replaced through setGuardianVerificationCompatProxy.
     */
    public GPCGuardianVerificationCompatProxy compatProxy = new GPCGuardianVerificationDefaultCompatProxy();

    @Override
    public void setGuardianVerificationCompatProxy(GPCGuardianVerificationCompatProxy compatProxy) {
        this.compatProxy = compatProxy;
    }

    /**
     * Uses a light grey header colour and leaves the back button icon at 0, so the panel keeps the
     * layout's own icon.
     */
    public static void showGuardianVerificationPanel(Context context, String url, GPCGuardianVerificationPanelListener listener) {
        GPCGuardianVerificationParams params = new GPCGuardianVerificationParams();
        params.setHeaderBackgroundColor("#EEEEEE");
        params.setUrl(url);
        params.setListener(listener);

        GPCGuardianVerification guardianVerification = new GPCGuardianVerification();
        guardianVerification.setParams(params);
        guardianVerification.showPanel(context);
    }

    @Override
    public void showPanel(Context context) {
        // Each call creates a new dialog and replaces the stored reference, so closePanel can only
        // dismiss the most recent panel.
        panel = new GPCGuardianVerificationPanel(context);
        // Android requires window features to be requested before content is set, and
        // setContentView runs in onCreate during the first show, so this must stay above
        // showLoading.
        panel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        panel.setCancelable(true);
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissal through the close button, the back key (the panel is cancelable) or
                // closePanel all end here; the listener may be null but params may not.
                if (null != params.getListener()) {
                    params.getListener().onClosed();
                }
            }
        });
        panel.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (null != params.getListener()) {
                    params.getListener().onShow();
                }
            }
        });
        // Stores params on the panel and calls Dialog.show, which runs onCreate and creates
        // webViewLayout; the panel.show call below would dereference a null layout without it.
        panel.showLoading(params);
        GPCSession session = GPCSessionManager.sharedInstance().currentSession();
        // With no session the token stays an empty string rather than null, so the query carries
        // an empty sso_token value instead of the text null.
        String sso_token = "";
        if (session != null) {
            sso_token = session.getWebSSOToken();
        }
        panel.hideLoading();
        // The default proxy's getUserId reads the current session without a null check, so it
        // is only asked when a session exists, matching the token lookup above.
        panel.show(GPCConfigurationManager.sharedInstance().configuration(), sso_token, session != null ? compatProxy.getUserId() : null, compatProxy.getGameId());
    }

    @Override
    public void closePanel() {
        // Does nothing when showPanel was never called or the dialog is already hidden; a real
        // dismissal fires the OnDismissListener and so the listener's onClosed.
        if (null != panel) {
            if (panel.isShowing()) {
                panel.dismiss();
            }
        }
    }

    @Override
    public void setParams(GPCGuardianVerificationParams params) {
        this.params = params;
    }

    /**
     * A full-screen dialog using the platform Theme style, whose content area hosts a
     * CommonWebViewLayout built in onCreate and configured from the stored params.
     */
    public static final class GPCGuardianVerificationPanel extends Dialog {
        public CommonWebViewLayout webViewLayout;
        public RelativeLayout contentLayout;
        public GPCGuardianVerificationParams params;

        public GPCGuardianVerificationPanel(Context context) {
            super(context, android.R.style.Theme);
            // The context must be an Activity; any other Context fails this cast with a
            // ClassCastException while the panel is being constructed.
            this.setOwnerActivity((Activity) context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The layout must contain a view with id rl_content, which receives the web view
            // layout.
            setContentView(R.layout.gpc_a_misc_guardian_verification_panel);
            contentLayout = findViewById(R.id.rl_content);

            // The provider gives the layout a freshly generated user agent and the name "gpc" that
            // CommonWebViewLayout asks for.
            webViewLayout = new CommonWebViewLayout(getContext(), new CommonWebViewLayout.WebViewProvider() {
                @Override
                public String getUserAgent() {
                    return new GPCUserAgentGenerator().generate();
                }

                @Override
                public String getJsName() {
                    return "gpc";
                }
            });
            contentLayout.addView(webViewLayout);

            // Only the close button callback acts: it dismisses the dialog, which in turn notifies
            // the listener through onClosed; load errors and page events are ignored.
            webViewLayout.setWebViewState(new CommonWebViewLayout.WebViewState() {
                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                }

                @Override
                public void shouldOverrideUrlLoading(WebView view, final String url) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                }

                @Override
                public void closeButtonClickListener() {
                    dismiss();
                }
            });

            // Params are null here only if the dialog was shown without showLoading; an empty
            // colour or an icon of 0 leaves the layout's defaults in place.
            if (null != params) {
                if (!TextUtils.isEmpty(params.getHeaderBackgroundColor())) {
                    webViewLayout.setHeaderBackgroundColor(params.getHeaderBackgroundColor());
                }
                if (0 != params.getBackBtnIcon()) {
                    webViewLayout.setBackBtnIcon(params.getBackBtnIcon());
                }
            }
        }

        public void show(GPCConfiguration configuration, String token, String userId, String gameId) {
            Map<String, String> headers = new HashMap<String, String>();
            // The query is plain string concatenation: url "U", token "T" and game id "G" give
            // "U?sso_token=T&game_id=G", and the values are not URL-encoded.
            webViewLayout.loadUrl(params.getUrl() + "?sso_token=" + token + "&game_id=" + gameId, headers);
        }

        /**
         * Must be called before show(configuration, ...) because it both sets params and triggers
         * onCreate, which builds webViewLayout.
         */
        public void showLoading(GPCGuardianVerificationParams params) {
            this.params = params;
            show();
        }

        public void hideLoading() {
        }
    }

}

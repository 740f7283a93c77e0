/*
 * Builds web page URLs for the current game's service, forum, live chat and payment live chat
 * pages, adding a single sign-on token when a session is logged in. A lazily created singleton
 * holds a base address read from the local config's goto web URL. Four inner templates extend
 * SsoUrlTemplate, whose fetchUrl gets a token from the current session and passes it to the
 * template's buildUrl. The game id and device details are read each time a URL is built, and a URL
 * is handed to GPCURLBundleListener even when the token request fails.
 */
package com.garbelix.sdk;

import android.os.Build;
import android.text.TextUtils;

import com.garbelix.sdk.account.GPCSession;
import com.garbelix.sdk.account.GPCSessionManager;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.DeviceUtil;
import com.garbelix.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GPCURLBundle {
    public interface GPCURLBundleListener {
        void onComplete(GPCException error, String url);
    }

    /**
     * Codes used in GPCException results. 340102 marks a failed token request and carries the
     * session's error as its cause.
     */
    public interface ErrorCodes {
        String SESSION_ERROR_CODE = "340101";
        String SSO_TOKEN_FAILED_CODE = "340102";
    }

    /**
     * Inner non-static class, so buildUrl reads the enclosing bundle's dnsUrl and getGameInfo.
     */
    private class ServiceUrlTemplate extends SsoUrlTemplate {
        public ServiceUrlTemplate(GPCURLBundle bundle) {
            super();
        }

        @Override
        public String buildUrl(String ssoToken) {
            // For game id 100 and token abc this gives
            // dnsUrl/game/service/100?mobile=1&login=1&sso_token=abc&dev_ver=<model>&game_ver=<version
            // name>&game_info=<encoded info>&l=&reset_access_mode=1. With an empty token, only the
            // sso_token part is left out.
            String serviceUrl = dnsUrl +
                    "/game/service/" +
                    GPCConfigurationManager.sharedInstance().configuration().getGameId();
            serviceUrl += "?mobile=1";
            serviceUrl += "&login=1";
            if (!TextUtils.isEmpty(ssoToken)) {
                serviceUrl += "&sso_token=" + ssoToken;
            }
            serviceUrl += "&dev_ver=" + Build.MODEL;
            serviceUrl += "&game_ver=" + DeviceUtil.getAppVersionName(ModulesManager.getContext());
            serviceUrl += "&game_info=" + getGameInfo();
            serviceUrl += "&l=";
            serviceUrl += "&reset_access_mode=1";
            return serviceUrl;
        }
    }

    private class ForumUrlTemplate extends SsoUrlTemplate {
        public ForumUrlTemplate(GPCURLBundle bundle) {
            super();
        }

        @Override
        public String buildUrl(String ssoToken) {
            String forumUrl = dnsUrl +
                    "/game/forum/" +
                    GPCConfigurationManager.sharedInstance().configuration().getGameId();
            // Here reset_access_mode opens the query, so any token follows with an ampersand. The
            // forum URL carries no device details.
            forumUrl += "?reset_access_mode=1";
            if (!TextUtils.isEmpty(ssoToken)) {
                forumUrl += "&sso_token=" + ssoToken;
            }
            return forumUrl;
        }
    }

    private class LivechatUrlTemplate extends SsoUrlTemplate {
        public LivechatUrlTemplate(GPCURLBundle bundle) {
            super();
        }

        @Override
        public String buildUrl(String ssoToken) {
            String livechatUrl = dnsUrl +
                    "/game/livechat/" +
                    GPCConfigurationManager.sharedInstance().configuration().getGameId();
            livechatUrl += "?reset_access_mode=1";
            if (!TextUtils.isEmpty(ssoToken)) {
                livechatUrl += "&sso_token=" + ssoToken;
            }
            livechatUrl += "&game_info=" + getGameInfo();
            return livechatUrl;
        }
    }

    private class PaymentLivechatUrlTemplate extends SsoUrlTemplate {
        public PaymentLivechatUrlTemplate(GPCURLBundle bundle) {
            super();
        }

        @Override
        public String buildUrl(String ssoToken) {
            // Same shape as the live chat URL, with /payment after the game id, e.g.
            // dnsUrl/game/livechat/100/payment?reset_access_mode=1&sso_token=abc&game_info=...
            String url = dnsUrl +
                    "/game/livechat/" +
                    GPCConfigurationManager.sharedInstance().configuration().getGameId() +
                    "/payment";
            url += "?reset_access_mode=1";
            if (!TextUtils.isEmpty(ssoToken)) {
                url += "&sso_token=" + ssoToken;
            }
            url += "&game_info=" + getGameInfo();
            return url;
        }
    }

    /**
     * Subclasses only format the URL; fetchUrl decides which token, if any, they receive.
     */
    public abstract class SsoUrlTemplate {
        public abstract String buildUrl(String ssoToken);

        public void fetchUrl(final GPCURLBundleListener listener) {
            // With no session, the URL is built without a token and reported with a no-error
            // exception.
            if (GPCSessionManager.sharedInstance().currentSession() == null) {
                listener.onComplete(GPCException.noneException(), buildUrl(""));
            } else {
                GPCSessionManager.sharedInstance().currentSession().requestSSOTokenForWeb("GPCSDK_URL_BUNDLE", new GPCSession.GPCRequestSSOTokenForWebListener() {
                    @Override
                    public void onComplete(GPCException error, String ssoToken) {
                        if (error.isOccurred()) {
                            // A failed token request still yields the token-less URL, with the
                            // session's error wrapped under 340102, so the caller can tell the
                            // page will not be logged in.
                            listener.onComplete(GPCException.exception(ErrorCodes.SSO_TOKEN_FAILED_CODE, null, "20", error), buildUrl(""));
                        } else {
                            listener.onComplete(GPCException.noneException(), buildUrl(ssoToken));
                        }
                    }
                });
            }
        }
    }

    /**
     * Set once in the constructor and never reassigned, so the existing instance does not see
     * later changes to the goto web URL.
     */
    private String dnsUrl;
    private static GPCURLBundle instance;

    private GPCURLBundle() {
        this.dnsUrl = ModulesManager.getLocalConfigManager().getWebUrl("goto").URL();
    }

    /**
     * Created on the first call and reused afterwards. That first call needs ModulesManager's
     * local config manager to supply the goto URL.
     */
    public static GPCURLBundle sharedInstance() {
        if (instance == null) {
            instance = new GPCURLBundle();
        }
        return instance;
    }

    public void serviceURL(GPCURLBundleListener listener) {
        new ServiceUrlTemplate(this).fetchUrl(listener);
    }

    public void forumURL(GPCURLBundleListener listener) {
        new ForumUrlTemplate(this).fetchUrl(listener);
    }

    public void livechatURL(GPCURLBundleListener listener) {
        new LivechatUrlTemplate(this).fetchUrl(listener);
    }

    public void paymentLivechatURL(GPCURLBundleListener listener) {
        new PaymentLivechatUrlTemplate(this).fetchUrl(listener);
    }

    /**
     * Returns an empty string when no session exists, otherwise the session's access key.
     */
    private String readAccessKey() {
        if (GPCSessionManager.sharedInstance().currentSession() == null) {
            return "";
        }
        return GPCSessionManager.sharedInstance().currentSession().getAccesskey();
    }

    /**
     * Returns an empty string when no session exists, otherwise the session's user id.
     */
    private String readUserId() {
        if (GPCSessionManager.sharedInstance().currentSession() == null) {
            return "";
        }
        return GPCSessionManager.sharedInstance().currentSession().getUserId();
    }

    /**
     * Builds version:NAME#CODE;device:MAKER,MODEL,DISPLAY;os:android,RELEASE;network:STATE and
     * URL-encodes it as UTF-8, so separators become escapes: version:1.2#5; turns into
     * version%3A1.2%235%3B. If encoding throws, the error is printed and an empty string is
     * returned.
     */
    private String getGameInfo() {
        String verion = "version:" + DeviceUtil.getAppVersionName(ModulesManager.getContext()) + "#" + DeviceUtil.getAppVersionCode(ModulesManager.getContext()) + ";";
        String device = verion + "device:" + Build.MANUFACTURER + "," + Build.MODEL + "," + DeviceUtil.getDeviceDisplay(ModulesManager.getContext()) + ";";
        String os = device + "os:android," + Build.VERSION.RELEASE + ";";
        String networkState = os + "network:" + DeviceUtil.getNetworkState(ModulesManager.getContext());
        String ua = "";
        LogUtils.e("getGameInfo","info:"+networkState);
        try {
            ua = URLEncoder.encode(networkState, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            System.err.println(e);
        }
        return ua;
    }
}

/*
 * Holds one process-wide relay to a host-supplied OperationsCompatProxy. Callers use the wrapper
 * from getProxy, which forwards each call to whatever outsideProxy setProxy last stored. A missing
 * proxy or a thrown exception becomes an empty string, or a "-1" completion for the SSO token
 * request. Setting a proxy also starts GPCI18NHelper with that proxy's game ID, so setProxy must
 * run before the wrapper returns real values.
 */
package com.garbelix.operations.base;

import com.garbelix.sdk.i18n.GPCI18NHelper;
import com.garbelix.operations.OperationsSDKApplication;
import com.garbelix.operations.compact.OperationsCompatProxy;
import com.garbelix.util.LogUtils;

public class CompatProxyManager {

    private static final String TAG = "CompactProxyManager";
    /**
     * Created lazily by sharedInstance and never reset.
     */
    private static CompatProxyManager sInstance;
    public interface ProxyListener {
        void onProxySet(OperationsCompatProxy proxy);
    }
    /**
     * Runs on every setProxy call and calls getGameId directly on the argument, so the argument
     * must not be null.
     */
    private final ProxyListener listener = new ProxyListener() {
        @Override
        public void onProxySet(OperationsCompatProxy proxy) {
            GPCI18NHelper.init(OperationsSDKApplication.sApplication, proxy.getGameId());
        }
    };
    public OperationsCompatProxy outsideProxy;
    /**
     * Wrapper handed out by getProxy; it is built with the instance, so it is never null, and it
     * reads outsideProxy on each call, so a later setProxy takes effect at once.
     */
    public OperationsCompatProxy proxy = new OperationsCompatProxy() {
        @Override
        public String getUserId() {
            String result = "";
            try {
                if (outsideProxy != null) {
                    result = outsideProxy.getUserId();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getUserId error.", e);
            }
            return result;
        }

        @Override
        public String getGameId() {
            String result = "";
            try {
                if (outsideProxy != null) {
                    result = outsideProxy.getGameId();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getGameId error.", e);
            }
            return result;
        }

        @Override
        public String getSecretKey() {
            String result = "";
            try {
                if (outsideProxy != null) {
                    result = outsideProxy.getSecretKey();
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getSecretKey error.", e);
            }
            return result;
        }

        @Override
        public void getSSOTokenForWeb(GetWebSSOTokenListener listener) {
            // nextStep stays true when no outside proxy exists or it throws, so the listener still
            // receives a completion of ("-1", "").
            boolean nextStep = true;
            try {
                if (outsideProxy != null) {
                    outsideProxy.getSSOTokenForWeb(listener);
                    nextStep = false;
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "proxy getSSOTokenForWeb error.", e);
            }
            if (nextStep) {
                listener.onComplete("-1", "");
            }
        }
    };

    /**
     * Synchronized on the class so two threads calling it for the first time cannot each build an
     * instance.
     */
    public static synchronized CompatProxyManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new CompatProxyManager();
        }
        return sInstance;
    }

    public OperationsCompatProxy getProxy() {
        return proxy;
    }

    public void setProxy(OperationsCompatProxy compactProxy) {
        this.outsideProxy = compactProxy;
        if (listener != null) {
            listener.onProxySet(compactProxy);
        }
    }
}

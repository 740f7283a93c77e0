/*
 * Holds one process-wide repayment adapter and forwards payment lifecycle, activity results,
 * product queries, purchases and JavaScript handler registration to it. registerRepayment inspects
 * the given SDK object and wraps it in RepaymentV1, RepaymentV2 or RepaymentV3, so callers need
 * not know the SDK version. Each forwarding method does nothing while no adapter is held. The
 * expected order is registerRepayment, then init and registerJsHandler, and destroy at the end,
 * which releases the adapter and drops both it and the stored activity.
 */
package com.garbelix.tsh.bridge;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.util.LogUtils;

public class GPCBridgeDispatcher {
    private final String TAG = "GPCBridgeDispatcher";

    /**
     * Created once when the class loads, so sharedInstance returns the same object and all fields
     * below are shared by every caller.
     */
    private static final GPCBridgeDispatcher instance = new GPCBridgeDispatcher();

    public static GPCBridgeDispatcher sharedInstance() {
        return instance;
    }

    private Activity activity;

    private GPCBridgeDispatcher() {}

    /**
     * Null until registerRepayment recognises an SDK object; isRepaymentEnable and every guard
     * test this field.
     */
    private IBridgeRepayment repayment;

    /**
     * release runs before the fields are cleared so the adapter can still reach its SDK object;
     * the adapter's own destroy is not called here.
     */
    public void destroy() {
        release();
        repayment = null;
        activity = null;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Destroying this object tears down the whole dispatcher, not only a fraud component.
     */
    private GPCFraudRepayment fraudRepayment = new GPCFraudRepayment() {
        @Override
        public void destroy() {
            GPCBridgeDispatcher.this.destroy();
        }
    };

    /**
     * Returns null while no adapter is registered, so callers must check the result.
     */
    public GPCFraudRepayment getGPCFraudRepayment() {
        return isRepaymentEnable() ? fraudRepayment : null;
    }

    public IBridgeRepayment getRepayment() {
        return repayment;
    }

    /**
     * Does nothing for a null activity or before registration, so it must follow
     * registerRepayment; it uses its argument, not the stored activity.
     */
    public void init(Activity activity) {
        if (activity == null) {
            return;
        }

        if (!isRepaymentEnable()) {
            return;
        }
        repayment.init(activity);

    }

    public boolean isRepaymentEnable() {
        return repayment != null;
    }

    /**
     * Adapter exceptions are logged and swallowed here, as in onQueryProducts and onRepay; the
     * handler and release methods below have no such catch.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (!isRepaymentEnable()) {
                return;
            }
            repayment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            LogUtils.e(TAG, "repayment error.", e);
        }
    }

    public void onQueryProducts() {
        try {
            if (!isRepaymentEnable()) {
                return;
            }
            repayment.queryProducts();
        } catch (Exception e) {
            LogUtils.e(TAG, "repayment error.", e);
        }
    }

    public void onRepay(String productId) {
        try {
            if (!isRepaymentEnable()) {
                return;
            }
            repayment.repay(productId);
        } catch (Exception e) {
            LogUtils.e(TAG, "repayment error.", e);
        }
    }

    public void registerJsHandler(JavaScriptHandlerImpl jsHandler) {
        if (repayment != null) {
            repayment.registerJsHandler(jsHandler);
        }
    }

    public void registerRepayment(Activity activity, Object repayment) {
        this.activity = activity;
        registerRepayment(repayment);
    }

    public void release() {
        if (repayment != null) {
            LogUtils.i(TAG, "GPCBridgeDispatcher repaymentv3 release!");
            repayment.release();
        }
    }

    public void unregisterJsHandler() {
        if (repayment != null) {
            repayment.unregisterJsHandler();
        }
    }

    /**
     * Destroys any previous adapter, then matches the simple names of the interfaces declared by
     * the object's own class. getInterfaces omits interfaces inherited from a superclass, so such
     * objects fall through to the class-name check. Example: a class implementing an interface
     * named IGPCRepaymentV2 gets RepaymentV2; a class named Repayment implementing none of the
     * three gets RepaymentV3 through the fallback.
     */
    public void registerRepayment(Object repayment) {
        if (repayment == null) {
            return;
        }
        if (this.repayment != null) {
            this.repayment.destroy();
        }
        try {
                // get all interfaces
                Class<?>[] interfaces = repayment.getClass().getInterfaces();
                for (Class c : interfaces) {
                    String interfaceName = c.getSimpleName();
                    if ("IGPCRepayment".equals(interfaceName)) {
                        LogUtils.d(TAG, "register v1 by interface");
                        this.repayment = new RepaymentV1(repayment);
                        return;
                    }
                    if ("IGPCRepaymentV2".equals(interfaceName)) {
                        LogUtils.d(TAG, "register v2 by interface");
                        this.repayment = new RepaymentV2(repayment);
                        return;
                    }
                    if ("IRepayment".equals(interfaceName)) {
                        LogUtils.d(TAG, "register v3 by interface");
                        this.repayment = new RepaymentV3(repayment);
                        return;
                    }
                }
            }catch (Exception e){
                LogUtils.e(TAG, e.getMessage());
            }

        // fall back to matching the class name
        if (repayment.getClass().getSimpleName().equals("GPCRepayment")) {
            LogUtils.d(TAG, "register v1");
            this.repayment = new RepaymentV1(repayment);
        } else if (repayment.getClass().getSimpleName().equals("GPCRepaymentV2")) {
            LogUtils.d(TAG, "register v2");
            this.repayment = new RepaymentV2(repayment);
        } else if (repayment.getClass().getSimpleName().equals("Repayment")) {
            LogUtils.d(TAG, "register v3");
            this.repayment = new RepaymentV3(repayment);
        } else {
            LogUtils.e(TAG, "the current repayment is error,the classname is " + repayment.getClass().getSimpleName());
        }

    }
}

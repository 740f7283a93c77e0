/*
 * Adapts the version-two SDK repayment interface to IBridgeRepayment, mirroring RepaymentV1 with
 * the V2 exception, product and item types. Dispatcher calls go to the SDK object, and its
 * callbacks are forwarded to the JavaScript handler held in a field. init must run before
 * purchases so the listener and user-id proxy are in place. release does nothing; destroy is the
 * only teardown.
 */
package com.garbelix.tsh.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.util.LogUtils;
import com.garbelix.sdk.payment.GPCRepaymentCompatProxy;
import com.garbelix.sdk.payment.v2.bridge.GPCExceptionV2;
import com.garbelix.sdk.payment.v2.bridge.GPCProductV2;
import com.garbelix.sdk.payment.v2.bridge.GPCRepaymentItemV2;
import com.garbelix.sdk.payment.v2.bridge.IGPCRepaymentListenerV2;
import com.garbelix.sdk.payment.v2.bridge.IGPCRepaymentV2;
import com.garbelix.sdk.payment.v2.bridge.IQueryRepaymentProductsListenerV2;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepaymentV2 implements IBridgeRepayment {
	private final static String TAG = "RepaymentV2";

	private IGPCRepaymentV2 repayment;

	private JavaScriptHandlerImpl jsHandler;

	/**
	 * The field is set only for IGPCRepaymentV2 instances; any other object leaves it null, and
	 * guarded methods then return at once.
	 */
	public RepaymentV2(Object repayment) {
		if (repayment instanceof IGPCRepaymentV2) {
			this.repayment = (IGPCRepaymentV2) repayment;
		}
	}

	@Override
	public void destroy() {
		// The handler is dropped before the SDK object is destroyed, so no late callback reaches
		// JavaScript.
		jsHandler = null;
		if(repayment != null){
			repayment.destroy();
			repayment = null;
		}
	}

	@Override
	public void init(Activity activity) {
		// Callbacks look up jsHandler at call time, so registering or unregistering the handler
		// after init changes who receives events.
		IGPCRepaymentListenerV2 listener = new IGPCRepaymentListenerV2() {
			@Override
			public void onGatewayFailed(GPCExceptionV2 e, GPCRepaymentItemV2 repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				jsHandler.onGatewayFailed();
			}

			@Override
			public void onRepaymentFailed(GPCExceptionV2 e, GPCRepaymentItemV2 repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				jsHandler.onRepaymentFailed();
			}

			@Override
			public void onTransactionPurchaseFailed(GPCExceptionV2 error, GPCRepaymentItemV2 repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				// 100202: purchase failed, 100204: reported for error code 120704
				int status = 100202;
				// Only an occurred error whose code equals 120704 gives 100204; any other code,
				// including null, keeps 100202.
				if (error.isOccurred() && TextUtils.equals(error.getCode(), "120704")) {
					status = 100204;
				}
				jsHandler.onTransactionPurchaseFailed(status);
			}

			@Override
			public void onTransactionPurchaseFinished(GPCExceptionV2 e, GPCRepaymentItemV2 repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				jsHandler.onTransactionPurchaseFinished();
			}

			@Override
			public void onTransactionPurchasePurchased(GPCExceptionV2 e, GPCRepaymentItemV2 repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				jsHandler.onTransactionPurchasePurchased();
			}

			@Override
			public void onTransactionPurchasePurchasing(GPCExceptionV2 e, GPCRepaymentItemV2 repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				jsHandler.onTransactionPurchasePurchasing();
			}

		};

		// Installed before initialize; each getUserId call asks CompatProxyManager for its current
		// proxy.
		repayment.setRepaymentCompatProxy(new GPCRepaymentCompatProxy() {
			@Override
			public String getUserId() {
				return CompatProxyManager.sharedInstance().getProxy().getUserId();
			}
		});

		repayment.initialize(activity, listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (repayment == null) {
			return;
		}
		repayment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void queryProducts() {
		if (repayment == null) {
			return;
		}
		repayment.queryProducts(new IQueryRepaymentProductsListenerV2() {
			@Override
			public void onQueried(GPCExceptionV2 error, boolean isUnknowResult, List<GPCProductV2> products) {
				if (jsHandler == null) {
					return;
				}
				// 100102: query failed, 100101: query succeeded, 100103: unknown result
				int status = 100102;
				if (error.isNone()) {
					status = 100101;
				}
				// Overrides the success and failure values: with isUnknowResult true the status is
				// 100103 whatever the error says.
				if (isUnknowResult) {
					status = 100103;
				}
				JSONArray productJson = new JSONArray();
				try {
					// Products are read through getters here; a null list is caught below and
					// sends an empty array, and a mid-loop failure keeps entries already added.
					// Price stays in micros and currencySymbol is always empty.
					for (GPCProductV2 p : products) {
						JSONObject jo = new JSONObject();
						jo.put("id", p.getId());
						jo.put("currencyCode", p.getCurrencyCode());
						jo.put("price", p.getPriceAmountMicros());
						jo.put("currencySymbol", "");
						productJson.put(jo);
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "", e);
				}
				jsHandler.onQueried(status, productJson);
			}
		});
	}

	@Override
	public void registerJsHandler(JavaScriptHandlerImpl jsHandler) {
		this.jsHandler = jsHandler;
	}

	@Override
	public void repay(final String productId) {
		if (repayment == null) {
			return;
		}
		// The anonymous item returns the captured productId, null extras and quantity 0; productId
		// is final so the inner class can capture it.
		GPCRepaymentItemV2 item = new GPCRepaymentItemV2() {
			@Override
			public String getId() {
				return productId;
			}

			@Override
			public Map<String, String> extras() {
				return null;
			}

			@Override
			public int getQuantity() {
				return 0;
			}
		};
		repayment.repay(item);
	}

	@Override
	public void unregisterJsHandler() {
		jsHandler = null;
	}

	/**
	 * Nothing to free here; the SDK object is torn down in destroy.
	 */
	@Override
	public void release() {
	}
}

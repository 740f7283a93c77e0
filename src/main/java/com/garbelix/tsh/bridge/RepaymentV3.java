/*
 * Adapts the third SDK repayment variant to IBridgeRepayment, using the same IGPCRepayment types
 * as RepaymentV1 but also passing integer error codes to the JavaScript handler. Failure callbacks
 * and product queries carry the SDK error code along with their status. init must run before
 * purchases to install the listener and user-id proxy. Unlike the other adapters, release destroys
 * the SDK object, and destroy runs unregisterJsHandler, then release, then drops the reference.
 */
package com.garbelix.tsh.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;
import com.garbelix.sdk.payment.GPCRepaymentCompatProxy;
import com.garbelix.sdk.payment.IGPCRepayment;
import com.garbelix.sdk.payment.bean.GPCProduct;
import com.garbelix.sdk.payment.bean.GPCRepaymentItem;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.sdk.payment.listener.IQueryRepaymentProductsListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepaymentV3 implements IBridgeRepayment {
	private final static String TAG = "RepaymentV3";

	private IGPCRepayment repayment;

	private JavaScriptHandlerImpl jsHandler;

	/**
	 * Accepts only IGPCRepayment instances, the same check as RepaymentV1; other objects leave the
	 * field null.
	 */
	public RepaymentV3(Object repayment) {
		if (repayment instanceof IGPCRepayment) {
			this.repayment = (IGPCRepayment)repayment;
		}
	}
	@Override
	public void destroy() {
		// Handler first, so nothing reaches JavaScript while the SDK object is destroyed by
		// release.
		unregisterJsHandler();
		release();
		repayment = null;
	}

	@Override
	public void init(Activity activity) {
		// Callbacks read jsHandler when they fire, so the handler can be set or cleared after
		// init.
		IGPCRepaymentListener listener = new IGPCRepaymentListener() {
			@Override
			public void onGatewayFailed(GPCException e, GPCRepaymentItem repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				// The SDK error code is passed as an integer, in addition to what the other
				// adapters send.
				jsHandler.onGatewayFailed(e.getCodeInteger());
			}

			@Override
			public void onRepaymentFailed(GPCException e, GPCRepaymentItem repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				jsHandler.onRepaymentFailed(e.getCodeInteger());
			}

			@Override
			public void onTransactionPurchaseFailed(GPCException error, GPCRepaymentItem repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				// 100202: purchase failed, 100204: reported for error code 120704
				int status = 100202;
				// A null code never matches, because TextUtils.equals handles null, so such
				// failures report 100202.
				if (error.isOccurred() && TextUtils.equals(error.getCode(), "120704")) {
					status = 100204;
				}
				// Both the mapped status and the raw integer code go to the handler.
				jsHandler.onTransactionPurchaseFailed(status, error.getCodeInteger());
			}

			@Override
			public void onTransactionPurchaseFinished(GPCException e, GPCRepaymentItem repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				jsHandler.onTransactionPurchaseFinished();
			}

			@Override
			public void onTransactionPurchasePurchased(GPCException e, GPCRepaymentItem repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				jsHandler.onTransactionPurchasePurchased();
			}

			@Override
			public void onTransactionPurchasePurchasing(GPCException e, GPCRepaymentItem repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				jsHandler.onTransactionPurchasePurchasing();
			}

		};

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
		repayment.queryProducts(new IQueryRepaymentProductsListener() {
			@Override
			public void onQueried(GPCException error, boolean isUnknowResult, List<GPCProduct> products) {
				if (jsHandler == null) {
					return;
				}
				// Stays 0 unless the error occurred, so JavaScript sees 0 for a successful query.
				int errorCode = 0;
				if (error.isOccurred()) {
					errorCode = error.getCodeInteger();
				}
				// 100102: query failed, 100101: query succeeded, 100103: unknown result
				int status = 100102;
				if (error.isNone()) {
					status = 100101;
				}
				// Applied last, so an unknown result reports 100103 even when the error is none;
				// errorCode is set independently of this.
				if (isUnknowResult) {
					status = 100103;
				}
				JSONArray productJson = new JSONArray();
				try {
					// A null list is caught below and sends an empty array; a mid-loop failure
					// keeps entries already added. Price is in micros and currencySymbol is always
					// empty.
					for (GPCProduct p : products) {
						JSONObject jo = new JSONObject();
						jo.put("id", p.id);
						jo.put("currencyCode", p.currencyCode);
						jo.put("price", p.priceAmountMicros);
						jo.put("currencySymbol", "");
						productJson.put(jo);
					}
				} catch (Exception e) {
					LogUtils.e(TAG, "", e);
				}
				jsHandler.onQueried(status, productJson, errorCode);
			}
		});
	}

	@Override
	public void registerJsHandler(JavaScriptHandlerImpl jsHandler) {
		this.jsHandler = jsHandler;
	}

	/**
	 * Destroys the SDK object but keeps the reference; only destroy sets it to null.
	 */
	@Override
	public void release() {
		LogUtils.i(TAG, "repaymentv3 release!");
		if(repayment != null){
			repayment.destroy();
		}
	}

	@Override
	public void repay(String productId) {
		if (repayment == null) {
			return;
		}
		// Only the id is filled in; other item fields keep their defaults.
		GPCRepaymentItem item = new GPCRepaymentItem();
		item.id = productId;
		repayment.repay(item);
	}

	@Override
	public void unregisterJsHandler() {
		jsHandler = null;
	}
}

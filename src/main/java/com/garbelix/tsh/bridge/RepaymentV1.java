/*
 * Adapts the version-one SDK repayment object to IBridgeRepayment. Dispatcher calls are forwarded
 * to the SDK object, and its purchase and product-query callbacks become calls on the registered
 * JavaScript handler. init must run before purchases so the SDK has its listener and user-id
 * proxy. release is empty here, so teardown happens only in destroy.
 */
package com.garbelix.tsh.bridge;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garbelix.operations.base.CompatProxyManager;
import com.garbelix.operations.base.JavaScriptHandlerImpl;
import com.garbelix.util.LogUtils;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.GPCRepaymentCompatProxy;
import com.garbelix.sdk.payment.IGPCRepayment;
import com.garbelix.sdk.payment.bean.GPCProduct;
import com.garbelix.sdk.payment.bean.GPCRepaymentItem;
import com.garbelix.sdk.payment.listener.IGPCRepaymentListener;
import com.garbelix.sdk.payment.listener.IQueryRepaymentProductsListener;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepaymentV1 implements IBridgeRepayment {
	private final static String TAG = "RepaymentV1";

	private IGPCRepayment repayment;

	private JavaScriptHandlerImpl jsHandler;

	/**
	 * Keeps the object only when it implements IGPCRepayment; otherwise the field stays null and
	 * the null-guarded methods do nothing.
	 */
	public RepaymentV1(Object repayment) {
		if (repayment instanceof IGPCRepayment) {
			this.repayment = (IGPCRepayment) repayment;
		}
	}

    /**
     * Clears the handler first so no callback reaches JavaScript, then destroys and drops the SDK
     * object, turning later guarded calls into no-ops.
     */
    @Override
    public void destroy() {
        jsHandler = null;
        if(repayment != null){
            repayment.destroy();
            repayment = null;
        }
    }

    @Override
	public void init(Activity activity) {
		// Each callback reads jsHandler when it fires, so a handler registered after init still
		// gets events and unregisterJsHandler silences them.
		IGPCRepaymentListener listener = new IGPCRepaymentListener() {
			@Override
			public void onGatewayFailed(GPCException e, GPCRepaymentItem repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				jsHandler.onGatewayFailed();
			}

			@Override
			public void onRepaymentFailed(GPCException e, GPCRepaymentItem repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				jsHandler.onRepaymentFailed();
			}

			@Override
			public void onTransactionPurchaseFailed(GPCException error, GPCRepaymentItem repaymentItem) {
				if (jsHandler == null) {
					return;
				}
				// 100202: purchase failed, 100204: reported for error code 120704
				int status = 100202;
				// TextUtils.equals accepts null, so an occurred error with a null code still
				// reports 100202.
				if (error.isOccurred() && TextUtils.equals(error.getCode(),"120704")){
					status = 100204;
				}
				jsHandler.onTransactionPurchaseFailed(status);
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

		// Set before initialize; the user id is looked up on each call, so it follows whatever
		// proxy CompatProxyManager holds at that moment.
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
				// 100102: query failed, 100101: query succeeded, 100103: unknown result
				int status = 100102;
				if (error.isNone()) {
					status = 100101;
				}
				// Checked last, so an unknown result overrides both: no error with isUnknowResult
				// true reports 100103.
				if (isUnknowResult) {
					status = 100103;
				}
				JSONArray productJson = new JSONArray();
				try {
					// A null list throws inside the try and is caught, so JavaScript receives an
					// empty array; a mid-loop failure keeps entries already added. Price is sent
					// in micros and currencySymbol is always empty.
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
				jsHandler.onQueried(status, productJson);
			}
		});
	}

	@Override
	public void registerJsHandler(JavaScriptHandlerImpl jsHandler) {
		this.jsHandler = jsHandler;
	}

	@Override
	public void repay(String productId) {
		if (repayment == null) {
			return;
		}
		// Only the id is set; other item fields keep their defaults.
		GPCRepaymentItem item = new GPCRepaymentItem();
		item.id = productId;
		repayment.repay(item);
	}

	@Override
	public void unregisterJsHandler() {
		jsHandler = null;
	}

	@Override
	public void release() {
	}
}

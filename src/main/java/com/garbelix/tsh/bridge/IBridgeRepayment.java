/*
 * Common contract over the SDK repayment versions, letting the dispatcher forward lifecycle,
 * activity-result, purchase and product-query calls without knowing which version it holds.
 */
package com.garbelix.tsh.bridge;

import android.app.Activity;
import android.content.Intent;

import com.garbelix.operations.base.JavaScriptHandlerImpl;

public interface IBridgeRepayment {

    void init(Activity activity);

    void destroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void release();

    void registerJsHandler(JavaScriptHandlerImpl jsHandler);

    void unregisterJsHandler();

    void repay(String productId);

    void queryProducts();
}

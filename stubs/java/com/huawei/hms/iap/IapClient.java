// Stand-in for Huawei IAP (com.huawei.hms:iap), which needs HMS Core on a Huawei device.
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.ProductInfo;
import com.huawei.hms.iap.entity.ProductInfoReq;
import com.huawei.hms.iap.entity.ProductInfoResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The IAP client of the stand-in store ({@link StandInStore}). A purchase intent's resolution opens
 * the store's cashier page; its answer (an activity result) is cancelled unless a test set the next
 * purchase to be paid.
 */
public class IapClient {

    public interface PriceType {
        int IN_APP_CONSUMABLE = 0;
        int IN_APP_NONCONSUMABLE = 1;
        int IN_APP_SUBSCRIPTION = 2;
    }

    private final Activity activity;

    IapClient(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always reports success and the device locale's country, where the library fails when no
     * HUAWEI ID is signed in or the account's area is not served.
     */
    public Task<IsEnvReadyResult> isEnvReady() {
        IsEnvReadyResult result = new IsEnvReadyResult();
        result.setReturnCode(OrderStatusCode.ORDER_STATE_SUCCESS);
        result.setCountry(Locale.getDefault().getCountry());
        result.setCarrierId("");
        return Task.forResult(result);
    }

    public Task<ProductInfoResult> obtainProductInfo(ProductInfoReq req) {
        List<ProductInfo> list = new ArrayList<>();
        if (req.getProductIds() != null) {
            for (String id : req.getProductIds()) {
                // Any id gets an entry with an invented price, where the library lists only the
                // products set up for the app.
                list.add(StandInStore.productInfo(id, req.getPriceType()));
            }
        }
        ProductInfoResult result = new ProductInfoResult();
        result.setReturnCode(OrderStatusCode.ORDER_STATE_SUCCESS);
        result.setProductInfoList(list);
        return Task.forResult(result);
    }

    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq req) {
        if (StandInStore.ownedProduct(req.getProductId()) != null && req.getPriceType() == PriceType.IN_APP_CONSUMABLE) {
            return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_OWNED, "Product already owned", null)));
        }
        Intent cashier = StandInStore.cashierIntent(activity.getPackageName(), req);
        PurchaseIntentResult result = new PurchaseIntentResult();
        result.setReturnCode(OrderStatusCode.ORDER_STATE_SUCCESS);
        result.setStatus(new Status(OrderStatusCode.ORDER_STATE_SUCCESS, "success", cashier));
        return Task.forResult(result);
    }

    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        PurchaseResultInfo info = new PurchaseResultInfo();
        info.setReturnCode(data.getIntExtra("returnCode", OrderStatusCode.ORDER_STATE_FAILED));
        info.setInAppPurchaseData(data.getStringExtra("inAppPurchaseData"));
        info.setInAppDataSignature(data.getStringExtra("inAppDataSignature"));
        return info;
    }

    /**
     * Returns every owned purchase of the type in one page and ignores the continuation token.
     */
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq req) {
        OwnedPurchasesResult result = new OwnedPurchasesResult();
        result.setReturnCode(OrderStatusCode.ORDER_STATE_SUCCESS);
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        List<String> items = new ArrayList<>();
        for (String[] owned : StandInStore.owned(req.getPriceType())) {
            items.add(owned[0]);
            data.add(owned[1]);
            signatures.add(owned[2]);
        }
        result.setItemList(items);
        result.setInAppPurchaseDataList(data);
        result.setInAppSignature(signatures);
        return Task.forResult(result);
    }

    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq req) {
        if (!StandInStore.consume(req.getPurchaseToken())) {
            return Task.forException(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "Product not owned", null)));
        }
        ConsumeOwnedPurchaseResult result = new ConsumeOwnedPurchaseResult();
        result.setReturnCode(OrderStatusCode.ORDER_STATE_SUCCESS);
        return Task.forResult(result);
    }
}

/*
 * Loads the payment item list in stages and reports it through an IGPCLoadItemsListener. loadItems
 * starts one cycle guarded by isLoading. Loader callbacks are re-posted onto a single-thread
 * executor, filtered by filterIds, written into the shared PaymentItemsCache, and announced as an
 * intermediate result. After that, composeIfNeeded may add store prices before finishLoading sends
 * the final list and resets state. Failures go through scheduleRetry, whose Timer waits 3 s and
 * later 20 s, and retryLoadItems uses stage to pick which step to repeat. destroy defers releasing
 * resources while a cycle is still running.
 */
package com.garbelix.sdk.payment.flow.composing;

import android.app.Activity;
import android.text.TextUtils;

import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.payment.bean.GPCGameItem;
import com.garbelix.sdk.payment.bean.GPCPaymentClientSkuDetails;
import com.garbelix.sdk.payment.flow.cache.ITEMS_SOURCE;
import com.garbelix.sdk.payment.flow.cache.PaymentItemsCache;
import com.garbelix.sdk.payment.flow.listener.IGPCLoadItemsListener;
import com.garbelix.operations.migrate.utils.common.eventcollection.SDKEventHelper;
import com.garbelix.tsh.pay.bean.GPCPaymentPurchaseLimitation;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 卡片加载管理器，主要负责加载卡片、合成卡片，并更新到卡片缓存
 */
public class GPCPaymentItemsLoadingManager
        implements BasePaymentCardsLoader.GPCPaymentCardsLoadedListener, GPCPaymentItemsComposer.GPCPaymentCardsComposedListener {

    /**
     * 卡片管理TAG
     */
    public static final String TAG = "ItemsLoadingManager";

    /**
     * 卡片加载操作、重试加载卡片等操作所需要用到的线程池参数
     */
    public static final ThreadFactory THREAD_FACTORY =
            new ThreadFactory() {
                // Counter behind the thread names "LoadItemsTask #1", "#2" and so on. It keeps
                // rising because the pool creates a new thread each time its idle one has timed
                // out.
                public final AtomicInteger threadNumber = new AtomicInteger(1);

                @Override
                public Thread newThread(final Runnable r) {
                    LogUtils.d(TAG, "LoadItems newThread");
                    return new Thread(r, "LoadItemsTask #" + threadNumber.getAndIncrement());
                }
            };

    /**
     * 加载卡片时已经重试的次数
     */
    public int retryCount = 0;

    /**
     * 卡片合成器
     */
    public GPCPaymentItemsComposer composer;

    /**
     * 平台卡片加载器
     */
    public GPCPaymentGoogleCardsLoader mGoogleCardsLoader;

    /**
     * 卡片来源提供者
     */
    public PaymentItemsCache itemsProvider;

    /**
     * 卡片加载监听器
     */
    public IGPCLoadItemsListener listener;

    /**
     * 加载卡片中的状态标记
     */
    public AtomicBoolean isLoading = new AtomicBoolean(false);

    /**
     * 管理器销毁状态标记
     */
    public AtomicBoolean isDestroyed = new AtomicBoolean(false);

    /**
     * 卡片购买数量限制
     */
    public int purchaseLimit = GPCPaymentPurchaseLimitation.GPCPaymentPurchaseLimitationNone.getValue();

    /**
     * 重试定时器
     */
    public Timer retryTimer;

    /**
     * SDK初始化时需要支持的游戏币列表
     */
    public List<String> filterIds;

    /**
     * Set by notifyIntermediateResult and cleared by reset. While true, later cache callbacks
     * leave the cache untouched, so items already reported are not replaced by cached ones.
     */
    public boolean isIntermediateReturned = false;

    /**
     * 是否获取Google Play价格
     */
    public boolean googlePlayPriceEnabled;

    /**
     * 卡片加载阶段标记枚举类型
     */
    public enum STAGE {
        NONE,
        /**
         * Set by loadItems, so a failure before composing retries the platform load.
         */
        TO_LOAD_ITEMS_FROM_PLATFORM,
        /**
         * Set only in composeIfNeeded just before composing, so a compose failure retries the
         * compose step.
         */
        TO_LOAD_ITEMS_FROM_STORE
    }

    /**
     * 当前卡片加载阶段，默认为 None
     */
    public STAGE stage = STAGE.NONE;

    /**
     * The capacity of Integer.MAX_VALUE makes execute never reject a task. With one thread, queued
     * tasks run one at a time in submission order.
     */
    public final BlockingQueue<Runnable> taskQueue = new LinkedBlockingQueue<>(Integer.MAX_VALUE);
    /**
     * Field initializers run before the constructor body, so the executor already exists when
     * createComposer hands it to the composer.
     */
    public final Executor executor = createExecutor(taskQueue);

    private static Executor createExecutor(BlockingQueue<Runnable> queue) {
        // One core thread, one maximum thread, and a one-second keep-alive.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, queue, THREAD_FACTORY);
        // Lets the only thread exit after one idle second. THREAD_FACTORY makes a fresh one when
        // the next task arrives.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    /**
     * The purchaseLimit argument only reaches the composer. The purchaseLimit field keeps the
     * "none" limitation value until a load result sets it.
     */
    public GPCPaymentItemsLoadingManager(int purchaseLimit,
                                         Activity activity,
                                         GPCSDKConstant.PaymentType paymentType,
                                         String appID,
                                         String userID,
                                         boolean getGooglePlayPrice,
                                         List<String> targetItems,
                                         PaymentItemsCache cache){
        googlePlayPriceEnabled = getGooglePlayPrice;
        // releaseResources cancels and nulls this timer. After that, scheduleRetry schedules
        // nothing.
        retryTimer = new Timer();
        composer = createComposer(purchaseLimit, activity, paymentType, appID, userID, getGooglePlayPrice, targetItems);
        mGoogleCardsLoader = createGoogleCardsLoader(purchaseLimit, activity, paymentType, appID, userID, getGooglePlayPrice, targetItems);
        itemsProvider = cache;
        filterIds = targetItems;
    }

    /**
     * 卡片加载重试，根据当前加载阶段进行选择
     * 在合成阶段的重试为重新加载Play Store货品
     * 在未合成阶段的重试为重新加载游戏货品
     */
    public void retryLoadItems() {
        // Any stage other than TO_LOAD_ITEMS_FROM_STORE (NONE or the platform stage) repeats the
        // platform load. The store stage recomposes from the items already cached.
        if(STAGE.TO_LOAD_ITEMS_FROM_STORE == stage){
            LogUtils.i(TAG, "retryLoadItems load InStorePrice");
            composeIfNeeded();
        }else {
            LogUtils.i(TAG, "retryLoadItems load IGX items");
            loadItemsFromPlatform();
        }
    }

    /**
     * 卡片加载失败，进行重试
     * 重试计数达到 12 时不再重试，根据每次重试的次数，来设置重试的时间间隔
     *
     * @return 是否成功启动重试
     */
    public boolean scheduleRetry() {
        // A destroyed manager releases resources instead of retrying. Returning false sends
        // callers to finishLoading, which skips the listener when destroyed.
        if (isDestroyed.get()) {
            releaseResources();
            return false;
        }
        // The pre-increment makes the counter reach 12 on the twelfth failure, so at most 11
        // retries are scheduled per cycle; reset puts the counter back to 0.
        if (++retryCount == 12) {
            // Only in the platform stage is an event logged, telling whether the cache holds
            // nothing or cached fallback items. Any Throwable is swallowed so logging cannot stop
            // the finish path.
            if(STAGE.TO_LOAD_ITEMS_FROM_PLATFORM == stage){
                try {
                    if(itemsProvider.getItemsSource() == ITEMS_SOURCE.NONE) {
                        SDKEventHelper.Companion.sdkLog("payment.items.fallflat", "");
                    }else if(itemsProvider.getItemsSource() == ITEMS_SOURCE.LOADED_FROM_CACHE){
                        SDKEventHelper.Companion.sdkLog("payment.items.backup", "");
                    }
                } catch (Throwable e) {
                    // do nothing
                }
            }
            LogUtils.e(TAG, "retry over times!");
            return false;
        }
        LogUtils.d(TAG, "retry times:" + retryCount);
        // 定义Task，先后进行Destroy检查、重新启动加载卡片操作
        TimerTask task =
                new TimerTask() {
                    @Override
                    public void run() {
                        // The manager may be destroyed during the delay, so the check is repeated
                        // on the timer thread.
                        if (!isDestroyed.get()) {
                            retryLoadItems();
                        } else {
                            // No finishLoading follows here, so reset is what clears isLoading and
                            // the listener.
                            reset();
                            releaseResources();
                        }
                    }
                };
        // Retries 1 to 3 wait 3000 ms and retries 4 to 11 wait 20000 ms. Example: all eleven
        // retries take 3×3 + 8×20 = 169 seconds before giving up.
        if (retryCount < 4) {
            // 前几次重试，每次间隔3秒
            if (retryTimer != null) retryTimer.schedule(task, 1000 * 3);
        } else {
            // 之后每次重试间隔20秒
            if (retryTimer != null) retryTimer.schedule(task, 1000 * 20);
        }
        // Returns true even when the timer is null and nothing was scheduled.
        return true;
    }

    /**
     * Of the arguments, only activity, paymentType and purchaseLimit reach the composer, together
     * with the manager's executor.
     */
    public GPCPaymentItemsComposer createComposer(int purchaseLimit,
                                                  Activity activity,
                                                  GPCSDKConstant.PaymentType paymentType,
                                                  String appID,
                                                  String userID,
                                                  boolean getGooglePlayPrice,
                                                  List<String> targetItems){
        return new GPCPaymentItemsComposer(activity, paymentType, purchaseLimit, executor);
    }

    /**
     * Returns the manager to idle so loadItems can start again. isDestroyed, the timer and the
     * cache contents are left as they are.
     */
    public void reset(){
        listener = null;
        retryCount = 0;
        stage = STAGE.NONE;
        isLoading.set(false);
        isIntermediateReturned = false;
    }

    /**
     * 从平台加载卡片
     */
    public void loadItemsFromPlatform() {
        LogUtils.d(TAG, "to platform load items");
        // Each loader callback is re-posted onto the executor, so result handling runs serially on
        // the load thread whatever thread the loader calls back on.
        BasePaymentCardsLoader.GPCPaymentCardsLoadedListener loader =
                new BasePaymentCardsLoader.GPCPaymentCardsLoadedListener() {
                    @Override
                    public void onPaymentCardsLoaded(final GPCException exception, final BasePaymentCardsLoader.Result result) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.d(TAG, "onPaymentCardsLoaded");
                                // Filtering happens only when both lists exist and filterIds is
                                // non-empty. Otherwise the result, even null, is passed on
                                // unchanged.
                                if (result != null && result.getGameItems() != null && result.getGameSubItems() != null
                                        && filterIds != null && filterIds.size() != 0) {
                                    LogUtils.d(TAG, "filter items");
                                    // Sub items come first, then items, then the original purchase
                                    // limit, which is copied through.
                                    BasePaymentCardsLoader.Result resultAfterFilter =
                                            new BasePaymentCardsLoader.Result(filterItems(result.getGameSubItems()),
                                                    filterItems(result.getGameItems()),
                                                    result.getPurchaseLimit());
                                    GPCPaymentItemsLoadingManager.this.onPaymentCardsLoaded(exception, resultAfterFilter);
                                } else {
                                    GPCPaymentItemsLoadingManager.this.onPaymentCardsLoaded(exception, result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onPaymentCardsLoadedWithCache(final GPCException exception, final BasePaymentCardsLoader.Result result) {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.d(TAG, "onPaymentCardsLoadedWithCache");
                                if (result != null && result.getGameItems() != null && result.getGameSubItems() != null
                                        && filterIds != null && filterIds.size() != 0) {
                                    LogUtils.d(TAG, "filter items");
                                    BasePaymentCardsLoader.Result resultAfterFilter =
                                            new BasePaymentCardsLoader.Result(filterItems(result.getGameSubItems()),
                                                    filterItems(result.getGameItems()),
                                                    result.getPurchaseLimit());
                                    GPCPaymentItemsLoadingManager.this.onPaymentCardsLoadedWithCache(exception, resultAfterFilter);
                                } else {
                                    GPCPaymentItemsLoadingManager.this.onPaymentCardsLoadedWithCache(exception, result);
                                }
                            }
                        });
                    }
                };
        // The loader does not retry on its own; retries come from scheduleRetry through
        // retryLoadItems.
        mGoogleCardsLoader.loadItemsWithoutRetry(loader);
    }

    /**
     * 资源释放
     */
    public void releaseResources() {
        // Cancelling the timer drops pending retry tasks, and nulling it turns later schedule
        // calls into no-ops.
        composer.destroy();
        // 取消时进行定时器强制释放
        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }
    }

    /**
     * 返回中间结果
     */
    public void notifyIntermediateResult() {
        LogUtils.d(TAG, "onPaymentItemsIntermediateResult");
        // Set even when there is no listener, so later cache callbacks still skip.
        isIntermediateReturned = true;
        if (listener != null && !isDestroyed.get()) {
            // This is the same callback used for the final result, so a listener can be called
            // twice per cycle: intermediate first, final later.
            listener.onPaymentItemsLoadFinished(
                    GPCException.noneException(), itemsProvider.getItemList());
        }
    }

    public GPCPaymentGoogleCardsLoader createGoogleCardsLoader(int purchaseLimit,
                                                               Activity activity,
                                                               GPCSDKConstant.PaymentType paymentType,
                                                               String appID,
                                                               String userID,
                                                               boolean getGooglePlayPrice,
                                                               List<String> targetItems){
        return new GPCPaymentGoogleCardsLoader(appID, userID);
    }

    /**
     * 销毁管理器，未在加载时立即释放资源
     */
    public void destroy() {
        // compareAndSet makes repeated destroy calls harmless. While loading, release happens
        // later in finishLoading, scheduleRetry or the retry task.
        if (isDestroyed.compareAndSet(false, true)) {
            if (!isLoading.get()) {
                releaseResources();
            }
        }
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }

    /**
     * 加载卡片操作
     *
     * @param listener 监听器
     * @return 是否成功启动加载操作，卡片正在加载操作时，会直接返回false,管理器已经处于destroy状态时，也返回false
     */
    public boolean loadItems(final IGPCLoadItemsListener listener) {
        LogUtils.i(TAG, "loadItems");
        // compareAndSet lets only one caller start a cycle; a second call while a cycle runs
        // returns false.
        if (!isLoading.compareAndSet(false, true) || isDestroyed.get()) {
            LogUtils.d(TAG, "Disable point card loading when a loading task already exists or Manager is destroyed.");
            return false;
        }
        this.listener = listener;
        // Stage is set before loading so any retry repeats the platform load.
        stage = STAGE.TO_LOAD_ITEMS_FROM_PLATFORM;
        loadItemsFromPlatform();
        return true;
    }

    /**
     * 卡片合成完成回调
     *
     * @param error 错误信息
     * @param items 卡片列表
     */
    @Override
    public void onPaymentCardsComposed(GPCException error, List<GPCPaymentClientSkuDetails> items) {
        // When compose retries run out, the finish reports no error, so the listener gets the
        // platform items already cached rather than a failure.
        if (error.isOccurred()) {
            LogUtils.e(TAG, "onPaymentCardsComposed error.isOccurred:" + retryCount);
            if (!scheduleRetry()) {
                finishLoading(GPCException.noneException());
            }
        } else {
            // Passes true here, where composeFromCacheIfNeeded passes false.
            itemsProvider.updateSkuDetails(items, true);
            LogUtils.i(TAG, "get item list finish");
            finishLoading(error);
        }
        LogUtils.d(TAG, "compose end");
    }

    /**
     * SDK卡片加载回调，包括游戏卡片和sku卡片
     */
    @Override
    public void onPaymentCardsLoaded(GPCException error, BasePaymentCardsLoader.Result result) {
        LogUtils.i(TAG, "onPaymentCardsLoaded");
        // On error the cache is untouched; the method only schedules a retry or finishes with the
        // error.
        if (error.isOccurred()) {
            LogUtils.e(TAG, "onPaymentCardsLoaded error.isOccurred:" + error.getReadableUniqueCode());
            if (!scheduleRetry()) {
                LogUtils.i(TAG, "onPaymentCardsLoaded retryLoad out of times");
                finishLoading(error);
            }
            return;
        }
        purchaseLimit = result.getPurchaseLimit();
        // Order: fill the cache, merge cached store prices, report the intermediate list, then
        // compose fresh prices, which ends in finishLoading.
        updateItems(ITEMS_SOURCE.LOADED_FROM_NETWORK, result.getGameSubItems(), result.getGameItems());
        composeFromCacheIfNeeded();
        notifyIntermediateResult();

        composeIfNeeded();
    }

    @Override
    public void onPaymentCardsLoadedWithCache(GPCException error, BasePaymentCardsLoader.Result result) {
        LogUtils.i(TAG, "onPaymentCardsLoadedWithCache error.isOccurred:" + error.getReadableUniqueCode());
        // A cache result always counts as a failure, so a network retry is scheduled first. Cached
        // data fills the cache only if that retry was scheduled and no intermediate result was
        // sent; once retries run out, the error is reported along with whatever the cache holds.
        if (!scheduleRetry()) {
            LogUtils.i(TAG, "onPaymentCardsLoadedWithCache retryLoad out of times");
            finishLoading(error);
        }else if(isIntermediateReturned){
            LogUtils.i(TAG, "isIntermediateReturned:" + isIntermediateReturned);
        }else {
            purchaseLimit = result.getPurchaseLimit();
            updateItems(ITEMS_SOURCE.LOADED_FROM_CACHE, result.getGameSubItems(), result.getGameItems());
            composeFromCacheIfNeeded();
            notifyIntermediateResult();
        }
    }

    public void setGetGooglePlayPrice(boolean flag) {
        googlePlayPriceEnabled = flag;
    }

    /**
     * 在网络或缓存获取到卡片数据之后，有需要的话，进行本地合成操作，并异步更新卡片原数据
     */
    public void composeIfNeeded() {
        LogUtils.i(TAG, "composeIfNeed");
        LogUtils.d(TAG, "isGetThirdPlatormPrice:" + googlePlayPriceEnabled);
        // Composes only when store prices are enabled and the cache allows it. Otherwise the cycle
        // finishes at once with no error.
        if (googlePlayPriceEnabled && itemsProvider.canComposeItems()) {
            // Switching stage first makes a compose failure retry the compose step rather than the
            // platform load.
            stage = STAGE.TO_LOAD_ITEMS_FROM_STORE;
            composer.compose(itemsProvider.getSubItems(), itemsProvider.getItems(), this);
        } else {
            finishLoading(GPCException.noneException());
        }
    }

    public void composeFromCacheIfNeeded(){
        LogUtils.i(TAG, "composeFromCacheIfNeed");
        LogUtils.d(TAG, "isGetThirdPlatormPrice:" + googlePlayPriceEnabled);
        if (googlePlayPriceEnabled){
            // The composer's cached result is read synchronously here and written with false.
            List<GPCPaymentClientSkuDetails> skuList = composer.composeFromCache();
            itemsProvider.updateSkuDetails(skuList,false);
        }
    }

    /**
     * 装填ItemsProvider数据
     */
    public void updateItems(ITEMS_SOURCE source, List<GPCGameItem> subItems,
                            List<GPCGameItem> items) {
        // The source is set before the items; scheduleRetry reads it to choose which event to log.
        itemsProvider.setSource(source);
        itemsProvider.setGameItems(items, subItems);
    }

    /**
     * 卡片加载完成操作
     */
    public void finishLoading(GPCException error) {
        LogUtils.i(TAG, "onLoadFinished");
        // The listener is skipped once destroyed, though reset still clears it.
        if (listener != null && !isDestroyed.get()) {
            LogUtils.d(TAG, "onLoadFinished--(listener != null)");
            listener.onPaymentItemsLoadFinished(error, itemsProvider.getItemList());
        }
        if (isDestroyed.get()) {
            releaseResources();
        }
        // reset runs after the listener returns, so a loadItems call made inside the callback
        // still sees isLoading true and returns false.
        reset();
    }

    /**
     * 在sdk初始化时filter内的游戏币内容
     *
     * @param sourceList list of gpcgamecard
     * @return filtered list
     */
    public ArrayList<GPCGameItem> filterItems(ArrayList<GPCGameItem> sourceList) {

        // With null or empty filterIds, or a null list, the same sourceList is returned
        // unfiltered.
        if (filterIds != null && filterIds.size() > 0 && sourceList != null) {

            ArrayList<GPCGameItem> filteredCards = new ArrayList<>();
            boolean hasFoundItem;

            // Each item is compared with every id as the string of item.getId(), and source order
            // is kept. Example: filterIds ["5","5"] adds an item with id 5 twice, while an
            // unmatched item with category 11 is kept once.
            for (GPCGameItem item : sourceList) {
                hasFoundItem = false;
                for (String id : filterIds) {
                    LogUtils.d(TAG, "finding need item from all items:" + id);
                    // Null or empty ids never match.
                    if (!TextUtils.isEmpty(id)) {
                        if (id.equals(item.getId() + "")) {
                            LogUtils.d(TAG, "find need item : " + id);
                            filteredCards.add(item);
                            hasFoundItem = true;
                        }
                    }
                }
                if (!hasFoundItem && item.getCategory() == 11) {
                    filteredCards.add(item);
                }
            }
            return filteredCards;
        }

        LogUtils.d(TAG, "find all items ");
        return sourceList;
    }
}

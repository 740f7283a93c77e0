/*
 * Runs SDKTaskRunnable work on background thread pools and reports each outcome to an optional
 * SDKTaskResultListener. The GPCException it passes is the none value on success, ERROR_TASK when
 * the task throws, or ERROR_EXECUTOR when the pool refuses the task. Time-consuming work goes to
 * one static pool with an unbounded queue, shared by all instances. Frequent work goes to a pool
 * built per instance, but every such pool uses the same static bounded queue. Listeners run on the
 * pool thread, not the main thread; sMainHandler posts work back to the main looper.
 */
package com.garbelix.util;

import android.os.Handler;
import android.os.Looper;

import com.garbelix.sdk.error.GPCException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * descriptor:异步任务工具
 */

public class SDKTask {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * With 4 processors this gives 5 core threads and, on the next line, a maximum of 9 threads.
     */
    private final static int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    /**
     * Threads above the core count exit after 1 second idle, per the TimeUnit.SECONDS passed to
     * both pools.
     */
    private static final int KEEP_ALIVE = 1;
    private final Executor THREAD_POOL_EXECUTOR;

    /**
     * With a queue this large, ThreadPoolExecutor queues tasks instead of adding threads, so this
     * pool stays at CORE_POOL_SIZE threads in practice.
     */
    private static final BlockingQueue<Runnable> sSinglePoolWorkQueue =
            new LinkedBlockingQueue<>(Integer.MAX_VALUE);

    /**
     * Capacity 10: once the core threads are busy and 10 tasks wait, threads are added up to the
     * maximum, and after that execute throws RejectedExecutionException. With one instance and 4
     * processors, 5 + 10 + 4 = 19 tasks fit and the 20th is rejected.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<>(10);

    private static final ThreadFactory sSinglePoolThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            LogUtils.d(TAG, "TimeConsumingTask newThread");
            return new Thread(r, "TimeConsumingTask #" + mCount.getAndIncrement());
        }
    };

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            LogUtils.d(TAG, "FrequentlyTask newThread");
            return new Thread(r, "FrequentlyTask #" + mCount.getAndIncrement());
        }
    };

    private final static String TAG = "SDKTask";

    public final static String ERROR_TASK = "10001";
    public final static String ERROR_EXECUTOR = "10002";

    /**
     * Declared after its queue and thread factory because static fields initialise in text order;
     * placing it above them would pass nulls to the constructor.
     */
    private static final Executor SINGLE_INSTANCE_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
            KEEP_ALIVE, TimeUnit.SECONDS, sSinglePoolWorkQueue, sSinglePoolThreadFactory);

    public SDKTask() {
        // Each instance builds its own executor, but all of them draw from the same static
        // sPoolWorkQueue.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE,
                KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
    }

    /**
     * 频繁调用
     *
     * @param task           异步任务回调
     * @param resultListener 返回监听
     * @param <R>            泛型
     */
    public <R> void excuteForFrequently(SDKTaskRunnable<R> task, final SDKTaskResultListener<R> resultListener) {
        excute(THREAD_POOL_EXECUTOR, task, resultListener);
    }

    /**
     * 耗时任务
     *
     * @param task           异步任务回调
     * @param resultListener 返回监听
     * @param <R>            泛型
     */
    public <R> void excuteForTimeConsuming(SDKTaskRunnable<R> task, final SDKTaskResultListener<R> resultListener) {
        excute(SINGLE_INSTANCE_EXECUTOR, task, resultListener);
    }

    /**
     * 在主线程执行
     *
     * @param runnable 运行的参数
     */
    public void excuteInMainLooper(Runnable runnable) {
        // Queues the runnable on the main thread and returns immediately, without waiting for it
        // to run.
        sMainHandler.post(runnable);
    }

    /**
     * 主线程的handler
     */
    public static Handler sMainHandler = new Handler(Looper.getMainLooper());


    /**
     * @param services       线程池
     * @param task           任务实现体
     * @param resultListener 结果监听器
     * @param <R>            泛型
     */
    private <R> void excute(Executor services, final SDKTaskRunnable<R> task, final SDKTaskResultListener<R> resultListener) {
        try {
            services.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Runs on the pool thread; an exception thrown here is logged and reported
                        // as ERROR_TASK with a null result.
                        R result = task.run();
                        if (resultListener != null) {
                            resultListener.onResult(GPCException.noneException(), result);
                        }
                    } catch (Exception e) {
                        LogUtils.e(TAG, "", e);
                        if (resultListener != null) {
                            resultListener.onResult(GPCException.exception(ERROR_TASK), null);
                        }
                    }

                }
            });
        } catch (Exception e) {
            // Catches the RejectedExecutionException raised when the pool is saturated; in that
            // case the listener is called on the caller's own thread.
            LogUtils.e(TAG, "", e);
            if (resultListener != null) {
                resultListener.onResult(GPCException.exception(ERROR_EXECUTOR), null);
            }
        }
    }


    /**
     * Work run off the caller's thread; any Exception it throws becomes ERROR_TASK.
     */
    public interface SDKTaskRunnable<R> {
        public R run() throws Exception;
    }

    public interface SDKTaskResultListener<R> {
        /**
         * exception 异常
         * result 返回值
         */
        public void onResult(GPCException exception, R result);
    }

}

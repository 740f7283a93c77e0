/*
 * Records named conversion actions, keeps a per-action send status in shared preferences, and
 * reports each action by HTTP POST from a background worker thread. A single process-wide instance
 * is set up by startTracker, which must run before any event is sent. It reloads actions still
 * marked for retry and starts the worker if a referrer is already stored and the device is online.
 * Callers then queue actions through sendInstallEvent or sendActionEvent. The worker waits on a
 * latch until a referrer is saved or a timeout passes, then drains the shared queue, retrying with
 * a growing delay and saving each server status. Manifest meta-data can override the URL, app
 * token, timeouts and retry limit.
 */
package jp.quatenex.line.freecoins.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks conversion events and reports them to the LINE Free Coins server.
 */
public class LineTracker {
    private static final String REQUEST_URL = "https://api.freecoin.line.quatenex.jp/v1/cv";
    private static final int CONNECTION_TIMEOUT = 10000;
    private static final int SOCKET_TIMEOUT = 10000;
    /**
     * 1000 * 60 * 2 = 120000 ms, so by default the worker waits up to two minutes for a referrer;
     * Line.ReferrerTimeout overrides it.
     */
    private static final int REFERRER_TIMEOUT = 1000 * 60 * 2;
    /**
     * Default retry limit, overridable through Line.RetryNum. It caps the single shared counter,
     * not a per-action count.
     */
    private static final int RETRY_NUM = 20;

    /**
     * Created lazily by getInstance and cleared by stopTracker, so the next getInstance builds a
     * fresh instance with a new latch and an empty queue.
     */
    private static LineTracker sInstance;
    private boolean isDebug = false;

    /**
     * One counter for every action in a run, reset to zero by startTracker. It is volatile because
     * the worker thread reads and increments it.
     */
    private volatile int mRetryCount = 0;
    /**
     * Set by stopTracker and by the no-referrer path. The worker checks it before each action, and
     * sendEvent checks it before queueing.
     */
    private volatile boolean isCancelled;
    /**
     * mRefLock serialises reads and writes of the stored referrer; mStatusLock does the same for
     * per-action status entries.
     */
    private ReentrantLock mRefLock;
    private ReentrantLock mStatusLock;

    private Thread mThread;
    // Referrer
    private String mReferrer;
    /**
     * Count of one. It is released by setReferrer, or by sendUndoneTasks when a referrer is
     * already stored. Once released it stays open, so later awaits return at once.
     */
    private CountDownLatch mReferrerLatch;

    private Context mContext;
    private String mPackageName;
    private Bundle mMetaData;

    /**
     * Shared by caller threads and the worker. The head is the action being sent, and it is
     * removed only when it is done or retries run out.
     */
    private Queue<String> mTasks;

    public static final String ACTION_INSTALL = "install";

    /**
     * Stored status values per action; getStatus reports -1 when an action has no entry.
     */
    public static final int RETRY = 0;
    public static final int DONE = 1;

    /**
     * mStart is set in the constructor and mEnd when the worker passes the latch. Their difference
     * is sent as reftime.
     */
    private long mStart = 0;
    private long mEnd = 0;

    private LineTracker() {
        mStart = System.currentTimeMillis();
        CLog.d("LineTracker constructor");
        mRefLock = new ReentrantLock();
        mStatusLock = new ReentrantLock();
        mReferrerLatch = new CountDownLatch(1);
        mTasks = new ConcurrentLinkedQueue<String>();
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized LineTracker getInstance() {
        CLog.d("getInstance : sInstance is null?" + (sInstance == null));

        if (sInstance == null) {
            sInstance = new LineTracker();
        }
        return sInstance;
    }

    /**
     * Start Tracking
     * 
     * @param context any context; its application context is kept.
     */
    public static void startTracker(Context context) {
        CLog.ld("Line Free Coins Tracker has been started.");

        if (context == null) {
            CLog.le("startTracker(Context context): Illegal Argument. context can not be null");
        }

        // The context must be set first, because the preference and connectivity lookups in
        // sendUndoneTasks all go through mContext.
        getInstance().setContext(context.getApplicationContext());
        // Each start begins with a full retry budget and clears any earlier cancellation flag.
        getInstance().setRetryCount(0);
        getInstance().setCancelled(false);
        // Meta-data must be loaded before any request is built. If the lookup fails, mMetaData
        // stays null and every getMeta call falls back to its default.
        getInstance().setMetaData(context);
        getInstance().setPackageName(context);
        // resend tasks before sending install event
        getInstance().sendUndoneTasks();
    }

    private void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    private void setPackageName(Context context) {
        mPackageName = context.getPackageName();
    }

    private void setMetaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            mMetaData = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            CLog.d("Failed to load meta-data: " + e.getMessage());
        }
    }

    private void setRetryCount(int i) {
        mRetryCount = i;
    }

    private void setCancelled(boolean cancel) {
        isCancelled = cancel;
    }

    /**
     * With no stored referrer it returns before touching the latch or the queue. Queued work then
     * waits for a later sendEvent, and its worker blocks until setReferrer runs or the timeout
     * passes.
     */
    private void sendUndoneTasks() {
        mReferrer = getReferrer();
        if (mReferrer == null) {
            return;
        }
        // A referrer is already known, so any worker can proceed without waiting.
        mReferrerLatch.countDown();
        // The worker stores this value after a timed-out wait. From then on, every later start
        // cancels tracking immediately.
        if (mReferrer.equals("no_referrer")) {
            isCancelled = true;
            CLog.ld("Event not sent.Free Coins referrer was not found.");
        } else {
            // Adds every action whose stored status is RETRY, so failures from earlier runs are
            // sent before new events.
            getUndoneTasks(mTasks);

            // ready to start a new thread
            try {
                CLog.d("mTask size:" + mTasks.size());

                // While offline, the reloaded actions stay queued in memory. A later sendEvent
                // made while online starts the worker that sends them.
                if (!isOnline()) {
                    CLog.ld("Event not Sent. Offline");
                    return;
                }

                if (mTasks.size() > 0) {
                    // Starts a worker only when none exists or the previous one has finished, so a
                    // running worker is never duplicated by this path.
                    if (mThread == null || mThread.getState() == Thread.State.TERMINATED) {
                        mThread = new Thread(new ConversionTask());
                        mThread.start();
                    }
                }
            } catch (RuntimeException e) {
                // Runtime errors are rethrown only in debug mode; otherwise they are swallowed.
                if (isDebug) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }
    }

    public static void showLog(boolean enable) {
        CLog.showLog(enable);
    }

    public static void stopTracker() {
        CLog.d("stopTracker");
        if (sInstance != null) {
            // The old instance's worker sees the flag before its next action and stops. An
            // in-flight request or retry sleep still completes.
            sInstance.isCancelled = true;
        }
        sInstance = null;
    }

    public void sendInstallEvent() {
        CLog.d("sendInstallEvent");
        sendEvent(ACTION_INSTALL);
    }

    /**
     * Regards as a conversion event and sends a request to LINE server.
     * 
     * @param action action code of the event
     */
    public void sendActionEvent(String action) {
        CLog.d("sendActionEvent:" + action);
        sendEvent(action);
    }

    /**
     * Gets the referrer stored in the preferences.
     * 
     * @return referrer
     */
    public String getReferrer() {
        // Re-reads preferences on every call and overwrites mReferrer. The result is null when
        // nothing has been saved yet.
        CLog.d("getReferrer is called:" + mReferrer);
        mRefLock.lock();
        try {
            final String PREF_KEY = "LINE_referrer_pref";
            SharedPreferences pref = mContext.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            mReferrer = pref.getString("referrer", null);
            CLog.d("getReferrer:" + mReferrer);
        } finally {
            mRefLock.unlock();
        }
        return mReferrer;
    }

    /**
     * Uses the caller's context rather than mContext, so it can run before startTracker has set
     * one.
     */
    public void setReferrer(String referrer, android.content.Context context) {
        CLog.d("setReferrer is called:" + referrer);
        mRefLock.lock();

        try {
            mReferrer = referrer;
            final String PREF_KEY = "LINE_referrer_pref";
            SharedPreferences pref = context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

            CLog.d("setReferrer: ref=" + pref.getString("referrer", null));

            SharedPreferences.Editor spe = pref.edit();
            spe.putString("referrer", referrer);
            // commit writes synchronously before the latch is released, so the worker's later
            // getReferrer reads the new value.
            spe.commit();
            mReferrerLatch.countDown();
        } finally {
            mRefLock.unlock();
        }
        CLog.d("referrer is saved to Pref:" + referrer);
    }

    /**
     * Synchronized so that the check of mThread and the start of a new worker are serialised among
     * callers of this method.
     */
    private synchronized void sendEvent(String action) {
        if (mContext == null) {
            throw new IllegalStateException("You must call LineTracker.startTracker(Context context) before sending event.");
        }
        CLog.d("sendEvent: action=" + action);

        if (isCancelled) {
            CLog.d("sendEvent: isCancelled");
            return;
        }

        int status = getStatus(action);
        CLog.d("sendEvent: status=" + status);
        // Only a missing entry (-1) goes on. For example, a stored 1 (DONE) or 0 (RETRY) returns
        // here, so an action is queued at most once per stored state.
        if (status >= 0) {
            return;
        }

        // add a task to teh queue for requesting extra coins conversion.
        addTaskToQueue(action);

        // if no connection, do not start a thread.
        // subsequent tasks and install event will be sent
        // first when a user opens an app online
        try {
            if (isOnline()) {
                CLog.d("sendEvent: online");
                if (mThread == null || mThread.getState() == Thread.State.TERMINATED) {
                    mThread = new Thread(new ConversionTask());
                    mThread.start();
                }
            } else {
                CLog.ld("Event Not Sent. offline");
            }
        } catch (RuntimeException e) {
            if (isDebug) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private void addTaskToQueue(String action) {
        CLog.d("addTaskToQueue: action=" + action);
        // RETRY is persisted before the action is queued, so if the process dies the action is
        // reloaded by getUndoneTasks on the next start.
        saveStatus(action, RETRY);

        // Prevents duplicate entries when the same action is raised again or was already reloaded
        // from preferences.
        if (!mTasks.contains(action)) {
            mTasks.add(action);
        }
    }

    /**
     * Scans every entry in the status preferences and looks only at Integer values. DONE entries
     * are skipped; RETRY entries are appended if absent; -1 and other values are ignored. The
     * order follows the map's iteration order, and the passed queue itself is mutated.
     */
    private Queue<String> getUndoneTasks(Queue<String> tasks) {

        final String PREF_KEY = "LINE_sdk_pref";
        SharedPreferences pref = mContext.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
        Map<String, ?> map = pref.getAll();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                String action = entry.getKey();
                int value = (Integer) entry.getValue();
                switch (value) {
                    case DONE:
                        CLog.d(action + "is aready sent. no need to request");
                        break;
                    case RETRY:
                        if (!tasks.contains(action)) {
                            tasks.add(action);
                        }
                        CLog.d(action + " retry ");
                        break;
                }
            }
        }
        return tasks;
    }

    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    private void saveStatus(String action, int status) {
        CLog.d("saveStatus(action=" + action + ", status=" + status + ")");
        mStatusLock.lock();
        try {
            final String PREF_KEY = "LINE_sdk_pref";
            SharedPreferences pref = mContext.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);

            SharedPreferences.Editor spe = pref.edit();
            spe.putInt(action, status);
            spe.commit();
        } finally {
            mStatusLock.unlock();
        }
    }

    /**
     * Returns -1 when the action has never been stored. It needs mContext, so it fails before
     * startTracker.
     */
    public int getStatus(String action) {
        CLog.d("getStatus(action=" + action + ")");
        mStatusLock.lock();
        try {
            final String PREF_KEY = "LINE_sdk_pref";
            SharedPreferences pref = mContext.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
            return pref.getInt(action, -1);
        } finally {
            mStatusLock.unlock();
        }
    }

    private int getMetaInt(String key, Integer defaultValue) {
        // Bundle.getInt yields 0 for a missing or non-integer key, so 0 means "use the default".
        // For example, an absent Line.RetryNum gives 20, and a configured 0 cannot be expressed.
        int val = mMetaData != null ? mMetaData.getInt(key) : 0;
        return (val == 0) ? defaultValue : val;
    }

    private String getMetaString(String key, String defaultValue) {
        String val = mMetaData != null ? mMetaData.getString(key) : null;
        // Both missing and empty strings fall back. For example, with no Line.ApplicationToken the
        // token sent is "".
        return TextUtils.isEmpty(val) ? defaultValue : val;
    }

    private String getBenchTime() {

        return String.valueOf(mEnd - mStart);
    }

    /**
     * Sends a conversion request to LINE Server
     * 
     * @return map
     */
    private HashMap<String, String> requestConversion(String action) {
        HashMap<String, String> map = null;
        String json = null;
        try {
            // A new client and connection manager are built for each request.
            DefaultHttpClient httpClient = getDefaultHttpClient();
            HttpPost post = new HttpPost(getMetaString("Line.RequestUrl", REQUEST_URL));
            List<NameValuePair> params = new ArrayList<NameValuePair>();

            CLog.d("getReferrer():" + getReferrer());

            String appToken = getMetaString("Line.ApplicationToken", "");

            // getReferrer re-reads preferences, so the digest is the most recently saved referrer.
            params.add(new BasicNameValuePair("digest", getReferrer()));
            params.add(new BasicNameValuePair("action", action));
            params.add(new BasicNameValuePair("apptoken", appToken));
            params.add(new BasicNameValuePair("pkgname", mPackageName));
            params.add(new BasicNameValuePair("reftime", getBenchTime()));
            // The shared counter is sent, so the value counts retries made in this run across all
            // actions, not only this one.
            params.add(new BasicNameValuePair("retry", String.valueOf(mRetryCount)));
            params.add(new BasicNameValuePair("sdk_version", "1.1.4"));

            // Fills the SDK version, package name, app token, OS release, language code, device
            // model and build ID into one header string.
            String ua = String.format("LineFreeCoinsSDK/%s; %s/%s (Linux; U; Android %s; %s; %s Build/%s)",
                    "1.1.4",
                    mPackageName,
                    appToken,
                    Build.VERSION.RELEASE,
                    Locale.getDefault().getLanguage(),
                    Build.MODEL,
                    Build.ID);
            post.addHeader("User-Agent", ua);

            post.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
            HttpResponse response = httpClient.execute(post);

            int statusCode = response.getStatusLine().getStatusCode();
            CLog.d("status code:" + statusCode);
            if (statusCode == 200) {

                // The whole body is buffered in memory; toString decodes it with the platform
                // default charset.
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                response.getEntity().writeTo(os);
                json = os.toString();
                os.close();

                // parse json data
                if (json != null) {
                    map = parseConversionResult(json);
                }

            }
            CLog.d("json:" + json);
        } catch (UnsupportedEncodingException e) {
            CLog.d("UnsupportedEncodingException");
            if (isDebug) {
                e.printStackTrace();
            }
        } catch (ClientProtocolException e) {
            CLog.d("ClientProtocolException");
            if (isDebug) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            CLog.d("IOExceptoin:" + e.getClass().getSimpleName());
            if (isDebug) {
                e.printStackTrace();
            }
        } catch (RuntimeException e) {
            if (isDebug) {
                e.printStackTrace();
                throw e;
            }

        }
        return map;
    }

    /**
     * Parses json data to get and return extra-coin result and action code.
     * 
     * { "response": { "status": 1, "result": "200 OK", "action": "install" }, }
     * 
     * @param json data
     * @return map
     */
    private HashMap<String, String> parseConversionResult(String json) {
        HashMap<String, String> map = null;
        try {
            String status;
            String action;

            map = new HashMap<String, String>();
            JSONObject jsonObject = new JSONObject(json);
            JSONObject responseObject = jsonObject.getJSONObject("response");

            status = responseObject.getString("status");
            action = responseObject.getString("action");
            String result = responseObject.getString("result");
            map.put(action, status);
            CLog.d("status :" + status + ", action:" + action + ", result:" + result);

        } catch (JSONException e) {
            CLog.d("JSONExecption");
            if (isDebug) {
                e.printStackTrace();
            }
        }
        return map;
    }

    private DefaultHttpClient getDefaultHttpClient() {

        HttpParams params = new BasicHttpParams();

        // Both timeouts default to 10000 ms unless meta-data gives a non-zero value.
        int timeout = getMetaInt("Line.ConnectionTimeout", CONNECTION_TIMEOUT);
        HttpConnectionParams.setConnectionTimeout(params, timeout);

        int socketTimeout = getMetaInt("Line.SocketTimeout", SOCKET_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, socketTimeout);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        // Registers plain and TLS schemes on their standard ports so the client can use either URL
        // form.
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);

        return new DefaultHttpClient(cm, params);
    }

    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // True only when there is an active network that reports itself connected.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Worker body. It runs on mThread and shares the queue, flags, counter and referrer with the
     * calling threads.
     */
    private class ConversionTask implements Runnable {

        public void run() {
            CLog.d("ConversionTask referrer:" + mReferrer);

            // wait until a referrer is available or the timeout passes
            synchronized (this) {
                try {
                    // Returns after the latch opens or the timeout passes. Either way the loop
                    // continues, and mReferrer decides whether anything is sent.
                    mReferrerLatch.await(getMetaInt("Line.ReferrerTimeout", REFERRER_TIMEOUT), TimeUnit.MILLISECONDS);
                    mEnd = System.currentTimeMillis();
                } catch (InterruptedException e) {
                    CLog.d("interrupted");
                    if (isDebug) {
                        e.printStackTrace();
                    }
                    // An interrupted wait ends the worker without sending, and queued actions stay
                    // queued.
                    return;
                }
            }
            CLog.d("referrerLatch size end");
            try {
                while (!isCancelled && mTasks.size() > 0) {

                    // peek rather than poll keeps the action at the head until it is finished, so
                    // a retry resends the same action.
                    String action = mTasks.peek();
                    if (mReferrer != null && !mReferrer.equals("no_referrer")) {
                        CLog.ld("Sending event. action code=" + action);
                        CLog.d("ConversionTask is called action=" + action);
                        int status = RETRY;
                        Map<String, String> map = requestConversion(action);
                        if (map != null) {
                            // Turns the server's status text into the stored code; with a null map
                            // the status stays RETRY.
                            status = Integer.parseInt(map.get(action));
                        }

                        if (status == DONE) {
                            CLog.ld("Event sent successfully: action code=" + action + ", status code=" + status + ", referrer=" + mReferrer);
                        } else {
                            CLog.ld("Failed to send event: action code=" + action + ", status code=" + status + ", referrer=" + mReferrer);
                        }
                        //  save status into pref
                        saveStatus(action, status);

                        // set retry settings
                        CLog.d("retry count:" + mRetryCount + ", max retry:" + getMetaInt("Line.RetryNum", RETRY_NUM));
                        // The delay grows with the shared count: 1 s, then 2 s, and so on up to 20
                        // s by default, about 210 s in total. Once the limit is reached, a failed
                        // action is dropped from the queue but stays stored as RETRY, and later
                        // failures get no further retries in this run.
                        if (mRetryCount < getMetaInt("Line.RetryNum", RETRY_NUM) && status == RETRY) {
                            mRetryCount++;
                            try {
                                Thread.sleep(mRetryCount * 1000);
                            } catch (InterruptedException e) {
                                if (isDebug) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            mTasks.poll();
                        }
                    } else {
                        // With no usable referrer after the wait, the worker cancels tracking and
                        // stores the sentinel so later starts stop early. It also sets the head
                        // action to -1 so that getUndoneTasks no longer treats it as pending.
                        CLog.ld("Event not sent. No valid referrer received within " + TimeUnit.MILLISECONDS.toSeconds(getMetaInt("Line.ReferrerTimeout", REFERRER_TIMEOUT)) + " seconds.");
                        isCancelled = true;
                        setReferrer("no_referrer", mContext);
                        saveStatus(action, -1);
                        return;
                    }
                }
            } catch (RuntimeException e) {
                if (isDebug) {
                    e.printStackTrace();
                    throw e;
                }
            }
        }

    }

}

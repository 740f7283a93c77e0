/*
 * Fetches a user's membership profile over HTTP with an SSO token and keeps a per-user cached copy
 * with an expiry time. update sends a GET, parses the profile and stores a JSON entry holding
 * expires and the raw data. The entry is keyed by the MD5 of the user id, and update then reports
 * the profile or null. updateWithCache reads that entry first: an unexpired entry for a user whose
 * isPrime is not 1 is returned without a network call. Otherwise update runs; its result is
 * preferred, and the cached copy is the fallback when it yields null.
 */
package com.garbelix.primemembership.helper;

import android.content.Context;
import android.text.TextUtils;

import com.garbelix.sdk.error.GPCException;
import com.garbelix.operations.migrate.service.network.http.HTTPException;
import com.garbelix.sdk.service.network.http.request.HTTPRequest;
import com.garbelix.sdk.service.network.http.response.HTTPResponse;
import com.garbelix.operations.migrate.service.request.api.HTTPService;
import com.garbelix.operations.migrate.service.request.api.HTTPServiceCallback;
import com.garbelix.sdk.bean.GPCGeneralResponse;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.MD5;
import com.garbelix.operations.migrate.utils.modules.cache.ICacheAsync;
import com.garbelix.operations.service.IMessageStateManager;
import com.garbelix.operations.service.IMessageStateWithCacheManager;
import com.garbelix.operations.service.OnUpdateResultCallback;
import com.garbelix.operations.service.OnUpdateResultWithCacheCallback;
import com.garbelix.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimeMembershipStateManager implements IMessageStateManager<PrimeMembershipUserProfiles>,
        IMessageStateWithCacheManager<PrimeMembershipUserProfiles> {
    public static final String LOG_TAG = "PrimeMemberServiceAGImpl";

    /**
     * Taken from the service factory in the constructor; used only by update.
     */
    public HTTPService httpService;

    /**
     * Created per instance from the cache module; update reaches it through getCache, and
     * updateWithCache reads it directly.
     */
    public ICacheAsync cache;


    public PrimeMembershipStateManager(Context app) {
        this.httpService = ModulesManager.serviceFactory().getHTTPService();
        cache = ModulesManager.cacheModule().createPrimeMemberUpdateCache();
    }

    @Override
    public void update(String gameId, String userId, String ssoToken,
                       final OnUpdateResultCallback<PrimeMembershipUserProfiles> resultCallback) {
        Map hm = new HashMap();
        // The SSO token is the only request parameter; gameId and userId are not sent.
        hm.put("sso_token", ssoToken);
        httpService.get("/ums/prime/client/user/index", hm, null, new HTTPServiceCallback() {
            @Override
            public void onConnectionError(HTTPRequest req, HTTPException error) {
                // Connection failures are reported as a null profile.
                if (resultCallback != null) {
                    resultCallback.onResult(null);
                }
            }

            @Override
            public void onResponse(HTTPRequest req, HTTPResponse res) {
                LogUtils.d(LOG_TAG, "onResponse:" + res.getCode());
                if (res.isSuccess()) {
                    try {
                        String responseData = res.getBody().getString();

                        LogUtils.d(LOG_TAG, "response:" + responseData);

                        // The response is parsed as a general envelope, and the profile is built
                        // from its data part.
                        GPCGeneralResponse response = GPCGeneralResponse.generator(responseData);

                        PrimeMembershipUserProfiles userProfiles = PrimeMembershipUserProfiles.create(response.getData());
                        // A null profile means parsing failed; nothing is cached and null is
                        // reported.
                        if (userProfiles == null) {
                            LogUtils.e(LOG_TAG, "userProfiles parse error");
                            if (resultCallback != null) {
                                resultCallback.onResult(null);
                            }
                            return;
                        }

                        // The entry is written whenever the profile parsed, before the envelope's
                        // success flag is checked.
                        try {
                            long currentTime = System.currentTimeMillis();
                            // cacheTtl is in seconds; with now = 1,000,000 ms and ttl = 300,
                            // expires is 1,300,000. A ttl of 0 gives expires = now, which the read
                            // path treats as expired because it tests <=.
                            long expires = currentTime + 1000L * (long)userProfiles.getCacheTtl();
                            LogUtils.d(LOG_TAG, "cache data expires: " + expires);

                            JSONObject cacheObject = new JSONObject();
                            cacheObject.put("expires", expires);
                            // The raw data string is stored so that the read path can rebuild the
                            // profile with the same create method.
                            cacheObject.put("data", response.getData());

                            // The same MD5 derivation is used in updateWithCache; the two keys
                            // must match for the entry to be found.
                            String cacheKey = new MD5().getMD5ofStr(userId);
                            // The write is asynchronous and its result is ignored, so a failed
                            // write does not change what the caller receives.
                            PrimeMembershipStateManager.getCache(PrimeMembershipStateManager.this).write(cacheKey, cacheObject.toString(), new ICacheAsync.WriteCacheListener() {
                                @Override
                                public void onComplete(GPCException e, boolean success) {

                                }
                            });
                        } catch (Exception e) {
                            // Cache errors are only logged and never turn a good response into a
                            // failure.
                            LogUtils.e(LOG_TAG, "write cache error", e);
                        }

                        // The envelope's success flag, not the HTTP status, decides between the
                        // profile and null.
                        if (response.isSuccess()) {
                            LogUtils.d(LOG_TAG, "userProfiles parse success");
                            if (resultCallback != null) {
                                resultCallback.onResult(userProfiles);
                            }
                        } else {
                            LogUtils.e(LOG_TAG, "response data error: " + response.getError().getCode() + ", " + response.getError().getMessage());

                            if (resultCallback != null) {
                                resultCallback.onResult(null);
                            }
                        }

                    } catch (Exception e) {
                        // Any exception while reading the body or parsing is reported as a null
                        // profile.
                        LogUtils.e(LOG_TAG, "", e);

                        if (resultCallback != null) {
                            resultCallback.onResult(null);
                        }
                    }
                } else {
                    // A non-success HTTP status is reported as null.
                    if (resultCallback != null) {
                        resultCallback.onResult(null);
                    }
                }
            }
        });
    }

    @Override
    public void updateWithCache(final String gameId, final String userId, final String ssoToken,
                                final OnUpdateResultWithCacheCallback<PrimeMembershipUserProfiles> resultCallback) {
        String cacheKey = new MD5().getMD5ofStr(userId);
        // The read is asynchronous; everything below runs in its completion, and the error
        // argument is not inspected.
        cache.read(cacheKey, new ICacheAsync.ReadCacheListener() {
            @Override
            public void onComplete(GPCException e, String s) {
                PrimeMembershipUserProfiles cachedProfiles = null;
                //read cache if it is available
                try {
                    // An empty or null string means no entry, so cachedProfiles stays null.
                    if (!TextUtils.isEmpty(s)) {

                        JSONObject cacheObject = new JSONObject(s);
                        long expires = cacheObject.getLong("expires");
                        // An expired entry is ignored, leaving cachedProfiles null so that only
                        // the network result or null can be returned.
                        if (expires <= System.currentTimeMillis()) {
                            LogUtils.d(LOG_TAG, "cache is expired, expires:" + expires + ", current:" + System.currentTimeMillis());
                        } else {
                            cachedProfiles = PrimeMembershipUserProfiles.create(cacheObject.getString("data"));
                            if (cachedProfiles == null) {
                                LogUtils.e(LOG_TAG, "cache parse PrimeMembershipUserProfiles error");
                            } else {
                                // The notice is forced off, so a cached profile never reports an
                                // active notice; only a network result can.
                                if (cachedProfiles.getNotice() != null) {
                                    cachedProfiles.getNotice().setShow(0);
                                }

                            }
                        }
                    }
                } catch (JSONException exception) {
                    LogUtils.e(LOG_TAG, "", exception);
                }

                if (cachedProfiles != null) {
                    LogUtils.d(LOG_TAG, "useing cache getShowEntry:"+cachedProfiles.getShowEntry());
                    // Cached users whose isPrime is not 1 are answered from cache alone; prime
                    // users always go on to the network.
                    if (cachedProfiles.getIsPrime() != 1) {
                        LogUtils.i(LOG_TAG, "useing cache for not Prime");
                        if (resultCallback != null) {
                           resultCallback.onResult(cachedProfiles, true);
                        }
                        return;
                    }
                }

                final PrimeMembershipUserProfiles finalCachedProfiles1 = cachedProfiles;
                update(gameId, userId, ssoToken, new OnUpdateResultCallback<PrimeMembershipUserProfiles>() {
                    @Override
                    public void onResult(PrimeMembershipUserProfiles userProfiles) {
                        // A non-null network result wins and is flagged as not from cache.
                        if (userProfiles != null) {
                            LogUtils.d(LOG_TAG, "data from network");
                            //use network result
                            if (resultCallback != null) {
                                resultCallback.onResult(userProfiles, false);
                            }
                        } else {
                            // When the network yields null, the unexpired cached profile is used
                            // and flagged as from cache.
                            if (finalCachedProfiles1 != null) {
                                LogUtils.d(LOG_TAG, "data from cache");
                                if (resultCallback != null) {
                                    resultCallback.onResult(finalCachedProfiles1, true);
                                }
                            } else {
                                LogUtils.d(LOG_TAG, "data not found");
                                if (resultCallback != null) {
                                    // With neither source available, null is reported with
                                    // isFromCache false.
                                    resultCallback.onResult(null, false);
                                }
                            }
                        }


                    }
                });
            }
        });
    }

    /**
     * Static accessor that the anonymous callback in update uses to reach this instance's cache.
     */
    public static ICacheAsync getCache(PrimeMembershipStateManager instance) {
        return instance.cache;
    }
}

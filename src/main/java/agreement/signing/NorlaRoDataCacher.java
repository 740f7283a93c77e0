/*
 * Keeps the signing-settings response in a cache created by the cache module. Each response is
 * written under a shared entry and under a separate fallback entry. cacheDataForUser later copies
 * the shared entry into an entry keyed by user ID, then deletes the shared file through the path
 * module. Reads return an empty string when the cache throws, so callers see a failure as missing
 * data.
 */
package agreement.signing;

import android.text.TextUtils;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.cache.ICache;
import com.garbelix.util.FileUtils;
import com.garbelix.util.LogUtils;

public class NorlaRoDataCacher {
    public static final String TAG = "NorlaRoDataCacher";

    public static final String CACHE_FILE_NAME = "norlaro_data_cache";
    public static final String FALLBACK_CACHE_FILE_NAME = "norlaro_data_for_settings_fallback_cache";

    /**
     * Created once in the constructor. Every read and write goes through it, keyed either by one
     * of the file-name constants or by CACHE_FILE_NAME plus an underscore and a user ID.
     */
    public ICache cache;

    public NorlaRoDataCacher() {
        cache = ModulesManager.cacheModule().createSigningStatusCache();
    }

    public void cacheSettingsFallbackData(String signingData) {
        try {
            // Null or empty input writes nothing, so any earlier fallback entry is left in place.
            if (!TextUtils.isEmpty(signingData)) {
                LogUtils.i(TAG, "cacheNorlaRoDataForSettingsFallback responseData:" + signingData);
                LogUtils.i(TAG, "cacheNorlaRoDataForSettingsFallback filePath:" + FALLBACK_CACHE_FILE_NAME);
                cache.write(FALLBACK_CACHE_FILE_NAME, signingData);
            }
        } catch (Exception exception) {
            LogUtils.e(TAG, "cacheNorlaRoData Exception", exception);
        }
    }

    /**
     * Cache agreement signing settings response
     *
     * @param responseData agreement signing response data
     */
    public void cacheHttpResponse(String responseData) {
        try {
            if (!TextUtils.isEmpty(responseData)) {
                LogUtils.i(TAG, "cacheHttpResponse responseData:" + responseData);
                LogUtils.i(TAG, "cacheHttpResponse filePath:" + CACHE_FILE_NAME);
                cache.write(CACHE_FILE_NAME, responseData);
            }
        } catch (Exception exception) {
            LogUtils.i(TAG, "cacheNorlaRoData Exception");
        }
        // This call sits outside the try block, so the fallback entry is still written when the
        // shared write throws. It repeats the empty check itself.
        cacheSettingsFallbackData(responseData);
    }

    /**
     * Reads the cached response stored for the given user.
     */
    public String readUserResponseFromCache(String userId) {
        String cacheData = "";
        try {
            // A user ID of "42" gives the key "norlaro_data_cache_42", which is the same key
            // cacheDataForUser writes.
            String filePath = CACHE_FILE_NAME + "_" + userId;
            LogUtils.i(TAG, "readResponseFromCache filePath:" + filePath);
            cacheData = cache.read(filePath);
            LogUtils.i(TAG, "readResponseFromCache cacheData:" + cacheData);
        } catch (Exception exception) {
            LogUtils.i(TAG, "readNorlaRoData Exception");
            // Resets the result so that a failed read returns an empty string.
            cacheData = "";
        }
        return cacheData;
    }

    public String readSettingsFallbackData() {
        String fallbackCacheData = "";
        try {
            LogUtils.i(TAG, "readNorlaRoDataForSettingsFallback filePath:" + FALLBACK_CACHE_FILE_NAME);
            fallbackCacheData = cache.read(FALLBACK_CACHE_FILE_NAME);
            LogUtils.i(TAG, "readNorlaRoDataForSettingsFallback cacheData:" + fallbackCacheData);
        } catch (Exception exception) {
            LogUtils.e(TAG, "readNorlaRoDataForSettingsFallback Exception", exception);
            fallbackCacheData = "";
        }
        return fallbackCacheData;
    }

    public void cacheDataForUser(String userID) {
        try {
            // The per-user copy is built only from the shared entry, so cacheHttpResponse must
            // have stored a response before this call.
            String cachedData = readCachedData();
            if (!TextUtils.isEmpty(cachedData)) {
                LogUtils.i(TAG, "cacheNorlaRoDataForUser userID:" + userID);
                String filePath = CACHE_FILE_NAME + "_" + userID;
                LogUtils.i(TAG, "cacheHttpResponse filePath:" + filePath);
                cache.write(filePath, cachedData);
                LogUtils.i(TAG, "cacheHttpResponse cacheData success.");
                // Runs only after the per-user write returns without throwing. A failed write
                // leaves the shared data in place for a later attempt.
                deleteCachedData();
            } else {
                LogUtils.e(TAG, "cacheNorlaRoDataForUser data is null.");
            }
        } catch (Exception exception) {
            LogUtils.i(TAG, "cacheNorlaRoDataForUser Exception");
        }
    }

    /**
     * Deletes the shared response cache file.
     */
    public final void deleteCachedData() {
        String filePath;
        try {
            // The directory prefix comes from the path module; the cache object is not asked for
            // the location.
            filePath = ModulesManager.pathModule().getNorlaRoResponseCachePath() + CACHE_FILE_NAME;
            FileUtils.deleteFile(filePath);
        } catch (Exception e) {
            LogUtils.e(TAG, "cleanNorlaRoData Exception");
        }
    }

    /**
     * Reads the shared cached response.
     */
    public String readCachedData() {
        String cacheData = "";
        try {
            LogUtils.i(TAG, "readResponseFromCache filePath:" + CACHE_FILE_NAME);
            cacheData = cache.read(CACHE_FILE_NAME);
            LogUtils.i(TAG, "readResponseFromCache cacheData:" + cacheData);
        } catch (Exception exception) {
            LogUtils.i(TAG, "readNorlaRoData Exception");
            cacheData = "";
        }
        return cacheData;
    }

}

/*
 * Answers real-name state queries with a file-cache-first strategy. queryState reads the backup
 * for the proxy's game and user, and a backup that isCacheValid accepts for the current access key
 * is returned at once. Otherwise an SSO token is fetched and the server is asked. A successful
 * answer is saved and returned, while any failure returns the old backup's result with its save
 * time, or no result when there is no backup. Every step completes through asynchronous callbacks,
 * so results arrive on the listener rather than as return values.
 */
package realname.service;

import realname.backup.RealNameVerificationBackup;

import android.text.TextUtils;

import com.garbelix.sdk.account.ssotoken.GPCSSOTokenCompatProxy;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.realname.GPCRealNameVerificationCompatProxy;
import com.garbelix.sdk.realname.GPCVerificationStateListener;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.service.LoadBackupRealnameStateListener;
import com.garbelix.sdk.realname.service.RealNameVerificationService;
import com.garbelix.sdk.realname.service.VerificationStateListener;
import com.garbelix.sdk.utils.factory.MiscFactory;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.CacheUtils;
import com.garbelix.util.LogUtils;
import com.garbelix.util.MD5;

public class RealNameVerificationCacheService {
    public RealNameVerificationService verificationService;
    public static final String LOG_TAG = "RealNameVerificationCacheService";
    /**
     * Both the per-user file path and the directory cleared before each save use this name.
     */
    public static final String CACHE_DIR_NAME = "realnamestate";

    public RealNameVerificationCacheService() {
        verificationService = MiscFactory.getRealNameVerificationService();
    }

    /**
     * 加载本地实名认证备份
     *
     * @param userId   用户ID
     * @param gameId   游戏ID
     * @param listener 监听器
     */
    public void loadBackup(final String userId, final String gameId, final LoadBackupRealnameStateListener listener) {
        CacheUtils.readCacheAync(buildCachePath(userId, gameId), new CacheUtils.ReadCacheListener() {
            @Override
            public void onComplete(GPCException ex, String data) {
                LogUtils.d(LOG_TAG, "read cache, data:" + data);
                // An empty or unreadable file and a parse failure both produce a null backup,
                // which queryState treats as a cache miss.
                if (TextUtils.isEmpty(data)) {
                    LogUtils.d(LOG_TAG, "exforReadCache:" + ex.toString());
                    listener.onResult(ex, null);
                } else {
                    RealNameVerificationBackup backup = RealNameVerificationBackup.fromJson(data);

                    if (backup == null) {
                        LogUtils.e(LOG_TAG, "cache data format error.");
                        listener.onResult(ex, null);
                    } else {
                        LogUtils.e(LOG_TAG, "cache data format success, return.");
                        listener.onResult(ex, backup);
                    }
                }
            }
        });
    }

    /**
     * 构建cache路径
     *
     * @param userId 用户ID
     * @param gameId game ID
     * @return cache路径
     */
    public String buildCachePath(String userId, String gameId) {
        // For gameId "g1" and userId "u9" the file is named realnamestate_g1_u9 inside the
        // realnamestate directory; a null id becomes the text null through string concatenation.
        String cacheName = "realnamestate_" + gameId + "_" + userId;
        return ModulesManager.pathModule().getDataCacheFilePath(CACHE_DIR_NAME, cacheName);
    }

    /**
     * 查询实名状态
     *
     * @param proxy    适配器
     * @param listener 监听器
     */
    public void queryState(final GPCRealNameVerificationCompatProxy proxy, final GPCVerificationStateListener listener) {
        loadBackup(proxy.getUserId(), proxy.getGameId(), new LoadBackupRealnameStateListener() {
            @Override
            public void onResult(GPCException ex, RealNameVerificationBackup backup) {
                // The access key is hashed with the same MD5 helper used by saveBackup, so
                // matching keys produce equal strings.
                if (backup != null && backup.isCacheValid(new MD5().getMD5ofStr(proxy.getAccessKey()))) {
                    LogUtils.i(LOG_TAG, "use cache");
                    // A timestamp of 0 accompanies a current result, whether from cache or server;
                    // only fallbacks to a stale backup carry its save time.
                    listener.onResult(GPCException.noneException(), backup.getResult(), 0L);
                } else {
                    requestStateWithSsoToken(proxy, backup, listener);
                }
            }
        });
    }

    /**
     * 通过sso token查询实名状态
     *
     * @param proxy      适配器
     * @param backup     备份的实名数据
     * @param ryiStateLs 监听器
     */
    public void requestStateWithSsoToken(final GPCRealNameVerificationCompatProxy proxy, final RealNameVerificationBackup backup, final GPCVerificationStateListener ryiStateLs) {
        proxy.getSSOTokenForWeb(new GPCSSOTokenCompatProxy.GPCGetWebSSOTokenListener() {

            @Override
            public void onComplete(GPCException exception, String ssoToken) {
                if (TextUtils.isEmpty(ssoToken)) {
                    LogUtils.e(LOG_TAG, "SSOToken is null");
                    GPCException ex = GPCException.exception("290105", null, null, exception);
                    // Without a token the server is not called; error 290105 wraps the token
                    // error, and the backup, if any, is still offered.
                    if (backup == null) {
                        ryiStateLs.onResult(ex, null, 0L);
                    } else {
                        ryiStateLs.onResult(ex, backup.getResult(), backup.getBackupsTimeStamp());
                    }
                } else {
                    requestVerificationState(ssoToken, proxy, backup, ryiStateLs);
                }
            }
        });
    }

    /**
     * 请求实名状态
     *
     * @param ssoToken   sso token
     * @param proxy      适配器
     * @param backup     本地备份
     * @param ryiStateLs 帐号服务实名状态监听函数
     */
    public final void requestVerificationState(String ssoToken, final GPCRealNameVerificationCompatProxy proxy, final RealNameVerificationBackup backup, final GPCVerificationStateListener ryiStateLs) {
        verificationService.requestState(ssoToken, proxy.getUserId(), proxy.getGameId(), new VerificationStateListener() {
            @Override
            public void onResult(GPCException exception, GPCRealNameVerificationResult verificationResult) {
                if (exception.isOccurred()) {
                    LogUtils.d(LOG_TAG, "read cache");
                    // On a server failure the backup's result replaces verificationResult, so
                    // callers still get the last known state.
                    if (backup == null) {
                        ryiStateLs.onResult(exception, verificationResult, 0L);
                    } else {
                        ryiStateLs.onResult(exception, backup.getResult(), backup.getBackupsTimeStamp());
                    }
                } else {
                    LogUtils.d(LOG_TAG, "verificationResult:" + verificationResult);
                    // The save is only started here; the listener is called before the file has
                    // been written.
                    saveBackup(verificationResult, proxy);
                    ryiStateLs.onResult(exception, verificationResult, 0L);
                }
            }
        });
    }


    /**
     * 保存备份数据
     *
     * @param verificationResult 实名认证数据
     * @param legacyServiceProxy 适配器
     */
    public final void saveBackup(final GPCRealNameVerificationResult verificationResult, final GPCRealNameVerificationCompatProxy legacyServiceProxy) {
        // The whole realnamestate directory is emptied first, so only the most recently saved user
        // and game keep a backup. The new file is written whatever the clear reports, and its
        // timestamp is taken once the clear finishes.
        CacheUtils.clearSpecifiedCacheAync(ModulesManager.pathModule().getDataCachePath() + CACHE_DIR_NAME, new CacheUtils.ClearCacheListener() {
            @Override
            public void onComplete(GPCException ex, boolean result) {
                RealNameVerificationBackup backup = new RealNameVerificationBackup();
                backup.setResult(verificationResult);
                backup.setAccessKeyMd5(new MD5().getMD5ofStr(legacyServiceProxy.getAccessKey()));
                backup.setBackupsTimeStamp(System.currentTimeMillis());
                CacheUtils.writeCacheAync(buildCachePath(legacyServiceProxy.getUserId(), legacyServiceProxy.getGameId()), backup.toJson(), new CacheUtils.WriteCacheListener() {
                    @Override
                    public void onComplete(GPCException ex, boolean result) {
                        LogUtils.d(LOG_TAG, "writeCacheAync:" + result);
                    }
                });
            }
        });
    }

}

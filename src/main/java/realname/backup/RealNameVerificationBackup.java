/*
 * Persistable copy of a real-name verification result, paired with the MD5 of the access key it
 * was fetched with and the time it was saved. toJson and fromJson convert it to and from the cache
 * file's JSON using the same keys. isCacheValid decides whether a restored copy may be returned
 * instead of asking the server. The holiday flag is not stored, so every restored result reports
 * false for it.
 */
package realname.backup;

import android.text.TextUtils;

import com.garbelix.sdk.realname.bean.GPCRealNameVerificationResult;
import com.garbelix.sdk.realname.bean.GPCRealNameVerificationState;
import com.garbelix.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNameVerificationBackup {
    public static final String LOG_TAG = "RealNameVerificationResultBackup";
    public GPCRealNameVerificationResult result;
    /**
     * Wall-clock milliseconds when the backup was written; handed to listeners when this stale
     * result is returned as a fallback.
     */
    public long backupsTimeStamp;
    /**
     * Ties the backup to one access key; isCacheValid rejects it when the caller's key hashes to a
     * different string.
     */
    public String accessKeyMd5;

    public long getBackupsTimeStamp() {
        return backupsTimeStamp;
    }

    /**
     * 序列化成JSON
     *
     * @return json字符串
     */
    public String toJson() {
        // Requires result to be set, since its getters are called without a null check; a
        // JSONException yields an empty string rather than partial JSON.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("state", result.getState().getValue());
            jsonObject.put("pi", result.getPi());
            jsonObject.put("juvenilesLevel", result.getJuvenilesLevel());
            jsonObject.put("isMinor", result.isMinor());
            jsonObject.put("duration", result.getDuration());
            jsonObject.put("expires_at", result.getExpiresAt());
            jsonObject.put("accesskey_md5", accessKeyMd5);
            jsonObject.put("backupsTimeStamp", backupsTimeStamp);
            return jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.e(LOG_TAG, "", e);
        }

        return "";
    }


    /**
     * 获取实名结果
     *
     * @return 实名结果
     */
    public GPCRealNameVerificationResult getResult() {
        return result;
    }

    public void setBackupsTimeStamp(long backupsTimeStamp) {
        this.backupsTimeStamp = backupsTimeStamp;
    }


    /**
     * 判断本地缓存的实名结果在有效期内
     *
     * @param currentAccessKeyMD5 当前使用的AccessKey的MD5
     * @return 是否合法
     */
    public boolean isCacheValid(String currentAccessKeyMD5) {
        LogUtils.i(LOG_TAG, "Duration:" + result.getDuration());
        LogUtils.i(LOG_TAG, "current TimeMillis:" + System.currentTimeMillis());
        LogUtils.i(LOG_TAG, "ExpiresAt:" + result.getExpiresAt());
        LogUtils.i(LOG_TAG, "currentAccessKeyMD5:" + currentAccessKeyMD5);
        LogUtils.i(LOG_TAG, "cache accessKeyMD5:" + accessKeyMd5);
        // Valid only when the server allowed caching (duration non-zero), the expiry has not
        // passed and the access key matches. expires_at is in seconds and is scaled to
        // milliseconds: with expiresAt 500 the copy is usable while currentTimeMillis is below
        // 500000.
        return result.getDuration() != 0
                && (System.currentTimeMillis() - result.getExpiresAt() * 1000) < 0
                && TextUtils.equals(currentAccessKeyMD5, accessKeyMd5);
    }

    public void setAccessKeyMd5(String accessKeyMd5) {
        this.accessKeyMd5 = accessKeyMd5;
    }

    public void setResult(GPCRealNameVerificationResult result) {
        this.result = result;
    }

    public String getAccessKeyMd5() {
        return accessKeyMd5;
    }

    public static RealNameVerificationBackup fromJson(String jsonStr) {
        try {
            GPCRealNameVerificationResult result = new GPCRealNameVerificationResult();
            JSONObject data = new JSONObject(jsonStr);
            int state = data.getInt("state");
            // Maps the stored enum value back to its constant; an unrecognised number falls back
            // to Unknown instead of failing.
            if (state == GPCRealNameVerificationState.GPCRealNameVerificationSumbitted.getValue()) {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationSumbitted);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationAuthorized.getValue()) {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationAuthorized);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationDenied.getValue()) {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationDenied);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized.getValue()) {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationUnauthorized);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationExempted.getValue()) {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationExempted);
            } else if (state == GPCRealNameVerificationState.GPCRealNameVerificationUnknown.getValue()) {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationUnknown);
            } else {
                result.setState(GPCRealNameVerificationState.GPCRealNameVerificationUnknown);
            }

            // getInt, getString and the other getters throw when a key is missing, so a file
            // lacking any field, or holding invalid JSON, makes this return null.
            result.setJuvenilesLevel(data.getInt("juvenilesLevel"));
            result.setPi(data.getString("pi"));
            result.setMinor(data.getBoolean("isMinor"));
            result.setDuration(data.getLong("duration"));
            result.setExpiresAt(data.getLong("expires_at"));
            result.setHoliday(false);

            RealNameVerificationBackup backup = new RealNameVerificationBackup();
            backup.setResult(result);
            backup.setBackupsTimeStamp(data.getLong("backupsTimeStamp"));
            backup.setAccessKeyMd5(data.getString("accesskey_md5"));

            return backup;
        } catch (JSONException e) {
            LogUtils.e(LOG_TAG, "", e);
            return null;
        }

    }

}

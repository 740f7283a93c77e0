/*
 * Persists agreement-signing state in a LocalStorage profile named by
 * GPCNorlaRoImpl.SIGNING_STATUS_PROFILE. It holds the agree type, the user region, the guardian
 * verification state, the agreed and disagreed item lists, the accepted policy versions, and the
 * sync and presign flags. Item lists are stored as comma-joined strings. Policy lists are stored
 * as JSON arrays of id, version and innerVersion, and saveAgreePolicies and readAgreePolicies
 * serve both the device-wide and the per-user variants. Per-user and per-device entries append an
 * ID to a fixed prefix, so each ID gets its own flag.
 */
package agreement.signing;

import android.text.TextUtils;

import com.garbelix.sdk.norlaro.GPCNorlaRoImpl;
import com.garbelix.sdk.norlaro.bean.GPCAgreement;
import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.util.LocalStorage;
import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NorlaRoStateRecord {
    public static final String TAG = "NorlaRoStateRecord";
    public static final String KEY_AGREE_TYPE = "gpc.sdk.norlaro.agree.type";
    public static final String KEY_USER_REGION = "gpc.sdk.norlaro.agree.user.region";
    public static final String KEY_CMP_AGREE_ITEMS = "gpc.sdk.norlaro.cmp.agree.items";
    public static final String KEY_CMP_DISAGREE_ITEMS = "gpc.sdk.norlaro.cmp.disagree.items";
    public static final String KEY_AGREE_POLICIES_STATE = "gpc.sdk.norlaro.agree.policies.state";
    public static final String KEY_GUARDIAN_VERIFICATION_STATE = "gpc.sdk.norlaro.agree.guardian.verification.state";
    /**
     * The ID is appended directly to the prefix: gid "g1" gives
     * "gpc.sdk.norlaro.operation.sync.user.state_g1".
     */
    public static final String KEY_SYNC_USER_STATE_PREFIX = "gpc.sdk.norlaro.operation.sync.user.state_";
    public static final String KEY_IS_PRESIGNED_PREFIX = "gpc.sdk.norlaro.is.presigned_";
    public static final String KEY_SYNC_DEVICE_STATE = "gpc.sdk.norlaro.operation.sync.device.state";

    /**
     * Opened in the constructor with ModulesManager's context. All getters and setters read and
     * write through it.
     */
    public LocalStorage storage;

    public NorlaRoStateRecord() {
        storage = new LocalStorage(ModulesManager.getContext(), GPCNorlaRoImpl.SIGNING_STATUS_PROFILE);
    }

    public boolean hasDisagreeItems() {
        return storage.keyExists(KEY_CMP_DISAGREE_ITEMS);
    }

    public boolean hasAgreeItems() {
        return storage.keyExists(KEY_CMP_AGREE_ITEMS);
    }

    public boolean isDeviceSynced() {
        return storage.readBoolean(KEY_SYNC_DEVICE_STATE);
    }

    /**
     * isDeviceSynced returns a plain boolean, so this check is how a caller learns whether the
     * flag was ever written.
     */
    public boolean hasDeviceSyncState() {
        return storage.keyExists(KEY_SYNC_DEVICE_STATE);
    }

    public void setAgreeType(int type) {
        storage.writeInt(KEY_AGREE_TYPE, type);
    }

    public List<String> getAgreeItems() {
        List<String> items = new ArrayList<>();
        String states = storage.readString(KEY_CMP_AGREE_ITEMS);
        if (!TextUtils.isEmpty(states)) {
            // Splits on commas, so an item that contains a comma comes back as several items.
            // Copying into an ArrayList makes the returned list resizable.
            items = new ArrayList<>(Arrays.asList(states.split(",")));
        }
        return items;
    }

    public List<String> getDisagreeItems() {
        List<String> items = new ArrayList<>();
        String states = storage.readString(KEY_CMP_DISAGREE_ITEMS);
        if (!TextUtils.isEmpty(states)) {
            items = new ArrayList<>(Arrays.asList(states.split(",")));
        }
        return items;
    }

    public int getAgreeType() {
        return storage.readInt(KEY_AGREE_TYPE);
    }

    public void setUserRegion(String userRegion) {
        LogUtils.i(TAG, "setUserRegion: " + userRegion);
        storage.writeString(KEY_USER_REGION, userRegion);
    }

    public void setDeviceSynced(boolean synced) {
        storage.writeBoolean(KEY_SYNC_DEVICE_STATE, synced);
    }

    /**
     * Shared by the device-wide and per-user getters. Returns an empty list when the key is unset
     * or empty, and skips any entry for which createFromJson returns null.
     */
    public final List<GPCAgreement> readAgreePolicies(String agreePoliciesKey) {
        String agreePoliciesState = storage.readString(agreePoliciesKey);
        LogUtils.i(TAG, "getAgreePoliciesState:" + agreePoliciesState);

        List<GPCAgreement> agreePolicies = new ArrayList<>();

        if (!TextUtils.isEmpty(agreePoliciesState)) {
            try {
                JSONArray jsonArray = new JSONArray(agreePoliciesState);
                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        GPCAgreement agreePolicy = GPCAgreement.createFromJson(object);
                        if (agreePolicy != null) {
                            agreePolicies.add(agreePolicy);
                        }
                    }
                }
            } catch (Exception exception) {
                LogUtils.e(TAG, "getAgreePoliciesState", exception);
            }
        }

        return agreePolicies;
    }

    public void setDisagreeItems(List<String> disagreeItems) {
        // A null or empty list is stored as an empty string, so the key is still written while
        // getDisagreeItems returns an empty list.
        if (disagreeItems != null && disagreeItems.size() > 0) {
            storage.writeString(KEY_CMP_DISAGREE_ITEMS, TextUtils.join(",", disagreeItems));
        } else {
            storage.writeString(KEY_CMP_DISAGREE_ITEMS, "");
        }
    }

    public int getGuardianVerificationState() {
        return storage.readInt(KEY_GUARDIAN_VERIFICATION_STATE);
    }

    public String getUserRegion() {
        String userRegion = storage.readString(KEY_USER_REGION);
        LogUtils.i(TAG, "getUserRegion: " + userRegion);
        return userRegion;
    }

    public void setGuardianVerificationState(int state) {
        storage.writeInt(KEY_GUARDIAN_VERIFICATION_STATE, state);
    }

    public void setAgreePolicies(List<GPCAgreement> agreePolicies) {
        saveAgreePolicies(KEY_AGREE_POLICIES_STATE, agreePolicies);
    }

    /**
     * Shares KEY_IS_PRESIGNED_PREFIX with setPresigned, which appends its argument the same way.
     * The ID used to read must match the ID used to write for the flag to be found.
     */
    public boolean isPresigned(String deviceId) {
        return storage.readBoolean(KEY_IS_PRESIGNED_PREFIX + deviceId);
    }

    public boolean isUserSynced(String gid) {
        return storage.readBoolean(KEY_SYNC_USER_STATE_PREFIX + gid);
    }

    public void setAgreePoliciesForUser(String userID, List<GPCAgreement> agreePolicies) {
        // User "u1" gives the key "gpc.sdk.norlaro.agree.policies.state_u1", which
        // getAgreePoliciesForUser reads back.
        saveAgreePolicies(KEY_AGREE_POLICIES_STATE + "_" + userID, agreePolicies);
    }

    public boolean hasUserSyncState(String userID) {
        return storage.keyExists(KEY_SYNC_USER_STATE_PREFIX + userID);
    }

    public List<GPCAgreement> getAgreePoliciesForUser(String userID) {
        return readAgreePolicies(KEY_AGREE_POLICIES_STATE + "_" + userID);
    }

    public void setPresigned(String gid, boolean isPresigned) {
        storage.writeBoolean(KEY_IS_PRESIGNED_PREFIX + gid, isPresigned);
    }

    /**
     * Writes "[]" for a null or empty list, replacing any earlier policies. Only id, version and
     * innerVersion are kept, so readAgreePolicies gets back only those fields.
     */
    public final void saveAgreePolicies(String agreePoliciesKey, List<GPCAgreement> agreePolicies) {
        JSONArray jsonArray = new JSONArray();
        try {
            if (agreePolicies != null && agreePolicies.size() > 0) {
                for (GPCAgreement agreePolicy : agreePolicies) {
                    JSONObject object = new JSONObject();
                    object.put("id", agreePolicy.getId());
                    object.put("version", agreePolicy.getVersion());
                    object.put("innerVersion", agreePolicy.getInnerVersion());
                    jsonArray.put(object);
                }
            }

            String agreePoliciesState = jsonArray.toString();
            LogUtils.i(TAG, "setAgreePoliciesState:" + agreePoliciesState);
            storage.writeString(agreePoliciesKey, agreePoliciesState);
        } catch (Exception exception) {
            LogUtils.e(TAG, "setAgreePoliciesState", exception);
        }
    }


    public List<GPCAgreement> getAgreePolicies() {
        return readAgreePolicies(KEY_AGREE_POLICIES_STATE);
    }

    public void setAgreeItems(List<String> agreeItems) {
        if (agreeItems != null && agreeItems.size() > 0) {
            storage.writeString(KEY_CMP_AGREE_ITEMS, TextUtils.join(",", agreeItems));
        } else {
            storage.writeString(KEY_CMP_AGREE_ITEMS, "");
        }
    }

    public void setUserSynced(String gid, boolean synced) {
        storage.writeBoolean(KEY_SYNC_USER_STATE_PREFIX + gid, synced);
    }
}

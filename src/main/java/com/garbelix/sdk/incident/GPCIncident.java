/*
 * Holds the data for one incident report: user and game identifiers, version strings, device
 * details, an optional file, a summary and four string maps of extra fields. Each field is public
 * and also has a plain setter and getter. The exception is the extra-field getters, which return
 * their map converted by CollectionUtils.mapToJsonString instead of the map itself.
 * GPCIncidentCollector reads gid, deviceId and deviceMode from this object to validate it before
 * handing it to the incident service.
 */
package com.garbelix.sdk.incident;

import com.garbelix.util.CollectionUtils;

import java.io.File;
import java.util.HashMap;

public class GPCIncident {

    public String userId;
    public String gameVersion;
    public String vcsVersion;
    public String gid;
    public String deviceMode;
    public String deviceId;
    public File postFile;
    /**
     * A primitive int, so it reads 0 when setDevicePlatform was never called, and it cannot be
     * told apart from an explicit 0.
     */
    public int devicePlatform;

    /**
     * The setters store the caller's map reference as given, so later changes the caller makes to
     * the map show up in the JSON that the getters produce.
     */
    public HashMap<String,String> extraFields1;
    public HashMap<String,String> extraFields2;
    public HashMap<String,String> extraFields3;
    public HashMap<String,String> extraFields4;
    public String summary;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setExtraFields1(HashMap<String, String> extraFields1) {
        this.extraFields1 = extraFields1;
    }

    public void setExtraFields2(HashMap<String, String> extraFields2) {
        this.extraFields2 = extraFields2;
    }

    public void setExtraFields3(HashMap<String, String> extraFields3) {
        this.extraFields3 = extraFields3;
    }

    public void setExtraFields4(HashMap<String, String> extraFields4) {
        this.extraFields4 = extraFields4;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public void setDeviceMode(String deviceMode) {
        this.deviceMode = deviceMode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPostFile(File postFile) {
        this.postFile = postFile;
    }

    public void setDevicePlatform(int devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }


    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceMode() {
        return deviceMode;
    }

    public int getDevicePlatform() {
        return devicePlatform;
    }

    public File getPostFile() {
        return postFile;
    }

    public String getVcsVersion() {
        return vcsVersion;
    }

    /**
     * Returns a JSON string built from the map, not the map. Code that needs the map itself must
     * read the public extraFields1 field.
     */
    public String getExtraFields1() {
        return CollectionUtils.mapToJsonString(extraFields1);
    }

    public String getExtraFields2() {
        return CollectionUtils.mapToJsonString(extraFields2);
    }

    public String getExtraFields3() {
        return CollectionUtils.mapToJsonString(extraFields3);
    }

    public String getExtraFields4() {
        return CollectionUtils.mapToJsonString(extraFields4);
    }

    public String getGameVersion() {
        return gameVersion;
    }
    public String getGid() {
        return gid;
    }
    public String getSummary() {
        return summary;
    }
    public String getUserId() {
        return userId;
    }

    public void setVcsVersion(String vcsVersion) {
        this.vcsVersion = vcsVersion;
    }
}

/*
 * Holds the SDK's version object and builds from it a general version name and a user-agent string
 * prefixed with "GPCSDK/".
 */
package com.garbelix.util;

import com.garbelix.sdk.GPCVersion;

/**
 * <pre>
 *     desc   : 版本工具类
 *
 * </pre>
 */
public class VersionUtil {

    /**
     * Public and non-final, so reassigning it changes what both getters return.
     */
    public static GPCVersion version = new GPCVersion("v2.25.1-su.1-beta.1.0", 114);

    /**
     * 获得sdk版本
     *
     * @return sdk版本
     */
    public static String getSDKVersion() {
        return version.getGeneralName();
    }

    public static String getSDKVersionUserAgent() {
        return "GPCSDK/" + version.getUserAgentCommentVersionName();
    }
}

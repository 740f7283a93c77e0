/*
 * Compile-time constants for this build: debugging off, release build type, the package name, and
 * matching build number and version code.
 */
package sdk.build;

public final class SdkBuildConfig {

    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.garbelix.sdk.misc";
    public static final int BUILD_NUMBER = 114;
    public static final int VERSION_CODE = 114;
    public static final String VERSION_NAME = "v2.25.1-su.1-beta.1.0";

    public static final String BUILD_TYPE = "release";

}

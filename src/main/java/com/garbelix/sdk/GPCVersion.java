/*
 * Turns a raw version name and a build number into the several version strings the SDK reports.
 * The constructor strips a leading v, then picks a pre-release struct when the name contains beta
 * or alpha and a production struct otherwise. Each public getter delegates to that struct. The
 * production struct splits the name on hyphens to find a base and an su suffix, while the
 * pre-release struct formats three of its four outputs the same way.
 */
package com.garbelix.sdk;

import android.text.TextUtils;

import com.garbelix.util.LogUtils;

import java.util.Locale;

// SDK 版本
public class GPCVersion {
    private static final String TAG = "GPCVersion";

    /**
     * Set by parse during construction and used by every getter.
     */
    private VersionStruct versionNameStruct;

    // v0.0.1+1 / 0.0.171102-su.7-45 / 4.6.171103-alpha01+65
    public String versionName;
    public int versionCode;

    public String getInProductionVersionName() {
        return versionNameStruct.getInProductionVersion();
    }

    public String getInProductionVersionNameWithV() {
        return "v" + versionNameStruct.getInProductionVersion();
    }

    /**
     * Same value as getInProductionVersionName; this is the name the SDK constructor logs.
     */
    public String getGeneralName() {
        return getInProductionVersionName();
    }

    public String getCodebaseVersionName() {
        return versionNameStruct.getCodebaseVersion();
    }

    public String getDistributionVersionName() {
        return versionNameStruct.getDistributionVersion();
    }

    public String getUserAgentCommentVersionName() {
        return versionNameStruct.getUserAgentComment();
    }

    public GPCVersion(String versionName, int versionCode) {
        this.versionName = versionName;
        this.versionCode = versionCode;
        parse();
    }

    private void parse() {
        LogUtils.d(TAG, "Origin:" + versionName);
        // Only a first v or V is removed, and the public field itself is changed, so versionName
        // afterwards holds the stripped form: v0.0.1+1 becomes 0.0.1+1.
        if (versionName.toLowerCase(Locale.US).startsWith("v")) {
            versionName = versionName.substring(1);
        }
        // Case-insensitive and matched anywhere in the name: 4.6.171103-alpha01+65 counts as
        // pre-release, while 0.0.171102-su.7-45 counts as production.
        if (versionName.toLowerCase(Locale.US).contains("beta") || versionName.toLowerCase(Locale.US).contains("alpha")) {
            LogUtils.d(TAG, "PreRelease");
            versionNameStruct = new PreReleaseVersionStruct(versionName, versionCode);
        } else {
            LogUtils.d(TAG, "ProductionRelease");
            versionNameStruct = new ProductionVersionStruct(versionName, versionCode);
        }
        LogUtils.d(TAG, "Codebase:" + versionNameStruct.getCodebaseVersion());
        LogUtils.d(TAG, "InProduction:" + versionNameStruct.getInProductionVersion());
        LogUtils.d(TAG, "UserAgentComment:" + versionNameStruct.getUserAgentComment());
        LogUtils.d(TAG, "Distribution:" + versionNameStruct.getDistributionVersion());
    }

    public abstract static class VersionStruct {
        public String rawName;
        public int buildNumber;

        public VersionStruct(String rawName, int buildNumber) {
            this.rawName = rawName;
            this.buildNumber = buildNumber;
        }

        public abstract String getDistributionVersion();

        public abstract String getUserAgentComment();

        public abstract String getInProductionVersion();

        public abstract String getCodebaseVersion();
    }

    public static class ProductionVersionStruct extends VersionStruct {
        //0.0.3+3
        //v0.0.3+3
        //0.0.1-dev.2-1
        //0.0.1-su.2-1

        public String baseName;

        /**
         * baseName is the first hyphen-separated piece. suffix is the last later piece that
         * contains su, or empty when none does.
         */
        public String suffix;

        public static final String SEPARATOR = "-";

        public ProductionVersionStruct(String rawName, int buildNumber) {
            super(rawName, buildNumber);
            String versionNameArr[] = rawName.split(SEPARATOR);
            baseName = rawName;
            // split drops trailing empty strings, so a name made only of hyphens gives no pieces.
            // In that case baseName stays the raw name and suffix stays null, which the getters
            // treat like an empty suffix.
            if (versionNameArr.length == 0) {
                return;
            }
            suffix = "";
            for (int i = 0; i < versionNameArr.length; i++) {
                if (i == 0) {
                    baseName = versionNameArr[i];
                }
                // Later matches overwrite earlier ones, and this is a substring test, so a piece
                // with su anywhere in it counts.
                if (i > 0 && versionNameArr[i].contains("su")) {
                    suffix = versionNameArr[i];
                }
            }
        }

        @Override
        public String getDistributionVersion() {
            // 0.0.1-su.2-1 gives v0.0.1, dropping the suffix and the trailing piece; 0.0.1-dev.2-1
            // has no su piece and stays v0.0.1-dev.2-1.
            if (TextUtils.isEmpty(suffix)) {
                return "v" + rawName;
            } else {
                return "v" + baseName;
            }
        }

        @Override
        public String getUserAgentComment() {
            return String.format(Locale.US, "%s+%d", rawName, buildNumber);
        }

        @Override
        public String getInProductionVersion() {
            if (TextUtils.isEmpty(suffix)) {
                return String.format(Locale.US, "%s.%d", rawName, buildNumber);
            } else {
                return String.format(Locale.US, "%s.%s.%d", baseName, suffix.replace(".", ""), buildNumber);
            }
        }

        @Override
        public String getCodebaseVersion() {
            // Identical to the user agent comment: 0.0.3 with build 3 gives 0.0.3+3.
            return String.format(Locale.US, "%s+%d", rawName, buildNumber);
        }
    }

    /**
     * Its formatted outputs use the public static FORMAT, which is not final, so changing it
     * alters every pre-release name. For example, 4.6.171103-alpha01 with build 65 gives
     * 4.6.171103-alpha01+65 for in-production, codebase and user agent, and v4.6.171103-alpha01
     * for distribution.
     */
    public static class PreReleaseVersionStruct extends VersionStruct {
        //0.0.3-beta01+3
        //v0.0.3-beta01+3
        //0.0.3-alpha01+3
        //v0.0.3-alpha01+3
        public static String FORMAT = "%s+%d";

        public PreReleaseVersionStruct(String rawName, int buildNumber) {
            super(rawName, buildNumber);
        }

        @Override
        public String getDistributionVersion() {
            return "v" + rawName;
        }

        @Override
        public String getUserAgentComment() {
            return String.format(Locale.US, FORMAT, rawName, buildNumber);
        }

        @Override
        public String getInProductionVersion() {
            return String.format(Locale.US, FORMAT, rawName, buildNumber);
        }

        @Override
        public String getCodebaseVersion() {
            return String.format(Locale.US, FORMAT, rawName, buildNumber);
        }
    }
}

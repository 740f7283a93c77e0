/*
 * Describes one upload and turns it into a storage URL. The upload holds a local path, unique
 * name, signature, game id, timestamp and optional shelf time. The constructor picks the URL
 * layout once: a null shelf time selects the protracted layout, a non-null one selects the
 * day-limited layout. Both layouts use the "statics-global" web URL from local config as their
 * base. url() delegates to the chosen builder, which formats the timestamp in a fixed GMT-5 zone
 * so folder dates do not follow the device's zone.
 */
package com.garbelix.sdk.storage.bean;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.LogUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GPCStorageUpload {

    public static final String TAG = "GPCStorageUpload";

    public String filePath;
    public String uniqueName;
    public String sign;
    public String gameId;
    public long timestamp; // milliseconds
    public GPCStorageShelfTime shelfTime;

    /**
     * Set only in the constructors, so assigning shelfTime later through the public field does not
     * switch layouts.
     */
    public UrlBuilder urlBuilder;

    public GPCStorageUpload(String filePath, String uniqueName, String sign, String gameId, long timestamp, GPCStorageShelfTime shelfTime) {
        this.filePath = filePath;
        this.uniqueName = uniqueName;
        this.sign = sign;
        this.gameId = gameId;
        this.timestamp = timestamp;
        this.shelfTime = shelfTime;

        // determine url builder by whether shelfTime is set or not
        if (shelfTime == null) {
            urlBuilder = new ProtractedUrlBuilder(ModulesManager.getLocalConfigManager().getWebUrl("statics-global"));
        } else {
            urlBuilder = new DailyUrlBuilder(ModulesManager.getLocalConfigManager().getWebUrl("statics-global"));
        }
    }

    /**
     * Same as the main constructor except that sign stays null.
     */
    @Deprecated
    public GPCStorageUpload(String filePath, String uniqueName, String gameId,
            long timestamp, GPCStorageShelfTime shelfTime) {
        this.filePath = filePath;
        this.uniqueName = uniqueName;
        this.gameId = gameId;
        this.timestamp = timestamp;
        this.shelfTime = shelfTime;

        // determine url builder by whether shelfTime is set or not
        if (shelfTime == null) {
            urlBuilder = new ProtractedUrlBuilder(ModulesManager.getLocalConfigManager().getWebUrl("statics-global"));
        } else {
            urlBuilder = new DailyUrlBuilder(ModulesManager.getLocalConfigManager().getWebUrl("statics-global"));
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public String getGameId() {
        return gameId;
    }

    public GPCStorageShelfTime getShelfTime() {
        return shelfTime;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    /**
     * The result depends on the builder chosen at construction and on the field values at the time
     * of the call.
     */
    public String url() {
        return urlBuilder.buildUrl(this);
    }


    // for protracted
    public static class ProtractedUrlBuilder extends UrlBuilder {

        public ProtractedUrlBuilder(IURLMatcher urlMatcher) {
            super(urlMatcher);
        }

        @Override
        public String buildUrl(GPCStorageUpload storageUpload) {
            // {url}/storage/protracted/{first 4 chars of gameid}/{gameid}/{yyyy}/{mmdd}/{hour}/{filename}
            // {yyyy}: year, {mmdd}: month and day, {hour}: hour of day
            Date date = new Date(storageUpload.timestamp);
            // A fixed offset five hours behind GMT with no daylight saving; e.g. an instant at
            // 03:00 GMT falls in hour 22 of the previous day.
            String timezone = "GMT-5:00";

            TimeZone tz = TimeZone.getTimeZone(timezone);
            // Each field gets its own formatter with the zone set explicitly, since
            // SimpleDateFormat otherwise uses the device zone.
            DateFormat format = new SimpleDateFormat("HH", Locale.US);
            format.setTimeZone(tz);
            String hour = format.format(date);

            format = new SimpleDateFormat("yyyy", Locale.US);
            format.setTimeZone(tz);
            String year = format.format(date);

            format = new SimpleDateFormat("MMdd", Locale.US);
            format.setTimeZone(tz);
            String monthDay = format.format(date);

            // Requires a game id of at least four characters, since substring(0, 4) throws
            // otherwise; e.g. game 12345 and name abc.png give
            // {base}/storage/protracted/1234/12345/{yyyy}/{MMdd}/{HH}/abc.png.
            String url = String.format(Locale.US, urlMatcher.URL() + "/storage/protracted/%s/%s/%s/%s/%s/%s",
                                       storageUpload.gameId.substring(0, 4), storageUpload.gameId, year, monthDay, hour,
                                       storageUpload.uniqueName);

            LogUtils.i(TAG, url);

            return url;
        }
    }

    // for short-lived
    public static class DailyUrlBuilder extends UrlBuilder {

        public DailyUrlBuilder(IURLMatcher urlMatcher) {
            super(urlMatcher);
        }

        @Override
        public String buildUrl(GPCStorageUpload storageUpload) {
            // {url}/storage/data_{n}days/{yyyyMMdd}/{hour}/{gameid}.{filename}
            // {n}days: n days, {yyyyMMdd}: year, month, day , {hour}: hour of day
            Date date = new Date(storageUpload.timestamp);
            // Uses the same GMT-5 zone as the protracted layout, so both layouts agree on day and
            // hour for a timestamp.
            String timezone = "GMT-5:00";

            TimeZone tz = TimeZone.getTimeZone(timezone);
            DateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
            format.setTimeZone(tz);
            String currentDay = format.format(date);

            format = new SimpleDateFormat("HH", Locale.US);
            format.setTimeZone(tz);
            String hour = format.format(date);

            // The constructor picks this builder only when shelfTime is non-null; e.g. 7 days,
            // game 12345 and name abc.png give
            // {base}/storage/data_7days/{yyyyMMdd}/{HH}/12345.abc.png.
            String url = String.format(Locale.US, urlMatcher.URL() + "/storage/data_%sdays/%s/%s/%s.%s",
                                       "" + storageUpload.shelfTime.getDays(), currentDay, hour,
                                       storageUpload.gameId, storageUpload.uniqueName);

            LogUtils.i(TAG, url);
            return url;
        }
    }

    /**
     * Base for both layouts: holds the matcher whose URL() prefixes every path a subclass builds.
     */
    public static abstract class UrlBuilder {

        public IURLMatcher urlMatcher;

        public UrlBuilder(IURLMatcher urlMatcher) {
            this.urlMatcher = urlMatcher;
        }

        public abstract String buildUrl(GPCStorageUpload storageUpload);
    }
}

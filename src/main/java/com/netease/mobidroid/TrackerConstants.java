/*
 * Holds shared constants: JSON field names and dataType tags that PayloadFormatter writes, the
 * database file name, and the platform and SDK version values that DeviceInfo returns.
 */
package com.netease.mobidroid;

/**
 * Constants files used by DATracker.
 */
public class TrackerConstants {

    /**
     * Field names in session start, close and event records; PayloadFormatter quotes each as
     * written.
     */
    public static final String sessionStartTimeKey = "sessionStartTime";

    public static final String sessionNumKey = "sessionNum";

    public static final String sessionIntervalKey = "sessionInterval";

    public static final String longitudeKey = "longitude";

    public static final String latitudeKey = "latitude";

    public static final String sessionCloseTimeKey = "sessionCloseTime";

    public static final String sessionTotalLengthKey = "sessionTotalLength";

    public static final String localeCountryKey = "localeCountry";

    public static final String eventIdKey = "eventId";

    public static final String occurTimeKey = "occurTime";

    public static final String costTimeKey = "costTime";

    public static final String attributesKey = "attributes";

    public static final String obscuredValue = "!yWCaB3f{6*w5^@b";

    /**
     * Returned by DeviceInfo.getSdkVersion and sent in each header as sdkVersion.
     */
    public static final String sdkVersionNumber = "1.1";

    /**
     * Used as deviceOs and as the first word of deviceOsVersion.
     */
    public static final String platformName = "Android";

    /**
     * Shared by SqliteSchemaHelper, which creates the file, and EventStore.deleteDatabase, which
     * removes it by this name.
     */
    public static final String databaseFileName = "mobidroid.sqlite";

    public static final String sessionUuidKey = "sessionUuid";

    /**
     * Upper limit on stored events, as the size in bytes of their database; above it no session
     * opens.
     */
    public static final int maxStoredEvents = 500000;

    public static final int sessionTimeoutSeconds = 60;

    public static final String receiverUrl = "http://collector.example/receiver";

    /**
     * First field of every record; its value is one of the one-letter tags below, such as s for
     * session start, c for close, e for event and h for upload header.
     */
    public static final String dataTypeKey = "dataType";

    public static final String sessionDataType = "s";

    public static final String closeDataType = "c";

    public static final String eventDataType = "e";

    public static final String optDataType = "o";

    public static final String headDataType = "h";

    /**
     * Header field names written by buildHeaderJson, together with the locale and device keys that
     * follow.
     */
    public static final String uploadNumKey = "uploadNum";

    public static final String uploadTimeKey = "uploadTime";

    public static final String persistedTimeKey = "persistedTime";

    public static final String appKeyName = "appKey";

    public static final String appVersionKey = "appVersion";

    public static final String appChannelKey = "appChannel";

    public static final String sdkVersionKey = "sdkVersion";

    public static final String deviceUdidKey = "deviceUdid";

    public static final String deviceAdidKey = "deviceAdid";

    public static final String devicePlatformKey = "devicePlatform";

    public static final String deviceOsKey = "deviceOs";

    public static final String deviceOsVersionKey = "deviceOsVersion";

    public static final String deviceModelKey = "deviceModel";

    public static final String deviceMacAddrKey = "deviceMacAddr";

    public static final String deviceResolutionKey = "deviceResolution";

    public static final String deviceCarrierKey = "deviceCarrier";

    public static final String deviceNetworkKey = "deviceNetwork";

    public static final String localeLanguageKey = "localeLanguage";

    public static final String optValueKey = "optValue";

    public static final String optTimeKey = "optTime";
}

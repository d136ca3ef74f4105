package com.netease.mobidroid;

import android.content.Context;

import java.util.Map;
import java.util.Set;

/**
 * Utility class that creates JSON data from input arguments without creating
 * a JSONObject or JSONArray.
 */
public class PayloadFormatter {

    /**
     * Escapes the json string.
     *
     * @param value the JSON string value.
     * @return Escaped value.
     */
    static String escapeJson(final String value) {
        String result = value;
        // Backslashes are doubled first; doing it later would double the backslashes added by the
        // other replacements.
        result = result.replace("\\", "\\\\");
        result = result.replace("\"", "\\\"");
        // Single quotes become a unicode escape, which JSON allows, unlike a backslash quote.
        result = result.replace("\'", "\\u0027");
        result = result.replace("\n", "\\n");
        result = result.replace("\t", "\\t");
        result = result.replace("\b", "\\b");
        result = result.replace("\r", "\\r");
        result = result.replace("\f", "\\f");
        return result;
    }

    /**
     * Creates the json string.
     *
     * @param fieldName the field name.
     * @param value the value of the json field.
     * @return Created JSON value.
     */
    static String formatStringField(final String fieldName, final String value,
                                    boolean isFirstValue) {
        String result = "null";
        if (value != null) {
            // Value is quoted as is; callers must escape it, and most header fields are not
            // escaped.
            result = String.format("\"%s\"", value);
        }
        return appendField(fieldName, result, isFirstValue);
    }

    /**
     * Creates the json double type field.
     *
     * @param fieldName the field name.
     * @param value the value of the json field.
     * @return Created json double field.
     */
    static String formatDoubleField(final String fieldName, final double value,
                                    boolean isFirstValue) {
        String result = Double.toString(value);
        return appendField(fieldName, result, isFirstValue);
    }

    /**
     * Creates the json long type field.
     *
     * @param fieldName the field name.
     * @param value the value of the json field.
     * @param isFirstValue whether is the first value in this object or not.
     * @return Created json long field.
     */
    static String formatLongField(final String fieldName, final long value,
                                  boolean isFirstValue) {
        return appendField(fieldName, Long.toString(value), isFirstValue);
    }

    /**
     * Appends the field to the buffer.
     *
     * @param fieldName the field name.
     * @param value the JSON value.
     * @return appended field.
     */
    static String appendField(String fieldName, String value, boolean isFirstValue) {
        StringBuilder result = new StringBuilder();

        // Every field but the first gets a leading comma; callers pass true only for the first
        // field in each object.
        if (!isFirstValue) {
            result.append(",");
        }

        String keyValue = String.format("%s:%s", String.format("\"%s\"", fieldName), value);
        result.append(keyValue);

        return result.toString();
    }

    /**
     * Creates the metrics header json string.
     *
     * @param uploadNum the upload number.
     * @param persistTimestamp the database persisted / created timestamp.
     * @param uploadTimestamp the timestamp created when we are going to upload this packet.
     * @return the metrics header json string.
     */
    public static String buildHeaderJson(long uploadNum, long persistTimestamp, long uploadTimestamp,
                                         String appKey, String appVersion, String appChannel,
                                         Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(formatStringField(TrackerConstants.dataTypeKey,
                    TrackerConstants.headDataType, true));
        sb.append(formatLongField(TrackerConstants.uploadNumKey, uploadNum, false));
        sb.append(formatLongField(TrackerConstants.uploadTimeKey, uploadTimestamp, false));
        sb.append(formatLongField(TrackerConstants.persistedTimeKey, persistTimestamp, false));

        sb.append(formatStringField(TrackerConstants.appKeyName, appKey, false));
        sb.append(formatStringField(TrackerConstants.appVersionKey, appVersion, false));
        sb.append(formatStringField(TrackerConstants.appChannelKey, appChannel, false));
        String sdkVersionValue = DeviceInfo.getSdkVersion();
        sb.append(formatStringField(TrackerConstants.sdkVersionKey, sdkVersionValue, false));
        String udid = DeviceInfo.getDeviceUdid(context);
        sb.append(formatStringField(TrackerConstants.deviceUdidKey, udid, false));
        String adidValue = DeviceInfo.getDeviceAdid();
        sb.append(formatStringField(TrackerConstants.deviceAdidKey, adidValue, false));
        String platformValue = DeviceInfo.getDevicePlatform(context);
        sb.append(formatStringField(TrackerConstants.devicePlatformKey, platformValue, false));
        String osValue = DeviceInfo.getDeviceOs();
        sb.append(formatStringField(TrackerConstants.deviceOsKey, osValue, false));
        String osVersionValue = DeviceInfo.getDeviceOsVersion();
        sb.append(formatStringField(TrackerConstants.deviceOsVersionKey, osVersionValue, false));
        String modelValue = DeviceInfo.getDeviceModel();
        sb.append(formatStringField(TrackerConstants.deviceModelKey, escapeJson(modelValue), false));
        String macValue = DeviceInfo.getMacAddress(context);
        sb.append(formatStringField(TrackerConstants.deviceMacAddrKey, macValue, false));
        String resolutionValue = DeviceInfo.getScreenResolution(context);
        sb.append(formatStringField(TrackerConstants.deviceResolutionKey, resolutionValue, false));
        String carrierValue = DeviceInfo.getCarrier(context);
        sb.append(formatStringField(TrackerConstants.deviceCarrierKey, escapeJson(carrierValue), false));
        String networkValue = DeviceInfo.getNetworkType(context);
        sb.append(formatStringField(TrackerConstants.deviceNetworkKey, networkValue, false));
        String languageValue = DeviceInfo.getLocaleLanguage();
        sb.append(formatStringField(TrackerConstants.localeLanguageKey, languageValue, false));
        String countryValue = DeviceInfo.getLocaleCountry();
        sb.append(formatStringField(TrackerConstants.localeCountryKey, countryValue, false));
        // Each record ends with a newline so stored records can be joined one per line.
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Creates the session start json string.
     *
     * @param sessionUuid the session UUID.
     * @param sessionStartTime the session start timestamp.
     * @param sessionNum the session number.
     * @param sessionInterval the session interval.
     * @param latitude  the latitude to use for this session.
     * @param longitude the longitude to use for this session.
     * @return the session json string.
     */
    public static String buildSessionStartJson(final String sessionUuid,
            final long sessionStartTime, final long sessionNum,
            final long sessionInterval, final double latitude, final double longitude) {
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(formatStringField(TrackerConstants.dataTypeKey,
                    TrackerConstants.sessionDataType, true));
        sb.append(formatStringField(TrackerConstants.sessionUuidKey, sessionUuid, false));
        sb.append(formatLongField(TrackerConstants.sessionStartTimeKey, sessionStartTime, false));
        sb.append(formatLongField(TrackerConstants.sessionNumKey, sessionNum, false));
        sb.append(formatLongField(TrackerConstants.sessionIntervalKey, sessionInterval, false));

        // A coordinate pair with either value exactly zero is treated as absent and left out.
        if (latitude != 0 && longitude != 0) {
            sb.append(formatDoubleField(TrackerConstants.latitudeKey, latitude, false));
            sb.append(formatDoubleField(TrackerConstants.longitudeKey, longitude, false));
        }

        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Creates the session close json string.
     *
     * @param sessionUuid the session UUID.
     * @param sessionStartTime the session start timestamp.
     * @param sessionCloseTime the current timestamp when we are going to close this session.
     * @return the session json string.
     */
    public static String buildSessionCloseJson(final String sessionUuid,
            final long sessionStartTime, final long sessionCloseTime, final double latitude,
            final double longitude) {
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(formatStringField(TrackerConstants.dataTypeKey,
                    TrackerConstants.closeDataType, true));
        sb.append(formatStringField(TrackerConstants.sessionUuidKey, sessionUuid, false));
        sb.append(formatLongField(TrackerConstants.sessionStartTimeKey, sessionStartTime, false));
        sb.append(formatLongField(TrackerConstants.sessionCloseTimeKey, sessionCloseTime, false));
        // Length is close minus start in whatever unit the caller's timestamps use.
        sb.append(formatLongField(TrackerConstants.sessionTotalLengthKey,
                sessionCloseTime - sessionStartTime, false));

        if (latitude != 0 && longitude != 0) {
            sb.append(formatDoubleField(TrackerConstants.latitudeKey, latitude, false));
            sb.append(formatDoubleField(TrackerConstants.longitudeKey, longitude, false));
        }

        sb.append("}\n");
        return sb.toString();
    }

    /**
     * Creates the event json string.
     *
     * @param eventId the event id.
     * @param sessionUuid the session UUID for which to create this event.
     * @param occurTime the event occur timestamp.
     * @param costTime the event cost time.
     * @param latitude  the latitude to use for this event.
     * @param longitude the longitude to use for this event.
     * @param hashMap the key value pairs with which to make up the JSON data for this event.
     * @return the event json string.
     */
    public static String buildEventJson(final String eventId,
            final String sessionUuid, final long occurTime, final long costTime,
            final double latitude, final double longitude, final Map hashMap) {
        final StringBuilder sb = new StringBuilder();
        sb.append("{");
        sb.append(formatStringField(TrackerConstants.dataTypeKey,
                    TrackerConstants.eventDataType, true));
        sb.append(formatStringField(TrackerConstants.sessionUuidKey, sessionUuid, false));

        sb.append(formatStringField(TrackerConstants.eventIdKey, escapeJson(eventId), false));
        sb.append(formatLongField(TrackerConstants.occurTimeKey, occurTime, false));
        sb.append(formatLongField(TrackerConstants.costTimeKey, costTime, false));

        if (latitude != 0 && longitude != 0) {
            sb.append(formatDoubleField(TrackerConstants.latitudeKey, latitude, false));
            sb.append(formatDoubleField(TrackerConstants.longitudeKey, longitude, false));
        }

        if (hashMap != null) {
            sb.append(String.format(",\"%s\":{", TrackerConstants.attributesKey));
            boolean firstValue = true;
            final Set<String> keySet = hashMap.keySet();
            for (String key: keySet) {
                // A null key is written as the text null; its value is still looked up by the key.
                String myKey = (key == null) ? "null" : key;
                // Every value must be a String or null; any other type throws ClassCastException
                // here.
                String myValue = (String) hashMap.get(key);
                myValue = (myValue == null) ? "null" : myValue;
                // Null values come out as the quoted string "null", not JSON null.
                sb.append(formatStringField(escapeJson(myKey), escapeJson(myValue), firstValue));
                firstValue = false;
            }
            sb.append("}");
        }
        sb.append("}\n");
        return sb.toString();
    }
}

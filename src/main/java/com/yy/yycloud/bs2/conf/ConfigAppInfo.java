/*
 * Static, process-wide holders for app id, version, device id and network type; each value stays
 * null until its setter runs, and every reader sees the latest value set.
 */
package com.yy.yycloud.bs2.conf;

public class ConfigAppInfo {

    private static String appId;
    private static String appVersion;
    private static String deviceId;
    /**
     * Boxed so getNetworkType can return null before setNetworkType runs; the setter takes a
     * primitive int, which is autoboxed when stored.
     */
    private static Integer networkType;

    public static void setAppId(String appId) {
        ConfigAppInfo.appId = appId;
    }

    public static String getAppId() {
        return ConfigAppInfo.appId;
    }

    public static void setAppVersion(String appVersion) {
        ConfigAppInfo.appVersion = appVersion;
    }

    public static String getAppVersion() {
        return ConfigAppInfo.appVersion;
    }

    public static void setDeviceId(String deviceId) {
        ConfigAppInfo.deviceId = deviceId;
    }

    public static String getDeviceId() {
        return ConfigAppInfo.deviceId;
    }

    public static void setNetworkType(int networkType) {
        ConfigAppInfo.networkType = networkType;
    }

    public static Integer getNetworkType() {
        return ConfigAppInfo.networkType;
    }


}

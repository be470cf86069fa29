/*
 * Chooses the suffix appended to a bucket name to form the download or upload host; BS2Client
 * builds every request host from the upload one, so a change affects only requests built
 * afterwards.
 */
package com.yy.yycloud.bs2.conf;

/**
 * Domain suffixes that follow the bucket name in download and upload host names.
 */
public class ConfigYYDomain {

    private static final String BS2_DOWNLOAD_DOMAIN = ".bs2dl.example.com";
    private static final String BS2_UPLOAD_DOMAIN = ".bs2ul.example.com";
    private static final String YY_BS2_DOWNLOAD_DOMAIN = ".bs2dl.yy.example.com";
    private static final String YY_BS2_UPLOAD_DOMAIN = ".bs2ul.yy.example.com";

    /**
     * One setting for the whole process, read on every getter call.
     */
    private static boolean isYYDomain = false;

    public static void setIsYYDomain(boolean isYYDomain) {
        ConfigYYDomain.isYYDomain = isYYDomain;
    }

    public static String getBs2DownloadDomain() {
        return isYYDomain ? YY_BS2_DOWNLOAD_DOMAIN : BS2_DOWNLOAD_DOMAIN;
    }

    public static String getBs2UploadDomain() {
        return isYYDomain ? YY_BS2_UPLOAD_DOMAIN : BS2_UPLOAD_DOMAIN;
    }
}

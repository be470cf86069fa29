package com.yy.yycloud.bs2.transfer.model;

/**
 * Result of an upload through the TransferManager.
 */
public class UploadResult {
    /** The entity tag of the uploaded object, as the server gives it. */
    private String eTag;

    // The uploaded object's download URL
    private String downloadUrl;

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public String getETag() {
        return eTag;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}

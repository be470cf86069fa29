package com.yy.yycloud.bs2.model;

/**
 * Result of a single upload. bytesTransfered is a primitive and reads 0 until set; eTag and
 * downloadUrl read null until set.
 */
public class UploadOnceResult {
    /** bytes uploaded */
    private long bytesTransfered;
    /** The entity tag which matches the value of the header from the server */
    private String eTag;

    // The completed upload's download URL
    private String downloadUrl;

    public void setBytesTransfered(long bytesTransfered) {
        this.bytesTransfered = bytesTransfered;
    }

    public long getBytesTransfered() {
        return bytesTransfered;
    }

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

package com.yy.yycloud.bs2.model;

/**
 * Result of completing a multipart upload. Both fields stay null until set; nothing here parses or
 * checks them.
 */
public class CompleteMultiPartUploadResult {
    /** The entity tag which matches the value of the header from the server */
    private String eTag;

    // The completed upload's download URL
    private String downloadUrl;

    /**
     * Sets the entity tag associated with the data in Bs2, as returned by Bs2.
     *
     * @param eTag The entity tag associated with the data in Bs2.
     */
    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    /**
     * Returns the entity tag associated with the data in Bs2, as returned by Bs2.
     *
     * @return The entity tag associated with the data in Bs2.
     */
    public String getETag() {
        return eTag;
    }

    /**
     * Sets the  download URL associated with the upload, which can be used to download
     * the uploaded content
     *
     * @param downloadUrl for the uploaded content
     */
    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Returns the download URL associated with the upload
     *
     * @return download URL associated with the upload
     */
    public String getDownloadUrl() {
        // Null when no download URL was set on this result.
        return downloadUrl;
    }
}

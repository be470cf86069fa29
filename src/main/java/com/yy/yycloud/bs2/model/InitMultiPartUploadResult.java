package com.yy.yycloud.bs2.model;

/**
 * Result of starting a multipart upload: the id its parts are sent under.
 */
public class InitMultiPartUploadResult {
    private String uploadId;

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }
}

/*
 * Bucket and key for BS2Client.initMultiPartUpload, which POSTs an empty body with the uploads
 * flag and reads the upload id from the JSON answer; UploadCallable sends one before the first
 * part.
 */
package com.yy.yycloud.bs2.model;

/**
 * Request that starts a multipart upload of an object.
 */
public class InitMultiPartUploadRequest extends BS2WebServiceRequest<InitMultiPartUploadRequest> {
    private String bucketName;
    private String keyName;

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public InitMultiPartUploadRequest withBucketName(String bucketName) {
        setBucketName(bucketName);
        return this;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyName() {
        return keyName;
    }

    public InitMultiPartUploadRequest withKeyName(String keyName) {
        setKeyName(keyName);
        return this;
    }
}

/*
 * Bucket and key of one object for BS2Client.delete, which sends an HTTP DELETE for the key to the
 * bucket's upload host; each with method returns this for chaining.
 */
package com.yy.yycloud.bs2.model;

/**
 * Request that deletes one object.
 */
public class DeleteRequest extends BS2WebServiceRequest<DeleteRequest> {
    private String bucketName;
    private String keyName;

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public DeleteRequest withBucketName(String bucketName) {
        setBucketName(bucketName);
        return this;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyName() {
        return keyName;
    }

    public DeleteRequest withKeyName(String keyName) {
        setKeyName(keyName);
        return this;
    }
}

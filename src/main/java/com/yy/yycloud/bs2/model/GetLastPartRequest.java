/*
 * Bucket, key and upload id for BS2Client.getLastPart, which sends a GET with the bare getlastpart
 * flag and the uploadid parameter; UploadCallable builds one when resuming and skips the parts the
 * answer covers.
 */
package com.yy.yycloud.bs2.model;

/**
 * Request that asks for the last part a multipart upload holds.
 */
public class GetLastPartRequest extends BS2WebServiceRequest<GetLastPartRequest> {
    private String bucketName;
    private String keyName;
    /**
     * The id returned by initMultiPartUpload or kept in a PersistableUpload.
     */
    private String uploadId;

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public GetLastPartRequest withBucketName(String bucketName) {
        setBucketName(bucketName);
        return this;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyName() {
        return keyName;
    }

    public GetLastPartRequest withKeyName(String keyName) {
        setKeyName(keyName);
        return this;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public String getUploadId() {
        return uploadId;
    }

    public GetLastPartRequest withUploadId(String uploadId) {
        setUploadId(uploadId);
        return this;
    }
}

package com.yy.yycloud.bs2.model;

/**
 * Request that finishes a multipart upload, naming the bucket, key, upload id and part count. Each
 * with-method calls its setter, so anything added to a setter also applies to the chained form.
 */
public class CompleteMultiPartUploadRequest extends BS2WebServiceRequest<CompleteMultiPartUploadRequest>{
    private String bucketName;
    /** The name of the object being uploaded. */
    private String keyName;
    /** The upload Id for this upload */
    private String uploadId;
    /***
     * The number of parts that this file has
     */
    private Long partCount;

    /**
     * Sets the bucket name to which to upload the file.
     *
     * @param bucketName The bucket name to which to upload the file.
     */
    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * Gets the bucket name to which to upload the file.
     *
     * @return The bucket name to which to upload the file.
     */
    public String getBucketName() {
        return bucketName;
    }

    /**
     * Sets the bucket name to which to upload the file
     * and returns a reference to this object so that
     * method calls can be chained together.
     *
     * @param bucketName The bucket name to which to upload the file.
     *
     * @return A reference to this updated object so that method calls can be chained
     *         together.
     */
    public CompleteMultiPartUploadRequest withBucketName(String bucketName) {
        setBucketName(bucketName);
        return this;
    }

    /**
     * Sets the key name identifying the object being uploaded.
     *
     * @param keyName The key name identifying the object being uploaded.
     */
    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    /**
     * Gets the key name identifying the object being uploaded.
     *
     * @return The key name identifying the object being uploaded.
     */
    public String getKeyName() {
        return keyName;
    }

    /**
     * Sets the key name identifying the object being uploaded
     * and returns a reference to this object so that
     * method calls can be chained together.
     *
     * @param keyName The key name identifying the object being uploaded.
     *
     * @return A reference to this updated object so that method calls can be chained
     *         together.
     */
    public CompleteMultiPartUploadRequest withKeyName(String keyName) {
        setKeyName(keyName);
        return this;
    }

    /**
     * The upload identifier associated with this upload operation.
     *
     * @param uploadId The upload identifier associated with this upload operation.
     */
    public void setUploadId(String uploadId) {
        // The same kind of upload identifier that UploadPartRequest carries; neither class checks
        // it for null or empty.
        this.uploadId = uploadId;
    }

    /**
     * Returns the upload identifier associated with this upload operation.
     *
     * @return The upload identifier associated with this upload operation.
     */
    public String getUploadId() {
        return uploadId;
    }

    /**
     * Sets the upload identifier associated with this upload operation, and
     * returns the request object to enable chained calls.
     *
     * @param uploadId The upload identifier associated with this upload operation.
     *
     * @return This request object, enabling chained calls.
     */
    public CompleteMultiPartUploadRequest withUploadId(String uploadId) {
        setUploadId(uploadId);
        return this;
    }

    /**
     * The number of fileparts in this file.
     *
     * @param partCount the number of fileparts in this file
     */
    public void setPartCount(long partCount) { this.partCount = partCount; }

    /**
     * The number of fileparts in this file.
     *
     * @return the number of fileparts in this file
     */
    public Long getPartCount() {
        // Returns null until setPartCount or withPartCount is called. The setters take a primitive
        // long, so a count once set cannot be cleared back to null, and no range is checked.
        return partCount;
    }

    /**
     * Sets the number of fileparts in this file and returns a reference
     * to this object so that method calls can be chained together.
     *
     * @param partCount The number of fileparts in this file
     *
     * @return A reference to this updated object so that method calls can be chained
     *         together.
     */
    public CompleteMultiPartUploadRequest withPartCount(long partCount) {
        setPartCount(partCount);
        return this;
    }
}

package com.yy.yycloud.bs2.model;

import java.io.InputStream;

/**
 * One part of a multipart upload: bucket, key, upload id, part number, and the part's own stream
 * and size.
 */
public class UploadPartRequest extends BS2WebServiceRequest<UploadPartRequest>{
    /** The name of the Bs2 bucket to upload an object to. */
    private String bucketName;
    /** The name of the object being uploaded. */
    private String keyName;
    /** The upload Id for this part */
    private String uploadId;
    /***
     * The number of this part.
     */
    private Integer partNumber;

    /**
     * Stored by reference; nothing here reads the stream, closes it or limits it to partSize
     * bytes.
     */
    private InputStream input;
    /**
     * Boxed, so null until set. No range check, and nothing here ties it to the stream length or
     * to the block size of a PutObjectRequest.
     */
    private Long partSize;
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
    public UploadPartRequest withBucketName(String bucketName) {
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
    public UploadPartRequest withKeyName(String keyName) {
        setKeyName(keyName);
        return this;
    }

    /**
     * The upload identifier associated with this upload operation.
     *
     * @param uploadId The upload identifier associated with this upload operation.
     */
    public void setUploadId(String uploadId) {
        // The same kind of identifier as in CompleteMultiPartUploadRequest; it is not checked for
        // null or empty here.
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
    public UploadPartRequest withUploadId(String uploadId) {
        setUploadId(uploadId);
        return this;
    }

    /**
     * The number of this part.
     *
     * @param partNumber The number of this part
     */
    public void setPartNumber(int partNumber) { this.partNumber = partNumber; }

    /**
     * The number of this part.
     *
     * @return The number of this part
     */
    public Integer getPartNumber() {
        // Returns null until set. The setters take a primitive int, so a number once set cannot be
        // cleared, and neither a range nor a numbering base is checked here.
        return partNumber;
    }

    /**
     * Sets the part number for this part and returns a reference to this
     * object so that method calls can be chained together.
     *
     * @param partNumber The number of this part
     *
     * @return A reference to this updated object so that method calls can be chained
     *         together.
     */
    public UploadPartRequest withPartNumber(int partNumber) {
        setPartNumber(partNumber);
        return this;
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public InputStream getInput() {
        return input;
    }

    public UploadPartRequest withInput(InputStream input) {
        this.input = input;
        return this;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }

    public Long getPartSize() {
        return this.partSize;
    }

    public UploadPartRequest withPartSize(long partSize) {
        this.partSize = partSize;
        return this;
    }
}

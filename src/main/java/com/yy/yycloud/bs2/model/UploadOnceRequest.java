package com.yy.yycloud.bs2.model;

import java.io.InputStream;

/**
 * Single-request upload from a stream. Unlike PutObjectRequest it has no file, block size,
 * listener or force flag.
 */
public class UploadOnceRequest extends BS2WebServiceRequest<UploadOnceRequest> {
    /** The name of the Bs2 bucket to upload an object to. */
    private String bucketName;
    /** The name of the object being uploaded. */
    private String keyName;

    /**
     * Stored by reference; this class neither reads nor closes the stream.
     */
    private InputStream input;
    /**
     * Boxed so that null means not set. The setters take a primitive long, so a size once set
     * cannot be cleared to null, and nothing here ties it to the stream's real length.
     */
    private Long size;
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
    public UploadOnceRequest withBucketName(String bucketName) {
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
    public UploadOnceRequest withKeyName(String keyName) {
        setKeyName(keyName);
        return this;
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public InputStream getInput() {
        return input;
    }

    public UploadOnceRequest withInput(InputStream input) {
        this.input = input;
        return this;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Long getSize() {
        return this.size;
    }

    public UploadOnceRequest withSize(long size) {
        this.size = size;
        return this;
    }
}

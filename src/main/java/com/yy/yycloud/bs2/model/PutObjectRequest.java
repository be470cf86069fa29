package com.yy.yycloud.bs2.model;

import com.yy.yycloud.bs2.event.ProgressListener;

import java.io.File;
import java.io.InputStream;

/**
 * <p>
 * 上传请求, 使用前需要设定 bucket name, key name, 以及 file 或 input 和 size.
 * 调用 setBlockSize 设置分片大小.
 * 调用 setProgressListener 接口设置自定义 Progress Listener.
 *
 */
@SuppressWarnings("unchecked")
public class PutObjectRequest extends BS2WebServiceRequest<PutObjectRequest> {
    /** The name of the Bs2 bucket to upload an object to. */
    private String bucketName;
    /** The name of the object being uploaded. */
    private String keyName;

    /**
     * Per the class comment, data comes either from input with size or from file; this class does
     * not check that exactly one of them is set.
     */
    private InputStream input;
    /**
     * Boxed so that null means not given. The setters take a primitive long, so a size once set
     * cannot be cleared back to null.
     */
    private Long size;
    /**
     * Part size in bytes; null when not set. No range is checked here.
     */
    private Long blockSize;
    private File file;
    /**
     * False by default; this class only stores the flag.
     */
    private boolean forceOnceUpload;
    /**
     * Defaults to the no-op listener rather than null; passing null to a setter replaces that
     * default with null.
     */
    private ProgressListener progressListener = ProgressListener.NOOP;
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
    public PutObjectRequest withBucketName(String bucketName) {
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
    public PutObjectRequest withKeyName(String keyName) {
        setKeyName(keyName);
        return this;
    }

    /**
     * The stream is stored by reference; this class neither reads nor closes it.
     */
    public void setInput(InputStream input) {
        this.input = input;
    }

    public InputStream getInput() {
        return input;
    }

    public PutObjectRequest withInput(InputStream input) {
        this.input = input;
        return this;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Long getSize() {
        return this.size;
    }

    public PutObjectRequest withSize(long size) {
        this.size = size;
        return this;
    }

    /**
     * 分片大小 Bytes
     * @param blockSize 分片的字节大小
     */
    public void setBlockSize(long blockSize) {
        this.blockSize = blockSize;
    }

    public Long getBlockSize() {
        return this.blockSize;
    }

    public PutObjectRequest withBlockSize(long blockSize) {
        this.blockSize = blockSize;
        return this;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public File getFile() {
        return this.file;
    }

    public PutObjectRequest withFile(File file) {
        this.file = file;
        return this;
    }

    public void setProgressListener(ProgressListener progressLisener) {
        this.progressListener = progressLisener;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public PutObjectRequest withProgressListener(ProgressListener progressLisener) {
        this.progressListener = progressLisener;
        return this;
    }

    public void setForceOnceUpload(boolean forceOnceUpload) {
        this.forceOnceUpload = forceOnceUpload;
    }

    public boolean getForceOnceUpload() {
        return this.forceOnceUpload;
    }

    public PutObjectRequest withForceOnceUpload(boolean forceOnceUpload) {
        this.forceOnceUpload = forceOnceUpload;
        return this;
    }
}

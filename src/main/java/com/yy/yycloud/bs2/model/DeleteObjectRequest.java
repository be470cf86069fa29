/*
 * Carries a bucket name, key and optional state listener for TransferManager.delete, which copies
 * them and the inherited settings into a DeleteCallable; each with method returns this so calls
 * chain.
 */
package com.yy.yycloud.bs2.model;

import com.yy.yycloud.bs2.event.TransferStateChangeListener;

/**
 * Request to delete an object through the TransferManager; the listener hears each state change.
 */
public class DeleteObjectRequest extends BS2WebServiceRequest<DeleteObjectRequest> {
    /**
     * Together with the key, names the object; TransferManager reads both when the delete starts,
     * so later changes here do not reach it.
     */
    private String bucketName;
    private String keyName;
    /**
     * May stay null; it is handed as is to the DeleteCallable.
     */
    private TransferStateChangeListener transferStateChangeListener;

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public DeleteObjectRequest withBucketName(String bucketName) {
        setBucketName(bucketName);
        return this;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyName() {
        return keyName;
    }

    public DeleteObjectRequest withKeyName(String keyName) {
        setKeyName(keyName);
        return this;
    }

    public void setTransferStateChangeListener(TransferStateChangeListener transferStateChangeListener) {
        this.transferStateChangeListener = transferStateChangeListener;
    }

    public TransferStateChangeListener getTransferStateChangeListener() {
        return transferStateChangeListener;
    }

    public DeleteObjectRequest withTransferStateChangeListener(TransferStateChangeListener transferStateChangeListener) {
        setTransferStateChangeListener(transferStateChangeListener);
        return this;
    }
}

/*
 * Request to continue an upload from a saved PersistableUpload, carrying the shared request
 * settings of BS2WebServiceRequest plus a progress listener.
 */
package com.yy.yycloud.bs2.model;

import com.yy.yycloud.bs2.event.ProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableUpload;

public class ResumeUploadRequest extends BS2WebServiceRequest<ResumeUploadRequest> {

    private PersistableUpload persistUpload;

    /**
     * Defaults to the no-op listener, so a request built without one still holds a listener that
     * ignores every callback; passing null to a setter replaces that default.
     */
    private ProgressListener progressListener = ProgressListener.NOOP;

    public void setPersistableUpload(PersistableUpload persistUpload) {
        this.persistUpload = persistUpload;
    }

    public PersistableUpload getPersistableUpload() {
        return this.persistUpload;
    }

    public ResumeUploadRequest withPersistableUpload(PersistableUpload persistUpload) {
        this.persistUpload = persistUpload;
        return this;
    }

    public void setProgressListener(ProgressListener progressLisener) {
        this.progressListener = progressLisener;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }

    public ResumeUploadRequest withProgressListener(ProgressListener progressLisener) {
        this.progressListener = progressLisener;
        return this;
    }
}

package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.transfer.model.UploadResult;

import java.util.concurrent.Future;

/**
 * Handle for an asynchronous upload. State, progress and exception come from the callable;
 * completion comes from the future.
 */
class UploadImpl implements Upload {

    private Future<UploadResult> future;
    private UploadCallable callable;

    public UploadImpl(Future<UploadResult> future, UploadCallable callable) {
        this.future = future;
        this.callable = callable;
    }

    /**
     * Blocks until the upload ends, unwrapping the ExecutionException as DeleteImpl does.
     */
    public UploadResult waitForUploadResult()
            throws BS2ServiceException, BS2ClientException, InterruptedException {
        return DeleteImpl.waitFor(future);
    }

    public boolean isDone() {
        return future.isDone();
    }

    public Transfer.TransferState getState() {
        return callable.getState();
    }

    public TransferProgress getProgress() {
        return callable.getProgress();
    }

    public BS2ClientException getException() {
        return callable.getException();
    }
}

/*
 * Wraps the Future and the DeleteCallable of one submitted delete as a Delete handle. Waiting goes
 * through the Future, while state and error are read from the callable. waitFor blocks on the
 * Future and rethrows the task's failure as the exception types the SDK declares.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.transfer.model.DeleteResult;
import com.yy.yycloud.bs2.utility.Logger;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class DeleteImpl implements Delete {

    private static Logger log = Logger.getLogger(DeleteImpl.class);

    private Future<DeleteResult> future;
    private DeleteCallable callable;

    public DeleteImpl(Future<DeleteResult> future, DeleteCallable callable) {
        this.future = future;
        this.callable = callable;
    }

    public DeleteResult waitForDeleteResult() 
            throws BS2ServiceException, BS2ClientException, InterruptedException {
        return waitFor(future);
    }

    /**
     * Blocks until the future ends, unwrapping its ExecutionException as above; UploadImpl waits
     * in the same way.
     */
    static <T> T waitFor(Future<T> future)
            throws BS2ServiceException, BS2ClientException, InterruptedException {
        try {
            // Interrupting the waiting thread makes get throw InterruptedException directly; a
            // cancelled future throws CancellationException, which is not caught here.
            return future.get();
        } catch (ExecutionException ee) {
            log.warn("get future result exception , ee:%s ", ee.toString());
            ee.printStackTrace();
            Throwable e = ee.getCause();
            if(e instanceof BS2ClientException) {
                throw (BS2ClientException)e;
            } else if(e instanceof InterruptedException) {
                throw (InterruptedException)e;
            } else {
                // Any other cause, e.g. a RuntimeException, is wrapped with its text as message.
                throw new BS2ClientException(e.toString(), e);
            }
        }
    }

    public boolean isDone() {
        // True once call has returned or thrown, or once the future was cancelled.
        return future.isDone();
    }

    public Transfer.TransferState getState() {
        return callable.getState();
    }

    public TransferProgress getProgress() {
        return null;
    }

    public BS2ClientException getException() {
        return callable.getException();
    }
}

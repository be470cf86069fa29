package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;

public interface Transfer {
  
    /**
     * DeleteCallable moves Waiting to InProgress, then to Completed or Failed.
     */
    enum TransferState {
        Waiting,
        InProgress,
        Completed,
        Canceled,
        Failed
    }
    
    boolean isDone();
   
    // When the developer get Upload.getState() == TransferState.Completed,
    // it's ensured the upload done successfully;
    // When the developer get Upload.getState() == TransferState.Failed,
    // it's ensured the upload done failed;
    // The developer could also get the exception by call Upload.getException();
    // When the developer get other states than above, he/she could not do anything else
    TransferState getState();

    /**
     * May return null; DeleteImpl always does.
     */
    TransferProgress getProgress();

    // getException() returns null unless the task failed
    BS2ClientException getException();

}

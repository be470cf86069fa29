/*
 * Handle returned by TransferManager.upload and resumeUpload for an UploadCallable submitted to
 * the manager's executor; the result comes from waitForUploadResult.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.transfer.model.UploadResult;

/**
 * An asynchronous upload started by the TransferManager.
 */
public interface Upload extends Transfer {

    UploadResult waitForUploadResult()
            throws BS2ServiceException, BS2ClientException, InterruptedException;
}

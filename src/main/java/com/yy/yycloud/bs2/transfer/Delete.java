/*
 * Handle returned by TransferManager.delete for a delete submitted to its executor; its result is
 * read through waitForDeleteResult.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.transfer.model.DeleteResult;

/**
 * An asynchronous delete started by the TransferManager.
 */
public interface Delete extends Transfer {

    DeleteResult waitForDeleteResult()
            throws BS2ServiceException, BS2ClientException, InterruptedException;
}

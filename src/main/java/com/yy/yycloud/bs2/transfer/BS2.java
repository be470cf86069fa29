/*
 * Declares the blocking operations the transfer layer calls on a BS2 client: a one-shot upload,
 * four calls for uploading in parts, and delete. Each takes a request model and returns the
 * matching result model. Errors are reported as BS2ServiceException or BS2ClientException.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadResult;
import com.yy.yycloud.bs2.model.DeleteRequest;
import com.yy.yycloud.bs2.model.DeleteResult;
import com.yy.yycloud.bs2.model.GetLastPartRequest;
import com.yy.yycloud.bs2.model.GetLastPartResult;
import com.yy.yycloud.bs2.model.InitMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.InitMultiPartUploadResult;
import com.yy.yycloud.bs2.model.UploadOnceRequest;
import com.yy.yycloud.bs2.model.UploadOnceResult;
import com.yy.yycloud.bs2.model.UploadPartRequest;
import com.yy.yycloud.bs2.model.UploadPartResult;

/**
 * 提供给上层封装的快捷使用的BS2 client接口
 *
 */
interface BS2 {
    UploadOnceResult uploadOnce(UploadOnceRequest request)
            throws BS2ServiceException, BS2ClientException;

    InitMultiPartUploadResult initMultiPartUpload(InitMultiPartUploadRequest request)
            throws BS2ServiceException, BS2ClientException;
    
    GetLastPartResult getLastPart(GetLastPartRequest request)
            throws BS2ServiceException, BS2ClientException;

    UploadPartResult uploadPart(UploadPartRequest request) 
            throws BS2ServiceException, BS2ClientException;

    CompleteMultiPartUploadResult completeMultiPartUpload(CompleteMultiPartUploadRequest request) 
            throws BS2ServiceException, BS2ClientException;

    /**
     * DeleteCallable sends its DeleteRequest through this method and does not use the result.
     */
    DeleteResult delete(DeleteRequest request)
            throws BS2ServiceException, BS2ClientException;
}

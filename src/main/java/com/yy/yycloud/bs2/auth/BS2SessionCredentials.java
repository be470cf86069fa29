package com.yy.yycloud.bs2.auth;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;

/**
 * Gives the token sent as the Authorization of each request on an object.
 */
public interface BS2SessionCredentials {

    String getSessionToken(String bucket, String key, String method)
            throws BS2ServiceException, BS2ClientException;

    String getSessionToken(String bucket, String key, String method, int expires)
            throws BS2ServiceException, BS2ClientException;
}

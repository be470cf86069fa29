package com.yy.yycloud.bs2.dns;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;

import java.util.List;

/**
 * Resolves a host name to its IP addresses; an empty list when it can't.
 */
public interface DnsResolver {

    List<String> resovle(String host) throws BS2ServiceException, BS2ClientException;
}

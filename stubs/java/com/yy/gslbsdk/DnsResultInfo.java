/*
 * Stand-in for the HTTP-DNS service's result: an error code (0 when resolved) and the addresses.
 */
package com.yy.gslbsdk;

public class DnsResultInfo {
    public int mErrorCode;
    public String[] mIps = new String[0];
}

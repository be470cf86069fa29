/*
 * Stand-in for the HTTP-DNS (GSLB) service: resolves through the system resolver with
 * InetAddress instead of asking a GSLB server.
 */
package com.yy.gslbsdk;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HttpDnsService {

    private static final int ERROR_UNRESOLVED = 1;

    public static HttpDnsService getService(Context context, String accountId, Object listener, String region) {
        return new HttpDnsService();
    }

    public DnsResultInfo getIpsByHost(String host) {
        DnsResultInfo info = new DnsResultInfo();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            info.mIps = new String[addresses.length];
            for (int i = 0; i < addresses.length; i++) {
                info.mIps[i] = addresses[i].getHostAddress();
            }
        } catch (UnknownHostException e) {
            info.mErrorCode = ERROR_UNRESOLVED;
        }
        return info;
    }
}

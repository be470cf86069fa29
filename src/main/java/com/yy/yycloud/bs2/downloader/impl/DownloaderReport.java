/*
 * Turns a finished DownloaderImpl into two statistics records, a per-request RequestStat and a
 * client-level BS2ClientStat. Both are filled from the same getters and sent through StatReporter.
 */
package com.yy.yycloud.bs2.downloader.impl;

import com.yy.yycloud.bs2.stat.StatReporter;
import com.yy.yycloud.bs2.stat.model.BS2ClientStat;
import com.yy.yycloud.bs2.stat.model.RequestStat;

public class  DownloaderReport {
    public static void reportState(DownloaderImpl down_loader, String error_code, String exception_str) {
        // An empty code becomes "0". DownloadTask passes String.valueOf(ret), so its codes are
        // never empty.
        if (error_code.isEmpty())
            error_code = "0";
        
        // path stat report
        RequestStat requestStat = new RequestStat();
        // This is the total size last recorded by setProgress, which is the full file size once a
        // body has started.
        requestStat.bodyLength = down_loader.getTotal();
        requestStat.path = down_loader.getPath();             //请求的路径
        requestStat.bucketName = down_loader.getBucket(); 
        requestStat.keyName = down_loader.getFileKey();
        requestStat.method = "GET";
        requestStat.errorCode = error_code;
        requestStat.exception = exception_str;
        requestStat.requestTime =down_loader.getRequestTime();
        StatReporter.report(requestStat);
 
        // bs2client stat report
        BS2ClientStat clientStat = new BS2ClientStat();
        clientStat.bodyLength = down_loader.getTotal();
        clientStat.path = down_loader.getPath();             //请求的路径
        clientStat.bucketName = down_loader.getBucket(); 
        clientStat.keyName = down_loader.getFileKey();
        clientStat.method = "GET";
        clientStat.errorCode = error_code;
        clientStat.exception = exception_str;
        // triedTimes is the number of attempts run made, from 1 to 3.
        clientStat.triedTimes = down_loader.getRetryTimes();
        // This is the duration of the most recent DNS resolution, or 0 if none happened.
        clientStat.dnsTime = down_loader.getDNSTime();
        StatReporter.report(clientStat);
   }
}

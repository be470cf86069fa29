/*
 * Submits each delete or upload as a callable to a thread pool and wraps the Future with the
 * callable in a DeleteImpl or UploadImpl handle. All callables share one BS2Client. The
 * credentials and resolver chosen here travel into the callable, which sets them on each low-level
 * request, where BS2Client.execute reads the token and the resolver.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.DnsResolver;
import com.yy.yycloud.bs2.model.BS2WebServiceRequest;
import com.yy.yycloud.bs2.model.DeleteObjectRequest;
import com.yy.yycloud.bs2.model.PutObjectRequest;
import com.yy.yycloud.bs2.model.ResumeUploadRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs uploads and deletes in the background. A request's own credentials and DNS resolver are
 * used where set, else the manager's.
 */
public class TransferManager {

    private final BS2SessionCredentials credentials;
    private final DnsResolver dnsResolver;
    /**
     * Cached pool: a submitted task reuses an idle thread or gets a new one, so transfers run
     * concurrently without a fixed limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * One client for all transfers; its OkHttpClient and connection pool are shared, while
     * timeouts are set per call.
     */
    private final BS2 bs2Client = new BS2Client();

    public TransferManager(BS2SessionCredentials credentials, DnsResolver dnsResolver) {
        this.credentials = credentials;
        this.dnsResolver = dnsResolver;
    }

    /**
     * Bucket, key, settings and listener are read now, so later changes to the request do not
     * reach the running delete.
     */
    public Delete delete(DeleteObjectRequest request) {
        DeleteCallable callable = new DeleteCallable(bs2Client,
                request.getBucketName(), request.getKeyName(),
                credentialsOf(request),
                request.getRetryTimes(), request.getRetryInterval(),
                request.getConnectTimeout(), request.getReadTimeout(),
                request.getWriteTimeout(),
                request.getCustomQueryParameters(),
                request.getCustomRequestHeaders(),
                dnsResolverOf(request),
                request.getTransferStateChangeListener());
        return new DeleteImpl(executor.submit(callable), callable);
    }

    public Upload upload(PutObjectRequest request) {
        UploadCallable callable = new UploadCallable(bs2Client, request, credentialsOf(request), dnsResolverOf(request));
        return new UploadImpl(executor.submit(callable), callable);
    }

    public Upload resumeUpload(ResumeUploadRequest request) {
        UploadCallable callable = new UploadCallable(bs2Client, request, credentialsOf(request), dnsResolverOf(request));
        return new UploadImpl(executor.submit(callable), callable);
    }

    private BS2SessionCredentials credentialsOf(BS2WebServiceRequest<?> request) {
        return request.getRequestCredentials() != null ? request.getRequestCredentials() : credentials;
    }

    private DnsResolver dnsResolverOf(BS2WebServiceRequest<?> request) {
        return request.getDnsResolver() != null ? request.getDnsResolver() : dnsResolver;
    }
}

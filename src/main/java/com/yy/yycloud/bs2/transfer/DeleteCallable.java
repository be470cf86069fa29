/*
 * Runs one object delete as a Callable and exposes its state and error so DeleteImpl can read them
 * while or after it runs. call runs delete, which moves the state to InProgress, builds a
 * DeleteRequest with the shared settings plus bucket and key, sends it through the BS2 client, and
 * moves the state to Completed. Any exception instead records a BS2ClientException, moves the
 * state to Failed, and is rethrown so the Future fails too. Each state change is passed to the
 * listener.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.DnsResolver;
import com.yy.yycloud.bs2.event.TransferStateChangeListener;
import com.yy.yycloud.bs2.model.BS2WebServiceRequest;
import com.yy.yycloud.bs2.model.DeleteRequest;
import com.yy.yycloud.bs2.transfer.model.DeleteResult;
import com.yy.yycloud.bs2.utility.Logger;

import java.util.Map;
import java.util.concurrent.Callable;

class DeleteCallable implements Callable<DeleteResult> {

    private static Logger log = Logger.getLogger(DeleteCallable.class);

    private BS2 bs2Client;
    private String bucket;
    private String key;
    private BS2SessionCredentials requestCredentials;
    private Integer retryTimes;
    private Integer retryInterval;
    private Integer connectTimeout;
    private Integer readTimeout;
    private Integer writeTimeout;
    private Map<String, String> customQueryParameters;
    private Map<String, String> customRequestHeaders;
    private DnsResolver dnsResolver;
    private TransferStateChangeListener transferStateChangeListener;

    /**
     * volatile so getState and getException callers on other threads see the latest value; the
     * state stays Waiting until call runs.
     */
    private volatile Transfer.TransferState state = Transfer.TransferState.Waiting;
    private volatile BS2ClientException exception;

    public DeleteCallable(BS2 bs2Client,
            String bucket, String key, 
            BS2SessionCredentials requestCredentials,
            Integer retryTimes, Integer retryInterval,
            Integer connectTimeout, Integer readTimeout,
            Integer writeTimeout,
            Map<String, String> customQueryParameters,
            Map<String, String> customRequestHeaders,
            DnsResolver dnsResolver,
            TransferStateChangeListener transferStateChangeListener) {

        // Immutable shared settings
        this.bs2Client = bs2Client;

        // Individual delete settings
        this.bucket = bucket;
        this.key = key;
        this.requestCredentials = requestCredentials;

        // Unset (null) settings are passed to the lower layer as they are,
        // the lower layer applies its defaults.
        this.retryTimes = retryTimes;
        this.retryInterval = retryInterval;
        this.connectTimeout = connectTimeout;
        this.readTimeout = readTimeout;
        this.writeTimeout = writeTimeout;

        this.customQueryParameters = customQueryParameters;
        this.customRequestHeaders = customRequestHeaders;
        this.dnsResolver = dnsResolver;
        this.transferStateChangeListener = transferStateChangeListener;
    }

    /**
     * Each line is prefixed with this instance's hash code, so lines from concurrent deletes can
     * be told apart.
     */
    private void info(String msg, Object... array) {
        log.info(String.format("[%d] ", this.hashCode()) + String.format(msg, array));
    }

    private void warn(String msg, Object... array) {
        log.warn(String.format("[%d] ", this.hashCode()) + String.format(msg, array));
    }

    private void handleStart() throws InterruptedException {
        this.state = Transfer.TransferState.InProgress;
        // The listener is called directly on every change, so it is expected to be non-null; an
        // exception it throws here reaches call's catch and ends as Failed.
        transferStateChangeListener.transferStateChanged(this.state);
    }

    private void handleComplete() throws InterruptedException {
        this.state = Transfer.TransferState.Completed;
        transferStateChangeListener.transferStateChanged(this.state);
    }

    private void handleFailed() {
        this.state = Transfer.TransferState.Failed;
        transferStateChangeListener.transferStateChanged(this.state);
    }

    /**
     * The client's custom headers and query parameters are copied onto the request first;
     * credentials and DNS resolver are set even when null.
     */
    private void setCommonParam(BS2WebServiceRequest<?extends BS2WebServiceRequest> request) {

        // Custom query parameters and headers set on the client are passed
        // through unchanged to each request.
        if (customRequestHeaders != null) {
            for (Map.Entry<String, String> entry : customRequestHeaders.entrySet())
                request.putCustomRequestHeader(entry.getKey(), entry.getValue());
        }
        if (customQueryParameters != null) {
            for (Map.Entry<String, String> entry : customQueryParameters.entrySet())
                request.putCustomQueryParameter(entry.getKey(), entry.getValue());
        }

        //  Only settings that were given are applied to the request.
        if (retryTimes != null)
            request.withRetryTimes(retryTimes);
        if (retryInterval != null)
            request.withRetryInterval(retryInterval);
        if (connectTimeout != null)
            request.withConnectTimeout(connectTimeout);
        if (readTimeout != null)
            request.withReadTimeout(readTimeout);
        if (writeTimeout != null)
            request.withWriteTimeout(writeTimeout);
        request.withRequestCredentials(requestCredentials)
            .withDnsResolver(dnsResolver);
    }

    /**
     * Keeps getException typed as BS2ClientException: other exceptions, such as an
     * InterruptedException, are wrapped with their text as message and the original as cause.
     */
    private void setException(Exception e) {
        if (e instanceof BS2ClientException) {
            this.exception = (BS2ClientException)e;
        } else {
            this.exception = new BS2ClientException(e.toString(), e);
        }
    }

    @Override
    public DeleteResult call() throws Exception {

        // Unset settings are null, which %d prints as null instead of failing.
        info("bucket :%s, key :%s, retryTimes : %d, retryInterval : %d, connectTimeout :%d, "
                + "readTimeout :%d, writeTimeout :%d",
                bucket, key, retryTimes, retryInterval, 
                connectTimeout, readTimeout, writeTimeout);

        try {
            return delete();
        } catch (Exception e) {
            warn("deletecallable throws exception, e :%s", e.toString());
            setException(e);
            handleFailed();
            // Rethrowing makes the Future end with an ExecutionException, which DeleteImpl.waitFor
            // unwraps.
            throw e;
        }
    }

    private DeleteResult delete() throws InterruptedException {

        // Start is signalled before the request is built, so any failure after this moves the
        // state from InProgress to Failed.
        handleStart();
        info("delete starts");
        DeleteRequest deleteRequest = new DeleteRequest();
        setCommonParam(deleteRequest);
        deleteRequest.withBucketName(bucket).withKeyName(key);
        // Reaching the next line means the client call did not throw.
        bs2Client.delete(deleteRequest);

        info("delete complete");
        handleComplete();

        // Returns an empty transfer-level DeleteResult, a different type from the one the BS2
        // client returns.
        return new DeleteResult();
    }

    public Transfer.TransferState getState() {
        return state;
    }

    public BS2ClientException getException() {
        return exception;
    }
}

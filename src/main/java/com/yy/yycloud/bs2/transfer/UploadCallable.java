/*
 * Runs on a TransferManager executor thread: call records timings and delegates to upload; on any
 * failure it stores the exception and the Failed state before rethrowing, and it always sends the
 * statistics at the end. upload opens the data and takes the single-request or the multipart path,
 * building each model request through setCommonParam so BS2Client gets the same settings,
 * credentials and resolver. State changes and sent bytes go to the progress listener as they
 * happen, while the volatile fields let other threads poll them.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.DnsResolver;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.ProgressListener;
import com.yy.yycloud.bs2.model.BS2WebServiceRequest;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadResult;
import com.yy.yycloud.bs2.model.GetLastPartRequest;
import com.yy.yycloud.bs2.model.InitMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.PutObjectRequest;
import com.yy.yycloud.bs2.model.ResumeUploadRequest;
import com.yy.yycloud.bs2.model.UploadOnceRequest;
import com.yy.yycloud.bs2.model.UploadOnceResult;
import com.yy.yycloud.bs2.model.UploadPartRequest;
import com.yy.yycloud.bs2.stat.StatReporter;
import com.yy.yycloud.bs2.stat.model.TxUploadStat;
import com.yy.yycloud.bs2.transfer.model.UploadResult;
import com.yy.yycloud.bs2.utility.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Performs one upload as a Callable: in one request, or in parts when the data is larger than a
 * block. A resume sends the parts after the last one the server holds. UploadImpl reads the
 * state, progress and exception recorded here.
 */
class UploadCallable implements Callable<UploadResult> {

    private static Logger log = Logger.getLogger(UploadCallable.class);

    /** Part size when the request gives none. */
    private static final long DEFAULT_BLOCK_SIZE = 4 * 1024 * 1024;

    private BS2 bs2Client;
    /** The request whose settings go with each request to the client. */
    private BS2WebServiceRequest<?> settings;
    private BS2SessionCredentials requestCredentials;
    private DnsResolver dnsResolver;
    /**
     * Called for every state change and every part sent, with no null check, so it must be set.
     */
    private ProgressListener progressListener;

    private String bucket;
    private String key;
    private File file;
    private InputStream input;
    /**
     * Used only when no file is given; for a file the size comes from file.length().
     */
    private Long size;
    private long blockSize;
    private boolean forceOnceUpload;
    /** Given by a resume, else set once the multipart upload starts. */
    private String uploadId;

    /**
     * state and exception are volatile because the executor thread writes them while getState and
     * getException are called from other threads.
     */
    private volatile Transfer.TransferState state = Transfer.TransferState.Waiting;
    private volatile BS2ClientException exception;
    private final TransferProgress progress = new TransferProgress();
    /**
     * Collects timings in milliseconds and sizes for the one report sent when call ends.
     */
    private final TxUploadStat stat = new TxUploadStat();

    UploadCallable(BS2 bs2Client, PutObjectRequest request,
                   BS2SessionCredentials requestCredentials, DnsResolver dnsResolver) {
        this(bs2Client, request, requestCredentials, dnsResolver, request.getProgressListener());
        this.bucket = request.getBucketName();
        this.key = request.getKeyName();
        this.file = request.getFile();
        this.input = request.getInput();
        this.size = request.getSize();
        // With no block size given, parts are 4 MiB, that is 4194304 bytes.
        this.blockSize = request.getBlockSize() != null ? request.getBlockSize() : DEFAULT_BLOCK_SIZE;
        this.forceOnceUpload = request.getForceOnceUpload();
    }

    UploadCallable(BS2 bs2Client, ResumeUploadRequest request,
                   BS2SessionCredentials requestCredentials, DnsResolver dnsResolver) {
        // A resume reads its data again from the saved file path and keeps the saved upload id and
        // part size, so with a saved id it takes the multipart path; no input stream or size is
        // set.
        this(bs2Client, request, requestCredentials, dnsResolver, request.getProgressListener());
        PersistableUpload persistableUpload = request.getPersistableUpload();
        this.bucket = persistableUpload.getBucketName();
        this.key = persistableUpload.getKey();
        this.file = new File(persistableUpload.getFile());
        this.uploadId = persistableUpload.getUploadId();
        this.blockSize = persistableUpload.getPartSize();
    }

    private UploadCallable(BS2 bs2Client, BS2WebServiceRequest<?> settings,
                           BS2SessionCredentials requestCredentials, DnsResolver dnsResolver,
                           ProgressListener progressListener) {
        this.bs2Client = bs2Client;
        this.settings = settings;
        this.requestCredentials = requestCredentials;
        this.dnsResolver = dnsResolver;
        this.progressListener = progressListener;
        // calledTick is taken at construction and startTick when call begins, so their difference
        // is the time spent waiting in the executor.
        this.stat.calledTick = System.currentTimeMillis();
    }

    private void handleState(Transfer.TransferState state, ProgressEventType eventType) {
        // The state is stored before the listener hears the event, so a listener reading getState
        // sees the new state; the event's byte count is 0.
        this.state = state;
        progressListener.progressChanged(new ProgressEvent(eventType, 0));
    }

    private void handleBytes(long bytes) {
        // Progress is counted only after a request returns, so it moves in whole parts, not as
        // bytes go out.
        progress.addBytesTransferred(bytes);
        progressListener.progressChanged(new ProgressEvent(ProgressEventType.REQUEST_BYTES_TRANSFERRED, bytes));
    }

    /**
     * Gives the request the custom headers and query parameters, the settings that were given,
     * the credentials and the resolver.
     */
    private <T extends BS2WebServiceRequest<T>> T setCommonParam(T request) {
        Map<String, String> customRequestHeaders = settings.getCustomRequestHeaders();
        if (customRequestHeaders != null) {
            for (Map.Entry<String, String> entry : customRequestHeaders.entrySet())
                request.putCustomRequestHeader(entry.getKey(), entry.getValue());
        }
        Map<String, String> customQueryParameters = settings.getCustomQueryParameters();
        if (customQueryParameters != null) {
            for (Map.Entry<String, String> entry : customQueryParameters.entrySet())
                request.putCustomQueryParameter(entry.getKey(), entry.getValue());
        }
        // Only settings that were given are copied, so unset ones stay null and BS2Client falls
        // back to its own defaults.
        if (settings.getRetryTimes() != null)
            request.setRetryTimes(settings.getRetryTimes());
        if (settings.getRetryInterval() != null)
            request.setRetryInterval(settings.getRetryInterval());
        if (settings.getConnectTimeout() != null)
            request.setConnectTimeout(settings.getConnectTimeout());
        if (settings.getReadTimeout() != null)
            request.setReadTimeout(settings.getReadTimeout());
        if (settings.getWriteTimeout() != null)
            request.setWriteTimeout(settings.getWriteTimeout());
        // Credentials and resolver are always set, even when null; a null resolver makes BS2Client
        // retry against the host name alone.
        return request.withRequestCredentials(requestCredentials).withDnsResolver(dnsResolver);
    }

    @Override
    public UploadResult call() throws Exception {
        log.info("[%d] bucket :%s, key :%s, uploadId :%s, blockSize :%d, forceOnceUpload :%b",
                hashCode(), bucket, key, uploadId, blockSize, forceOnceUpload);
        stat.startTick = System.currentTimeMillis();
        try {
            return upload();
        } catch (Exception e) {
            log.warn("[%d] uploadcallable throws exception, e :%s", hashCode(), e.toString());
            // The stored exception is always a BS2ClientException, wrapping any other kind, but
            // call rethrows the original.
            this.exception = e instanceof BS2ClientException
                    ? (BS2ClientException) e : new BS2ClientException(e.toString(), e);
            handleState(Transfer.TransferState.Failed, ProgressEventType.TRANSFER_FAILED);
            throw e;
        } finally {
            // Runs on success and failure alike, so each call sends exactly one report.
            report();
        }
    }

    private UploadResult upload() throws IOException {
        handleState(Transfer.TransferState.InProgress, ProgressEventType.TRANSFER_STARTED);
        // A file is opened here and closed in the finally below; a caller's stream is read but
        // never closed.
        InputStream data = file != null ? new FileInputStream(file) : input;
        try {
            long dataSize = file != null ? file.length() : size;
            progress.setTotalBytes(dataSize);
            stat.fileSize = dataSize;
            // Example with 4 MiB blocks: 3 MiB goes in one request and 10 MiB in parts, while a
            // resume, having an upload id, uses parts; forceOnceUpload sends any size at once
            // unless an id is set.
            UploadResult result = uploadId == null && (forceOnceUpload || dataSize <= blockSize)
                    ? uploadOnce(data, dataSize) : uploadParts(data, dataSize);
            log.info("[%d] upload complete, etag :%s", hashCode(), result.getETag());
            handleState(Transfer.TransferState.Completed, ProgressEventType.TRANSFER_COMPLETED);
            return result;
        } finally {
            if (file != null)
                data.close();
        }
    }

    private UploadResult uploadOnce(InputStream data, long dataSize) {
        long tick = System.currentTimeMillis();
        UploadOnceResult once = bs2Client.uploadOnce(setCommonParam(new UploadOnceRequest())
                .withBucketName(bucket).withKeyName(key).withInput(data).withSize(dataSize));
        stat.onceUploadTick = System.currentTimeMillis() - tick;
        // The whole size counts at once, since the single request sent it all.
        handleBytes(dataSize);
        return result(once.getETag(), once.getDownloadUrl());
    }

    private UploadResult uploadParts(InputStream data, long dataSize) throws IOException {
        int lastPart = 0;
        long tick = System.currentTimeMillis();
        if (uploadId == null) {
            // A new upload first gets its id from the server; every later part and the completion
            // send it.
            uploadId = bs2Client.initMultiPartUpload(setCommonParam(new InitMultiPartUploadRequest())
                    .withBucketName(bucket).withKeyName(key)).getUploadId();
            stat.initUploadTick = System.currentTimeMillis() - tick;
            // Only a file can be read again when the upload is resumed.
            if (file != null)
                progressListener.onPersistableTransfer(new PersistableUpload(bucket, key, file.getPath(), uploadId, blockSize));
        } else {
            // On a resume the server reports the last part it holds and the stream is moved past
            // those parts; for example, 10 MiB in 4 MiB blocks with lastPart 2 skips 8 MiB and
            // sends only part 3.
            lastPart = bs2Client.getLastPart(setCommonParam(new GetLastPartRequest())
                    .withBucketName(bucket).withKeyName(key).withUploadId(uploadId)).getPartNumber();
            stat.getLastPartTick = System.currentTimeMillis() - tick;
            stat.lastUploadParts = lastPart;
            // Capped at dataSize; lastPart * blockSize is computed in long because blockSize is
            // long.
            stat.lastUploadBytes = Math.min(lastPart * blockSize, dataSize);
            data.skip(stat.lastUploadBytes);
        }
        // Ceiling division: 10 MiB with 4 MiB blocks gives (10 + 4 - 1) / 4 = 3 parts.
        int partCount = (int) ((dataSize + blockSize - 1) / blockSize);
        tick = System.currentTimeMillis();
        for (int partNumber = lastPart + 1; partNumber <= partCount; ++partNumber) {
            // Every part is blockSize bytes except the last, which takes the rest: part 3 of that
            // example is 10 - 2 * 4 = 2 MiB.
            long partSize = Math.min(blockSize, dataSize - (partNumber - 1) * blockSize);
            // Parts go one after another on the same stream, each uploadPart reading exactly
            // partSize bytes, so this loop's order keeps the stream aligned with the part numbers.
            bs2Client.uploadPart(setCommonParam(new UploadPartRequest())
                    .withBucketName(bucket).withKeyName(key).withUploadId(uploadId)
                    .withPartNumber(partNumber).withInput(data).withPartSize(partSize));
            handleBytes(partSize);
        }
        stat.uploadPartsTick = System.currentTimeMillis() - tick;
        // totalUploadParts and totalUploadBytes cover the whole object, including parts a resume
        // did not resend.
        stat.totalUploadParts = partCount;
        stat.totalUploadBytes = dataSize;
        tick = System.currentTimeMillis();
        // Completion names the part count, not the parts, and comes only after every part has been
        // sent.
        CompleteMultiPartUploadResult complete = bs2Client.completeMultiPartUpload(
                setCommonParam(new CompleteMultiPartUploadRequest())
                        .withBucketName(bucket).withKeyName(key).withUploadId(uploadId).withPartCount(partCount));
        stat.completeUploadTick = System.currentTimeMillis() - tick;
        return result(complete.getETag(), complete.getDownloadUrl());
    }

    private static UploadResult result(String eTag, String downloadUrl) {
        UploadResult result = new UploadResult();
        result.setETag(eTag);
        result.setDownloadUrl(downloadUrl);
        return result;
    }

    private void report() {
        stat.endTick = System.currentTimeMillis();
        stat.bucketName = bucket;
        stat.keyName = key;
        stat.uploadId = uploadId;
        stat.forceOnceUpload = forceOnceUpload ? 1 : 0;
        // The conf fields take the request settings as given, null when unset, not the defaults
        // BS2Client applied.
        stat.confRetryTimes = settings.getRetryTimes();
        stat.confRetryInterval = settings.getRetryInterval();
        stat.confConnectTimeout = settings.getConnectTimeout();
        stat.confReadTimeout = settings.getReadTimeout();
        stat.confWriteTimeout = settings.getWriteTimeout();
        stat.confPartSize = blockSize;
        // Only a failed call has an exception to report.
        if (exception != null)
            stat.exception = exception.toString();
        StatReporter.report(stat);
    }

    public Transfer.TransferState getState() {
        return state;
    }

    public TransferProgress getProgress() {
        return progress;
    }

    public BS2ClientException getException() {
        return exception;
    }
}

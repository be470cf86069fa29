/*
 * Uploads a local file through a TransferManager and turns that transfer's progress events into
 * IUploader listener calls. The same instance serves as the TransferManager's credentials.
 * uploadFile stores the token, and both getSessionToken methods return that token whatever bucket,
 * key, method or expiry is asked. uploadFile builds a PutObjectRequest whose progress listener
 * keeps a running byte total and passes each event to a copy of the listener set. The Upload
 * handle is kept so that the failure branch can log its exception.
 */
package com.yy.yycloud.bs2.uploader.impl;

import android.util.Log;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2Consts;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.SmartDnsResolver;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.model.PutObjectRequest;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;
import com.yy.yycloud.bs2.transfer.TransferManager;
import com.yy.yycloud.bs2.transfer.Upload;
import com.yy.yycloud.bs2.uploader.IUploader;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class UploaderImpl implements IUploader, BS2SessionCredentials {

    private static final String TAG = "UploaderImpl";

    private String m_token;
    private String m_bucket;
    private String m_file_key;
    private Upload m_upload;

    /**
     * Built once for each uploader, with this instance as its credentials, and each uploadFile
     * call starts a new transfer on it.
     */
    private TransferManager m_transferManager;

    /** Using hashset make the upload listener only added once. */
    private Set<IUploaderEventListener> m_uploader_listener_set = new HashSet<IUploaderEventListener>();

    public UploaderImpl() {
        m_transferManager = new TransferManager(this, new SmartDnsResolver());
    }

    /**
     * The listeners are called on the thread that calls this, which needs a Looper.
     */
    @Override
    public int uploadFile(String bucket, String file_key, String file_path, String token) {

        // Any null argument returns e_param_error before a field changes, so a refused call leaves
        // the previous bucket, key and token in place.
        if (null == bucket || null == file_key || null == file_path || null == token) {
            return BS2Consts.RES.e_param_error;
        }

        // Written under the instance lock, the same lock getToken and getSessionToken read it
        // under, so the transfer's threads see the new token.
        synchronized (this) {
            m_token = token;
        }

        m_bucket = bucket;
        m_file_key = file_key;

        // The listener below captures this File and reads its length on each progress event to get
        // the total size.
        final File file = new File(file_path);
        PutObjectRequest request = new PutObjectRequest();
        request.withBucketName(m_bucket).withKeyName(m_file_key).withFile(file).
                withProgressListener(new UiProgressListener() {
                    // This running total belongs to this one request. For example, events of 100
                    // and 250 bytes on a 1000-byte file report 350 bytes and a process of 0.35.
                    private long m_sent_size = 0;

                    @Override
                    public void HandleProgressChanged(ProgressEvent event) {
                        m_sent_size += event.getBytesTransferred();
                        // Iterating over a copy lets a listener add or remove listeners inside its
                        // callback without a ConcurrentModificationException on the set.
                        for (IUploaderEventListener listener : new HashSet<IUploaderEventListener>(m_uploader_listener_set)) {
                            // Other event types reach no listener, although their byte counts are
                            // still added to the running total above.
                            switch (event.getEventType()) {
                                case TRANSFER_STARTED:
                                    listener.onUploadStart(UploaderImpl.this, BS2Consts.RES.success);
                                    break;
                                case REQUEST_BYTES_TRANSFERRED:
                                    listener.onUploadProcess(UploaderImpl.this, (float) m_sent_size / file.length(),
                                            m_sent_size, file.length());
                                    break;
                                case TRANSFER_COMPLETED:
                                    listener.onUploaded(UploaderImpl.this, BS2Consts.RES.success);
                                    break;
                                case TRANSFER_FAILED:
                                    Log.i(TAG, "exception of upload: " + m_upload.getException());
                                    listener.onUploadFailed(UploaderImpl.this, BS2Consts.RES.e_upload_error);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {
                    }
                });

        // The handle is kept so the failure branch can read its exception, and a later uploadFile
        // call replaces it.
        m_upload = m_transferManager.upload(request);

        // Success here means only that the request was handed to the TransferManager; the outcome
        // arrives through the listeners.
        return BS2Consts.RES.success;
    }

    @Override
    public String getFileKey() {
        return m_file_key;
    }

    @Override
    public String getBucket() {
        return m_bucket;
    }

    @Override
    public int addEventListener(IUploaderEventListener e) {
        // HashSet.add returns false for a listener that is already present, which becomes
        // RES.error, so a listener is registered at most once.
        if (m_uploader_listener_set.add(e)) {
            return BS2Consts.RES.success;
        }
        return BS2Consts.RES.error;
    }

    @Override
    public int removeEventListener(IUploaderEventListener e) {
        // Removing a listener that is not in the set gives RES.error.
        if (m_uploader_listener_set.remove(e)) {
            return BS2Consts.RES.success;
        }
        return BS2Consts.RES.error;
    }

    @Override
    public String getToken() {
        synchronized (this) {
            return m_token;
        }
    }

    @Override
    public String getSessionToken(String bucket, String key, String method) throws BS2ServiceException, BS2ClientException {
        // The bucket, key and method are ignored, and every request gets the token from the last
        // accepted uploadFile, or null before the first one.
        synchronized (this) {
            return m_token;
        }
    }

    @Override
    public String getSessionToken(String bucket, String key, String method, int expires) throws BS2ServiceException, BS2ClientException {
        // The expiry is ignored as well.
        synchronized (this) {
            return m_token;
        }
    }
}

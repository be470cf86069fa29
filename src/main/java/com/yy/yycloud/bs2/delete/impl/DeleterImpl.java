/*
 * Deletes one object through a TransferManager and relays each state change of the transfer to
 * listeners on the Android main thread. deleteFile stores the token, bucket and key, then submits
 * a DeleteObjectRequest whose state listener posts the new state to a main-looper Handler, which
 * maps InProgress, Completed and Failed to the three listener callbacks. The instance is also the
 * TransferManager's credentials source, so getSessionToken hands back the latest deleteFile token
 * whatever bucket, key, method or expiry is asked for. Each deleteFile call overwrites the stored
 * values.
 */
package com.yy.yycloud.bs2.delete.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2Consts;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.delete.IDeleter;
import com.yy.yycloud.bs2.dns.SmartDnsResolver;
import com.yy.yycloud.bs2.event.UiTransferStateChangeListener;
import com.yy.yycloud.bs2.model.DeleteObjectRequest;
import com.yy.yycloud.bs2.transfer.Delete;
import com.yy.yycloud.bs2.transfer.Transfer;
import com.yy.yycloud.bs2.transfer.TransferManager;

import java.util.HashSet;
import java.util.Set;

public class DeleterImpl implements IDeleter, BS2SessionCredentials {

    private static final String TAG = "DeleterImpl";

    private String m_token;
    private String m_bucket;
    private String m_file_key;
    /**
     * Handle of the most recently submitted delete; the state listener reads its exception for
     * logging.
     */
    private Delete m_delete;

    private TransferManager m_transferManager;

    /** Using hashset make the delete listener only added once. */
    private Set<IDeleterEventListener> m_deleter_listener_set= new HashSet<IDeleterEventListener>();

    private final Handler m_handler;

    public DeleterImpl() {
        // Passing this as credentials makes every request from this manager use m_token.
        m_transferManager = new TransferManager(this, new SmartDnsResolver());
        // Bound to the main looper, so listener callbacks run on the UI thread whichever thread
        // reports the state.
        m_handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Transfer.TransferState state = (Transfer.TransferState) msg.obj;
                // Iterates over a copy so a callback may add or remove listeners without a
                // ConcurrentModificationException.
                for (IDeleterEventListener listener: new HashSet<IDeleterEventListener>(m_deleter_listener_set)) {
                    // Any state other than these three matches no case and notifies no listener.
                    switch (state) {
                        case InProgress:
                            listener.onDeleteStart(DeleterImpl.this, BS2Consts.RES.success);
                            break;
                        case Completed:
                            listener.onDeleted(DeleterImpl.this, BS2Consts.RES.success);
                            break;
                        case Failed:
                            listener.onDeleteFailed(DeleterImpl.this, BS2Consts.RES.e_delete_error);
                            break;
                    }
                }
            }
        };
    }

    @Override
    public int deleteFile(String bucket, String file_key, String token) {

        // A null argument returns the parameter-error code before any stored value changes.
        if (null == bucket || null == file_key || null == token) {
            return BS2Consts.RES.e_param_error;
        }

        synchronized (this) {
            // Written under the same lock that getToken and both getSessionToken overloads read it
            // with.
            m_token = token;
        }

        m_bucket = bucket;
        m_file_key = file_key;

        DeleteObjectRequest request = new DeleteObjectRequest();
        request.withBucketName(m_bucket).withKeyName(m_file_key).
                withTransferStateChangeListener(new UiTransferStateChangeListener() {
                    @Override
                    public void HandleTransferStateChanged (Transfer.TransferState state) {

                        // Logs the delete's exception, if one is set, before the state is
                        // forwarded to the handler.
                        if (null != m_delete.getException()) {
                            Log.i(TAG, "exception of delete: " + m_delete.getException().toString());
                        }

                        Message msg = m_handler.obtainMessage();
                        msg.obj = state;
                        msg.sendToTarget();
                    }
                });

        m_delete = m_transferManager.delete(request);

        // Success means only that the delete was submitted; the outcome arrives through the
        // listener callbacks.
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
    public int addEventListener(IDeleterEventListener e) {
        // HashSet.add returns false for a listener already registered, so a duplicate yields the
        // error code and no second entry.
        if (m_deleter_listener_set.add(e)) {
            return BS2Consts.RES.success;
        }
        return BS2Consts.RES.error;
    }

    @Override
    public int removeEventListener(IDeleterEventListener e) {
        // Returns the error code when the listener was not registered.
        if (m_deleter_listener_set.remove(e)) {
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
        synchronized (this) {
            return m_token;
        }
    }

    @Override
    public String getSessionToken(String bucket, String key, String method, int expires) throws BS2ServiceException, BS2ClientException {
        synchronized (this) {
            return m_token;
        }
    }
}

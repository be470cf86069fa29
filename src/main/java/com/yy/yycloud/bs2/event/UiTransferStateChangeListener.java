/*
 * Delivers transfer state changes on a Handler's thread: transferStateChanged posts the state as a
 * Message, and the handler calls HandleTransferStateChanged there.
 */
package com.yy.yycloud.bs2.event;

import android.os.Handler;
import android.os.Message;

import com.yy.yycloud.bs2.transfer.Transfer;

import java.lang.ref.WeakReference;

public abstract class UiTransferStateChangeListener implements TransferStateChangeListener {
    /**
     * The weak reference lets the listener be collected while messages are queued; messages for a
     * collected listener, or whose payload is not a TransferState, are dropped.
     */
    static class UiHandler extends Handler {
        WeakReference<UiTransferStateChangeListener> listenerReference;
        UiHandler(UiTransferStateChangeListener listener) {
            listenerReference = new WeakReference<UiTransferStateChangeListener>(listener);
        }
        @Override
        public void handleMessage(Message msg) {
            UiTransferStateChangeListener listener = listenerReference.get();
            if (listener == null) {
                return;
            }
            if (msg.obj instanceof Transfer.TransferState) {
                listener.HandleTransferStateChanged((Transfer.TransferState)msg.obj);
            }
        }
    }

    /**
     * Bound to the Looper of the constructing thread, which must have one.
     */
    private Handler handler = new UiHandler(this);

    public void transferStateChanged(Transfer.TransferState transferState) {
        Message message = new Message();
        message.obj = transferState;
        handler.sendMessage(message);
    }
    public abstract void HandleTransferStateChanged(final Transfer.TransferState transferState);
}

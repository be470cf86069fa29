/*
 * Moves progress callbacks onto a Handler's thread: progressChanged and onPersistableTransfer wrap
 * their argument in a Message, and the handler passes it to the matching abstract Handle method
 * there.
 */
package com.yy.yycloud.bs2.event;

import android.os.Handler;
import android.os.Message;

import com.yy.yycloud.bs2.transfer.PersistableTransfer;

import java.lang.ref.WeakReference;

public abstract class UiProgressListener implements ProgressListener {
    /**
     * Holds the listener weakly so queued messages do not keep it alive; once it is collected,
     * messages are dropped.
     */
    static class UiHandler extends Handler {
        WeakReference<UiProgressListener> listenerReference;
        UiHandler(UiProgressListener listener) {
            listenerReference = new WeakReference<UiProgressListener>(listener);
        }
        @Override
        public void handleMessage(Message msg) {
            UiProgressListener listener = listenerReference.get();
            if (listener == null) {
                return;
            }
            if (msg.obj instanceof ProgressEvent) {
                listener.HandleProgressChanged((ProgressEvent)msg.obj);
            } else if (msg.obj instanceof PersistableTransfer) {
                listener.HandlePersistableTransfer((PersistableTransfer)msg.obj);
            }
        }
    }

    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so a subclass must
     * be created on a thread that has one, such as the main thread.
     */
    private Handler handler = new UiHandler(this);

    public void progressChanged(ProgressEvent progressEvent) {
        Message message = new Message();
        message.obj = progressEvent;
        handler.sendMessage(message);
    }

    public void onPersistableTransfer(PersistableTransfer persistableTransfer) {
        Message message = new Message();
        message.obj = persistableTransfer;
        handler.sendMessage(message);
    }

    public abstract void HandleProgressChanged(final ProgressEvent progressEvent);

    public abstract void HandlePersistableTransfer(final PersistableTransfer persistableTransfer);
}

/*
 * Callback contract for transfer progress and for the resumable-transfer state a transfer hands
 * out.
 */
package com.yy.yycloud.bs2.event;

import com.yy.yycloud.bs2.transfer.PersistableTransfer;

public interface ProgressListener {
    /**
     * Listener that ignores both callbacks, used as the default listener of the upload request
     * classes.
     */
    public static final ProgressListener NOOP = new ProgressListener() {
        public void progressChanged(ProgressEvent progressEvent) {}

        @Override
        public void onPersistableTransfer(PersistableTransfer persistableTransfer) {

        }
    };

    public abstract void progressChanged(ProgressEvent progressEvent);

    /**
     * 提供断点续传所必须的信息
     */
    public abstract void onPersistableTransfer(PersistableTransfer persistableTransfer);
}

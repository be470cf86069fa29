/*
 * Immutable report pairing a progress event type with a byte count; the constructor throws
 * IllegalArgumentException for a null type, so getEventType never returns null.
 */
package com.yy.yycloud.bs2.event;

public class ProgressEvent {
    private ProgressEventType eventType;
    private long bytesTransferred;

    public ProgressEvent(ProgressEventType eventType, long bytesTransferred) {
        if (eventType == null) {
            throw new IllegalArgumentException("eventType must not be null.");
        }
        this.eventType = eventType;
        this.bytesTransferred = bytesTransferred;
    }

    public long getBytesTransferred() {
        return this.bytesTransferred;
    }

    public ProgressEventType getEventType() {
        return this.eventType;
    }

    public String toString() {
        return this.eventType + ", bytesTransfered: " + this.bytesTransferred;
    }
}

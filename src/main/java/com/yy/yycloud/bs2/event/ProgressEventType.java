package com.yy.yycloud.bs2.event;

public enum ProgressEventType {
    /** The transfer starts. */
    TRANSFER_STARTED,
    /** One request of the transfer sent its bytes. */
    REQUEST_BYTES_TRANSFERRED,
    /** The transfer completed. */
    TRANSFER_COMPLETED,
    /** The transfer failed. */
    TRANSFER_FAILED
}

package com.yy.yycloud.bs2.transfer;

/**
 * Bytes sent so far of a transfer, and of how many.
 */
public class TransferProgress {
    private volatile long bytesTransferred;
    private volatile long totalBytes;

    public long getBytesTransferred() {
        return bytesTransferred;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    void addBytesTransferred(long bytes) {
        this.bytesTransferred += bytes;
    }
}

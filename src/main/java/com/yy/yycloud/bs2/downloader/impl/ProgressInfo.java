/*
 * Keeps a download's bytes so far and its expected total, and derives a completion fraction from
 * them.
 */
package com.yy.yycloud.bs2.downloader.impl;

public class ProgressInfo {
    private long progress;
    private long total;
    protected ProgressInfo(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }

    protected long getProgress(){
        return progress;
    }

    protected long getTotal(){
        return total;
    }

    protected void setProgress(long v){
        progress = v;
    }

    protected void setTotal(long v){
        total = v;
    }

    /**
     * Returns a fraction, not a percentage: progress 50 of total 200 gives 0.25. A zero total
     * yields 0.0 instead of the NaN or Infinity that float division would produce.
     */
    protected float getPercent(){
        return total == 0 ? 0.0f : (float)progress/total;
    }

    @Override
    public String toString() {
        return "ProgressInfo{" +
                "progress=" + progress +
                ", total=" + total +
                '}';
    }
}

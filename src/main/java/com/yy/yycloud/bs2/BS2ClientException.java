/*
 * Unchecked exception for client-side failures that carries a retryable flag, which the raiser can
 * clear.
 */
package com.yy.yycloud.bs2;

public class BS2ClientException extends RuntimeException {

    private static final long serialVersionUID = 1640866180814519883L;
    /**
     * Starts true, so every instance counts as retryable unless setRetryable(false) is called.
     */
    private boolean retryable = true;
 
    public BS2ClientException(String message, Throwable t) {
        super(message, t);
    }
 
    public BS2ClientException(String message) {
        super(message);
    }
 
    public BS2ClientException(Throwable t) {
        super(t);
    }
 
    public boolean isRetryable() {
        return retryable;
    }

    public void setRetryable(boolean retryable) {
        this.retryable = retryable;
    }
}

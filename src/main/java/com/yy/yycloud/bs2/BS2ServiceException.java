package com.yy.yycloud.bs2;

/**
 * An error answered by the BS2 server, or by a service the SDK relies on.
 */
public class BS2ServiceException extends BS2ClientException {

    private static final long serialVersionUID = -4071329851164372135L;

    public enum ErrorType {
        Service
    }

    private ErrorType errorType;

    public BS2ServiceException(String message) {
        super(message);
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }
}

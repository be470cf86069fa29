/*
 * Static helpers that render a throwable's stack trace as text and that turn null, empty-string or
 * zero arguments into a BS2ClientException carrying the caller's message.
 */
package com.yy.yycloud.bs2.utility;

import com.yy.yycloud.bs2.BS2ClientException;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Utility {

    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void rejectNull(Object value, String message) {
        if (value == null) {
            throw new BS2ClientException(message);
        }
    }

    public static void rejectEmptyValue(String value, String message) {
        // A null value throws NullPointerException here rather than BS2ClientException, so callers
        // check it with rejectNull first.
        if (value.isEmpty()) {
            throw new BS2ClientException(message);
        }
    }

    public static void rejectEmptyValue(long value, String message) {
        if (value == 0) {
            throw new BS2ClientException(message);
        }
    }
}

/*
 * Process-wide logging switch and level: logging starts on at INFO, and loggingOn, loggingOff and
 * setLevel change it for all readers.
 */
package com.yy.yycloud.bs2.conf;

public class ConfigLogging {

    public enum Level {
        /**
         * Declared from least to most severe, so ordinal order follows severity.
         */
        TRACE, DEBUG, INFO, WARN, ERROR
    };

    private static boolean isLogginOn = true;
    private static Level level = Level.INFO;

    public static void loggingOn() {
        ConfigLogging.isLogginOn = true;
    }

    public static void loggingOff() {
        ConfigLogging.isLogginOn = false;
    }

    public static boolean isLoggingOn() {
        return ConfigLogging.isLogginOn;
    }

    public static void setLevel(Level level) {
        ConfigLogging.level = level;
    }

    public static Level getLevel() {
        return ConfigLogging.level;
    }

}

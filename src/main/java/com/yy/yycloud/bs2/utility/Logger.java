package com.yy.yycloud.bs2.utility;

import android.util.Log;

import com.yy.yycloud.bs2.conf.ConfigLogging;

/**
 * Logs to android.util.Log under the class's simple name, as ConfigLogging allows.
 */
public class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void debug(String format, Object... args) {
        log(ConfigLogging.Level.DEBUG, Log.DEBUG, format, args);
    }

    public void info(String format, Object... args) {
        log(ConfigLogging.Level.INFO, Log.INFO, format, args);
    }

    public void warn(String format, Object... args) {
        log(ConfigLogging.Level.WARN, Log.WARN, format, args);
    }

    /**
     * A message given without args is logged as it is, so a ready text may hold '%'.
     */
    private void log(ConfigLogging.Level level, int priority, String format, Object... args) {
        if (!ConfigLogging.isLoggingOn() || level.compareTo(ConfigLogging.getLevel()) < 0) {
            return;
        }
        Log.println(priority, tag, args.length == 0 ? format : String.format(format, args));
    }
}

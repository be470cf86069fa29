/*
 * Process-wide switch for statistics reporting, on by default; reportOn and reportOff set a static
 * flag that isReportOn reads.
 */
package com.yy.yycloud.bs2.conf;

public class ConfigStatistic {

    private static boolean isReportOn = true;

    public static void reportOn() {
        ConfigStatistic.isReportOn = true;
    }

    public static void reportOff() {
        ConfigStatistic.isReportOn = false;
    }

    public static boolean isReportOn() {
        return ConfigStatistic.isReportOn;
    }
}

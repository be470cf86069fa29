/*
 * Robolectric tests for services around the transfers. They cover download URL building under both
 * domains, smart DNS resolution with its retry and interrupt handling, stat reporting to the
 * analytics SDK, and log filtering by switch and level. Each test changes global singletons or
 * static config, so the @After method restores them before the next test runs.
 */
package com.yy.yycloud.bs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Log;

import com.yy.yycloud.bs2.conf.ConfigAppInfo;
import com.yy.yycloud.bs2.conf.ConfigLogging;
import com.yy.yycloud.bs2.conf.ConfigStatistic;
import com.yy.yycloud.bs2.dns.SmartDnsResolver;
import com.yy.yycloud.bs2.stat.StatReporter;
import com.yy.yycloud.bs2.stat.model.RequestStat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest {

    /**
     * Runs after every test, including a failing one, and restores the default domain, stat
     * reporting, logging and INFO level.
     */
    @After
    public void restoreSettings() {
        BS2Factory.getInstance().useYYDomain(false);
        ConfigStatistic.reportOn();
        ConfigLogging.loggingOn();
        ConfigLogging.setLevel(ConfigLogging.Level.INFO);
    }

    @Test
    public void downloadUrlFollowsTheChosenDomain() {
        BS2Factory factory = BS2Factory.getInstance();
        // With the default domain, a given token becomes the token query parameter.
        assertEquals("http://b1.bs2dl.example.com/dir/a.txt?token=t", factory.getDownLoadUrl("b1", "dir/a.txt", "t"));
        factory.useYYDomain(true);
        // Under the YY domain, a null token leaves the URL without a query string.
        assertEquals("http://b1.bs2dl.yy.example.com/dir/a.txt", factory.getDownLoadUrl("b1", "dir/a.txt", null));
        try {
            // A null key is refused with IllegalArgumentException.
            factory.getDownLoadUrl("b1", null, "t");
            fail("a url without a key");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void smartDnsResolvesThroughTheGslbService() {
        // A known host resolves to the single address the GSLB service gives, while an unknown
        // host with one retry yields an empty list.
        assertEquals(Collections.singletonList("127.0.0.1"), new SmartDnsResolver().resovle("b1.bs2dl.example.com"));
        assertTrue(new SmartDnsResolver().withRetryTimes(1).withRetryInterval(10).resovle("nowhere.invalid").isEmpty());

        // An interrupt, such as a cancelled transfer, ends the retries and stays set.
        Thread.currentThread().interrupt();
        // The 2000 ms bound is below a single retry interval, so the test passes only if the
        // interrupt ends the retries before one wait finishes.
        long start = System.currentTimeMillis();
        assertTrue(new SmartDnsResolver().withRetryTimes(3).withRetryInterval(2000).resovle("nowhere.invalid").isEmpty());
        // Thread.interrupted both checks and clears the flag, so the interrupt does not carry into
        // later tests on this thread.
        assertTrue(Thread.interrupted());
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    public void statsReachTheAnalyticsSdkUnlessSwitchedOff() {
        Bs2TestSupport.RecordingHiidoSDK hiido = new Bs2TestSupport.RecordingHiidoSDK();
        // The recorder replaces the analytics instance, so each report lands in its list.
        BS2Factory.getInstance().setHidoInstance(hiido);
        ConfigAppInfo.setAppId("app1");
        RequestStat stat = new RequestStat();
        stat.bucketName = "b1";
        stat.requestTime = 12L;

        StatReporter.report(stat);
        String report = hiido.find("bs2requeststat");
        // Fields not set on the stat still appear, as keyname=null shows, and the platform and
        // version fields are only checked for presence.
        for (String field : new String[]{"bucketname=b1", "requesttime=12", "keyname=null", "appid=app1",
                "platform=", "sysver=", "bs2sdkver="})
            assertTrue(field + " in " + report, report.contains(field));

        // With reporting off, the second report is dropped and the single earlier entry is all
        // that remains.
        ConfigStatistic.reportOff();
        StatReporter.report(stat);
        assertEquals(1, hiido.reports.size());
    }

    @Test
    public void loggingFollowsItsSwitchAndLevel() {
        // At WARN every resolver log entry must have WARN type, and zero retries keeps the run
        // short.
        ConfigLogging.setLevel(ConfigLogging.Level.WARN);
        new SmartDnsResolver().withRetryTimes(0).withRetryInterval(10).resovle("nowhere.invalid");
        assertFalse(ShadowLog.getLogsForTag("SmartDnsResolver").isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SmartDnsResolver"))
            assertEquals(item.msg, Log.WARN, item.type);

        ShadowLog.clear();
        // With logging off no entry may appear, whatever the level is.
        ConfigLogging.loggingOff();
        new SmartDnsResolver().withRetryTimes(0).withRetryInterval(10).resovle("nowhere.invalid");
        assertTrue(ShadowLog.getLogsForTag("SmartDnsResolver").isEmpty());
    }
}

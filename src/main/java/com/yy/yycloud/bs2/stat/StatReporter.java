/*
 * Turns a stat model object into a key/value report and hands it to a shared HiidoSDK instance
 * under an action name. Each public report overload picks the action for its model type and calls
 * doReport. doReport reads every declared field by reflection, then adds app info from
 * ConfigAppInfo plus platform, system version and SDK version. Nothing is sent until setHidoSDK
 * has supplied an instance and ConfigStatistic has reporting on. Any failure while building or
 * sending is logged and swallowed, so callers never see an exception.
 */
package com.yy.yycloud.bs2.stat;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.yycloud.bs2.conf.ConfigAppInfo;
import com.yy.yycloud.bs2.conf.ConfigStatistic;
import com.yy.yycloud.bs2.stat.model.BS2ClientStat;
import com.yy.yycloud.bs2.stat.model.RequestStat;
import com.yy.yycloud.bs2.stat.model.TxUploadStat;
import com.yy.yycloud.bs2.utility.Logger;

import java.lang.reflect.Field;

public class StatReporter {

    private static Logger log = Logger.getLogger(StatReporter.class);

    /**
     * Shared by all reports; while it is null every report is dropped silently.
     */
    private static HiidoSDK hidoInstance = null;

    static public void setHidoSDK(HiidoSDK hido) {
        hidoInstance = hido;
    }

    static public void report(RequestStat stat) {
        doReport(stat, "bs2requeststat");
    }

    static public void report(BS2ClientStat stat) {
        doReport(stat, "bs2client");
    }

    static public void report(TxUploadStat stat) {
        doReport(stat, "bs2txupload");
    }
    
    private static void doReport(Object statObj, String act) {

        if(hidoInstance == null) {
            return;
        }
        
        try {            
            if(!ConfigStatistic.isReportOn()) {
                return;
            }

            Class<?> statClass = statObj.getClass();
            String logContent = "";

            StatisContent statContent = new StatisContent();
            // getDeclaredFields returns only fields declared on the model class itself, not those
            // of a superclass.
            Field fields[] = statClass.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);

                String value = null;
                try {
                    // A null field makes toString throw NullPointerException; it is swallowed so
                    // the key is still put, with a null value.
                    value = field.get(statObj).toString();
                }
                catch(NullPointerException e) {}
                
                // Keys are the lower-cased field names, e.g. txRequestId becomes txrequestid.
                logContent += String.format("%s = %s\n", field.getName().toLowerCase(), value);
                statContent.put(field.getName().toLowerCase(), value);
            }

            log.debug("do report, stat act: %s, content: %s", act, logContent);
            
            // 上报以下7个信息: 设备平台，平台具体版本号，BS2SDK版本号，appId， deviceId， appVersion，网络类型

            log.debug("app info, appid :%s , appversion :%s , deviceid :%s , network :%d",
                    ConfigAppInfo.getAppId(), ConfigAppInfo.getAppVersion(),
                    ConfigAppInfo.getDeviceId(), ConfigAppInfo.getNetworkType());
            statContent.put("appid", ConfigAppInfo.getAppId());
            statContent.put("appversion", ConfigAppInfo.getAppVersion());
            statContent.put("deviceid", ConfigAppInfo.getDeviceId());
            // network is added only when a type is known, because intValue on a null Integer would
            // throw.
            if (ConfigAppInfo.getNetworkType() != null)
                statContent.put("network", ConfigAppInfo.getNetworkType().intValue());

            String sysVerion = null;
            int platform = 1;
            // A JVM whose java.vendor.url is the Android site is treated as Android; if the
            // property is missing, equals on null throws and the outer catch drops the whole
            // report.
            if (System.getProperties().getProperty("java.vendor.url")
                    .equals("http://www.android.com/")) {
                String androidVer = null;
                try {
                    // The Android class is loaded by reflection, so this code also runs off
                    // Android; if the lookup fails, sysver stays null but platform is still 0.
                    Class<?> cVersion = Class.forName("android.os.Build$VERSION");
                    Field releaseField = cVersion.getDeclaredField("RELEASE");
                    androidVer = releaseField.get(null).toString();
                    sysVerion = "android:" + androidVer;
                } catch (Exception e) {
                    log.warn("get android version failed, exception: %s", e.toString());
                }
                platform = 0;
            } else {
                // For example, os.name Linux and os.version 5.4.0 give sysver Linux:5.4.0.
                sysVerion = System.getProperties().getProperty("os.name") + ":"
                        + System.getProperties().getProperty("os.version");
                platform = 1;
            }
            String sdkVersion = "1.1.8";
            log.debug("sys info, platform: %d, sysver: %s , sdkversion: %s", platform ,
                     sysVerion , sdkVersion);
            statContent.put("platform", platform);
            statContent.put("sysver", sysVerion);
            statContent.put("bs2sdkver", sdkVersion);

            hidoInstance.reportStatisticContent(act, statContent);
        } catch (Exception e) {
            e.printStackTrace();
            log.warn("report stat failed, stat act: %s, exception: %s", act, e.toString());
        }
    }
}

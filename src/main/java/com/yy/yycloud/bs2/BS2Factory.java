/*
 * Process-wide singleton that creates deleter, downloader and uploader objects, keeps the
 * application context and GSLB account id that other code reads later, forwards domain and stats
 * settings to static holders, and builds plain HTTP download URLs. Each create method stores the
 * context's application context before building its object, so getContent returns whatever the
 * most recent create call with a non-null context stored, and null before any such call.
 */
package com.yy.yycloud.bs2;

import android.content.Context;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.yycloud.bs2.conf.ConfigYYDomain;
import com.yy.yycloud.bs2.delete.IDeleter;
import com.yy.yycloud.bs2.delete.impl.DeleterImpl;
import com.yy.yycloud.bs2.downloader.IDownloader;
import com.yy.yycloud.bs2.downloader.impl.DownloaderImpl;
import com.yy.yycloud.bs2.stat.StatReporter;
import com.yy.yycloud.bs2.uploader.IUploader;
import com.yy.yycloud.bs2.uploader.impl.UploaderImpl;

public class BS2Factory {

    private static BS2Factory ourInstance = new BS2Factory();

    public static BS2Factory getInstance() {
        return ourInstance;
    }

    private Context m_context;
    /**
     * Read by SmartDnsResolver on every resolve attempt; stays "bs2Sdk" until setGSLBAccountId
     * replaces it.
     */
    private String m_appId = "bs2Sdk";//gslb account id

    /**
     * Returns the stored application context, which SmartDnsResolver hands to the GSLB service.
     */
    public Context getContent() {
        return m_context;
    }

    public IDownloader createDownloader (Context context) {

        // A null context returns null and leaves any previously stored context in place.
        if (null == context) {
            return null;
        }

        // Only the application context is kept, and each later create call overwrites it.
        m_context = context.getApplicationContext();
        return new DownloaderImpl();
    }

    public IUploader createUploader (Context context) {

        if (null == context) {
            return null;
        }

        m_context = context.getApplicationContext();
        return new UploaderImpl();
    }

    public IDeleter createDeleter (Context context) {

        if (null == context) {
            return null;
        }

        m_context = context.getApplicationContext();
        return new DeleterImpl();
    }

    public void useYYDomain(boolean isYYDomain) {
        ConfigYYDomain.setIsYYDomain(isYYDomain);
    }

    public void setHidoInstance(HiidoSDK hido){
        StatReporter.setHidoSDK(hido);
    }

    public String getDownLoadUrl (String bucket, String file_key, String token) {

        if (null == bucket || null == file_key) {
            throw new IllegalArgumentException("argument error.");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("http://")
                .append(bucket)
                .append(ConfigYYDomain.getBs2DownloadDomain())
                .append("/")
                .append(file_key);

        if (null != token) {
            sb.append("?token=").append(token);
        }

        return sb.toString();
    }

    /**
     * 设置GSLB账号ID
     * @param appId
     */
    public void setGSLBAccountId(String appId){
        m_appId = appId;
    }

    /**
     * 获取当前设置的GSLB账号ID
     * @return
     */
    public String getGSLBAccountId(){
        return m_appId;
    }
    /**
     * Private, so ourInstance is the only instance.
     */
    private BS2Factory() {
    }
}

package com.yy.yycloud.bs2.model;

import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.DnsResolver;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * BS2 服务请求抽象类,声明了请求的配置项.
 */
@SuppressWarnings("unchecked")
public class BS2WebServiceRequest<T extends BS2WebServiceRequest> {
    /**
     * setContentType stores the content type as an ordinary custom header under this name, so
     * putCustomRequestHeader with the same name replaces it.
     */
    private static final String CONTENTTYPE_HEADER = "Content-Type";

    /**
     * Boxed so that null means not set; each getter returns null until its setter or with-method
     * is called. No units or ranges are checked here.
     */
    private Integer retryTimes;
    private Integer retryInterval;
    private Integer connectTimeout;
    private Integer readTimeout;
    private Integer writeTimeout;


    /** 自定义请求参数 */
    private Map<String, String> customQueryParameters;
    /** 自定义请求 Header */
    private Map<String, String> customRequestHeaders;

    /** Credentials for the current request. */
    private BS2SessionCredentials requestCredentials;
    /******* 允许自定义请求的 DNS 解析器，需要继承 DnsResolver 自行实现 resolver 接口     *******/
    private DnsResolver dnsResolver;

    /**********************************************************************************
     * <p>请求重试次数配置</p>
     * <pre>
     *  PutObjectRequest putObjectRequest = new PutObjectRequest();
     *  putObjectRequest.setRetryTimes(5)
     *  或者putObjectRequest.withRetryTimes(5)
     *
     * </pre>
     *
     */
    public void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public Integer getRetryTimes() {
        return retryTimes;
    }

    /**
     * With-methods return this cast to T so chained calls keep the subclass type, e.g. new
     * PutObjectRequest().withRetryTimes(5).withBucketName(name). The unchecked cast holds only
     * when T names the subclass itself.
     */
    public T withRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
        return (T)this;
    }

    /***************************************************************************
     * <p>请求重试间隔配置</p>
     *
     */
    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    public Integer getRetryInterval() {
        return retryInterval;
    }

    public T withRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
        return (T)this;
    }

    /***************************************************************************
     * <p>连接超时时间配置</p>
     *
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public Integer getConnectTimeout() {
        return connectTimeout;
    }

    public T withConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
        return (T)this;
    }

    /***************************************************************************
     * <p>读数据超时时间配置</p>
     *
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public Integer getReadTimeout() {
        return readTimeout;
    }

    public T withReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
        return (T)this;
    }

    /***************************************************************************
     * <p>写数据超时时间配置</p>
     *
     */
    public void setWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
    }

    public Integer getWriteTimeout() {
        return writeTimeout;
    }

    public T withWriteTimeout(int writeTimeout) {
        this.writeTimeout = writeTimeout;
        return (T)this;
    }

    /**
     * <p>设置自定义请求参数</p>
     * Puts the specified query parameter into this request's set of custom
     * query parameters.
     *
     * @param paraName The name of the parameter to add.
     * @param paraValue The value of the parameter to add.
     */
    public void putCustomQueryParameter(String paraName, String paraValue) {
        // The map is created lazily, so a request with no custom parameters keeps it null. A
        // repeated name replaces the earlier value.
        if (customQueryParameters == null)
            customQueryParameters = new HashMap<String, String>();

        customQueryParameters.put(paraName, paraValue);
    }

    /** 获取自定义请求参数 */
    public Map<String, String> getCustomQueryParameters() {
        // Returns null, not an empty map, when nothing was set, so callers must check. The view is
        // read-only but reflects later puts.
        if (customQueryParameters == null) {
            return null;
        }
        return Collections.unmodifiableMap(customQueryParameters);
    }

    /**
     * Builder方式设置自定义请求参数
     */
    public T withCustomQueryParameter(String paraName, String paraValue) {
        if (customQueryParameters == null)
            customQueryParameters = new HashMap<String, String>();

        customQueryParameters.put(paraName, paraValue);
        return (T) this;
    }

    /**
     * <p>设置自定义请求 Header</p>
     * Adds the specified request header to this request, preserving any current request headers.
     *
     * @param key Header name
     * @param value Header value
     * @return previous value
     */
    public String putCustomRequestHeader(String key, String value) {
        // Same lazy creation as the query parameters. Returns the value previously stored under
        // this key, or null.
        if (customRequestHeaders == null) {
            customRequestHeaders = new HashMap<String, String>();
        }
        return customRequestHeaders.put(key, value);
    }

    /**
     * Returns an unmodifiable view of the custom headers for this request,
     * or null if none have been set.
     *
     * @return An unmodifiable map of custom request headers (String names and String values).
     * @see Collections#unmodifiableMap(Map)
     */
    public Map<String, String> getCustomRequestHeaders() {
        if (customRequestHeaders == null) {
            return null;
        }
        return Collections.unmodifiableMap(customRequestHeaders);
    }

    /**
     * Builder方式设置自定义请求 Header
     */
    public T withCustomRequestHeader(String name, String value) {
        if (customRequestHeaders == null) {
            customRequestHeaders = new HashMap<String, String>();
        }
        customRequestHeaders.put(name, value);
        return (T) this;
    }

    /***************************************************************************
     * <p>设置该请求独立的暗号</p>
     *
     */
    public void setRequestCredentials(BS2SessionCredentials sessionCredentials) {
        // Per-request credentials; null unless set here or through withRequestCredentials.
        this.requestCredentials = sessionCredentials;
    }

    /**
     * Returns the BS2Credentials that have been configured specifically for this request.
     *
     * @return Returns the BS2Credentials that have been configured for this request.
     */
    public BS2SessionCredentials getRequestCredentials() {
        return this.requestCredentials;
    }

    /**
     * Sets the BS2Credentials to use for this request.
     *
     * @param sessionCredentials The BS2Credentials to use when making this request.
     *
     * @return This {@link BS2WebServiceRequest} object, enabling additional invocations to setter methods on this object.
     */
    public T withRequestCredentials(BS2SessionCredentials sessionCredentials) {
        this.requestCredentials = sessionCredentials;
        return (T) this;
    }

    /***************************************************************************
     * <p>设置自定义 DNS 解析器, 需要继承 DnsResolver 实现你的解析器</p>
     *
     */
    public void setDnsResolver(DnsResolver dnsResolver) {
        // Per-request resolver; null unless set here or through withDnsResolver.
        this.dnsResolver = dnsResolver;
    }

    public DnsResolver getDnsResolver() {
        return dnsResolver;
    }

    public T withDnsResolver(DnsResolver dnsResolver) {
        this.dnsResolver = dnsResolver;
        return (T)this;
    }


    /**
     * Goes into the custom header map, so it creates that map if needed and shows up in
     * getCustomRequestHeaders. A null content type still adds the key with a null value.
     */
    public void setContentType(String contentType) {
        putCustomRequestHeader(CONTENTTYPE_HEADER, contentType);
    }

    public T withContentType(String contentType) {
        putCustomRequestHeader(CONTENTTYPE_HEADER, contentType);
        return (T)this;
    }
}

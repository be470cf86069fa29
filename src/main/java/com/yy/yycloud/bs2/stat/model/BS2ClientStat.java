package com.yy.yycloud.bs2.stat.model;

/**
 * Reported under act "bs2client". Each field's lower-cased name is its reported key, so renaming a
 * field renames the key. Fields left unset are sent as null.
 */
public class BS2ClientStat {

    // BS2 Server端返回提供的该次请求id
    public String txRequestId;

    // BS2 Client端产生的该次请求id, Client端根据请求本身信息自动生成
    public String bcRequestId;

    // 请求调用开始时间tick, 起始自1970年1月1日, 单位毫秒, returnTick = System.currentTimeMillis()
    public Long startTick;

    // 请求调用结束时间tick, 起始自1970年1月1日, 单位毫秒, returnTick = System.currentTimeMillis() 
    public Long endTick;

    // 存储空间名
    public String bucketName;

    // 对象名
    public String keyName;

    // 请求的方法
    public String method;

    // 请求的路径
    public String path;

    // 请求的查询参数
    public String queryString;

    // 上传请求才有此字段，是消息体字节大小
    public Long bodyLength;

    // 该次请求解析过的host
    public String host;

    // 该次请求所有host解析出来的IP, eg: 127.0.0.1;127.0.0.2
    public String resovledIp;

    // 该次请求ip解析耗时,单位:毫秒
    public Long    dnsTime;

    // 该次请求在接受到BS2 Server端的响应的状态码
    public String statusCode;

    // 该次请求在接受到BS2 Server端的响应时的服务列表码
    public String errorCode;

    // 重试次数设置
    public Integer confRetryTimes;
    
    // 重试间隔设置
    public Integer confRetryInterval;

    // 连接超时设置
    public Integer confConnectTimeout;

    // 读超时设置
    public Integer confReadTimeout;

    // 写超时设置
    public Integer confWriteTimeout;

    // 该次请求是第几次请求，注意：是由客户端那边发起值>0的, triedTimes start from zero.
    public Integer triedTimes;

    // 异常信息
    public String  exception;
}

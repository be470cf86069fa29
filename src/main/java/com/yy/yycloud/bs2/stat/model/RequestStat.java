package com.yy.yycloud.bs2.stat.model;

/**
 * Reported under act "bs2requeststat". Lower-cased field names are the reported keys, so adding or
 * renaming a field changes what is sent.
 */
public class RequestStat {

    // BS2 Server端返回提供的该次请求id
    public String txRequestId;

    // BS2 Client端产生的该次请求id, Client端根据请求本身信息自动生成
    public String bcRequestId;

    // 请求调用开始时间tick, 起始自1970年1月1日, 单位毫秒, returnTick = System.currentTimeMillis()
    public Long startTick;

    // 请求调用结束时间tick, 起始自1970年1月1日, 单位毫秒, returnTick = System.currentTimeMillis() 
    public Long endTick;

    // 请求的存储空间名
    public String bucketName;

    // 请求的对象名
    public String keyName;

    // 请求所需的域名host
    public String host;

    // bs2 server ip
    public String serverIp;

    // 请求的方法
    public String method;

    // 请求的路径
    public String path;

    // 请求的查询参数
    public String queryString;

    // 请求的报文体长度, 注意，如果是get操作，则是response的列表码对应消息的字节大小，
    // 如果是上传操作，则是本条上传消息的大小,
    // delete操作时，则是消息体字节大小
    public Long bodyLength;

    // 获取token耗时，单位：毫秒
    public Long tokenTime;

    // 请求耗时, 获取token耗时+上传文件耗时，单位：毫秒
    public Long requestTime;

    // 该次请求在接受到BS2 Server端的响应的状态码
    public String statusCode;

    // 该次请求在接受到BS2 Server端的响应时的服务列表码
    public String errorCode;

    // 异常信息
    public String  exception;
}

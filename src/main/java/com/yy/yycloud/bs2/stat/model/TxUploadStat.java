package com.yy.yycloud.bs2.stat.model;

/**
 * Reported under act "bs2txupload". Each field becomes a key with its lower-cased name; for
 * example, getLastPartTick is sent as getlastparttick. Boxed types let unset fields go out as null
 * rather than 0.
 */
public class TxUploadStat {

    // 前面分片上传请求中BS2 Server端返回提供的该次请求id
    public String txRequestId;

    // 该次上传方法的被调用时间
    public Long calledTick;

    // 该次上传整个过程(包括分片上传或者单文件上传)的调用开始时间tick, 起始自1970年1月1日, 单位毫秒, returnTick = System.currentTimeMillis()
    public Long startTick;

    // 该次上传整个过程(包括分片上传或者单文件上传)的调用结束时间tick, 起始自 1970年1月1日, 单位毫秒, returnTick = System.currentTimeMillis()
    public Long endTick;

    // 请求的存储空间名
    public String bucketName;

    // 请求的对象名
    public String keyName;

    // 请求的分片任务id
    public String uploadId;

    // 是否强制使用单文件上传
    public Integer forceOnceUpload;

    // 本次上传的文件大小
    public Long fileSize;

    // 重试次数设置
    public Integer confRetryTimes;
    
    // 重试间隔设置
    public Integer confRetryInterval;

    // 连接超时设置
    public Integer confConnectTimeout;

    // 读超时设置
    public Integer confReadTimeout;

    // 写超时设置,  没设置，使用默认设置
    public Integer confWriteTimeout;

    // 块大小设置
    public Long confPartSize;

    // 如果使用单文件上传耗时,单位:毫秒
    public Long onceUploadTick;

    // 如果使用分片上传, 返回的上一次分片上传的列表码
    public Integer lastUploadParts;

    // 如果使用分片上传, 返回的上一次分片上传成功的分片字节大小
    public Long lastUploadBytes;

    // 如果使用分片上传, 返回的总共分片列表码
    public Integer totalUploadParts;

    // 如果使用分片上传, 返回的总分片上传的字节大小
    public Long totalUploadBytes;

    // 如果使用分片上传, 初始化分片上传耗时,单位:毫秒
    public Long initUploadTick;

    // 如果使用分片上传, 获取最后一个分块的请求耗时,单位:毫秒
    public Long getLastPartTick;

    // 如果使用分片上传, 分片上传耗时,单位:毫秒
    public Long uploadPartsTick;

    // 如果使用分片上传, 完成分片上传耗时,单位:毫秒
    public Long completeUploadTick;

    // 是否取消了上传，0-没取消，1-取消了
    public Integer canceled;

    // 异常信息
    public String  exception;
}

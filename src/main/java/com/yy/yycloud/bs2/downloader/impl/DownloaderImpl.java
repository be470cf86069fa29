/*
 * Holds the state of one download and implements IDownloader over it. init derives the local
 * temporary path, and start and resume hand the object to TaskCenter. pause and stop only change
 * m_down_state, which the DownloadTask worker polls while writing. The worker writes progress,
 * error text, attempt count and timings back through the synchronized setters, and TaskCenter and
 * DownloaderReport read them from other threads. handleProcess and handleState deliver listener
 * callbacks over a copy of the listener set.
 */
package com.yy.yycloud.bs2.downloader.impl;

import com.yy.yycloud.bs2.BS2Consts;
import com.yy.yycloud.bs2.downloader.IDownloader;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DownloaderImpl implements IDownloader {

	
    /**
     * A HashSet, so registering the same listener twice makes addEventListener return error.
     */
    private Set<IDownloaderEventListener> m_downloader_listener_set;
    private String m_bucket;
    private String m_token;
    private String m_file_key;
    private DownloadTask downloadTask;
    private String m_local_file_path;   //本地下载文件
    private String m_path;              //远程下载url地址
    private int m_down_state;           //当前下载状态
    private ProgressInfo m_cur_progress;
    private String m_exception;
    private int m_error_code;
    /**
     * This is an Integer that stays null until the first attempt sets it. The DownloaderReport
     * copies it into triedTimes.
     */
    private Integer m_retry_times;
    private long m_dns_time;
    private long m_request_time;

    public DownloaderImpl() {
        m_downloader_listener_set = new HashSet<IDownloaderEventListener>();
        m_exception = "";
        m_error_code = BS2Consts.RES.error;
        // One task per downloader, reused by every start and resume.
        downloadTask = new DownloadTask( this);
        m_cur_progress = new ProgressInfo(0L,1L);
    }

    @Override
    synchronized public int init(String file_bucket_name, String file_key_name) {
        if (null != file_bucket_name && null != file_key_name) {
            m_bucket = file_bucket_name;
            m_file_key = file_key_name;
            DownloaderVerify downVerify = new DownloaderVerify();
            //对下载的文件名进行特殊处理
            m_local_file_path = downVerify.genDownloadUrlFile("://" + m_bucket + "/" + m_file_key);

            return BS2Consts.RES.success;
        } 
        
        return BS2Consts.RES.e_param_error;
    }

    @Override
    synchronized public String getBucket() {
        return m_bucket;
    }

    @Override
    synchronized public String getFileKey() {
        return m_file_key;
    }

    @Override
    synchronized public int setToken(String token) {
        if (null == token) {
            return BS2Consts.RES.e_param_error;
        }

        m_token = token;

        return BS2Consts.RES.e_not_implement;
    }

    @Override
    synchronized public String getToken() {
        return m_token;
    }

    @Override
    synchronized public int start() {
        if (null == m_bucket) {
            return BS2Consts.RES.e_param_error;
        }
        
        m_down_state = DownloadState.START;
        return TaskCenter.getInstance().startTask(this);

    }

    @Override
    synchronized public int pause() {
        m_down_state = DownloadState.PAUSE;
         return BS2Consts.RES.success;
    }
    
    @Override
    synchronized public int resume(){
        m_down_state = DownloadState.RESUME;
        return TaskCenter.getInstance().startTask(this);
    }
    
    @Override
    synchronized public int stop(){
        m_down_state = DownloadState.STOP;
        return BS2Consts.RES.success;
    }
    
    @Override
    synchronized public int deleteTempFile() {
        m_down_state = DownloadState.STOP;
        File file = new File(this.m_local_file_path);
        
        if (file.delete()) {
            return BS2Consts.RES.success;
        }
        
        return BS2Consts.RES.error;
    }
    
    @Override
    synchronized public String getDownloadFile() {
        return this.m_local_file_path;
    }

    @Override
    public int addEventListener(IDownloaderEventListener event_listener) {
        if (m_downloader_listener_set.add(event_listener)) {
            return BS2Consts.RES.success;
        } else {
            return BS2Consts.RES.error;
        }
    }

    @Override
    public int removeEventListener(IDownloaderEventListener event_listener) {
        if (m_downloader_listener_set.remove(event_listener)) {
            return BS2Consts.RES.success;
        } else {
            return BS2Consts.RES.error;
        }
    }

    synchronized public DownloadTask getDownloadTask() {
        return downloadTask;
    }
    
    synchronized public int  getDownloadState() {
        return m_down_state;
    }
    
    
    public void handleProcess(float process, long current_size, long total_size) { 
        // Iterating over a copy lets a listener remove itself during its callback without a
        // ConcurrentModificationException.
        for (IDownloaderEventListener event_listener : new HashSet<IDownloaderEventListener>(m_downloader_listener_set)) {
            event_listener.onProcess(this, process, current_size, total_size);
        }
    }
    
    public void handleState(int event, int err) {
        for (IDownloaderEventListener event_listener : new HashSet<IDownloaderEventListener>(m_downloader_listener_set)) {
            switch(event) {
                case TaskCenter.DOWNLOAD_STARTED:
                    event_listener.onStart(this);
                    break;
                case TaskCenter.DOWNLOAD_COMPLETE:
                    event_listener.onComplete(this, m_local_file_path);
                    break;    
                case TaskCenter.DOWNLOAD_FAILED:
                    event_listener.onError(this, err);
                    break;
                // Any event other than started or complete, failure included, reaches listeners as
                // onError with err.
                default:
                    event_listener.onError(this, err);
                    break; 
            }
        }
    }
    
    synchronized public String getPath() {
    	return m_path;
    }

    synchronized public void setPath(String m_path) {
    	this.m_path = m_path;
    }  
    
    synchronized protected void setExceptionStr(String estr){
        m_exception = estr;
    } 
    
    synchronized protected String getExceptionStr(){
        return m_exception;
    }
    
    synchronized protected void setErrorCode(int err){
        m_error_code = err;
    } 
    
    synchronized protected int getErrorCode(){
        return m_error_code;
    }
    
    /**
     * Both values change under one lock so getPercent never sees a progress from one update paired
     * with a total from another.
     */
    synchronized protected void setProgress(long progress, long total){
        this.m_cur_progress.setProgress(progress);
        this.m_cur_progress.setTotal(total);
    } 
    
    synchronized protected long getProgress(){
        return this.m_cur_progress.getProgress();
    }

    synchronized protected long getTotal(){
        return this.m_cur_progress.getTotal();
    }
    
    synchronized protected float getPercent(){
        return this.m_cur_progress.getPercent();
    }
    


    synchronized public Integer getRetryTimes() {
        return m_retry_times;
    }


    synchronized public void setRetryTimes(Integer m_retry_times) {
        this.m_retry_times = m_retry_times;
    }

    synchronized public long getDNSTime() {
        return m_dns_time;
    }

    synchronized public void setDNSTime(long m_dns_time) {
        this.m_dns_time = m_dns_time;
    }

    synchronized public long getRequestTime() {
        return m_request_time;
    }

    synchronized public void setRequestTime(long m_request_time) {
        this.m_request_time = m_request_time;
    }    

  
}

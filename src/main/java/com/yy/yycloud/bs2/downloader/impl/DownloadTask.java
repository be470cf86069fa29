/*
 * Runs one download on a pool thread. run takes the temporary file path from the owning
 * DownloaderImpl and calls executeDownloadTask up to three times, switching between the bucket
 * host name and shuffled DNS addresses between attempts. executeDownloadTask resumes an existing
 * temporary file through a HEAD check and a ranged GET. readBodyToFile streams the body into that
 * file, polls the owner's state for pause or stop, and verifies a SHA-1 against the ETag.
 * Progress, error text, timings and attempt counts are written back to the DownloaderImpl, which
 * TaskCenter and DownloaderReport read. mRandomAccessFile is opened in executeDownloadTask and
 * used by readBodyToFile, so that order must hold.
 */
package com.yy.yycloud.bs2.downloader.impl;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2Consts;
import com.yy.yycloud.bs2.conf.ConfigYYDomain;
import com.yy.yycloud.bs2.dns.DnsResolver;
import com.yy.yycloud.bs2.dns.SmartDnsResolver;
import com.yy.yycloud.bs2.downloader.IDownloader;
import com.yy.yycloud.bs2.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements Runnable {
    private static final String AUTH_HEADER = "Authorization";               // HTTP头，鉴权Token
    private static final String HOST_HEADER = "Host";
    private static final String CONTENTTYPE_HEADER = "Content-Type";
    private static final String ERRCODE_HEADER = "error-code";
    private static final String ETAG_HEADER = "ETag";       
    private static final String BS2FILENAME_HEADER = "x-bs2-filename";       
    private static final String RANGE_HEADER = "Range";       
    private static final String CONTENT_RANGE = "Content-Range"; 
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String GET_METHOD = "GET";
    private static final String POST_METHOD = "POST";
    private static final String PUT_METHOD = "PUT";    
    private static final String DELETE_METHOD = "DELETE";    
    private static final long MAX_SIZE_PER_REQUEST = 16 * 1024 * 1024; // 最大分块16M
    private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";     // 默认Content-Type
    
    private static final int DEFAULT_RETRY_TIMES = 2;                   // 默认重试2次
    private static final int DEFAULT_RETRY_INTERVAL = 2000;             // 默认重试间隔2000ms
    private static final int DEFAULT_CONNECT_TIMEOUT = 30000;           // 默认连接超时时间, 单位ms, 0表示无连接超时
    private static final int DEFAULT_READ_TIMEOUT = 120000;             // 默认的socket读超时时间, 单位ms, 0表示无超时
    private static final int DEFAULT_WRITE_TIMEOUT = 120000;            // 默认的socket写超时时间，单位ms, 0表示无超时    
    
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    
    /**
     * run strips this many characters from the owner's local path to get the final name:
     * "a.mp3.tmp" becomes "a.mp3".
     */
    public static final  String TMP_SURFIX = ".tmp";
    
    /**
     * Opened per attempt in executeDownloadTask in "rwd" mode, written and closed by
     * readBodyToFile, then closed again in executeDownloadTask's finally block.
     */
    private RandomAccessFile mRandomAccessFile;
    private String downloadFile = "";
    private String downloadTmpFile = "";
    
    private OkHttpClient client;
    private DownloaderImpl m_down_loader;
    private Thread m_thread;  
    /**
     * Counts every attempt, including the first, so there are at most two DNS re-resolutions
     * between attempts.
     */
    private static final int MAX_TRY_TIMES = 3;
    
    private boolean m_use_YY_domain;

    /**
     * Each task builds its own OkHttpClient with a 30 s connect timeout and 120 s read and write
     * timeouts. The one task is reused by every start and resume of its owner.
     */
    public DownloadTask(DownloaderImpl down_loader) {        
        OkHttpClient.Builder okclient_builder = new OkHttpClient.Builder();
        okclient_builder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        okclient_builder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.MILLISECONDS);
        okclient_builder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.MILLISECONDS);
        client = okclient_builder.build();  
        
        m_use_YY_domain = false;
        m_down_loader = down_loader;
    }
    
    /**
     * Synchronized because DownloaderThreadPool reads it from other threads. It stays null until
     * run first executes on a pool thread.
     */
    public synchronized Thread getThread() {
        return m_thread;
    }

    public synchronized void setThread(Thread th) {
        this.m_thread = th;
    }
    
    public void setYYDomain(boolean yy_domain) {
        m_use_YY_domain = yy_domain;
    }

    /**
     * Only changes the owner's state; the worker notices it at its next chunk.
     */
    public void pause() {
        m_down_loader.pause();
    }

    public void resume() {
        m_down_loader.resume();
    }

    @Override
    public void run() {
        // Recording the worker thread lets DownloaderThreadPool interrupt it, or forward pause and
        // resume only once the task has started.
        setThread(Thread.currentThread());
        // Resets the code so a failure from an earlier run does not leak into this one.
        m_down_loader.setErrorCode(BS2Consts.RES.success);
        
        TaskCenter.getInstance().handleState(TaskCenter.DOWNLOAD_STARTED, m_down_loader);
        
        //设置下载请求相关的文件名
        downloadTmpFile = m_down_loader.getDownloadFile();
	downloadFile = downloadTmpFile.substring(0, downloadTmpFile.length() - TMP_SURFIX.length());
        
        int ret = BS2Consts.RES.error;        
        int retry = 0;
        
        // The bucket-prefixed host serves both as the Host header on every attempt and as the
        // first address tried.
        String host = m_down_loader.getBucket() + ConfigYYDomain.getBs2DownloadDomain();
        String addr = host;
        List<String> iplist = new ArrayList<String>();
        long requestStartTick = System.currentTimeMillis();

        // retry is incremented before the body runs, so the attempts record 1, 2, 3 through
        // setRetryTimes.
        while (retry++ < MAX_TRY_TIMES) {
            final String url = String.format("http://%s/%s", addr, m_down_loader.getFileKey());
            m_down_loader.setPath(url);
            m_down_loader.setRetryTimes(retry);
            ret = executeDownloadTask(url, host, m_down_loader.getToken());
            
            // These outcomes end the loop because another attempt would not change them: success,
            // a disk-space failure, a 403, or a user pause or stop. Other codes, such as 404,
            // timeouts and SHA-1 mismatches, are retried.
            if(ret == BS2Consts.RES.success 
                    || ret == BS2Consts.RES.e_not_enough_disk_space
                    || ret == BS2Consts.RES.e_token_is_invalid
                    || ret == BS2Consts.RES.e_down_stop
                    || ret == BS2Consts.RES.e_down_pause) {
                break;
            }
            // Skips resolving DNS after the final attempt.
            if (retry >= MAX_TRY_TIMES) {
                break;
            }
            
            try {
                long dnsStartTick = System.currentTimeMillis();  // DNS 耗时统计
                
                // A new resolver is configured on every retry.
                SmartDnsResolver dns_impl = new SmartDnsResolver();
                dns_impl.setRetryInterval(50);
                dns_impl.setRetryTimes(2);
                dns_impl.setTimeout(500);
                
                iplist = getIpList(host, dns_impl);
                long dnsEndTick = System.currentTimeMillis();
                m_down_loader.setDNSTime(dnsEndTick - dnsStartTick);
            } catch (BS2ClientException e) {
                m_down_loader.setExceptionStr(e.getMessage());
                // On failure iplist keeps its previous value. On the first retry that is the empty
                // list, so getAddr falls back to the host name and the loop still makes another
                // attempt, overwriting ret.
                ret = BS2Consts.RES.e_dns_resolve_error;
            }
           
            addr = getAddr(host, iplist, addr);
        }
        
        // The final code is stored before the state callback so listeners and the report see it.
        m_down_loader.setErrorCode(ret);
        long requestEndTick = System.currentTimeMillis();
        m_down_loader.setRequestTime(requestEndTick - requestStartTick);  // 请求耗时

        if (ret == BS2Consts.RES.success) {
            TaskCenter.getInstance().handleState(TaskCenter.DOWNLOAD_COMPLETE, m_down_loader);
        } else {
            // report request's error
            TaskCenter.getInstance().handleState(TaskCenter.DOWNLOAD_FAILED, m_down_loader);
            // Only failed downloads are sent to the statistics reporter.
            DownloaderReport.reportState(m_down_loader, String.valueOf(ret) , m_down_loader.getExceptionStr());
        }
    }
    
    /**
     * Turns a null or empty result, and any exception other than BS2ClientException, into
     * BS2ClientException, so run needs only one catch.
     */
    private List<String> getIpList(String host, DnsResolver resolver) {
        List<String> iplist = null;
        
        try {            
            iplist = resolver.resovle(host);
            if (iplist == null || iplist.size() == 0) {
                throw new BS2ClientException("iplist from dns resolver is empty, check implemention");
            }

            // Shuffling spreads successive downloads over the resolved addresses.
            Collections.shuffle(iplist); // 打乱列表顺序
            
        } catch (BS2ClientException e) {
            throw e;
        } catch (Exception e) {                
            throw new BS2ClientException(e.toString(), e);
        }
        
        return iplist;
    }
    
    /**
     * Picks the next address. For an empty list it uses the host name, and a single address is
     * used as is. Otherwise it rotates: with [a, b, c], "b" gives "c" and "c" wraps to "a". The
     * host name is not in the list, so indexOf gives -1 and the first address, "a", is chosen.
     */
    private String getAddr(String host, List<String> iplist, String addr) {
        if (iplist == null || iplist.size() == 0) {
            addr = host;
        } else if (iplist.size() == 1) {
            addr = iplist.get(0);
        } else {
            int i = iplist.indexOf(addr);                
            i ++;
            if (i >= iplist.size())
                i = 0;
            addr = iplist.get(i);
        }
        
        return addr;
    }
    
    /**
     * Makes one GET attempt against getUrl, using host as the Host header and token as the
     * Authorization header. It returns a BS2Consts.RES code. Its precondition is that run has set
     * downloadTmpFile.
     */
    public int executeDownloadTask(String getUrl, String host, String token) {
        int ret = BS2Consts.RES.error;
            
        try {
            // 生成下载请求
            Request.Builder reqBuilder = new Request.Builder();
            reqBuilder.get();

            File file = new File(downloadTmpFile);
            long curLocation = 0;
            if (file.exists()) {
                // The length of an existing temporary file is the resume offset.
                curLocation = file.length();
                
                // The HEAD check can report that the file is already complete and verified, which
                // returns success without a GET. It can also truncate the file and reset the
                // offset to 0.
                Object[] result = getExsistFileRange(file, curLocation, getUrl, token, host);
                boolean isExuteSucess = (Boolean)result[0];
                if (isExuteSucess) {
                    return BS2Consts.RES.success;
                }
                curLocation = (Long)result[1];
                reqBuilder.header(RANGE_HEADER, "bytes=" + curLocation + "-");
            } else {
                reqBuilder.header(RANGE_HEADER, "bytes=0-");
                // A fresh download starts from an empty file with range 0.
                file.createNewFile();
            }

            mRandomAccessFile = new RandomAccessFile(file, "rwd");
            
            // The Host header is set explicitly because addr may be a raw IP, and the server still
            // needs the bucket host.
            Request httpRequest = reqBuilder
                    .url(getUrl)
                    .header(AUTH_HEADER, token)
                    .header(HOST_HEADER, host)
                    .build();
            //得到网络响应应答
            Response response = client.newCall(httpRequest).execute();

            // isSuccessful covers every 2xx code, including a 206 partial response.
            if (response.isSuccessful()) {     
                Object[] resultObj = getCurSize(response);
                // This is the Content-Length of this response, which is only the remaining bytes
                // for a ranged request. readBodyToFile adds curLocation to it: with 4 MB on disk
                // and a 10 MB file, 6 MB arrives and the total becomes 10 MB.
                long totalSize = (Long)resultObj[1];

                ResponseBody entity = response.body();
                if (entity != null) {
                    ret = readBodyToFile(response, totalSize, curLocation);
                } else {
                    m_down_loader.setExceptionStr("Response Entity Empty:" + response.code());  
                    ret = BS2Consts.RES.e_http_server_error;
                }
          
            } else if (response.code() == 404) {
                m_down_loader.setExceptionStr("HttpResCode:" + response.code());                
                ret = BS2Consts.RES.e_server_not_have_file;
            } else if(response.code() == 403){
                m_down_loader.setExceptionStr("HttpResCode:" + response.code());                
                // A 403 maps to e_token_is_invalid, which makes run stop retrying.
                ret = BS2Consts.RES.e_token_is_invalid;
            } else {
                m_down_loader.setExceptionStr("HttpResCode:" + response.code());                  
                ret = BS2Consts.RES.e_http_server_error;                
            }
            response.close();
            
        } catch (NumberFormatException e) {
           m_down_loader.setExceptionStr(Utility.getStackTrace(e));  
           ret = BS2Consts.RES.e_http_server_error;
        } catch (ProtocolException e) {
           m_down_loader.setExceptionStr(Utility.getStackTrace(e));
           ret = BS2Consts.RES.e_http_server_error;
        } catch (IOException e) {
            // IOException 按连接超时类的错误处理
            m_down_loader.setExceptionStr(Utility.getStackTrace(e));  
            // Timeouts and other I/O errors are mapped here and are therefore retried by run.
            ret = BS2Consts.RES.e_request_time_out;
        } catch (Exception e) {
            m_down_loader.setExceptionStr(Utility.getStackTrace(e));  
            ret = BS2Consts.RES.error;
        } finally {
            try {
                // readBodyToFile may already have closed the file; a second close of a closed
                // stream has no effect.
                if (mRandomAccessFile != null)
                    mRandomAccessFile.close();
            } catch (IOException e) {

            }
        }
        
        return ret;
    }    

    /**
     * Sends a HEAD request and returns {Boolean alreadyComplete, Long resumeOffset}. The
     * Content-Length of the HEAD response is the full remote size. If the local length equals it,
     * the temporary file's SHA-1 is checked against the ETag; a match finishes the download, and a
     * mismatch truncates the file and restarts at 0. A larger local file also restarts at 0. A
     * smaller one keeps its length, so local 6 MB against remote 10 MB gives {false, 6 MB}.
     */
    private Object[] getExsistFileRange(File file,long curLocation ,String getUrl,String token,String host) throws IOException{
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.head();
        
        Request httpRequest = reqBuilder
                .url(getUrl)
                .header(AUTH_HEADER, token)
                .header(HOST_HEADER, host)
                .build();
        Response response = client.newCall(httpRequest).execute();
        
        long totalSize = Long.parseLong(response.headers().get(CONTENT_LENGTH));              
        if (totalSize == curLocation) {
            String etag = response.headers().get(ETAG_HEADER);
            // Drops the first and last characters, the quotes around the ETag value.
            etag = etag.substring(1, etag.length() -1);  
            DownloaderVerify downVerify = new DownloaderVerify();
            int verifyRes = downVerify.verifySha1(downloadTmpFile, etag);
            
            if (verifyRes == BS2Consts.RES.success) {
                return new Object[]{true,curLocation};
            } else {
                file.delete();
                file.createNewFile();
                curLocation = 0;
                m_down_loader.setExceptionStr("GET All Length Content,But Verify Invalid!");
            }
        } else if (totalSize < curLocation) {
            file.delete();
            file.createNewFile();
            curLocation = 0;
        } 
        
        return new Object[]{false,curLocation};
    }
    
    /**
     * The first element is always 0 and the caller reads only the second, the response's
     * Content-Length.
     */
    protected Object[] getCurSize(Response response) {
        long seekLocation = 0;

        long totalSize = Long.parseLong(response.headers().get(CONTENT_LENGTH));  //header "Content-Length": "100"
        
        return new Object[]{seekLocation,totalSize};
    }
    
    /**
     * Streams the response into mRandomAccessFile from curLocation, checks the owner's state
     * before each chunk and verifies the whole file's SHA-1 afterwards. The return value is the
     * verify result, a pause or stop code, a disk-space code or e_http_server_error.
     */
    protected int readBodyToFile(Response response, long totalSize, long curLocation)  {
        ResponseBody entity = response.body();                    
        InputStream in = null;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        int count = 0;
        long bodyLen = curLocation;
        DownloaderVerify downVerify = new DownloaderVerify();
        String etag  = "";
        int retVerify = BS2Consts.RES.error;
        
        int result = -1;
        
        try {
            etag = response.headers().get(ETAG_HEADER);
            etag = etag.substring(1, etag.length() -1);
            // totalSize becomes the full file size, so progress is reported against the whole
            // file.
            totalSize += curLocation;
            
            // The remaining byte count, the original Content-Length, must be smaller than the
            // value from getRomFeeBlockSize. Otherwise the method returns before writing, and the
            // finally block still closes both streams.
            if(totalSize- curLocation >= downVerify.getRomFeeBlockSize()){
                m_down_loader.setExceptionStr("Not Enough Disk Space!");      
                return BS2Consts.RES.e_not_enough_disk_space;
            }
            
            in = entity.byteStream();
            if (in != null) {
                // Seeking to the resume offset appends the body after the bytes already kept.
                mRandomAccessFile.seek(curLocation);
                m_down_loader.setProgress(bodyLen, totalSize);
                float prePercent = m_down_loader.getPercent();
                float curPercent;
                while ((count = in.read(buffer)) != -1) {

                    // 更新下载状态，暂停或终止时退出
                    int downState = m_down_loader.getDownloadState();
                    // Returns without deleting the temporary file, so a later resume continues
                    // from its length.
                    if (downState == IDownloader.DownloadState.PAUSE) {
                        m_down_loader.setExceptionStr("Downloaded Pause!");
                        return BS2Consts.RES.e_down_pause;
                    }

                    if (downState == IDownloader.DownloadState.STOP) {
                        // The file is closed before removeTask deletes it, so the delete is not
                        // attempted on an open handle.
                        mRandomAccessFile.close();
                        //关闭mRandomAccessFile，移除任务
                        removeTask();
                        m_down_loader.setExceptionStr("Downloaded Pause!");
                        return BS2Consts.RES.e_down_stop;
                    }
                    mRandomAccessFile.write(buffer, 0, count);
                    bodyLen += count;
                    m_down_loader.setProgress(bodyLen, totalSize);

                    curPercent = m_down_loader.getPercent();
                    // Progress events fire only when the percentage has risen by more than 0.0001,
                    // which limits callbacks on large files.
                    if (curPercent - prePercent > 0.0001) {
                        prePercent = curPercent;
                        TaskCenter.getInstance().handleState(TaskCenter.DOWNLOAD_PROCESS, m_down_loader);
                    }
                }

                // 校验下载完成文件
                retVerify = downVerify.verifySha1(downloadTmpFile, etag);
                if (retVerify != BS2Consts.RES.success) {
                    m_down_loader.setExceptionStr("Downloaded File Verify Invalid!");
                }
                result = retVerify;
                
            } else {
                // A null stream is handled like a read failure.
                throw new IOException();
            }
        } catch (IOException ex) {
            m_down_loader.setExceptionStr(Utility.getStackTrace(ex));
            // Read errors here become e_http_server_error, not the timeout code that
            // executeDownloadTask uses.
            result = BS2Consts.RES.e_http_server_error;
        } finally {
            try {
                entity.close();
                mRandomAccessFile.close();
            } catch (IOException e) {

            }
        }
        
        return result;
    }
    
    /**
     * Returns success whether or not the delete worked.
     */
    private int removeTask() {
        File file = new File(downloadTmpFile);
        file.delete();
        
        return BS2Consts.RES.success;
    }
}

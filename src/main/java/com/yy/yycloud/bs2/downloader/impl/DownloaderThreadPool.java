/*
 * Runs DownloadTasks on a fixed pool of five threads fed by an unbounded queue. run must be called
 * before addTask, which otherwise returns false. Pause and resume are forwarded to a task's owner
 * only once the task has a worker thread. stopTask and cancelAll interrupt running threads and
 * remove tasks still waiting in the queue.
 */
package com.yy.yycloud.bs2.downloader.impl;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloaderThreadPool {

    /**
     * With core equal to max and an unbounded queue, extra tasks wait in mDownloadWorkQueue
     * instead of creating threads.
     */
    private static final int core_pool_size = 5;    
    private static final int max_pool_size = 5;   
    //当线程池中的空闲线程达到1秒后，就自动释放掉
    private static final int keep_alive_time = 1;         
    private static final TimeUnit keep_alive_time_unit = TimeUnit.SECONDS;
    
    // 多线程操作管理
    private ExecutorService m_executor_server;   
    private final BlockingQueue<Runnable> mDownloadWorkQueue = new LinkedBlockingQueue<>();
    
    public boolean run() {
        // Repeated calls keep the first executor.
        if (null != m_executor_server)
            return true;
        m_executor_server = new ThreadPoolExecutor(core_pool_size, max_pool_size, 
                                                   keep_alive_time, keep_alive_time_unit,
                                                   mDownloadWorkQueue);   
        return true;
    }
    
    public boolean addTask(DownloadTask task) {
        if (null == m_executor_server)
            return false;
        
        m_executor_server.execute(task);
        
        return true;
    }
    
    public boolean pauseTask(DownloadTask task){
        synchronized(this) {
            Thread thread = task.getThread();
            // A null thread means the task is still queued and has not started, so the call does
            // nothing.
            if(null != thread) {
                task.pause(); //下载循环退出，保留临时文件
            }
        }
        
        return true;
    }
    
    public boolean resumeTask(DownloadTask task){
        synchronized(this) {
            Thread thread = task.getThread();
            if(null != thread) {
                task.resume(); //重新开始下载，从临时文件续传
            }
        }
        
        return true;
    }
    
    public boolean stopTask(DownloadTask task){
        synchronized(this) {
            Thread thread = task.getThread();
            if(null != thread) {
                thread.interrupt(); //打断当前线程
            }
            
            // execute queues the task object itself, so a task that has not started can be removed
            // from the queue directly.
            mDownloadWorkQueue.remove(task);
        }

        return true;
    }
    
    public boolean cancelAll() {
        synchronized(this) {
            // Copying to an array first lets tasks be removed from the queue while the loop runs.
            DownloadTask[] taskArray = new DownloadTask[mDownloadWorkQueue.size()];
            mDownloadWorkQueue.toArray(taskArray);
            for (DownloadTask task : taskArray) {
                Thread thread = task.getThread();
                if (null != thread) {
                    thread.interrupt();
                }
                mDownloadWorkQueue.remove(task);
            }
        }
        
        return true;
    }
}

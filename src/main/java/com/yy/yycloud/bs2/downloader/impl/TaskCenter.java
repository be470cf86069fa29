/*
 * Coordinates downloads through one shared instance that owns a downloader thread pool and passes
 * each downloader's task to it to start, pause, stop and resume. Worker code reports states
 * through handleState, which posts the downloader with a state code; a main-looper handler then
 * calls back into that downloader. A set of download file paths keeps a file from being started
 * twice while its task is live.
 */
package com.yy.yycloud.bs2.downloader.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.yy.yycloud.bs2.BS2Consts;

import java.util.HashSet;
import java.util.Set;

public class TaskCenter {

    /**
     * State codes travel as Message.what; any code other than started, process, complete or
     * failed, TASK_COMPLETE included, takes the default branch and is reported as UNKNOW.
     */
    static final int DOWNLOAD_FAILED = -1;
    static final int DOWNLOAD_STARTED = 1;
    static final int DOWNLOAD_COMPLETE = 2;
    static final int DOWNLOAD_PROCESS = 3;
    static final int TASK_COMPLETE = 4;
    static final int UNKNOW = 255;


    /**
     * Download file paths of started tasks; startTask adds an entry, and the handler removes it on
     * a complete, failed or unrecognized state.
     */
    final private Set<String> mSetTask = new HashSet<String>();
    private static TaskCenter ourInstance = new TaskCenter();

    private DownloaderThreadPool m_threadPool = null;

    public static TaskCenter getInstance() {
        return ourInstance;
    }

    private Handler mHandler;

    public TaskCenter() {
        m_threadPool = new DownloaderThreadPool();
        m_threadPool.run();

        // Bound to the main looper, so every downloader callback runs on the UI thread, whichever
        // thread called handleState.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message inputMessage) {

                DownloaderImpl downloader = (DownloaderImpl) inputMessage.obj;
                // The error code is read when the message is handled, not when it was posted.
                int errcode = downloader.getErrorCode();
                switch (inputMessage.what) {
                    case DOWNLOAD_STARTED:
                        downloader.handleState(DOWNLOAD_STARTED, errcode);
                        break;
                    case DOWNLOAD_PROCESS:
                        downloader.handleProcess(downloader.getPercent(), downloader.getProgress(), downloader.getTotal());
                        break;
                    case DOWNLOAD_COMPLETE:
                        mSetTask.remove(downloader.getDownloadFile());
                        downloader.handleState(DOWNLOAD_COMPLETE, errcode);
                        break;
                    case DOWNLOAD_FAILED:
                        mSetTask.remove(downloader.getDownloadFile());
                        downloader.handleState(DOWNLOAD_FAILED, errcode);
                        break;
                    default:
                        mSetTask.remove(downloader.getDownloadFile());
                        downloader.handleState(UNKNOW, errcode);
                        break;
                }
            }
        };
    }

    public int startTask(DownloaderImpl downloader) {
        String fileKeyPath = downloader.getDownloadFile();
        // A path already in the set counts as success and the task is not submitted again.
        if(mSetTask.contains(fileKeyPath)) {
            return BS2Consts.RES.success;
        }
        mSetTask.add(fileKeyPath);
        if(!m_threadPool.addTask(downloader.getDownloadTask()))
            return BS2Consts.RES.error;
        else
            return BS2Consts.RES.success;
    }

    public int stopTask(DownloaderImpl downloader) {
        if(!m_threadPool.stopTask(downloader.getDownloadTask()))
            return BS2Consts.RES.error;
        else
            return BS2Consts.RES.success;
    }

    public int pauseTask(DownloaderImpl downloader) {
        if(!m_threadPool.pauseTask(downloader.getDownloadTask()))
            return BS2Consts.RES.error;
        else
            return BS2Consts.RES.success;
    }

    public int resumeTask(DownloaderImpl downloader) {
        if(!m_threadPool.addTask(downloader.getDownloadTask()))
            return BS2Consts.RES.error;
        else
            return BS2Consts.RES.success;
    }

    public void handleState(int state, DownloaderImpl downloader) {
        Message completeMessage = mHandler.obtainMessage(state, downloader);
        completeMessage.sendToTarget();
    }
}

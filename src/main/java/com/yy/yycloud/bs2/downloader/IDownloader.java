/*
 * Declares the contract for downloading one stored file: the caller sets bucket and key with init,
 * may set a token, then drives the transfer with start, pause, resume and stop, while registered
 * listeners receive start, progress, completion and error callbacks. The DownloadState values are
 * what the implementation stores and what its worker loop polls between chunks to decide whether
 * to keep writing.
 */
package com.yy.yycloud.bs2.downloader;

/*
 * 下载接口：提供文件的下载能力
 */
public interface IDownloader {

    /**
     * 下载事件回调接口
     */
	public interface IDownloaderEventListener {
		void onStart(IDownloader downloader);
		/**
		 * file_name is the owner's local file path, which DownloadTask treats as the temporary
		 * file.
		 */
		void onComplete(IDownloader downloader, String file_name);
		void onProcess(IDownloader downloader, float process, long current_size, long total_size);
		void onError(IDownloader downloader, int err);
	}

	/**
	 * Only PAUSE and STOP make the worker loop exit. START and RESUME both let it continue
	 * writing; resume also resubmits the task so it continues from the temporary file.
	 */
	public interface DownloadState {
		int START                = 1;              ///< 开始，第一次start
		int PAUSE                = 2;              ///< 暂停
		int RESUME               = 3;              ///< 恢复
		int STOP	             = 4;              ///< 结束
	}


        /**
         * 初始化文件下载请求
         * @param file_bucket_name ： 文件所在的bucket名称
         * @param file_key_name ： 文件bucket下的key名称, 例如：media/mp3/mymusic.mp3.
         */
	public int init(String file_bucket_name, String file_key_name);
	
	public String getBucket();

	public String getFileKey();
        
        /**
         * 设置下载请求使用的token
         */
	public int setToken(String token); 

        /**
         * 获取下载请求使用的token
         */
	public String getToken();

        /**
         * 运行下载请求,注册的事件响应放在子线程中执行
         */
	public int start();

        /**
         * 暂停下载请求
         */
	public int pause(); 
        
        /**
         * 恢复下载请求
         */
        public int resume();
        
        /**
         * 终止下载请求
         */
        public int stop();
        
        /**
         * 删除下载失败的临时文件
         */
        public int deleteTempFile();
        
        /**
         * 获取下载的本地文件
         */
        public String getDownloadFile();
	
	public int addEventListener(IDownloaderEventListener event_listener);
	
	public int removeEventListener(IDownloaderEventListener event_listener);
}

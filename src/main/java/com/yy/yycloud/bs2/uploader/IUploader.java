/*
 * Declares an uploader that sends a local file to a bucket under a key with a token. It reports
 * start, progress, success and failure to its registered listeners, and each call is given the
 * uploader and a status.
 */
package com.yy.yycloud.bs2.uploader;

/*
 * 上传接口：提供文件的上传能力
 */
public interface IUploader {

    public interface IUploaderEventListener {
        void onUploadStart(IUploader uploader, int status);
        void onUploadProcess(IUploader uploader, float process, long current_size, long total_size);
        void onUploaded(IUploader uploader, int status);
        void onUploadFailed(IUploader uploader, int status);
    }

    int uploadFile(String bucket, String file_key, String file_path, String token);

    String getFileKey();

    String getBucket();

    String getToken();

    int addEventListener(IUploaderEventListener e);
    int removeEventListener(IUploaderEventListener e);
}

/*
 * Contract for deleting one stored object by bucket, key and token and reporting progress to
 * registered listeners; the getters return the values from the last deleteFile call.
 */
package com.yy.yycloud.bs2.delete;

public interface IDeleter {

    /**
     * In DeleterImpl, start and finish receive the success code and failure receives the
     * delete-error code.
     */
    public interface IDeleterEventListener {
        void onDeleteStart(IDeleter deleter, int status);
        void onDeleted(IDeleter deleter, int status);
        void onDeleteFailed(IDeleter deleter, int status);
    }

    int deleteFile(String bucket, String file_key, String token);

    String getFileKey();

    String getBucket();

    int addEventListener(IDeleterEventListener e);
    int removeEventListener(IDeleterEventListener e);

    String getToken();

}

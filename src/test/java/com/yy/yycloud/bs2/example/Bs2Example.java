/*
 * Runs one upload, download and delete of a single object, in that order, through whatever server
 * the HTTP proxy settings lead to, and prints every callback. The three phases share the done
 * flag. The last callback of each listener sets it, whether the phase succeeded or failed.
 * waitUntilDone pumps the main looper until the flag is set and then clears it, so a phase starts
 * only after the previous one has ended.
 */
package com.yy.yycloud.bs2.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.yy.yycloud.bs2.BS2Factory;
import com.yy.yycloud.bs2.delete.IDeleter;
import com.yy.yycloud.bs2.downloader.IDownloader;
import com.yy.yycloud.bs2.uploader.IUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The library's example: uploads a file, downloads it back and deletes it, printing each callback.
 * Robolectric stands in for the device; run it against the storage stand-in as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class Bs2Example {

    private static final String BUCKET = "b1";
    private static final String TOKEN = "example-token";

    /**
     * Set by the current phase's final callback and cleared by waitUntilDone. waitUntilDone has no
     * timeout, so a phase that never reaches a final callback keeps the test looping.
     */
    private boolean done;

    @Test
    public void uploadDownloadAndDelete() throws Exception {
        String[] proxy = System.getProperty("bs2.proxy", "127.0.0.1:8080").split(":");
        System.setProperty("http.proxyHost", proxy[0]);
        System.setProperty("http.proxyPort", proxy[1]);
        // An empty list means no host bypasses the proxy, loopback addresses included, which the
        // JDK would otherwise reach directly.
        System.setProperty("http.nonProxyHosts", "");
        // Required: if example.file is unset, path is null and the File constructor on the next
        // line throws.
        String path = System.getProperty("example.file");
        // Only the file name is kept, so "/tmp/a.txt" is stored under the key "example/a.txt".
        String key = "example/" + new File(path).getName();
        Context context = RuntimeEnvironment.getApplication();

        IUploader uploader = BS2Factory.getInstance().createUploader(context);
        uploader.addEventListener(new IUploader.IUploaderEventListener() {
            public void onUploadStart(IUploader uploader, int status) {
                System.out.println("onUploadStart " + status);
            }

            public void onUploadProcess(IUploader uploader, float process, long current_size, long total_size) {
                System.out.println("onUploadProcess " + process + " " + current_size + "/" + total_size);
            }

            public void onUploaded(IUploader uploader, int status) {
                System.out.println("onUploaded " + status);
                done = true;
            }

            public void onUploadFailed(IUploader uploader, int status) {
                System.out.println("onUploadFailed " + status);
                done = true;
            }
        });
        uploader.uploadFile(BUCKET, key, path, TOKEN);
        waitUntilDone();

        IDownloader downloader = BS2Factory.getInstance().createDownloader(context);
        // The downloader is told the bucket, key and token before start; the upload's key is
        // reused so the same object comes back.
        downloader.init(BUCKET, key);
        downloader.setToken(TOKEN);
        downloader.addEventListener(new IDownloader.IDownloaderEventListener() {
            public void onStart(IDownloader downloader) {
                System.out.println("onStart");
            }

            public void onComplete(IDownloader downloader, String file_name) {
                System.out.println("onComplete " + file_name);
                // Compares the downloaded file with the one uploaded; a file that cannot be read
                // prints false instead of failing the test.
                System.out.println("same bytes as " + path + ": " + sameBytes(path, file_name));
                done = true;
            }

            public void onProcess(IDownloader downloader, float process, long current_size, long total_size) {
                System.out.println("onProcess " + process + " " + current_size + "/" + total_size);
            }

            public void onError(IDownloader downloader, int err) {
                System.out.println("onError " + err);
                done = true;
            }
        });
        downloader.start();
        waitUntilDone();

        IDeleter deleter = BS2Factory.getInstance().createDeleter(context);
        deleter.addEventListener(new IDeleter.IDeleterEventListener() {
            public void onDeleteStart(IDeleter deleter, int status) {
                System.out.println("onDeleteStart " + status);
            }

            public void onDeleted(IDeleter deleter, int status) {
                System.out.println("onDeleted " + status);
                done = true;
            }

            public void onDeleteFailed(IDeleter deleter, int status) {
                System.out.println("onDeleteFailed " + status);
                done = true;
            }
        });
        deleter.deleteFile(BUCKET, key, TOKEN);
        waitUntilDone();
    }

    /**
     * Reads both files whole into memory. An IOException on either file, such as a missing
     * download, gives false.
     */
    private static boolean sameBytes(String first, String second) {
        try {
            return Arrays.equals(Files.readAllBytes(Paths.get(first)), Files.readAllBytes(Paths.get(second)));
        } catch (IOException e) {
            return false;
        }
    }

    /** The callbacks come on the main looper, which Robolectric runs when asked. */
    private void waitUntilDone() throws InterruptedException {
        // Each pass runs whatever is queued on the main looper, then sleeps 10 ms so background
        // work can post more.
        while (!done) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Cleared here so the next phase does not return at once on the previous phase's flag.
        done = false;
    }
}

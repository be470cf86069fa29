/*
 * Robolectric tests of the downloader against the local stub server. They cover a full download
 * and its reuse of a finished file, pause and resume from a partial file, pausing through
 * TaskCenter, stop and deleteTempFile removing the partial file, a missing object that is retried
 * and reported to the analytics SDK, and refusal of an empty token. Each test stores its object
 * with putObject and builds a downloader through a helper that inits it, sets the token and adds
 * one recorder. It then calls start and idles the main looper until the recorder sees completion
 * or an error. Some checks read private fields of the download task by reflection.
 */
package com.yy.yycloud.bs2.downloader;

import static com.yy.yycloud.bs2.Bs2TestSupport.BUCKET;
import static com.yy.yycloud.bs2.Bs2TestSupport.TOKEN;
import static com.yy.yycloud.bs2.Bs2TestSupport.putObject;
import static com.yy.yycloud.bs2.Bs2TestSupport.randomBytes;
import static com.yy.yycloud.bs2.Bs2TestSupport.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.yy.yycloud.bs2.BS2Consts;
import com.yy.yycloud.bs2.BS2Factory;
import com.yy.yycloud.bs2.Bs2TestSupport;
import com.yy.yycloud.bs2.downloader.impl.DownloadTask;
import com.yy.yycloud.bs2.downloader.impl.DownloaderImpl;
import com.yy.yycloud.bs2.downloader.impl.TaskCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /**
     * Keeps the completed file name or the error code, plus every progress pair; ended becomes
     * true once either end callback has fired.
     */
    static class Recorder implements IDownloader.IDownloaderEventListener {
        boolean started;
        String completed;
        Integer error;
        /**
         * Each entry is {current_size, total_size} from one onProcess call.
         */
        final List<long[]> sizes = new ArrayList<>();

        public void onStart(IDownloader downloader) {
            started = true;
        }

        public void onComplete(IDownloader downloader, String file_name) {
            completed = file_name;
        }

        public void onProcess(IDownloader downloader, float process, long current_size, long total_size) {
            sizes.add(new long[]{current_size, total_size});
        }

        public void onError(IDownloader downloader, int err) {
            error = err;
        }

        boolean ended() {
            return completed != null || error != null;
        }
    }

    /**
     * Removes itself inside onError, so the test also covers listener removal during an error
     * notification.
     */
    static class SelfRemovingRecorder extends Recorder {
        public void onError(IDownloader downloader, int err) {
            super.onError(downloader, err);
            downloader.removeEventListener(this);
        }
    }

    /**
     * Reads by reflection a private field declared on the object's own class; a field inherited
     * from a superclass would throw NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Before
    public void setUp() throws Exception {
        Bs2TestSupport.startStandIn();
    }

    /**
     * init must return success before the token and listener are set, and the returned downloader
     * has the recorder as its only listener.
     */
    private static IDownloader downloader(String key, String token, Recorder recorder) {
        IDownloader downloader = BS2Factory.getInstance().createDownloader(RuntimeEnvironment.getApplication());
        assertEquals(BS2Consts.RES.success, downloader.init(BUCKET, key));
        downloader.setToken(token);
        downloader.addEventListener(recorder);
        return downloader;
    }

    @Test
    public void downloadsTheObjectAndVerifiesACompleteFileWithoutFetchingItAgain() throws Exception {
        // 3 << 20 is 3145728 bytes, so the download spans many progress events.
        byte[] data = randomBytes(3 << 20);
        putObject("dl/whole.bin", data);
        Recorder recorder = new Recorder();
        IDownloader downloader = downloader("dl/whole.bin", TOKEN, recorder);

        assertEquals(BS2Consts.RES.success, downloader.start());
        runUntil(recorder::ended);

        assertNull(recorder.error);
        assertTrue(recorder.started);
        assertArrayEquals(data, Files.readAllBytes(new File(recorder.completed).toPath()));
        // No progress report may exceed its total, and the last report must show the object size
        // on both counts, 3145728 of 3145728.
        for (long[] size : recorder.sizes)
            assertTrue("current " + size[0] + " of " + size[1], size[0] <= size[1]);
        long[] last = recorder.sizes.get(recorder.sizes.size() - 1);
        assertEquals(data.length, last[0]);
        assertEquals(data.length, last[1]);

        // A second start after completion must report the same file with no progress, so a
        // finished file is checked but not fetched again.
        Recorder again = new Recorder();
        // Swapping the recorder keeps the second run's events apart from those of the first run.
        downloader.removeEventListener(recorder);
        downloader.addEventListener(again);
        downloader.start();
        runUntil(again::ended);
        assertEquals(recorder.completed, again.completed);
        assertTrue(again.sizes.isEmpty());
    }

    @Test
    public void pauseKeepsThePartialFileAndResumeGoesOnFromIt() throws Exception {
        byte[] data = randomBytes(1 << 20);
        putObject("dl/paused.bin", data);
        Recorder recorder = new Recorder();
        IDownloader downloader = downloader("dl/paused.bin", TOKEN, recorder);

        downloader.start();
        // Pausing right after start ends the run with e_down_pause before the 1 MiB object is
        // complete, and the partial file is kept.
        downloader.pause();
        runUntil(recorder::ended);
        assertEquals(Integer.valueOf(BS2Consts.RES.e_down_pause), recorder.error);
        File partial = new File(downloader.getDownloadFile());
        assertTrue(partial.exists());
        assertTrue(partial.length() < data.length);

        // The part a longer run had written before the pause.
        try (FileOutputStream out = new FileOutputStream(partial)) {
            // Overwrites the partial file with exactly the first half, 524288 bytes, so resume has
            // a known offset to go on from.
            out.write(data, 0, data.length / 2);
        }
        // Cleared so that ended waits for the resumed run instead of returning at once on the old
        // pause error.
        recorder.error = null;
        assertEquals(BS2Consts.RES.success, downloader.resume());
        runUntil(recorder::ended);
        assertNull(recorder.error);
        assertArrayEquals(data, Files.readAllBytes(partial.toPath()));
        // The earliest recorded progress entry must be at least half the object, 524288 bytes.
        assertTrue(recorder.sizes.get(0)[0] >= data.length / 2);
    }

    @Test
    public void theTaskCenterPausesARunningDownload() throws Exception {
        putObject("dl/center.bin", randomBytes(1 << 20));
        Recorder recorder = new Recorder();
        DownloaderImpl downloader = (DownloaderImpl) downloader("dl/center.bin", TOKEN, recorder);

        downloader.start();
        // Spins on the test thread until the task has a worker thread, so pauseTask finds a
        // running download rather than one still starting.
        while (downloader.getDownloadTask().getThread() == null)
            Thread.yield();
        // A pause through TaskCenter ends the run the same way as IDownloader.pause, with
        // e_down_pause and the partial file kept.
        assertEquals(BS2Consts.RES.success, TaskCenter.getInstance().pauseTask(downloader));
        runUntil(recorder::ended);
        assertEquals(Integer.valueOf(BS2Consts.RES.e_down_pause), recorder.error);
        assertTrue(new File(downloader.getDownloadFile()).exists());
    }

    @Test
    public void stopAndDeleteTempFileRemoveThePartialFile() throws Exception {
        putObject("dl/stopped.bin", randomBytes(1 << 20));
        Recorder recorder = new Recorder();
        IDownloader downloader = downloader("dl/stopped.bin", TOKEN, recorder);

        downloader.start();
        // Unlike pause, stop ends the run with e_down_stop and removes the partial file.
        downloader.stop();
        runUntil(recorder::ended);
        assertEquals(Integer.valueOf(BS2Consts.RES.e_down_stop), recorder.error);
        assertFalse(new File(downloader.getDownloadFile()).exists());

        recorder.error = null;
        // A second run, paused this time, leaves a partial file for deleteTempFile to remove.
        downloader.start();
        downloader.pause();
        runUntil(recorder::ended);
        assertTrue(new File(downloader.getDownloadFile()).exists());
        assertEquals(BS2Consts.RES.success, downloader.deleteTempFile());
        assertFalse(new File(downloader.getDownloadFile()).exists());
    }

    @Test
    public void aMissingObjectIsRetriedThroughSmartDnsAndReported() throws Exception {
        // The recording analytics instance captures both the request stat and the client stat of
        // the failed download.
        Bs2TestSupport.RecordingHiidoSDK hiido = new Bs2TestSupport.RecordingHiidoSDK();
        BS2Factory.getInstance().setHidoInstance(hiido);
        Recorder recorder = new Recorder();

        IDownloader downloader = downloader("dl/missing.bin", TOKEN, recorder);
        downloader.start();
        // The wait covers both the error callback and the bs2client report.
        runUntil(() -> recorder.ended() && hiido.find("bs2client") != null);

        // A key the server lacks maps to e_server_not_have_file.
        assertEquals(Integer.valueOf(BS2Consts.RES.e_server_not_have_file), recorder.error);
        // The last try went to the address the stand-in's GSLB resolved.
        String requestStat = hiido.find("bs2requeststat");
        assertNotNull(requestStat);
        assertTrue(requestStat, requestStat.contains("path=http://127.0.0.1/dl/missing.bin"));
        // triedtimes=3 shows that the download was tried three times before the error was
        // reported.
        assertTrue(hiido.find("bs2client"), hiido.find("bs2client").contains("triedtimes=3"));
        // The failed tries left neither the temp file nor a connection open.
        DownloadTask task = ((DownloaderImpl) downloader).getDownloadTask();
        // A closed RandomAccessFile has an invalid descriptor, so this checks that the temp file's
        // handle was closed.
        assertFalse(((RandomAccessFile) field(task, "mRandomAccessFile")).getFD().valid());
        ConnectionPool pool = ((OkHttpClient) field(task, "client")).connectionPool();
        // Every pooled connection must be idle, which means no failed try kept a connection busy.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }

    @Test
    public void anEmptyTokenIsRefused() throws Exception {
        putObject("dl/guarded.bin", randomBytes(1024));
        // Both listeners remove themselves on the error, which checks that removal by the first
        // does not keep the second from being notified.
        Recorder recorder = new SelfRemovingRecorder();
        Recorder other = new SelfRemovingRecorder();
        // The empty token goes in through the helper, and start still ends through the listeners
        // with e_token_is_invalid.
        IDownloader downloader = downloader("dl/guarded.bin", "", recorder);
        downloader.addEventListener(other);
        downloader.start();
        runUntil(() -> recorder.ended() && other.ended());
        assertEquals(Integer.valueOf(BS2Consts.RES.e_token_is_invalid), recorder.error);
    }
}

package com.yy.yycloud.bs2.uploader;

import static com.yy.yycloud.bs2.Bs2TestSupport.BUCKET;
import static com.yy.yycloud.bs2.Bs2TestSupport.TOKEN;
import static com.yy.yycloud.bs2.Bs2TestSupport.getObject;
import static com.yy.yycloud.bs2.Bs2TestSupport.randomBytes;
import static com.yy.yycloud.bs2.Bs2TestSupport.runUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.yy.yycloud.bs2.BS2Consts;
import com.yy.yycloud.bs2.BS2Factory;
import com.yy.yycloud.bs2.Bs2TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploaderTest {

    static class Recorder implements IUploader.IUploaderEventListener {
        final List<String> events = new ArrayList<>();
        /**
         * Polled by runUntil; set by either end callback.
         */
        boolean ended;

        public void onUploadStart(IUploader uploader, int status) {
            events.add("start " + status);
        }

        public void onUploadProcess(IUploader uploader, float process, long current_size, long total_size) {
            events.add("process " + process + " " + current_size + "/" + total_size);
        }

        // Each listener removes itself when the upload ends.
        public void onUploaded(IUploader uploader, int status) {
            events.add("uploaded " + status);
            ended = true;
            uploader.removeEventListener(this);
        }

        public void onUploadFailed(IUploader uploader, int status) {
            events.add("failed " + status);
            ended = true;
            uploader.removeEventListener(this);
        }
    }

    private IUploader uploader;
    private Recorder recorder = new Recorder();
    /**
     * A second listener shows that one listener removing itself during the end callback does not
     * keep the other from being told.
     */
    private Recorder other = new Recorder();

    @Before
    public void setUp() throws Exception {
        Bs2TestSupport.startStandIn();
        uploader = BS2Factory.getInstance().createUploader(RuntimeEnvironment.getApplication());
        uploader.addEventListener(recorder);
        uploader.addEventListener(other);
    }

    @Test
    public void uploadsAFile() throws Exception {
        byte[] data = randomBytes(5000);
        File file = File.createTempFile("upload", ".bin");
        Files.write(file.toPath(), data);

        // uploadFile only accepts the job and returns success at once; the outcome comes later
        // through the callbacks.
        assertEquals(BS2Consts.RES.success, uploader.uploadFile(BUCKET, "up/small.bin", file.getPath(), TOKEN));
        runUntil(() -> recorder.ended && other.ended);

        // A 5000-byte file gives a single progress callback at 1.0. Both start and uploaded report
        // status 0.
        assertEquals("[start 0, process 1.0 5000/5000, uploaded 0]", recorder.events.toString());
        assertArrayEquals(data, getObject("up/small.bin"));
    }

    @Test
    public void aMissingFileOrArgumentFailsTheUpload() throws Exception {
        // A null path is refused at once with e_param_error. The next assertion shows it put no
        // event in recorder.
        assertEquals(BS2Consts.RES.e_param_error, uploader.uploadFile(BUCKET, "up/none.bin", null, TOKEN));

        // A path to a file that does not exist is accepted. It fails afterwards: start 0, then
        // failed with e_upload_error, and no progress callback.
        uploader.uploadFile(BUCKET, "up/none.bin", "/no/such/file", TOKEN);
        runUntil(() -> recorder.ended && other.ended);
        assertEquals("[start 0, failed " + BS2Consts.RES.e_upload_error + "]", recorder.events.toString());
    }
}

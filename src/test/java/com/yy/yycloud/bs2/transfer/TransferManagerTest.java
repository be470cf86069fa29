package com.yy.yycloud.bs2.transfer;

import static com.yy.yycloud.bs2.Bs2TestSupport.BUCKET;
import static com.yy.yycloud.bs2.Bs2TestSupport.TOKEN;
import static com.yy.yycloud.bs2.Bs2TestSupport.getContentType;
import static com.yy.yycloud.bs2.Bs2TestSupport.getObject;
import static com.yy.yycloud.bs2.Bs2TestSupport.randomBytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2Factory;
import com.yy.yycloud.bs2.Bs2TestSupport;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.dns.DnsResolver;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.ProgressListener;
import com.yy.yycloud.bs2.model.PutObjectRequest;
import com.yy.yycloud.bs2.model.ResumeUploadRequest;
import com.yy.yycloud.bs2.transfer.model.UploadResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransferManagerTest {

    /**
     * Returns one fixed token whatever the bucket, key, method or expiry. Credentials("") is how a
     * test gets a request with an empty token.
     */
    static class Credentials implements BS2SessionCredentials {
        final String token;

        Credentials(String token) {
            this.token = token;
        }

        public String getSessionToken(String bucket, String key, String method) {
            return token;
        }

        public String getSessionToken(String bucket, String key, String method, int expires) {
            return token;
        }
    }

    /** Called on the upload's thread, so it keeps what it hears in synchronized lists. */
    static class Recorder implements ProgressListener {
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        /**
         * Holds every transfer reported as persistable; the resume test restores the first one.
         */
        final List<PersistableTransfer> persisted = Collections.synchronizedList(new ArrayList<>());

        public void progressChanged(ProgressEvent progressEvent) {
            events.add(progressEvent.getEventType() + " " + progressEvent.getBytesTransferred());
        }

        public void onPersistableTransfer(PersistableTransfer persistableTransfer) {
            persisted.add(persistableTransfer);
        }
    }

    private final TransferManager manager = new TransferManager(new Credentials(TOKEN), null);
    /**
     * Sized as two full 100000-byte blocks plus a 50000-byte remainder.
     */
    private final byte[] data = randomBytes(250000);
    private File file;
    private String sha1;

    @Before
    public void setUp() throws Exception {
        Bs2TestSupport.startStandIn();
        file = File.createTempFile("transfer", ".bin");
        Files.write(file.toPath(), data);
        // The signum of 1 keeps the digest non-negative. %040x pads back the leading zero digits
        // that BigInteger drops, so a digest starting with 0x00 still gives 40 hex characters,
        // matching the ETag text.
        sha1 = String.format("%040x", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data)));
    }

    private PutObjectRequest request(String key) {
        // With a block size of 100000, the 250000-byte file splits into parts of 100000, 100000
        // and 50000 bytes unless once-upload is forced.
        return new PutObjectRequest().withBucketName(BUCKET).withKeyName(key).withFile(file).withBlockSize(100000);
    }

    @Test
    public void uploadsInPartsOrAtOnceAndReportsTheUpload() throws Exception {
        Bs2TestSupport.RecordingHiidoSDK hiido = new Bs2TestSupport.RecordingHiidoSDK();
        // Installs a recording analytics instance on the factory singleton, so the upload's
        // statistics report can be looked up afterwards by its act.
        BS2Factory.getInstance().setHidoInstance(hiido);
        Recorder parts = new Recorder();

        Upload upload = manager.upload(request("tx/parts.bin").withProgressListener(parts));
        UploadResult result = upload.waitForUploadResult();

        // Even after three parts, the ETag must equal the SHA-1 of the whole file, since the
        // server hashes the joined parts.
        assertEquals(sha1, result.getETag());
        assertEquals(BS2Factory.getInstance().getDownLoadUrl(BUCKET, "tx/parts.bin", null), result.getDownloadUrl());
        // The start and completion events carry 0 bytes; in between there is one event per part,
        // with that part's size.
        assertEquals("[TRANSFER_STARTED 0, REQUEST_BYTES_TRANSFERRED 100000, REQUEST_BYTES_TRANSFERRED 100000, "
                + "REQUEST_BYTES_TRANSFERRED 50000, TRANSFER_COMPLETED 0]", parts.events.toString());
        assertEquals(1, parts.persisted.size());
        assertEquals(Transfer.TransferState.Completed, upload.getState());
        assertEquals(data.length, upload.getProgress().getBytesTransferred());
        assertArrayEquals(data, getObject("tx/parts.bin"));
        String stat = hiido.find("bs2txupload");
        // The report made under act "bs2txupload" must name the key and count all three parts.
        assertTrue(stat, stat.contains("totaluploadparts=3") && stat.contains("keyname=tx/parts.bin"));

        Recorder once = new Recorder();
        // Forcing a once upload sends the whole file in a single request, so exactly one
        // 250000-byte progress event appears.
        assertEquals(sha1, manager.upload(request("tx/once.bin").withForceOnceUpload(true)
                .withProgressListener(once)).waitForUploadResult().getETag());
        assertEquals("[TRANSFER_STARTED 0, REQUEST_BYTES_TRANSFERRED 250000, TRANSFER_COMPLETED 0]", once.events.toString());
        assertArrayEquals(data, getObject("tx/once.bin"));
    }

    @Test
    public void resumeSendsOnlyThePartsAfterTheLastOneHeld() throws Exception {
        // Throws on the first part's progress event, which comes after that part has reached the
        // server. The upload then ends with BS2ClientException before the object is completed.
        Recorder interrupted = new Recorder() {
            @Override
            public void progressChanged(ProgressEvent progressEvent) {
                if (progressEvent.getEventType() == ProgressEventType.REQUEST_BYTES_TRANSFERRED)
                    throw new IllegalStateException("connection lost");
            }
        };
        try {
            manager.upload(request("tx/resumed.bin").withProgressListener(interrupted)).waitForUploadResult();
            fail("the upload went on");
        } catch (BS2ClientException e) {
            // No object exists yet, because the parts were never joined; getObject gives null for
            // a missing object.
            assertEquals(null, getObject("tx/resumed.bin"));
        }

        PersistableUpload restored = new PersistableUpload();
        // The saved state is serialized and read back into a new PersistableUpload, as it would be
        // after a restart. This needs the persistable transfer to have been reported before the
        // listener threw.
        restored.deserialize(interrupted.persisted.get(0).serialize());
        Recorder rest = new Recorder();
        Upload upload = manager.resumeUpload(new ResumeUploadRequest().withPersistableUpload(restored).withProgressListener(rest));

        assertEquals(sha1, upload.waitForUploadResult().getETag());
        // Part 1 was already on the server, so the resumed upload sends only part 2 (100000 bytes)
        // and part 3 (50000 bytes).
        assertEquals("[TRANSFER_STARTED 0, REQUEST_BYTES_TRANSFERRED 100000, REQUEST_BYTES_TRANSFERRED 50000, "
                + "TRANSFER_COMPLETED 0]", rest.events.toString());
        assertArrayEquals(data, getObject("tx/resumed.bin"));
    }

    @Test
    public void aRequestsContentTypeAndCredentialsGoWithEachOfItsRequests() throws Exception {
        // The content type must reach the object both when it is sent in one request and when it
        // is built from parts.
        manager.upload(request("tx/typed-once.txt").withForceOnceUpload(true).withContentType("text/plain"))
                .waitForUploadResult();
        manager.upload(request("tx/typed-parts.txt").withContentType("text/plain")).waitForUploadResult();
        assertEquals("text/plain", getContentType("tx/typed-once.txt"));
        assertEquals("text/plain", getContentType("tx/typed-parts.txt"));

        // Credentials on the request replace the manager's for that upload. The empty token gives
        // an empty Authorization, which the server refuses with 403.
        Upload refused = manager.upload(request("tx/refused.bin").withRequestCredentials(new Credentials("")));
        try {
            refused.waitForUploadResult();
            fail("uploaded with an empty token");
        } catch (BS2ClientException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("403"));
            assertEquals(Transfer.TransferState.Failed, refused.getState());
        }
    }

    @Test
    public void aFailedRequestIsTriedAgainAfterTheIntervalAtAResolvedAddress() throws Exception {
        List<String> resolved = Collections.synchronizedList(new ArrayList<>());
        // Records every host it is asked for and always answers with the loopback address.
        DnsResolver resolver = host -> {
            resolved.add(host);
            return Collections.singletonList("127.0.0.1");
        };
        String proxyPort = System.getProperty("http.proxyPort");
        // The socket is closed as soon as its free port is read, so nothing listens on the proxy
        // port and every connection is refused. The previous port is restored in the finally
        // block.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        long start = System.currentTimeMillis();
        try {
            manager.upload(request("tx/unreachable.bin").withForceOnceUpload(true)
                    .withRetryTimes(2).withRetryInterval(300).withDnsResolver(resolver)).waitForUploadResult();
            fail("uploaded through a closed port");
        } catch (BS2ClientException e) {
            // With 2 retries 300 ms apart, the failure cannot arrive before 2 × 300 = 600 ms.
            assertTrue(System.currentTimeMillis() - start >= 600);
            // The resolver must have been asked exactly twice, each time for the bucket name
            // joined to the upload domain.
            assertEquals(Collections.nCopies(2, BUCKET + com.yy.yycloud.bs2.conf.ConfigYYDomain.getBs2UploadDomain()), resolved);
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }
}

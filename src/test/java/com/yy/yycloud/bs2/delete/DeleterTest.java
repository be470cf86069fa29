/*
 * Robolectric tests of the deleter against the local stub server. The first places an object,
 * deletes it, and checks both listeners and that the object is gone. The second checks three
 * things: a null key is refused at once, a missing object fails through the listener with
 * e_delete_error, and a direct TransferManager delete of it throws and keeps a 404 message.
 * Results are awaited with runUntil, which idles the main looper between checks.
 */
package com.yy.yycloud.bs2.delete;

import static com.yy.yycloud.bs2.Bs2TestSupport.BUCKET;
import static com.yy.yycloud.bs2.Bs2TestSupport.TOKEN;
import static com.yy.yycloud.bs2.Bs2TestSupport.getObject;
import static com.yy.yycloud.bs2.Bs2TestSupport.putObject;
import static com.yy.yycloud.bs2.Bs2TestSupport.randomBytes;
import static com.yy.yycloud.bs2.Bs2TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2Consts;
import com.yy.yycloud.bs2.BS2Factory;
import com.yy.yycloud.bs2.Bs2TestSupport;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.model.DeleteObjectRequest;
import com.yy.yycloud.bs2.transfer.Delete;
import com.yy.yycloud.bs2.transfer.Transfer;
import com.yy.yycloud.bs2.transfer.TransferManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeleterTest {

    /**
     * Records each callback as its name and status, so a run reads back as a list such as [start
     * 0, deleted 0].
     */
    static class Recorder implements IDeleter.IDeleterEventListener {
        final List<String> events = new ArrayList<>();

        public void onDeleteStart(IDeleter deleter, int status) {
            events.add("start " + status);
        }

        // Each listener removes itself when the delete ends.
        public void onDeleted(IDeleter deleter, int status) {
            events.add("deleted " + status);
            // Removing itself inside the callback exercises listener removal during notification,
            // while a second listener still has to be called.
            deleter.removeEventListener(this);
        }

        public void onDeleteFailed(IDeleter deleter, int status) {
            events.add("failed " + status);
            deleter.removeEventListener(this);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Starts the stub server and routes the SDK's HTTP through it; calls after the first
        // return at once.
        Bs2TestSupport.startStandIn();
    }

    @Test
    public void deletesAHeldObject() throws Exception {
        putObject("del/held.txt", randomBytes(100));
        IDeleter deleter = BS2Factory.getInstance().createDeleter(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        Recorder other = new Recorder();
        deleter.addEventListener(recorder);
        // Both listeners remove themselves on the end event, which shows that removal by one does
        // not stop the other from being told.
        deleter.addEventListener(other);

        assertEquals(BS2Consts.RES.success, deleter.deleteFile(BUCKET, "del/held.txt", TOKEN));
        // Waits until each recorder holds both its start event and its end event.
        runUntil(() -> recorder.events.size() == 2 && other.events.size() == 2);

        assertEquals("[start 0, deleted 0]", recorder.events.toString());
        // After the delete, the stub answers 404 for the key, and getObject turns that into null.
        assertNull(getObject("del/held.txt"));
    }

    @Test
    public void aMissingObjectOrArgumentFailsTheDelete() throws Exception {
        IDeleter deleter = BS2Factory.getInstance().createDeleter(RuntimeEnvironment.getApplication());
        Recorder recorder = new Recorder();
        deleter.addEventListener(recorder);
        // A null key returns e_param_error directly and fires no event, so the recorder stays
        // empty for the next step.
        assertEquals(BS2Consts.RES.e_param_error, deleter.deleteFile(BUCKET, null, TOKEN));

        // The missing key passes the argument check and fails only at the server, which is
        // reported as start followed by failed with e_delete_error.
        deleter.deleteFile(BUCKET, "del/missing.txt", TOKEN);
        runUntil(() -> recorder.events.size() == 2);
        assertEquals("[start 0, failed " + BS2Consts.RES.e_delete_error + "]", recorder.events.toString());

        // The deleter is also its own credentials, so its token source drives a TransferManager
        // built here directly, with a null DNS resolver.
        BS2SessionCredentials credentials = (BS2SessionCredentials) deleter;
        Delete delete = new TransferManager(credentials, null).delete(new DeleteObjectRequest()
                .withBucketName(BUCKET).withKeyName("del/missing.txt").withTransferStateChangeListener(state -> { }));
        try {
            // The failure surfaces as BS2ClientException, after which the Delete handle reports
            // Failed and its exception message holds the server's 404.
            delete.waitForDeleteResult();
            fail("deleted a missing object");
        } catch (BS2ClientException e) {
            assertEquals(Transfer.TransferState.Failed, delete.getState());
            assertTrue(delete.getException().getMessage(), delete.getException().getMessage().contains("404"));
        }
    }
}

package com.yy.yycloud.bs2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.hiidostatis.api.StatisContent;
import com.yy.yycloud.bs2.conf.ConfigYYDomain;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Starts the storage stand-in, points the SDK at it and runs the main looper for the tests.
 */
public final class Bs2TestSupport {

    public static final String BUCKET = "b1";
    public static final String TOKEN = "token";

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static Object server;

    /** Records what the SDK reports, as the analytics SDK would receive it. */
    public static class RecordingHiidoSDK extends HiidoSDK {
        public final List<String> reports = new ArrayList<>();

        @Override
        public synchronized void reportStatisticContent(String act, StatisContent content) {
            reports.add(act + " " + content);
        }

        public synchronized String find(String act) {
            for (String report : reports)
                if (report.startsWith(act + " "))
                    return report;
            return null;
        }
    }

    /**
     * Starts the stand-in once; every request of the SDK goes to it through the proxy settings.
     */
    public static synchronized void startStandIn() throws Exception {
        if (server != null)
            return;
        // The stand-in lies in the unnamed package, out of reach of an import.
        Class<?> type = Class.forName("Bs2StubServer");
        server = type.getConstructor(int.class).newInstance(0);
        type.getMethod("start").invoke(server);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(type.getMethod("getPort").invoke(server)));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Runs the main looper until done, failing after 30 seconds. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    public static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    /** Puts an object on the stand-in without the SDK. */
    public static void putObject(String key, byte[] data) throws IOException {
        try (Response response = CLIENT.newCall(request(key).put(RequestBody.create(null, data)).build()).execute()) {
            assertEquals(200, response.code());
        }
    }

    /** The object's bytes on the stand-in, or null when it has none. */
    public static byte[] getObject(String key) throws IOException {
        try (Response response = CLIENT.newCall(request(key).build()).execute()) {
            return response.code() == 404 ? null : response.body().bytes();
        }
    }

    public static String getContentType(String key) throws IOException {
        try (Response response = CLIENT.newCall(request(key).head().build()).execute()) {
            return response.header("Content-Type");
        }
    }

    private static Request.Builder request(String key) {
        return new Request.Builder().url("http://" + BUCKET + ConfigYYDomain.getBs2UploadDomain() + "/" + key)
                .header("Authorization", TOKEN);
    }
}

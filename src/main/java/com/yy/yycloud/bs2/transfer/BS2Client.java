/*
 * Turns each model request into one HTTP exchange: the public methods pick the method, body and
 * query flags and pass them to execute, which builds the call with buildRequest, runs it through
 * call and retries retryable failures. Answers are read by eTag or json, or closed unread, so
 * every public method releases its response before returning. All requests go to the bucket name
 * plus the upload domain, with the token the request's credentials give for bucket, key and
 * method.
 */
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2Factory;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.conf.ConfigYYDomain;
import com.yy.yycloud.bs2.dns.DnsResolver;
import com.yy.yycloud.bs2.model.BS2WebServiceRequest;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadResult;
import com.yy.yycloud.bs2.model.DeleteRequest;
import com.yy.yycloud.bs2.model.DeleteResult;
import com.yy.yycloud.bs2.model.GetLastPartRequest;
import com.yy.yycloud.bs2.model.GetLastPartResult;
import com.yy.yycloud.bs2.model.InitMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.InitMultiPartUploadResult;
import com.yy.yycloud.bs2.model.UploadOnceRequest;
import com.yy.yycloud.bs2.model.UploadOnceResult;
import com.yy.yycloud.bs2.model.UploadPartRequest;
import com.yy.yycloud.bs2.model.UploadPartResult;
import com.yy.yycloud.bs2.utility.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Speaks the BS2 HTTP protocol over OkHttp, one call per request, with the request's settings.
 */
class BS2Client implements BS2 {

    private static Logger log = Logger.getLogger(BS2Client.class);

    private static final String AUTH_HEADER = "Authorization";
    private static final String HOST_HEADER = "Host";
    private static final String CONTENTTYPE_HEADER = "Content-Type";
    private static final String ETAG_HEADER = "ETag";
    private static final String DEFAULT_CONTENT_TYPE = "application/octet-stream";

    private static final int DEFAULT_RETRY_TIMES = 2;                   // 默认重试2次
    private static final int DEFAULT_RETRY_INTERVAL = 2000;             // 默认重试间隔2000ms
    private static final int DEFAULT_CONNECT_TIMEOUT = 30000;           // 默认连接超时时间, 单位ms
    private static final int DEFAULT_READ_TIMEOUT = 120000;             // 默认的socket读超时时间, 单位ms
    private static final int DEFAULT_WRITE_TIMEOUT = 120000;            // 默认的socket写超时时间, 单位ms

    /**
     * Base client; execute derives a per-call copy with the request's timeouts, which shares this
     * one's connection pool and dispatcher.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public UploadOnceResult uploadOnce(UploadOnceRequest request)
            throws BS2ServiceException, BS2ClientException {
        // Reads exactly size bytes up front, so every retry resends the same array without
        // touching the stream again; bytesTransfered is the array length.
        byte[] body = readBytes(request.getInput(), request.getSize());
        UploadOnceResult result = new UploadOnceResult();
        result.setETag(eTag(execute(request, request.getBucketName(), request.getKeyName(), "PUT", body)));
        result.setBytesTransfered(body.length);
        result.setDownloadUrl(BS2Factory.getInstance().getDownLoadUrl(request.getBucketName(), request.getKeyName(), null));
        return result;
    }

    @Override
    public InitMultiPartUploadResult initMultiPartUpload(InitMultiPartUploadRequest request)
            throws BS2ServiceException, BS2ClientException {
        // OkHttp refuses a POST without a body, hence the empty array; the null value sends
        // uploads as a bare query name.
        Response response = execute(request, request.getBucketName(), request.getKeyName(), "POST", new byte[0],
                "uploads", null);
        InitMultiPartUploadResult result = new InitMultiPartUploadResult();
        result.setUploadId(json(response).optString("uploadid"));
        return result;
    }

    @Override
    public GetLastPartResult getLastPart(GetLastPartRequest request)
            throws BS2ServiceException, BS2ClientException {
        // GET carries no body, so body is null; two query pairs follow: the bare getlastpart flag
        // and uploadid.
        Response response = execute(request, request.getBucketName(), request.getKeyName(), "GET", null,
                "getlastpart", null, "uploadid", request.getUploadId());
        GetLastPartResult result = new GetLastPartResult();
        // optInt yields 0 when partnumber is missing, which UploadCallable takes as no part held
        // and so starts from part 1.
        result.setPartNumber(json(response).optInt("partnumber"));
        return result;
    }

    @Override
    public UploadPartResult uploadPart(UploadPartRequest request)
            throws BS2ServiceException, BS2ClientException {
        // Reads the next partSize bytes of the shared stream, leaving it at the start of the
        // following part; the response has nothing to read and is closed at once.
        byte[] body = readBytes(request.getInput(), request.getPartSize());
        execute(request, request.getBucketName(), request.getKeyName(), "PUT", body,
                "partnumber", String.valueOf(request.getPartNumber()), "uploadid", request.getUploadId()).close();
        return new UploadPartResult();
    }

    @Override
    public CompleteMultiPartUploadResult completeMultiPartUpload(CompleteMultiPartUploadRequest request)
            throws BS2ServiceException, BS2ClientException {
        // partcount tells the server how many parts make up the object; the answer's ETag header
        // becomes the result's ETag.
        Response response = execute(request, request.getBucketName(), request.getKeyName(), "POST", new byte[0],
                "uploadid", request.getUploadId(), "partcount", String.valueOf(request.getPartCount()));
        CompleteMultiPartUploadResult result = new CompleteMultiPartUploadResult();
        result.setETag(eTag(response));
        result.setDownloadUrl(BS2Factory.getInstance().getDownLoadUrl(request.getBucketName(), request.getKeyName(), null));
        return result;
    }

    @Override
    public DeleteResult delete(DeleteRequest request)
            throws BS2ServiceException, BS2ClientException {
        // Goes to the same upload host as the uploads; nothing is read, so the response is closed
        // at once.
        execute(request, request.getBucketName(), request.getKeyName(), "DELETE", null).close();
        return new DeleteResult();
    }

    /**
     * Sends the request, trying a retryable failure again up to retryTimes times. Between tries the
     * host is resolved by the request's DnsResolver, if it has one, and the next try goes to an
     * address of it with the Host header. query holds name and value pairs; a null value sends
     * the name alone.
     */
    private Response execute(BS2WebServiceRequest<?> request, String bucket, String key, String method,
                             byte[] body, String... query) {
        // Request settings override the defaults; with the default of 2 retries a retryable
        // failure allows up to three tries in all.
        int retryTimes = valueOf(request.getRetryTimes(), DEFAULT_RETRY_TIMES);
        int retryInterval = valueOf(request.getRetryInterval(), DEFAULT_RETRY_INTERVAL);
        OkHttpClient httpClient = client.newBuilder()
                .connectTimeout(valueOf(request.getConnectTimeout(), DEFAULT_CONNECT_TIMEOUT), TimeUnit.MILLISECONDS)
                .readTimeout(valueOf(request.getReadTimeout(), DEFAULT_READ_TIMEOUT), TimeUnit.MILLISECONDS)
                .writeTimeout(valueOf(request.getWriteTimeout(), DEFAULT_WRITE_TIMEOUT), TimeUnit.MILLISECONDS)
                .build();
        // The token is asked for once and reused by every try.
        String token = request.getRequestCredentials().getSessionToken(bucket, key, method);
        String host = bucket + ConfigYYDomain.getBs2UploadDomain();
        // addr starts as the host name and may become a resolved address, while host keeps going
        // into the Host header.
        String addr = host;
        for (int tried = 0; ; ++tried) {
            try {
                return call(httpClient, buildRequest(request, addr, host, key, method, token, body, query));
            } catch (BS2ClientException e) {
                // tried counts the failed tries before this one: with retryTimes 2 the failures at
                // tried 0 and 1 are retried and the one at tried 2 is rethrown.
                // BS2ServiceException is a BS2ClientException, so server answers are caught here
                // too.
                if (!e.isRetryable() || tried >= retryTimes) {
                    throw e;
                }
                log.warn("%s %s/%s failed, retry after %d ms, e :%s", method, host, key, retryInterval, e.toString());
            }
            try {
                // The wait comes before the address changes; an interrupt ends the loop as a
                // BS2ClientException carrying the InterruptedException.
                Thread.sleep(retryInterval);
            } catch (InterruptedException e) {
                throw new BS2ClientException(e.toString(), e);
            }
            // Without a resolver addr stays the host name, so every try goes to the same name.
            addr = nextAddr(request.getDnsResolver(), host, addr);
        }
    }

    private Request buildRequest(BS2WebServiceRequest<?> request, String addr, String host, String key,
                                 String method, String token, byte[] body, String... query) {
        // Plain HTTP; addPathSegments splits the key on slashes into path segments, each encoded
        // by OkHttp.
        HttpUrl.Builder url = new HttpUrl.Builder().scheme("http").host(addr).addPathSegments(key);
        // query must hold an even number of entries; a pair such as uploads and null adds the name
        // with no value.
        for (int i = 0; i < query.length; i += 2) {
            url.addQueryParameter(query[i], query[i + 1]);
        }
        // Custom parameters follow the protocol ones; a name already present is added again, not
        // replaced.
        Map<String, String> customQueryParameters = request.getCustomQueryParameters();
        if (customQueryParameters != null) {
            for (Map.Entry<String, String> entry : customQueryParameters.entrySet())
                url.addQueryParameter(entry.getKey(), entry.getValue());
        }

        // Host carries the bucket host name even when the URL holds an IP address, so the server
        // sees the same host on every try.
        Request.Builder builder = new Request.Builder().url(url.build())
                .header(HOST_HEADER, host)
                .header(AUTH_HEADER, token);
        // The content type goes with the body, the other custom headers as they are.
        String contentType = DEFAULT_CONTENT_TYPE;
        Map<String, String> customRequestHeaders = request.getCustomRequestHeaders();
        if (customRequestHeaders != null) {
            for (Map.Entry<String, String> entry : customRequestHeaders.entrySet()) {
                // Matched without regard to case, so a custom content-type becomes the body's
                // media type and is never sent as a separate header.
                if (CONTENTTYPE_HEADER.equalsIgnoreCase(entry.getKey()))
                    contentType = entry.getValue();
                else
                    builder.header(entry.getKey(), entry.getValue());
            }
        }
        // A null body, as for GET and DELETE, sends no body at all; an empty array still sends one
        // of length 0.
        RequestBody requestBody = body == null ? null : RequestBody.create(MediaType.parse(contentType), body);
        return builder.method(method, requestBody).build();
    }

    /**
     * A 5xx answer or an IOException may be tried again, other answers below 200 or from 300 not.
     */
    private Response call(OkHttpClient httpClient, Request httpRequest) {
        Response response;
        try {
            response = httpClient.newCall(httpRequest).execute();
        } catch (IOException e) {
            throw new BS2ClientException(e.toString(), e);
        }
        // isSuccessful means a code from 200 to 299; the failed response is closed before throwing
        // because the caller never gets it.
        if (!response.isSuccessful()) {
            response.close();
            BS2ServiceException e = new BS2ServiceException(String.format("%s %s answered status %d",
                    httpRequest.method(), httpRequest.url(), response.code()));
            e.setErrorType(BS2ServiceException.ErrorType.Service);
            // For example 503 may be retried, while 403 or 404 is thrown straight to the caller.
            e.setRetryable(response.code() >= 500);
            throw e;
        }
        return response;
    }

    /**
     * The address after addr among the resolved ones, or the host itself when none resolve.
     */
    private String nextAddr(DnsResolver resolver, String host, String addr) {
        if (resolver == null) {
            return addr;
        }
        List<String> ipList;
        try {
            ipList = resolver.resovle(host);
        } catch (BS2ClientException e) {
            // Catching BS2ClientException also covers BS2ServiceException; either way the next try
            // falls back to the host name.
            log.warn("dns resolve failed, host :%s, e :%s", host, e.toString());
            return host;
        }
        if (ipList == null || ipList.isEmpty()) {
            return host;
        }
        // indexOf gives -1 for the host name, so the first retry goes to the first address; with
        // [a, b] the tries then go host, a, b, a and so on.
        return ipList.get((ipList.indexOf(addr) + 1) % ipList.size());
    }

    private static int valueOf(Integer setting, int defaultValue) {
        return setting == null ? defaultValue : setting;
    }

    private static byte[] readBytes(InputStream input, long size) {
        // The array holds exactly size bytes; readFully throws EOFException, wrapped here, if the
        // stream ends sooner.
        byte[] bytes = new byte[(int) size];
        try {
            new DataInputStream(input).readFully(bytes);
        } catch (IOException e) {
            throw new BS2ClientException(e.toString(), e);
        }
        return bytes;
    }

    private static String eTag(Response response) {
        // Closing releases only the body; the headers stay readable, and quotes are stripped, so
        // "abc" becomes abc.
        response.close();
        return response.header(ETAG_HEADER).replace("\"", "");
    }

    private static JSONObject json(Response response) {
        try {
            // Reads the whole body as a string; the finally block closes the response whether
            // parsing succeeds or fails.
            return new JSONObject(response.body().string());
        } catch (IOException | JSONException e) {
            throw new BS2ClientException(e.toString(), e);
        } finally {
            response.close();
        }
    }
}

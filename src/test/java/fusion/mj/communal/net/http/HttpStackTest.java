/*
 * Runs the SDK HTTP stack against a com.sun HttpServer on a free loopback port. One handler
 * records every exchange and body and takes the next queued status, or 200 when none is queued. It
 * answers /env with an encrypted envelope and every other path with gzip-compressed "héllo". Tests
 * queue statuses before a request to force retries, then inspect seen and bodies. await() pumps
 * the main looper until an async callback fills a reference.
 */
package fusion.mj.communal.net.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import fusion.mj.communal.bean.UrlResult;
import fusion.mj.communal.urlRequest.PolymerApiUtil;
import fusion.mj.communal.utils.encode.Encryption;
import fusion.mj.communal.utils.encode.MD5Provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** J24: HttpRequestManager → HttpClient → RealCall → the chain → HurlRequest, against a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpStackTest {
    private HttpServer server;
    private String base;
    /**
     * The handler polls one status per request under this deque's lock, so queued codes are used
     * in request order.
     */
    private final Deque<Integer> statuses = new ArrayDeque<>();
    /**
     * Synchronized lists, since the server thread appends while the test thread reads.
     */
    private final List<HttpExchange> seen = Collections.synchronizedList(new ArrayList<HttpExchange>());
    private final List<String> bodies = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back into base after
        // start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ByteArrayOutputStream in = new ByteArrayOutputStream();
            ex.getRequestBody().transferTo(in);
            String body = in.toString("UTF-8");
            seen.add(ex);
            bodies.add(body);
            Integer status;
            synchronized (statuses) {
                status = statuses.poll();
            }
            byte[] out;
            // Prefixing "?" lets Uri read the form body as a query. p is decrypted with the first
            // 16 characters of md5(ts) as key, and its user_id is echoed back as rha inside d. d
            // is encrypted under a different ts, so the client must decrypt with the ts from the
            // answer, not its own.
            if (ex.getRequestURI().getPath().equals("/env")) {
                // envelope B: p under first16(md5(ts)), d answered under a new ts
                Uri form = Uri.parse("?" + body);
                String ts = form.getQueryParameter("ts");
                String plain = Encryption.decrypt(form.getQueryParameter("p"), MD5Provider.md5string(ts).substring(0, 16));
                String rha;
                try {
                    rha = new JSONObject(plain).optString("user_id");
                } catch (org.json.JSONException e) {
                    throw new java.io.IOException(e);
                }
                String ts2 = "7e1d";
                String d = Encryption.encrypt("{\"rha\":\"" + rha + "\"}", MD5Provider.md5string(ts2).substring(0, 16));
                out = ("{\"code\":0,\"msg\":\"ok\",\"data\":{\"d\":\"" + d + "\",\"ts\":\"" + ts2 + "\"}}").getBytes(StandardCharsets.UTF_8);
            } else {
                // Compressed, with Content-Encoding set, so the client must unzip. The é also
                // makes it check UTF-8 decoding.
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write("héllo".getBytes(StandardCharsets.UTF_8));
                }
                out = zipped.toByteArray();
                ex.getResponseHeaders().add("Content-Encoding", "gzip");
            }
            // The content length is always given exactly, so the client reads a fixed-length body.
            ex.sendResponseHeaders(status == null ? 200 : status, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void blockingPostRetriesUntil200SendsTheFormHeadersAndUnzips() {
        // Attempts one and two get 503 and 500, and the third gets the default 200, hence three
        // exchanges.
        statuses.add(503);
        statuses.add(500);
        Map<String, String> params = new HashMap<>();
        params.put("k", "v w");
        String res = HttpRequestManager.getInstance().syncHttpRequest(HttpRequestManager.EMETHOD.POST, base + "/a?ct=x", params);

        assertEquals("héllo", res);
        assertEquals(3, seen.size());
        HttpExchange last = seen.get(2);
        assertEquals("POST", last.getRequestMethod());
        // Form encoding turns the space into + and ends with a trailing &, six bytes in all,
        // matching the Content-Length below.
        assertEquals("k=v+w&", bodies.get(2));
        assertEquals("application/x-www-form-urlencoded; charset=UTF-8", last.getRequestHeaders().getFirst("Content-Type"));
        assertEquals("gzip", last.getRequestHeaders().getFirst("Accept-Encoding"));
        assertEquals("6", last.getRequestHeaders().getFirst("Content-Length"));
    }

    @Test
    public void blockingRequestGivesEmptyAfterThreeFailedAttempts() {
        // Four 500s are queued but only three requests are made. The blocking call gives up after
        // three attempts and returns "".
        for (int i = 0; i < 4; i++) {
            statuses.add(500);
        }
        assertEquals("", HttpRequestManager.getInstance().syncHttpRequest(HttpRequestManager.EMETHOD.POST, base + "/a", new HashMap<String, String>()));
        assertEquals(3, seen.size());
    }

    @Test
    public void asyncEnvelopeAnswersOnTheMainThreadAndALaterGetSendsNoBodyHeaders() throws Exception {
        final AtomicReference<UrlResult> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "42");
        // The envelope's d is decoded into a UrlResult, whose rha must equal the user_id sent.
        // onResponse must run on the main looper's thread.
        PolymerApiUtil.asyncPost(base + "/env", params, new ResponseListener<UrlResult>() {
            @Override
            public void onResponse(UrlResult r) {
                thread.set(Thread.currentThread());
                result.set(r);
            }
        }, null);
        await(result);
        assertEquals(0, result.get().getCode());
        assertEquals("42", result.get().getRha());
        assertSame(Looper.getMainLooper().getThread(), thread.get());

        final AtomicReference<String> got = new AtomicReference<>();
        HttpRequestManager.getInstance().get(base + "/g", new ResponseListener<String>() {
            @Override
            public void onResponse(String s) {
                got.set(s);
            }
        }, null);
        await(got);
        assertEquals("héllo", got.get());
        // Index 1 is the GET, since the envelope request was index 0; a GET carries no body
        // headers.
        HttpExchange get = seen.get(1);
        assertEquals("GET", get.getRequestMethod());
        assertNull(get.getRequestHeaders().getFirst("Content-Length"));
    }

    @Test
    public void clientWithoutRetriesSendsOnceAndACanceledCallAnswersFailure() throws Exception {
        Request request = new Request(base + "/a", Request.METHOD.POST, null, new HashMap<String, Object>());
        Dispatcher dispatcher = new Dispatcher();
        ExecutorService pool = Executors.newSingleThreadExecutor();
        dispatcher.setExecutorService(pool);
        // setReCount(0) turns retries off, so exactly one exchange is expected.
        HttpClient client = new HttpClient.Builder().dispatcher(dispatcher).setReCount(0).build();
        assertEquals(200, client.newCall(request).execute().statusCode);
        assertEquals(1, seen.size());

        // the call waits behind another task, and the user cancels it before it runs
        final CountDownLatch hold = new CountDownLatch(1);
        // The single worker is held by a task blocked on the latch, so the enqueued call can't run
        // until countDown. The cancel comes before that, and the call then reports onFailure.
        pool.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        final AtomicReference<String> outcome = new AtomicReference<>();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                outcome.set("failure");
            }

            @Override
            public void onResponse(Call c, Response response) {
                outcome.set("response");
            }
        });
        call.cancel();
        hold.countDown();
        await(outcome);
        pool.shutdown();
        assertEquals("failure", outcome.get());
    }

    @Test
    public void plainHelpersEncodeTheFormAndGiveUpOnAServerThatNeverAnswers() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("k", "a&b=c+d e");
        NetWorkUtils.httpPostRequest(base + "/a", params, new ReferenceType<String>(null), 5000);
        // Here &, = and + are percent-encoded and the space becomes +, with no trailing & unlike
        // HttpRequestManager's form.
        assertEquals("k=a%26b%3Dc%2Bd+e", bodies.get(0));

        // The socket accepts connections into its backlog but never reads or replies, so both
        // helpers must hit their 300 ms timeouts and record an exception. They run in a pool with
        // a ten-second cap so a hang fails the test instead of blocking it, and shutdownNow
        // interrupts the worker.
        try (ServerSocket silent = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"))) {
            final String url = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            ExecutorService pool = Executors.newSingleThreadExecutor();
            final ReferenceType<String> get = new ReferenceType<>(null);
            final ReferenceType<String> post = new ReferenceType<>(null);
            Future<?> done = pool.submit(() -> {
                NetWorkUtils.httpGetHostRequest(url, false, "", get, 300);
                NetWorkUtils.httpPostRequest(url, params, post, 300);
            });
            try {
                done.get(10, TimeUnit.SECONDS);
            } finally {
                pool.shutdownNow();
            }
            assertNotNull(get.exception);
            assertNotNull(post.exception);
        }
    }

    /**
     * Waits up to ten real seconds, idling the main looper every 20 ms. On timeout it returns
     * quietly, leaving the caller's assertions to fail.
     */
    private static void await(AtomicReference<?> ref) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (ref.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

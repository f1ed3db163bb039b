/*
 * Robolectric tests for a set of library callbacks, each reached through b_2 built around a target
 * object and a number, and for c_2 and d. The upload tests run a local HttpServer and check the
 * status, redirect target and wait value in the returned result, as well as the gzip body and key
 * header the server received. The remaining tests use hand-built fakes: futures completed on a
 * direct executor, a recording surface producer, a camera that delivers result maps, and plain
 * fields read back after each call.
 */
package W0;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.util.Size;
import android.view.Surface;

import com.google.common.util.concurrent.ListenableFuture;
import com.sun.net.httpserver.HttpServer;

import io.flutter.view.TextureRegistry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import t1.CaptionOutput;

@RunWith(RobolectricTestRunner.class)
public class LibraryCallbacksTest {

    /**
     * The encoder config turns an r3.i_2 batch into a map under "logRequest" and throws for any
     * other value. That is why a batch holding a bare Object is expected to end in status 400
     * below.
     */
    private static E.S_2 send(String url, r3.i_2 body, String apiKey) throws IOException {
        x4.d config = new x4.d(Map.of(r3.i_2.class, batch -> Map.of("logRequest", ((r3.i_2) batch).a)), Map.of(),
                value -> { throw new v4.b_2("no encoder for " + value); }, true);
        q3.b_2 backend = new q3.b_2(new S5.C_2(config), 5000);
        return new b_2(backend, 7).h(new Z0.t_2(new URL(url), body, apiKey));
    }

    /**
     * Port 0 lets the system pick a free port, which the tests read back from getAddress; contexts
     * can still be added after start.
     */
    private static HttpServer server() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        return server;
    }

    @Test
    public void uploadPostsGzipJsonWithApiKeyAndReadsTheWait() throws Exception {
        HttpServer server = server();
        String[] received = new String[2];
        server.createContext("/log", exchange -> {
            // The request body is gunzipped before decoding, so the test also checks that the
            // upload is compressed.
            received[0] = new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8);
            received[1] = exchange.getRequestHeaders().getFirst("X-Goog-Api-Key");
            // The wait is sent as the JSON string "1500", and the test expects result.c to be
            // 1500L, so the string form is read as a number.
            byte[] reply = "{\"nextRequestWaitMillis\": \"1500\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            E.S_2 result = send(base + "/log", new r3.i_2(List.of(Map.of("source", "app"))), "key-1");
            assertEquals(200, result.a);
            assertEquals(1500L, result.c);
            assertEquals("app", new JSONObject(received[0]).getJSONArray("logRequest").getJSONObject(0).getString("source"));
            assertEquals("key-1", received[1]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void uploadReportsRedirectCodesAndFailures() throws Exception {
        HttpServer server = server();
        server.createContext("/moved", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("Location", "http://127.0.0.1/next");
            // A length of -1 sends the 302 with no body; only the Location header carries the
            // target, which is expected back in moved.b.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        int closedPort;
        // Binding port 0 and closing the socket at once yields a port with no listener, so the
        // connection fails and the test expects 500.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        r3.i_2 body = new r3.i_2(List.of());
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            E.S_2 moved = send(base + "/moved", body, null);
            assertEquals(302, moved.a);
            assertEquals(new URL("http://127.0.0.1/next"), moved.b);
            // No context is registered for /missing, so the server's default 404 comes back.
            assertEquals(404, send(base + "/missing", body, null).a);
            assertEquals(400, send(base + "/log", new r3.i_2(List.of(new Object())), null).a);
            assertEquals(500, send("http://127.0.0.1:" + closedPort + "/log", body, null).a);
        } finally {
            server.stop(0);
        }
    }

    /**
     * An exception with a message is expected to pass on its message, and one without a message
     * its class name, as the four entries in sink.a show.
     */
    @Test
    public void taskListenersPassOnFailureSuccessAndCompletion() {
        t5.m_2 sink = new t5.m_2();
        new b_2(new t5.l_2(sink), 26).A(new IllegalStateException("denied"));
        new b_2(new t5.l_2(sink), 26).A(new IllegalStateException());
        new b_2(sink, 3).A(new IOException("offline"));
        new b_2(sink, 3).A(new IOException());
        assertEquals(List.of("denied", "java.lang.IllegalStateException", "offline", "java.io.IOException"), sink.a);

        t5.f_2 token = new t5.f_2();
        new b_2(token, 25).a("token-1");
        A4.m_2 id = new A4.m_2();
        new b_2(id, 3).a("id-1");
        assertEquals("token-1", token.a);
        assertEquals("id-1", id.a);

        W4.d resource = new W4.d();
        new b_2(resource, 3).o(new f4.h_2());
        assertTrue(resource.a);
    }

    @Test
    public void previewSizesTheProducerAndHandsItsSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        Object[] seen = new Object[3];
        // The fake records the callback and the size it receives and hands out a fixed Surface, so
        // the test can check that the request's 640x480 reached setSize and that the surface
        // reached request.a.
        TextureRegistry.SurfaceProducer producer = new TextureRegistry.SurfaceProducer() {
            public void setCallback(Callback callback) {
                seen[0] = callback;
            }

            public void setSize(int width, int height) {
                seen[1] = width;
                seen[2] = height;
            }

            public Surface getSurface() {
                return surface;
            }
        };
        y.C0_2 request = new y.C0_2(new Size(640, 480));
        new b_2(producer, 3).c(request);
        assertSame(request, ((M5.x0_2) seen[0]).a);
        assertArrayEquals(new Object[]{640, 480}, new Object[]{seen[1], seen[2]});
        assertSame(surface, request.a);
    }

    @Test
    public void captureResolversUseTheirCompleterAndTag() throws Exception {
        // Runnable::run runs each callback inline, so the futures are already complete when the
        // assertions read them.
        Executor direct = Runnable::run;
        Y.e_2 audio = new Y.e_2(direct);
        h0.h_2 released = new h0.h_2();
        assertEquals("AudioSource-release", new b_2(audio, 4).D(released));
        assertTrue(audio.b && released.a.isDone());

        r.o camera = new r.o(direct);
        r.PipelineState state = new r.PipelineState();
        h0.h_2 precapture = new h0.h_2();
        assertEquals("AePreCapture", new b_2(new r.H_2(camera, state), 17).D(precapture));
        assertTrue(camera.h.aePrecaptureTriggered && state.b && precapture.a.isDone());

        camera.i.shown = true;
        h0.h_2 post = new h0.h_2();
        assertEquals("invokePostCaptureFuture", new b_2(new r.J_2(camera), 18).D(post));
        assertTrue(!camera.i.shown && post.a.isDone());

        E.b0_2 still = new E.b0_2();
        h0.h_2 captured = new h0.h_2();
        assertEquals("submitStillCapture", new b_2(still, 19).D(captured));
        // The still capture is still pending until its stored callbacks run, which the next line
        // triggers by hand.
        assertFalse(captured.a.isDone());
        still.callbacks.forEach(Runnable::run);
        assertTrue(captured.a.isDone());

        r.O_2 listener = new r.O_2(new a2.d(23));
        h0.h_2 waiting = new h0.h_2();
        assertEquals("waitFor3AResult", new b_2(listener, 21).D(waiting));
        assertSame(waiting, listener.a);

        h0.h_2 fetched = new h0.h_2();
        assertEquals("FetchData for CameraAvailability", new b_2(new e2.a_2(direct, "open"), 0).D(fetched));
        assertEquals("open", fetched.a.get());
    }

    @Test
    public void applyWaitsFor3AOnlyWhenReady() throws Exception {
        ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        r.o camera = new r.o(Runnable::run);
        r.M_2 pipeline = new r.M_2(TimeUnit.SECONDS.toNanos(5), executor, camera);
        // With false, the test expects the I.m_2.t object straight back, with no listener added.
        assertSame(I.m_2.t, new b_2(pipeline, 3).apply(false));

        ListenableFuture<?> result = new b_2(pipeline, 3).apply(true);
        // The first map has "af" at 1, so the future stays pending; only the map with all three
        // values at 2 completes it, and the listener is gone afterwards.
        camera.deliver(Map.of("ae", 2, "af", 1, "awb", 2));
        assertFalse(result.isDone());
        Map<String, Integer> converged = Map.of("ae", 2, "af", 2, "awb", 2);
        camera.deliver(converged);
        assertEquals(converged, result.get(1, TimeUnit.SECONDS));
        assertTrue(camera.listeners.isEmpty());

        // The 50 ms limit runs out before any delivery, and the future is expected to complete
        // with null.
        r.M_2 hurried = new r.M_2(TimeUnit.MILLISECONDS.toNanos(50), executor, camera);
        assertNull(new b_2(hurried, 3).apply(true).get(2, TimeUnit.SECONDS));
        executor.shutdownNow();
    }

    @Test
    public void latestImageGoesToTheZslBufferAndFailureIsLogged() {
        r.T0_2 zsl = new r.T0_2(2);
        y.i0_2 image = new y.i0_2();
        // One image, one null and one throwing supplier go in: only the image is expected in the
        // buffer, and the failure is expected in the log with its message at the end.
        new b_2(zsl, 3).d(() -> image);
        new b_2(zsl, 3).d(() -> null);
        new b_2(zsl, 3).d(() -> {
            throw new IllegalStateException("reader closed");
        });
        assertEquals(List.of(image), List.copyOf(zsl.c.images));
        assertTrue(ShadowLog.getLogsForTag("ZslControlImpl").get(0).msg.endsWith("reader closed"));
        assertEquals("frame", new b_2(new c0.B_2(Map.of(7L, "frame")), 3).apply_2(7L));
    }

    @Test
    public void listenerEventsSetAndAddUp() {
        j_2 listener = new j_2();
        O0.I_2 parameters = new O0.I_2();
        new b_2(parameters, 0).b(listener);
        V0.e_2 counters = new V0.e_2();
        counters.g = 3;
        counters.e = 2;
        // The same counters are applied twice, so g=3 adds up to 6 in y and e=2 adds up to 4 in z.
        new b_2(counters, 1).b(listener);
        new b_2(counters, 1).b(listener);
        O0.o format = new O0.o("video/avc", null, 8);
        new b_2(new a_2(0), new l1.t_2(), new i1.g(format), new IOException(), false).b(listener);
        assertSame(parameters, listener.o);
        assertEquals(6, listener.y);
        assertEquals(4, listener.z);
        assertSame(format, listener.w);
    }

    @Test
    public void codecScoreIsOneOnlyForAFullMatch() {
        O0.o avc = new O0.o("video/avc", "avc1.64001F", 8);
        // A score of 1 needs the same type, the codec in the set and a third value at least the
        // format's 8; hevc, the other codec, or 6 each give 0.
        assertEquals(1, new b_2(avc, 3).e(new e1.n_2("video/avc", Set.of("avc1.64001F"), 10)));
        // An eac3-joc format is expected to match an eac3 entry with an empty codec set.
        assertEquals(1, new b_2(new O0.o("audio/eac3-joc", null, 16), 3).e(new e1.n_2("audio/eac3", Set.of(), 16)));
        assertEquals(0, new b_2(avc, 3).e(new e1.n_2("video/hevc", Set.of("avc1.64001F"), 10)));
        assertEquals(0, new b_2(avc, 3).e(new e1.n_2("video/avc", Set.of("avc1.42E01E"), 10)));
        assertEquals(0, new b_2(avc, 3).e(new e1.n_2("video/avc", Set.of("avc1.64001F"), 6)));
    }

    @Test
    public void trackInfosCaptionsExtractorsCopiesAndValues() {
        O0.T_2 group = new O0.T_2(2);
        o1.k_2 parameters = new o1.k_2();
        // The group of two with supports {4, 3} yields two infos; the second holds 1 as the first
        // argument, 1 as its index and 3 as its support value, plus the same group and parameters.
        List<?> infos = new b_2(parameters, 3).f(1, group, new int[]{4, 3});
        o1.h_2 second = (o1.h_2) infos.get(1);
        assertEquals(2, infos.size());
        assertEquals(List.of(1, 1, 3), List.of(second.a, second.c, second.e));
        assertTrue(second.b == group && second.d == parameters);

        CaptionOutput output = new CaptionOutput();
        a2.F_2 reader = new a2.F_2(new CaptionOutput[]{output});
        // With 5 only the last two bytes of the seven-byte buffer are expected as a sample, while
        // with 3 the whole two-byte buffer is; both times are kept in order.
        new b_2(reader, 5).g(10, new R0.u_2(new byte[]{5, 1, 9, 4, 2, 7, 8}));
        new b_2(reader, 3).g(20, new R0.u_2(new byte[]{1, 2}));
        assertEquals(List.of(10L, 20L), output.times);
        assertArrayEquals(new byte[]{7, 8}, output.samples.get(0));
        assertArrayEquals(new byte[]{1, 2}, output.samples.get(1));

        t1.o[] chosen = new c_2(28).a();
        t1.o[] fallback = new c_2(3).a();
        assertTrue(chosen.length == 1 && chosen[0] instanceof a2.a_2);
        assertTrue(fallback.length == 1 && fallback[0] instanceof a2.c_2);

        List<String> source = new ArrayList<>(List.of("a", "b"));
        // Adding "c" to the source afterwards leaves copy unchanged, so apply_2 is expected to
        // return a separate list.
        Object copy = new c_2(0).apply_2(new m1.g(source));
        source.add("c");
        assertEquals(List.of("a", "b"), copy);

        Object value = new Object();
        assertSame(value, new d(value).p(new r.y0_2()));
        assertSame(value, new d(new a_2(0), value, 5L).p(new r.y0_2()));
    }
}

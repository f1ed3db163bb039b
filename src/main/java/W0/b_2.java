/*
 * Bundles many small callbacks into one class. Each instance holds a target object and a kind
 * number, and each interface method casts the target to the type its body needs. Where several
 * bodies share one method, it switches on kind to pick one. A target of the wrong type for its
 * kind fails with ClassCastException at the first call. The two final fields are the only shared
 * state, and the instance never changes them. The largest bodies post a gzip-compressed JSON
 * request over HTTP and dispatch Flutter method-channel calls for downloads and APK installation.
 */
package W0;

import E.S_2;
import E.b0_2;
import E.u0_2;
import E.v0_2;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import M5.W_2;
import M5.x0_2;

import O0.I_2;
import O0.T_2;
import O0.o;

import R0.l_2;

import S0.v_2;

import S5.C_2;

import Y3.r7;

import Z3.r_2;
import Z3.u_2;

import a2.F_2;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import c0.B_2;

import com.pelvovio.messenger.MainActivity;

import e1.t_2;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;

import io.flutter.view.TextureRegistry;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import o1.n_2;

import r.H_2;
import r.J_2;
import r.L_2;
import r.M_2;
import r.O_2;
import r.T0_2;
import r.V_2;

import t5.m_2;

import y.C0_2;
import y.i0_2;
import y.p0_2;

public final class b_2 implements l_2, h0.i_2, v_2, n.a_2, t_2, MethodChannel.MethodCallHandler, n_2, I.a_2, u0_2, p0_2, f4.e_2, f4.d, f4.c_2 {

    /** Selects which of the merged bodies an instance runs. */
    public final int kind;

    /** The object the selected body works on. */
    public final Object target;

    /**
     * Always sets kind to 2, so b() takes its default branch and reads r from the i1.g target;
     * only data is kept from the arguments.
     */
    public b_2(a_2 time, l1.t_2 info, i1.g data, IOException error, boolean flag) {
        kind = 2;
        this.target = data;
    }

    @Override
    public void A(Exception e) {
        switch (kind) {
            case 26: {
                m_2 sink = ((t5.l_2) target).d;
                String message = e.getLocalizedMessage();
                sink.b(message == null ? e.toString() : message);
                return;
            }
            default: {
                String message = e.getLocalizedMessage();
                if (message == null) {
                    message = e.toString();
                }
                ((m_2) target).b(message);
                return;
            }
        }
    }

    @Override
    public Object D(h0.h_2 completer) {
        switch (kind) {
            case 4: {
                Y.e_2 source = (Y.e_2) target;
                source.a.execute(new P.d(source, completer, 23));
                return "AudioSource-release";
            }
            case 17: {
                H_2 capture = (H_2) target;
                capture.a.h.e(completer);
                capture.b.b = true;
                return "AePreCapture";
            }
            case 18:
                ((J_2) target).b.i.c();
                // Completes at once with null after c() runs, so waiters see completion but no
                // value.
                completer.b(null);
                return "invokePostCaptureFuture";
            case 19: {
                L_2 callback = new L_2(0, completer);
                ((b0_2) target).b(callback);
                return "submitStillCapture";
            }
            case 21:
                ((O_2) target).a = completer;
                return "waitFor3AResult";
            default: {
                e2.a_2 holder = (e2.a_2) target;
                ((Executor) holder.s).execute(new V_2(holder, completer, 0));
                return "FetchData for CameraAvailability";
            }
        }
    }

    @Override
    public void a(Object value) {
        switch (kind) {
            case 25:
                ((t5.f_2) target).b(value);
                return;
            default:
                ((A4.m_2) target).b(value);
                return;
        }
    }

    @Override
    public Object apply_2(Object value) {
        return ((B_2) target).o((Long) value);
    }

    @Override
    public void b(Object listener) {
        j_2 playbackListener = (j_2) listener;
        switch (kind) {
            case 0:
                playbackListener.o = (I_2) target;
                return;
            case 1: {
                V0.e_2 counters = (V0.e_2) target;
                playbackListener.y += counters.g;
                playbackListener.z += counters.e;
                return;
            }
            default:
                playbackListener.w = ((i1.g) target).r;
                return;
        }
    }

    @Override
    public void c(C0_2 request) {
        TextureRegistry.SurfaceProducer producer = (TextureRegistry.SurfaceProducer) target;
        producer.setCallback(new x0_2(request, 1));
        Size resolution = request.b;
        producer.setSize(resolution.getWidth(), resolution.getHeight());
        Surface surface = producer.getSurface();
        // Each call creates a new single-thread executor for the request's result callback.
        request.b(surface, Executors.newSingleThreadExecutor(), new W_2(surface, 5));
    }

    @Override
    public void d(v0_2 reader) {
        T0_2 control = (T0_2) target;
        try {
            i0_2 image = reader.acquireLatestImage();
            if (image != null) {
                control.c.i(image);
            }
        } catch (IllegalStateException e) {
            u_2.c("ZslControlImpl", "Failed to acquire latest image IllegalStateException = " + e.getMessage());
        }
    }

    @Override
    public int e(Object value) {
        e1.n_2 info = (e1.n_2) value;
        o format = (o) target;
        String name = info.b;
        boolean matches = name.equals(format.n) || name.equals(e1.u_2.b(format));
        if (matches && info.c(format, false) && info.d(format)) {
            return 1;
        }
        return 0;
    }

    @Override
    public ImmutableList f(int index, T_2 group, int[] support) {
        ImmutableList.Builder builder = ImmutableList.builder();
        for (int track = 0; track < group.a; track++) {
            builder.add(new o1.h_2(index, group, track, (o1.k_2) target, support[track]));
        }
        return builder.build();
    }

    @Override
    public void g(long time, R0.u_2 data) {
        switch (kind) {
            case 5:
                t1.b_2.f(time, data, ((F_2) target).c);
                return;
            default:
                t1.b_2.g(time, data, ((F_2) target).c);
                return;
        }
    }

    /**
     * Sends one request as a gzip-compressed JSON POST and returns an S_2 holding the status code,
     * an optional redirect URL and a long parsed from the response. A failed connection returns
     * 500 and a failed encode or write returns 400, both without throwing. IOExceptions after the
     * body is sent, such as while reading the status, propagate to the caller.
     */
    public S_2 h(Z0.t_2 request) throws IOException {
        q3.b_2 backend = (q3.b_2) target;
        String tag = r_2.c("CctTransportBackend");
        boolean loggable = Log.isLoggable(tag, Log.INFO);
        URL url = (URL) request.s;
        if (loggable) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30000 ms, while the read timeout comes from the
        // backend's g_2.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.g_2);
        connection.setDoOutput(true);
        // Redirects are not followed here; a 301, 302 or 307 is handed back with its Location
        // header instead.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String) request.u_3;
        // The API key header is sent only when the request carries a key.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // The encoder writes, finishes with h() and flushes encoder.b inside the try, before the
        // gzip and output streams close in reverse order.
        try (OutputStream outputStream = connection.getOutputStream();
                GZIPOutputStream gzipStream = new GZIPOutputStream(outputStream)) {
            C_2 encoderHolder = backend.a;
            r3.i_2 body = (r3.i_2) request.t;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzipStream));
            x4.d config = (x4.d) encoderHolder.s;
            x4.e_2 encoder = new x4.e_2(writer, config.a, config.b, config.c, config.d);
            encoder.f(body);
            encoder.h();
            encoder.b.flush();
        } catch (ConnectException | UnknownHostException e) {
            r_2.b("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new S_2(HttpURLConnection.HTTP_INTERNAL_ERROR, null, 0L);
        } catch (v4.b_2 | IOException e) {
            r_2.b("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new S_2(HttpURLConnection.HTTP_BAD_REQUEST, null, 0L);
        }
        int responseCode = connection.getResponseCode();
        String statusTag = r_2.c("CctTransportBackend");
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode));
        }
        r_2.a("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        r_2.a("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
        if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == 307) {
            String location = connection.getHeaderField("Location");
            return new S_2(responseCode, new URL(location), 0L);
        }
        // Any other non-200 status returns with value 0 and the body unread.
        if (responseCode != HttpURLConnection.HTTP_OK) {
            return new S_2(responseCode, null, 0L);
        }
        // The body is decompressed only when the response's Content-Encoding is gzip, then parsed
        // by r3.m_2.a, whose a field becomes the returned long.
        try (InputStream inputStream = connection.getInputStream();
                InputStream bodyStream = "gzip".equals(connection.getHeaderField("Content-Encoding"))
                        ? new GZIPInputStream(inputStream)
                        : inputStream) {
            long responseValue = r3.m_2.a(new BufferedReader(new InputStreamReader(bodyStream))).a;
            return new S_2(responseCode, null, responseValue);
        }
    }

    @Override
    public void o(f4.h_2 task) {
        ((W4.d) target).close();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result reply) {
        MainActivity activity = (MainActivity) target;
        try {
            String method = call.method;
            if (method != null) {
                switch (method) {
                    case "queryPublicDownload": {
                        Long downloadId = MainActivity.downloadIdFrom(call);
                        // A null download id is rejected before any activity call.
                        if (downloadId == null) {
                            reply.error("INVALID_ARG", "downloadId is null", null);
                            return;
                        }
                        reply.success(activity.queryDownloadStatus(downloadId));
                        return;
                    }
                    case "queryUpdateDownload": {
                        Long downloadId = MainActivity.downloadIdFrom(call);
                        if (downloadId == null) {
                            reply.error("INVALID_ARG", "downloadId is null", null);
                            return;
                        }
                        reply.success(activity.queryDownloadStatus(downloadId));
                        return;
                    }
                    case "enqueuePublicDownload": {
                        // Below API 29 the WRITE_EXTERNAL_STORAGE permission must already be
                        // granted or the call is refused; from API 29 on the check is skipped.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                                && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            reply.error("STORAGE_PERMISSION", "Storage permission is required", null);
                            return;
                        }
                        String url = call.argument("url");
                        String fileName = call.argument("fileName");
                        if (url != null && !kotlin.text.StringsKt.isBlank(url) && fileName != null && !kotlin.text.StringsKt.isBlank(fileName)) {
                            Map<?, ?> headers = call.argument("headers");
                            // Keys and values become strings through String.valueOf, so a numeric
                            // value 5 is sent as "5", and LinkedHashMap keeps the caller's order.
                            Map<String, String> headerMap = new LinkedHashMap<>();
                            if (headers != null) {
                                for (Map.Entry<?, ?> entry : headers.entrySet()) {
                                    headerMap.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                                }
                            }
                            reply.success(activity.downloadAttachment(url, fileName, headerMap));
                            return;
                        }
                        reply.error("INVALID_ARG", "url or fileName is null", null);
                        return;
                    }
                    case "enqueueUpdateDownload": {
                        String url = call.argument("url");
                        String fileName = call.argument("fileName");
                        // A missing fileName defaults to update.apk, but a null or blank url is
                        // still rejected.
                        if (fileName == null) {
                            fileName = "update.apk";
                        }
                        if (url != null && !kotlin.text.StringsKt.isBlank(url)) {
                            reply.success(activity.downloadUpdate(url, fileName));
                            return;
                        }
                        reply.error("INVALID_ARG", "url is null", null);
                        return;
                    }
                    case "getPreparedUpdateDownload": {
                        // The url argument is passed on as null when absent.
                        reply.success(activity.resolveStoredDownload(call.argument("url")));
                        return;
                    }
                    case "installApk": {
                        String filePath = call.argument("filePath");
                        if (filePath != null && !kotlin.text.StringsKt.isBlank(filePath)) {
                            activity.installApk(filePath);
                            reply.success(null);
                            return;
                        }
                        reply.error("INVALID_ARG", "filePath is null", null);
                        return;
                    }
                    case "cancelPublicDownload": {
                        Long downloadId = MainActivity.downloadIdFrom(call);
                        if (downloadId == null) {
                            reply.error("INVALID_ARG", "downloadId is null", null);
                            return;
                        }
                        activity.getDownloadManager().remove(downloadId);
                        reply.success(null);
                        return;
                    }
                    case "cancelUpdateDownload": {
                        Long downloadId = MainActivity.downloadIdFrom(call);
                        if (downloadId == null) {
                            reply.error("INVALID_ARG", "downloadId is null", null);
                            return;
                        }
                        String filePath = call.argument("filePath");
                        // The download is removed, then the activity's stored state is cleared,
                        // and only then is the file at filePath deleted when a path was given; the
                        // result of delete() is not checked.
                        activity.getDownloadManager().remove(downloadId);
                        activity.clearDownloadState();
                        if (filePath != null && !kotlin.text.StringsKt.isBlank(filePath)) {
                            new File(filePath).delete();
                        }
                        reply.success(null);
                        return;
                    }
                    default:
                        break;
                }
            }
            // Reached for a null method name and for any name without a case above.
            reply.notImplemented();
        } catch (Exception e) {
            reply.error("UPDATE_ERROR", e.getMessage(), null);
        }
    }

    /**
     * Most instances are built here, with the target and the kind that picks their branch.
     */
    public b_2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public ListenableFuture apply(Object value) {
        Boolean ready = (Boolean) value;
        M_2 pipeline = (M_2) target;
        if (Boolean.TRUE.equals(ready)) {
            long timeoutNanos = pipeline.g;
            a2.d checker = new a2.d(23);
            // The conversion truncates, so 1,500,000 ns becomes 1 ms and anything under 1,000,000
            // ns becomes 0.
            long timeoutMillis = TimeUnit.NANOSECONDS.toMillis(timeoutNanos);
            O_2 resultListener = new O_2(checker);
            r.o camera = pipeline.d_2;
            camera.s(resultListener);
            c0.u_2 removal = new c0.u_2(camera, resultListener, 29);
            h0.k_2 future = resultListener.b;
            future.s.d(removal, camera.c);
            return r7.a(new I.g(future, pipeline.c, timeoutMillis, 1));
        }
        return I.m_2.t;
    }

    /**
     * Only target and kind are kept; the first argument is ignored.
     */
    public b_2(Object unused, Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}

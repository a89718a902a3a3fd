/*
 * Builds form POSTs and sends them through one shared OkHttp client, whose cookie jar defers to
 * AccountManager. create and addParam collect the parameters in order, and execute or upload turns
 * them into a body. send resolves the URL, copies the default headers and enqueues the call. It
 * moves every callback except doInBackground onto the main thread through a Handler. upload wraps
 * the file body in ProgressBody to report the bytes written.
 */
package com.prilavia.academy.net;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.prilavia.academy.net.callback.ProgressCallback;
import com.prilavia.academy.net.callback.ResultCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * One form POST to the backend: made from an absolute URL, parameters added one by one, then
 * sent with execute (form) or upload (multipart with one file). Every request carries the cookie
 * jar and the default headers of AccountManager.
 *
 * Callback order: onStart on the main thread before the request; doInBackground(body) on a worker
 * thread, then onSuccess(result) on the main thread; onFailure on a non-2xx answer; onNetFailed
 * when the network or IO fails; onStop after any of these. A null callback sends and forgets.
 */
public class HttpRequest {

    /**
     * When set (e.g. http://127.0.0.1:8080), every request goes to this scheme, host and port
     * instead of the one written in its URL; path and query are kept.
     */
    public static final String SERVER_PROPERTY = "academy.server";

    /**
     * Every uploaded file is sent with this generic binary type, whatever it contains.
     */
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    /**
     * One client serves all requests, so connections are shared. Its cookie jar looks up
     * AccountManager's jar on each call, so a jar that is set or replaced later is still used.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(new CookieJar() {
                @Override
                public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                    CookieJar jar = AccountManager.getInstance().getCookieJar();
                    if (jar != null) {
                        jar.saveFromResponse(url, cookies);
                    }
                }

                @Override
                public List<Cookie> loadForRequest(HttpUrl url) {
                    CookieJar jar = AccountManager.getInstance().getCookieJar();
                    // Before a jar is set, requests carry no cookies, and the cookies from
                    // responses are dropped above.
                    return jar == null ? new ArrayList<Cookie>() : jar.loadForRequest(url);
                }
            })
            .build();

    private final String url;
    /**
     * Keeps the parameters in the order they were added; adding a key twice keeps its first place
     * and its last value.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    private HttpRequest(String url) {
        this.url = url;
    }

    public static HttpRequest create(String url) {
        return new HttpRequest(url);
    }

    /**
     * A null value leaves the parameter out; a list (the goods' gInfo) goes as its JSON array.
     */
    public HttpRequest addParam(String key, Object value) {
        if (value != null) {
            // Other values go through String.valueOf, so an Integer 5 is sent as "5".
            params.put(key, value instanceof List ? JSON.toJSONString(value) : String.valueOf(value));
        }
        return this;
    }

    public <T> void execute(ResultCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        send(form.build(), callback);
    }

    /**
     * Sends the parameters and the file as one multipart form; onProgress reports the bytes of
     * the file written so far, on the main thread.
     */
    public <T> void upload(FileParam fileParam, final ProgressCallback<T> callback) {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.addFormDataPart(param.getKey(), param.getValue());
        }
        // The file is read when OkHttp writes the body on its worker thread, not here.
        RequestBody file = RequestBody.create(FILE_TYPE, fileParam.getFile());
        if (callback != null) {
            // Only the file part is wrapped, so the progress counts leave out the other fields and
            // the multipart framing.
            file = new ProgressBody(file, callback, new Handler(Looper.getMainLooper()));
        }
        form.addFormDataPart(fileParam.getName(), fileParam.getFile().getName(), file);
        send(form.build(), callback);
    }

    /**
     * The one place that reads SERVER_PROPERTY.
     */
    static HttpUrl resolve(String url) {
        // A malformed URL makes HttpUrl.get throw IllegalArgumentException on the caller's thread,
        // before any callback runs.
        HttpUrl target = HttpUrl.get(url);
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.length() == 0) {
            return target;
        }
        HttpUrl base = HttpUrl.get(server);
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
    }

    private <T> void send(RequestBody body, final ResultCallback<T> callback) {
        Request.Builder builder = new Request.Builder().url(resolve(url)).post(body);
        for (Map.Entry<String, String> header : AccountManager.getInstance().headers().snapshot().entrySet()) {
            // header replaces any value already set under the same name.
            builder.header(header.getKey(), header.getValue());
        }
        Call call = client.newCall(builder.build());

        if (callback == null) {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closing the unread response gives its connection back to the client.
                    response.close();
                }
            });
            return;
        }

        final Handler handler = new Handler(Looper.getMainLooper());
        // On the main thread onStart runs right away, before the call is enqueued. Elsewhere it is
        // posted, and because all later hooks are posted to the same main looper after it, it
        // still runs first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onStart();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
        }

        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onNetFailed();
                        callback.onStop();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                String json;
                try {
                    // A non-2xx answer never reaches doInBackground, and its body is left unread.
                    if (!response.isSuccessful()) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                                callback.onStop();
                            }
                        });
                        return;
                    }
                    json = response.body().string();
                } catch (IOException e) {
                    // A failed body read is reported like a network failure: onNetFailed, then
                    // onStop.
                    onFailure(call, e);
                    return;
                } finally {
                    // This runs on every path here, the non-2xx return included, so each response
                    // is closed once.
                    response.close();
                }
                // Parsing runs on the OkHttp thread after the response is closed, and only its
                // result is posted.
                final T result = callback.doInBackground(json);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(result);
                        callback.onStop();
                    }
                });
            }
        });
    }

    /**
     * Counts the bytes of the wrapped body as OkHttp writes them.
     */
    private static class ProgressBody extends RequestBody {

        private final RequestBody body;
        private final ProgressCallback<?> callback;
        private final Handler handler;

        ProgressBody(RequestBody body, ProgressCallback<?> callback, Handler handler) {
            this.body = body;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // A length of 0 or less gives a percentage of 0 instead of being divided by.
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    // Copied into a final local so that each posted report carries the total as of
                    // this write, not as of when the report runs.
                    final long current = written;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For example, 512 of 2048 bytes reports 25.0.
                            callback.onProgress(current, total, total > 0 ? current * 100.0 / total : 0);
                        }
                    });
                }
            });
            body.writeTo(counting);
            // Pushes out the bytes that Okio.buffer still holds; without it, the tail of the file
            // could stay buffered, neither counted nor sent.
            counting.flush();
        }
    }

}

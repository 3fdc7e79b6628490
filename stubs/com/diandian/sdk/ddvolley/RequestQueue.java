// Stand-in for the vendor's Volley fork (com.diandian.sdk.ddvolley): runs requests over HttpURLConnection on worker threads, delivers on the main looper.
package com.diandian.sdk.ddvolley;

import android.os.Handler;
import android.os.Looper;

import com.diandian.sdk.ddvolley.toolbox.BasicNetwork;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {
    private final Cache cache;
    private final BasicNetwork network;
    private final int threadPoolSize;
    private final Handler mainHandler;
    private final List<Request<?>> pending = new ArrayList<>();
    private ExecutorService executor;

    public RequestQueue(Cache cache, BasicNetwork network, int threadPoolSize) {
        this.cache = cache;
        this.network = network;
        this.threadPoolSize = Math.max(1, threadPoolSize);
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public synchronized void start() {
        if (executor != null) {
            return;
        }
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(threadPoolSize, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "ddvolley-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        for (Request<?> request : pending) {
            submit(request);
        }
        pending.clear();
    }

    public synchronized <T> void add(Request<T> request) {
        if (executor == null) {
            pending.add(request);
        } else {
            submit(request);
        }
    }

    private void submit(final Request<?> request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                process(request);
            }
        });
    }

    private <T> void process(final Request<T> request) {
        VolleyError error;
        try {
            NetworkResponse networkResponse = performRequest(request);
            if (networkResponse.statusCode >= 200 && networkResponse.statusCode < 300) {
                final Response<T> response = request.parseNetworkResponse(networkResponse);
                if (response != null && response.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverResponse(response.result);
                        }
                    });
                    return;
                }
                error = response != null ? response.error : new VolleyError("parseNetworkResponse returned null");
            } else {
                error = new ServerError(networkResponse);
            }
        } catch (VolleyError e) {
            error = e;
        } catch (RuntimeException e) {
            error = new VolleyError(e);
        }
        deliverError(request, error);
    }

    private void deliverError(final Request<?> request, VolleyError error) {
        VolleyError parsed;
        try {
            parsed = request.parseNetworkError(error);
        } catch (RuntimeException e) {
            parsed = null;
        }
        final VolleyError delivered = parsed != null ? parsed : error;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.deliverError(delivered);
            }
        });
    }

    private NetworkResponse performRequest(Request<?> request) throws VolleyError {
        DefaultRetryPolicy policy = request.getRetryPolicy();
        int timeoutMs = policy.getInitialTimeoutMs();
        int retriesLeft = policy.getMaxNumRetries();
        while (true) {
            try {
                return execute(request, timeoutMs);
            } catch (MalformedURLException e) {
                throw new VolleyError(e);
            } catch (IOException e) {
                if (retriesLeft <= 0) {
                    throw new VolleyError(e);
                }
                retriesLeft--;
                timeoutMs = policy.nextTimeoutMs(timeoutMs);
            }
        }
    }

    private NetworkResponse execute(Request<?> request, int timeoutMs) throws IOException, AuthFailureError {
        long startNanos = System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);

            boolean hasContentType = false;
            Map<String, String> headers = request.getHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    if (header.getKey() == null || header.getValue() == null) {
                        continue;
                    }
                    connection.setRequestProperty(header.getKey(), header.getValue());
                    if ("Content-Type".equalsIgnoreCase(header.getKey())) {
                        hasContentType = true;
                    }
                }
            }

            if (request.getMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body == null) {
                    body = new byte[0];
                }
                if (!hasContentType) {
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                }
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }

            int statusCode = connection.getResponseCode();
            if (statusCode == -1) {
                throw new IOException("No valid HTTP response from " + request.getUrl());
            }

            Map<String, String> responseHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String name : connection.getHeaderFields().keySet()) {
                if (name != null) {
                    String value = connection.getHeaderField(name);
                    if (value != null) {
                        responseHeaders.put(name, value);
                    }
                }
            }

            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = readFully(in);
            long networkTimeMs = (System.nanoTime() - startNanos) / 1000000L;
            return new NetworkResponse(statusCode, data, responseHeaders, networkTimeMs);
        } finally {
            connection.disconnect();
        }
    }

    private static byte[] readFully(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

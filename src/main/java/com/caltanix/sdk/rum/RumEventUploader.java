/*
 * Keeps RUM event strings in a deque that is saved to app storage under "RumStorageQueue", and
 * uploads them one at a time as signed HTTP requests. initQueue and enqueue run on a single-thread
 * write executor, so the saved queue is loaded before any queued enqueue task appends to it. flush
 * runs flushNext on a separate pool. The sending flag stops flushNext from starting a second
 * request while one is outstanding. On success the head is removed, the queue is saved and the
 * next item is sent. A failure retries at once up to five times, then a main-thread handler
 * retries five minutes later.
 */
package com.caltanix.sdk.rum;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DateReqestNetworkUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.ObjectStorageUtils;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.io.File;
import java.util.Deque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class RumEventUploader {
    private static CGLogUtil logger = new CGLogUtil("core", RumEventUploader.class.getSimpleName());
    private ExecutorService flushExecutor;
    private ExecutorService writeExecutor;
    private Context context;
    private Deque<String> storageQueue;
    private String appTag;
    private String signSecret;
    private String endpoint;
    private AtomicBoolean sending;

    //retry
    private Handler retryHandler;
    /**
     * Static, so every uploader instance shares one failure counter. It is reset to zero on any
     * successful upload.
     */
    private static AtomicInteger retryCount = new AtomicInteger(0);

    public RumEventUploader(Context context, String appTag, String signSecret, String endpoint) {
        this.appTag = appTag;
        this.signSecret = signSecret;
        this.endpoint = endpoint;
        this.context = context;

        int CPUcount = Runtime.getRuntime().availableProcessors();
        // A single worker runs write tasks in submission order, so the initQueue load always
        // finishes before later enqueue tasks touch storageQueue.
        writeExecutor = new ThreadPoolExecutor(1, 1, 0L
                , TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
        // Flush pool size is twice the core count plus one; for example, 4 cores gives 9 threads.
        flushExecutor = new ThreadPoolExecutor(CPUcount * 2 + 1, CPUcount * 2 + 1, 0L
                , TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

        initQueue();
        // Runs on the main looper. Message 101 is the delayed retry that is posted after repeated
        // failures and cancelled by shutdown.
        retryHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 101){
                    retryFlush();
                }
            }
        };
    }

    /**
     * Signs the request with the app tag, the current millisecond timestamp and the secret, and
     * puts all three plus the line count in the query string. The head item stays in the queue
     * until onBatchSent removes it.
     */
    private void sendBatch(int batchSize, final String data) {
        String timestamp = String.valueOf(System.currentTimeMillis());
        String signature = ContextUtils.makeSignature(appTag, timestamp, signSecret);
        if (endpoint == null) {
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("RUM events flushed, endpoint==null").build());
            return;
        }
        StringBuilder requestUrl = new StringBuilder(endpoint).append("?tag=")
                .append(appTag).append("&timestamp=")
                .append(timestamp).append("&num=")
                .append(batchSize).append("&signature=")
                .append(signature);

        // The body has blank lines collapsed, so it matches the count flushNext computed from the
        // same text.
        CGStringRequest request = new CGStringRequest(requestUrl.toString(), data.replaceAll("\n\n","\n"),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        VerificationUtils.FunctionSendToPc("result", "RUM element flushed success:" + data, 1);
                        if(retryCount.get() != 0){
                            retryCount.set(0);
                        }
                        onBatchSent();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.fillInStackTrace();
                VerificationUtils.FunctionSendToPc("result", "RUM element flushed, request error:" + error.toString(), 0);
                // For example, the sixth consecutive failure gives retry_time 6, which skips the
                // immediate retry and posts message 101 after 300000 ms (five minutes).
                int retry_time = retryCount.incrementAndGet();
                if(retry_time <= 5){
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("poor net retry, this " + retry_time + " times!").build());
                    // retryFlush clears sending, so flushNext resends the same head item.
                    retryFlush();
                } else{
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("overside max retry times, retry at 5 min").build());
                    if(retryHandler != null){
                        retryHandler.sendEmptyMessageDelayed(101,300000L);
                    }
                }
            }
        });
        // When offline the request is never queued. Clearing sending lets a later flush try the
        // same head again.
        if (SystemUtil.isNetworkConnected()) {
            DateReqestNetworkUtils.add(request);
        } else {
            sending.set(false);
        }
    }

    private void submitFlushTask(Runnable task) {
        try {
            if (flushExecutor != null && !flushExecutor.isShutdown()) {
                flushExecutor.submit(task);
            }
        }catch (OutOfMemoryError error){
            error.printStackTrace();
        }
    }

    private void submitWriteTask(Runnable task) {
        try {
            if (writeExecutor != null && !writeExecutor.isShutdown()) {
                writeExecutor.submit(task);
            }
        }catch (OutOfMemoryError error){
            error.printStackTrace();
        }
    }

    @SuppressWarnings("unchecked")
    private synchronized void loadStorageQueue() {
        if(context != null){
            File file = context.getFileStreamPath("RumStorageQueue");
            if (file.exists()) {
                try {
                    storageQueue = (Deque<String>) ObjectStorageUtils.readState(context, "RumStorageQueue");
                    return;
                } catch (Exception e) {
                    storageQueue = null;
                    e.printStackTrace();
                }
            }
        }
        if (storageQueue == null) {
            storageQueue = new LinkedBlockingDeque<String>();
        }
    }

    private void flushNext() {
        if (storageQueue != null) {
            synchronized (storageQueue) {
                // getAndSet returns the previous value, so only a caller that sees false starts a
                // send. The head is peeked, not removed.
                if (!storageQueue.isEmpty() && !sending.getAndSet(true)) {
                    String topData = storageQueue.peek();
                    // Counts lines after collapsing blank lines; for example, "a\n\nb" becomes
                    // "a\nb" and gives 2.
                    int batchSize = TextUtils.split(topData.replaceAll("\n\n","\n"),"\n").length;
                    sendBatch(batchSize, topData);
                }
            }
        }else{
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("storageQueue: null ").build());
        }
    }

    /**
     * Runs from the success callback. It removes the head, which is the item just sent because
     * enqueue only appends at the tail. It then saves the shorter queue before clearing sending
     * and chaining to the next item.
     */
    private void onBatchSent() {
        if (storageQueue != null) {
            // For other threads that are enqueuing new data while we're updating
            synchronized (storageQueue) {
                if (!storageQueue.isEmpty()) {
                    storageQueue.removeFirst();
                    try {
                        ObjectStorageUtils.writeState(storageQueue, context, "RumStorageQueue");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    sending.set(false);
                    flushNext();
                }
            }
        }
    }

    /**
     * Forces the in-flight flag off so the guard in flushNext cannot block the resend.
     */
    private void retryFlush() {
        if(sending != null ){
            sending.set(false);
        }
        flushNext();
    }

    /**
     * The append and the save of the whole deque happen under the queue lock on the write thread.
     * If storageQueue is still null, the event is dropped.
     */
    public void enqueue(final String event) {
        submitWriteTask(new Runnable() {
            @Override
            public void run() {
                if (storageQueue != null) {
                    synchronized (storageQueue) {
                        storageQueue.add(event);
                        try{
                            ObjectStorageUtils.writeState(storageQueue, context, "RumStorageQueue");
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    public void initQueue() {
        submitWriteTask(new Runnable() {
            @Override
            public void run() {
                // Created on the write thread, ahead of the load, so the flag exists once the
                // queue does.
                sending = new AtomicBoolean();
                loadStorageQueue();
            }
        });
    }

    /**
     * Stops both executors from accepting new tasks and removes any pending five-minute retry.
     */
    public void shutdown() {
        if (writeExecutor != null) {
            writeExecutor.shutdown();
        }
        if (flushExecutor != null) {
            flushExecutor.shutdown();
        }
        if(retryHandler != null && retryHandler.hasMessages(101)){
            retryHandler.removeMessages(101);
        }
    }

    /**
     * Only starts the chain. Later items are sent from onBatchSent after each success.
     */
    public void flush() {
        submitFlushTask(new Runnable() {
            @Override
            public void run() {
                flushNext();
            }
        });
    }
}

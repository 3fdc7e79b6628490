/*
 * Buffers BI event lines in two bounded queues, core and custom, and sends them as newline-joined,
 * signed HTTP batches. A queue is drained and sent when it reaches flushThreshold or when flush()
 * is called. Lines from a failed or unsent batch go back to the front of their queue. In offline
 * mode, queued lines are written to the database instead. Configuration is kept in static fields
 * shared by every instance. The queues can be saved to local storage under the tag name and loaded
 * back later.
 */
package com.caltanix.sdk.bi;

import android.annotation.TargetApi;
import android.text.TextUtils;

import com.caltanix.sdk.bi.events.BiEvent;
import com.caltanix.sdk.bi.events.EventTag;
import com.caltanix.sdk.db.CGDBInstance;
import com.caltanix.sdk.db.bean.BiBean;
import com.caltanix.sdk.internal.CGStringRequest;
import com.caltanix.sdk.internal.UserInfo;
import com.caltanix.sdk.utils.ContextUtils;
import com.caltanix.sdk.utils.DateReqestNetworkUtils;
import com.caltanix.sdk.utils.LocalStorageUtils;
import com.caltanix.sdk.utils.LogUtils.CGLog;
import com.caltanix.sdk.utils.LogUtils.CGLogUtil;
import com.caltanix.sdk.utils.SystemUtil;
import com.caltanix.sdk.utils.VerificationTool.VerificationUtils;
import com.diandian.sdk.ddvolley.Response;
import com.diandian.sdk.ddvolley.VolleyError;

import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class BiEventDispatcher {

    private static final CGLogUtil logger = new CGLogUtil("bi", BiEventDispatcher.class.getSimpleName());

    /**
     * These static fields are overwritten by each construction, so the getters return the values
     * from the most recent constructor call.
     */
    private static String appId;
    private static String signKey;
    private static String dataVersion;
    private static String reportUrl;
    private static int flushThreshold;

    /**
     * Single deque operations are thread-safe, but compound steps such as evict-then-add or
     * copy-then-clear synchronize on the queue itself.
     */
    private final Deque<String> coreQueue;
    private final Deque<String> customQueue;

    @TargetApi(21)
    public BiEventDispatcher(String appId, String signKey, String dataVersion, String reportUrl, int flushThreshold) {
        BiEventDispatcher.appId = appId;
        BiEventDispatcher.signKey = signKey;
        BiEventDispatcher.dataVersion = dataVersion;
        BiEventDispatcher.reportUrl = reportUrl;
        BiEventDispatcher.flushThreshold = flushThreshold;
        coreQueue = new LinkedBlockingDeque<>();
        customQueue = new LinkedBlockingDeque<>();
    }

    public static String getAppId() {
        return appId;
    }

    public static String getDataVersion() {
        return dataVersion;
    }

    public void addEvent(BiEvent event) {
        EventTag tag = event.getEventTag();
        enqueue(tag, event.toString(), 1);
    }

    /**
     * Reloaded lines go through enqueue, so loading can evict old lines or trigger a send partway
     * through.
     */
    public void loadAllFromStorage() {
        loadQueueFromStorage(EventTag.Core);
        loadQueueFromStorage(EventTag.Custom);
    }

    public void saveAllToStorage() {
        saveQueueToStorage(EventTag.Core);
        saveQueueToStorage(EventTag.Custom);
    }

    /**
     * The size checks run outside the lock. takeAll then takes whatever is in the queue at that
     * moment.
     */
    public void flush() {
        if (coreQueue != null && coreQueue.size() > 0) {
            flushQueue(EventTag.Core, takeAll(coreQueue));
        }

        if (customQueue != null && customQueue.size() > 0) {
            flushQueue(EventTag.Custom, takeAll(customQueue));
        }
    }

    /**
     * The copy and the clear happen under one lock, so an event added concurrently lands either in
     * the copy or in the emptied queue and is not lost.
     */
    private Deque<String> takeAll(Deque<String> queue) {
        synchronized (queue) {
            final Deque<String> queueCopy = new LinkedBlockingDeque<>(queue);
            queue.clear();
            return queueCopy;
        }
    }

    /**
     * Any tag other than Core uses the custom queue.
     */
    private Deque<String> getQueue(EventTag tag) {
        switch (tag) {
            case Core:
                return coreQueue;
            case Custom:
                return customQueue;
            default:
                return customQueue;
        }
    }

    /**
     * The oldest lines are evicted from the head while the size is at least 512, so after the add
     * the size is at most 512; a full queue of 512 drops one line and ends at 512 again. Because
     * of this cap, a flushThreshold above 512 is never reached here and only flush() sends that
     * queue.
     */
    public void enqueue(EventTag tag, String event, int lineCount) {
        Deque<String> queue = getQueue(tag);
        synchronized (queue) {
            while (queue.size() >= 512) {
                queue.remove();
            }

            queue.add(event);
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(tag.name() + " queue size: " + queue.size()).build());
        }

        if (queue.size() >= flushThreshold) {
            flushQueue(tag, takeAll(queue));
        }
    }

    /**
     * Each event loses one leading newline, gets a "{" prepended if it does not start with one,
     * and is followed by a newline. Double newlines are then collapsed and the trailing newline is
     * trimmed before sending.
     */
    private void flushQueue(final EventTag tag, Deque<String> queue) {
        StringBuilder multipleEvents = new StringBuilder();
        String bi_event_json = "";
        int eventSize = 0;

        if (queue != null && queue.size() > 0) {
            // For 99 or more events, lines are counted per event, since an event may hold several
            // lines, and a batch is sent whenever the count reaches 99. With 250 single-line
            // events, the batches are 99 and 99 inside the loop, then 52 at the end.
            if (queue.size() >= 99) {
                // Large queues are sent in chunks as soon as 99 lines are collected
                for (String event : queue) {
                    if (event.startsWith("\n")) {
                        event = event.replaceFirst("\n", "");
                    }
                    if(!event.startsWith("{")){
                        multipleEvents.append("{");
                    }
                    eventSize += TextUtils.split(event, "\n").length;
                    multipleEvents.append(event).append("\n");
                    if (eventSize >= 99) {
                        sendBatch(eventSize, multipleEvents.toString().replaceAll("\n\n", "\n"), tag);
                        multipleEvents = new StringBuilder();
                        eventSize = 0;
                        continue;
                    }
                }
                // When the last event exactly completed a batch, nothing is left to send. With 198
                // events, two batches go out and the method returns here.
                if (eventSize == 0 || TextUtils.isEmpty(multipleEvents.toString())) {
                    return;
                }

                bi_event_json = multipleEvents.toString().replaceAll("\n\n", "\n");

                if (bi_event_json.endsWith("\n")) {
                    bi_event_json = bi_event_json.substring(0, bi_event_json.length() - 1);
                }
            } else {
                for (String event : queue) {
                    if (event.startsWith("\n")) {
                        event = event.replaceFirst("\n", "");
                    }

                    if(!event.startsWith("{")){
                        multipleEvents.append("{");
                    }

                    if (event.endsWith("\n")) {
                        multipleEvents.append(event);
                    } else {
                        multipleEvents.append(event);
                        multipleEvents.append("\n");
                    }
                }
                bi_event_json = multipleEvents.toString().replaceAll("\n\n", "\n");

                if (bi_event_json.endsWith("\n")) {
                    bi_event_json = bi_event_json.substring(0, bi_event_json.length() - 1);
                }

                // Here the count comes from splitting the final string, after blank lines were
                // collapsed.
                eventSize = bi_event_json.split("\n").length;
            }
            sendBatch(eventSize, bi_event_json, tag);
        }
    }

    private void sendBatch(final int batchSize, final String message, final EventTag tag) {

        if (TextUtils.isEmpty(message)) {
            return;
        }

        // The signature covers the tag name, the millisecond timestamp and the sign key. num
        // carries the line count the caller computed, and the lines themselves travel as the
        // request body.
        final String tagName = appId + tag.getTagSuffix();
        final String timestamp = System.currentTimeMillis() + "";
        final String signature = ContextUtils.makeSignature(tagName, timestamp, signKey);
        final String url = reportUrl + "?tag=" + tagName + "&timestamp=" + timestamp + "&num=" + batchSize + "&signature=" + signature;
        final CGStringRequest request = new CGStringRequest(url, message, new Response.Listener<String>() {
            @Override
            public void onResponse(String rsp) {
                // An empty response is logged as "fail". For the core tag only, the result is also
                // passed to VerificationUtils.BiSendToPc, with 1 on a response and 0 on an error.
                final String msg = String.format("BI events flushed %s, request:%s, message:%s", TextUtils.isEmpty(rsp) ? "fail" : rsp,
                        url, message);
                if (tag.equals(EventTag.Core)) {
                    VerificationUtils.BiSendToPc("result", msg, 1);
                }
                logger.logToTerminal(logger.setBuilder().logType(CGBi.isTraceBiToRum ? CGLog.LogType.rum : null).logLevel(CGLog.LogLevel.d).methodName("sendBIData").eTag("bi-data-send-success").currentState("success").logs(msg).build());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                final String errInfo = volleyError.getLocalizedMessage();

                if (tag.equals(EventTag.Core)) {
                    VerificationUtils.BiSendToPc("result", "BI events flushed fail, onErrorResponse: " + errInfo, 0);
                }
                logger.logToTerminal(logger.setBuilder().logType(CGBi.isTraceBiToRum ? CGLog.LogType.rum : null).logLevel(CGLog.LogLevel.d).methodName("sendBIData").eTag("bi-data-send-fail").currentState("fail").logs("BI events flushed fail, onErrorResponse: " + errInfo).build());
                try {
                    // Each line goes back to the queue head with addFirst, so the order is
                    // reversed. Lines a, b, c come back with c first, then b, then a.
                    List<String> backData = Arrays.asList(message.split("\n"));
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(String.format("onErrorResponse backData size:%d \n url:%s \nmessage:%s \n", backData.size(), url, message)).build());
                    for (String data : backData) {
                        Deque<String> queue = getQueue(tag);
                        // In offline mode a nearly full queue is moved to the database
                        if (ContextUtils.isOffLineMode() && queue.size() >= 99 && !TextUtils.isEmpty(errInfo)) {
                            String joinMessage = TextUtils.join("\n", queue).replaceAll("\n\n", "\n");
                            UserInfo userInfo = ContextUtils.getCurrentUser();
                            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("deque size:" + queue.size()).build());
                            for (String event : joinMessage.split("\n")) {
                                BiBean biBean = new BiBean();
                                biBean.setBiJson(event);
                                biBean.setTimeStamp(SystemUtil.getAppLiveTime());
                                biBean.setTag(tag.getTagSuffix());
                                if (userInfo != null) {
                                    biBean.setFpid(userInfo == null ? null : userInfo.getUid());
                                }
                                CGDBInstance.getInstance().addBiBean(biBean);
                            }
                            queue.clear();
                        }
                        // Restoring stops once the queue holds 512 lines, and the remaining lines
                        // of the batch are dropped.
                        if (!restoreEvent(tag, data)) {
                            return;
                        }
                    }
                } catch (Exception e) {
                    // Exceptions while restoring are only logged, so lines not yet restored at
                    // that point are lost.
                    logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs(e.getLocalizedMessage()).build());
                }
            }
        });
        // Without a network connection, no request is made and the lines are restored at once, in
        // the same reversed order.
        if (SystemUtil.isNetworkConnected()) {
            DateReqestNetworkUtils.add(request);
        } else {
            List<String> backData = Arrays.asList(message.split("\n"));
            logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("bi not send \uff0csave back: " + message).build());
            for (String data : backData) {
                if (!restoreEvent(tag, data)) {
                    return;
                }
            }
        }
    }

    /**
     * Unlike enqueue, this method never evicts. A full queue refuses the line and returns false,
     * so restored lines never push out newer ones.
     */
    private boolean restoreEvent(EventTag tag, String event) {
        Deque<String> queue = getQueue(tag);
        synchronized (queue) {
            if (queue.size() >= 512) {
                return false;
            }
            queue.addFirst(event);
            return true;
        }
    }

    /**
     * The stored entry is wiped even when nothing was found, so each saved snapshot is loaded at
     * most once.
     */
    private void loadQueueFromStorage(EventTag tag) {
        String deque = LocalStorageUtils.retrieve(ContextUtils.getCurrentActivity(), tag.name(), null);
        if (deque != null) {
            String[] splitedStr = deque.split("\\n");
            for (String event : splitedStr) {
                enqueue(tag, event, 1);
            }
        }
        LocalStorageUtils.wipe(ContextUtils.getCurrentActivity(), tag.name());
    }

    /**
     * An empty queue returns before storage is touched. Otherwise the lines are written to the
     * database in offline mode, or saved as one string under the tag name for
     * loadQueueFromStorage, and the queue is cleared in both cases.
     */
    private void saveQueueToStorage(EventTag tag) {
        Deque<String> queue = getQueue(tag);
        synchronized (queue) {
            if (queue.size() == 0) {
                return;
            }
            String queueStr = TextUtils.join("\n", queue);
            if (ContextUtils.isOffLineMode()) {
                UserInfo userInfo = ContextUtils.getCurrentUser();
                logger.logToTerminal(logger.setTerminalBuilder().logLevel(CGLog.LogLevel.d).logs("[CaltaNix warn] end save to DB Trace event tag:" + tag.getTagSuffix() + "  size:" + queue.size()).build());
                for (String event : queueStr.split("\n")) {
                    BiBean biBean = new BiBean();
                    biBean.setBiJson(event);
                    biBean.setTimeStamp(SystemUtil.getAppLiveTime());
                    biBean.setTag(tag.getTagSuffix());
                    if (userInfo != null) {
                        biBean.setFpid(userInfo.getUid());
                    }
                    CGDBInstance.getInstance().addBiBean(biBean);
                }
            } else {
                if (!TextUtils.isEmpty(queueStr)) {
                    LocalStorageUtils.save(ContextUtils.getCurrentActivity(), tag.name(), queueStr);
                }
            }
            queue.clear();
        }
    }
}

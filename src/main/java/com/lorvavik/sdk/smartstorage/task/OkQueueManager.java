package com.lorvavik.sdk.smartstorage.task;

import com.lorvavik.sdk.smartstorage.manager.UploadEngine;
import com.lorvavik.sdk.smartstorage.model.OkayUploadRequest;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The queue of uploads not started yet, higher priority first and otherwise in the order they
 * were added, and the set of requests handed to the engine (alive). execute() starts every queued
 * request on the calling thread; the engines work asynchronously. A request that is still alive
 * is not queued again. The alive set holds its requests weakly, so finished ones need no removal.
 */
public class OkQueueManager {
    private static final OkQueueManager INSTANCE = new OkQueueManager();

    private final AtomicLong seq = new AtomicLong();
    /**
     * PriorityBlockingQueue does not keep insertion order among equal elements, so ties fall back
     * to SEQ: higher priority first, then the lower SEQ.
     */
    private final PriorityBlockingQueue<OkayUploadRequest> requestQueue = new PriorityBlockingQueue<>(11,
            (a, b) -> a.priority != b.priority ? Integer.compare(b.priority, a.priority) : Long.compare(a.SEQ, b.SEQ));
    /**
     * An entry disappears once nothing else refers to its request. Anyone iterating this set must
     * synchronize on it.
     */
    private final Set<OkayUploadRequest> aliveRequest = Collections.synchronizedSet(
            Collections.newSetFromMap(new WeakHashMap<OkayUploadRequest, Boolean>()));

    private OkQueueManager() {
    }

    public static OkQueueManager getInstance() {
        return INSTANCE;
    }

    public void add(OkayUploadRequest request) {
        if (aliveRequest.contains(request) || requestQueue.contains(request)) {
            return;
        }
        // SEQ is set before the queue sees the request, because the comparator reads it. A request
        // added again later gets a new, later SEQ.
        request.SEQ = seq.incrementAndGet();
        requestQueue.add(request);
    }

    public void execute() {
        OkayUploadRequest request;
        // poll, unlike take, never blocks, so the loop ends as soon as the queue is empty.
        while ((request = requestQueue.poll()) != null) {
            // The request is marked alive before it starts, so an add during the start finds it
            // alive and does not queue it again.
            aliveRequest.add(request);
            UploadEngine.getInstance().execute(request);
        }
    }

    public BlockingQueue<OkayUploadRequest> getRequestQueue() {
        return requestQueue;
    }

    public Set<OkayUploadRequest> getAliveRequest() {
        return aliveRequest;
    }
}

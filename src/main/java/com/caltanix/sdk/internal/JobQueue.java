package com.caltanix.sdk.internal;

import com.caltanix.sdk.proguardkeep.Proguard;

import java.util.concurrent.ConcurrentLinkedQueue;

public class JobQueue extends ConcurrentLinkedQueue<JobQueue.Job> implements Proguard {

    public interface Job {
        void run();
    }
}

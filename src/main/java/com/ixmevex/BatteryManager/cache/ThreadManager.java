/*
 * Runs cache download tasks on a shared thread pool whose queue releases waiting tasks by
 * resource-type rank. sTypeMap holds the ranks, the comparator reads each task's type through
 * CacheFutureTask and its DownloadTask, and exec is the only way in.
 */
package com.ixmevex.BatteryManager.cache;

import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs cache tasks on a bounded thread pool, xml requests first, then raw,
 * image and unknown ones.
 */
/* package */class ThreadManager {
	static final HashMap<ResType, Integer> sTypeMap = new HashMap<ResType, Integer>();    
    static {
        sTypeMap.put(ResType.xml, 0);
        sTypeMap.put(ResType.raw, 1);
        sTypeMap.put(ResType.image, 2);
        sTypeMap.put(ResType.unkown, 3);
        // A null type gets xml rank; without this entry get would return null, and unboxing it
        // would throw.
        sTypeMap.put(null, 0);
    }
    
    private static final int CORE_POOL_SIZE = 5;
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int KEEP_ALIVE = 10;

    private static final Comparator<? super Runnable> sComparator = new Comparator<Runnable>() {
		@Override
        public int compare(Runnable lhs, Runnable rhs) {
			int lhsPos = 0;
			int rhsPos = 0;
			
			// Anything that is not a CacheFutureTask compares as equal, at rank 0.
			if(lhs instanceof CacheFutureTask<?> && rhs instanceof CacheFutureTask<?>) {
				DownloadTask lhst = ((CacheFutureTask<?>)lhs).getTask();
				DownloadTask rhst = ((CacheFutureTask<?>)rhs).getTask();
				lhsPos = sTypeMap.get(lhst.mTaskInfo.mType);
				rhsPos = sTypeMap.get(rhst.mTaskInfo.mType);
			}
			
	        // Lower rank runs first: xml 0 minus image 2 is -2, so the xml task leaves the queue
	        // first. Ranks are 0 to 3, so the subtraction cannot overflow.
	        return lhsPos - rhsPos;
        }
	};
    /**
     * The queue has no capacity limit, so once the five core threads are busy, new tasks wait here
     * instead of adding threads; KEEP_ALIVE only sets its initial capacity.
     */
    private static final BlockingQueue<Runnable> sWorkQueue = new PriorityBlockingQueue<Runnable>(
            KEEP_ALIVE, sComparator);

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "CacheTask #" + mCount.getAndIncrement());
        }
    };

    private static final ThreadPoolExecutor sExecutor = new ThreadPoolExecutor(
            CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, sWorkQueue, sThreadFactory);

    static void exec(CacheFutureTask<?> cacheFutureTask) {
        sExecutor.execute(cacheFutureTask);
    }
}

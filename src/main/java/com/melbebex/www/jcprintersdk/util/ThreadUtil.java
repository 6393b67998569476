package com.melbebex.www.jcprintersdk.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池工具类
 * <p>
 * Each call returns a new pool with one thread, so tasks given to one pool run strictly in order
 * while separate pools (a heartbeat, a print queue, a search) run side by side. The thread ends
 * after a minute without work, so a pool that is dropped without shutdown leaves nothing behind.
 */
public class ThreadUtil {
    private static final long KEEP_ALIVE_SECONDS = 60;
    private static final AtomicInteger sPoolNumber = new AtomicInteger(1);

    /**
     * @return 新的单线程池，线程名为 "jcsdk-pool-" 加序号
     */
    public static ThreadPoolExecutor getSingleThreadPool() {
        return getSingleThreadPool("jcsdk-pool-" + sPoolNumber.getAndIncrement());
    }

    /**
     * @param name 线程名
     * @return 新的单线程池
     */
    public static ThreadPoolExecutor getSingleThreadPool(final String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}

/*
 * Builds ThreadPoolExecutor instances with preset sizing: a one-thread and an N-thread pool that
 * queue extra tasks in an unbounded LinkedBlockingQueue, and a cached pool with no core threads.
 */
package com.obvavo.watermelon.util

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

fun createSingleThreadPool(): ThreadPoolExecutor {
    return ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>())
}

fun createFixedExecutor(corePoolSize: Int): ThreadPoolExecutor {
    return ThreadPoolExecutor(
        corePoolSize, corePoolSize, 0L,
        TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>()
    )
}

/**
 * The SynchronousQueue holds no tasks, so each submit with no idle thread starts a new one; idle
 * threads end after 60 seconds.
 */
fun createCachedExecutor(): ThreadPoolExecutor {
    return ThreadPoolExecutor(
        0, Int.MAX_VALUE, 60L, TimeUnit.SECONDS,
        SynchronousQueue<Runnable>()
    )
}

package com.android.jckdcs.testing

import org.robolectric.shadows.ShadowLooper

/**
 * Runs the main looper while background work (network calls, the SDK's threads) goes on, until [done] holds.
 */
fun waitUntil(timeoutMs: Long = 15_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("condition not reached in $timeoutMs ms")
        Thread.sleep(20)
    }
}

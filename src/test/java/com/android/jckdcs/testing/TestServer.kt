package com.android.jckdcs.testing

import java.io.File
import java.io.RandomAccessFile
import java.net.HttpURLConnection
import java.net.URL

/**
 * Starts the replacement server (stubs/server/AppServer.java) on 127.0.0.1:9980 in a process of its own,
 * with fresh seed data each time, for the tests that talk to the app's server.
 */
object TestServer {
    private var process: Process? = null

    /** Port 9980 is the app's; test runs in other JVMs wait here until this one ends. */
    private val portLock by lazy { RandomAccessFile("/tmp/jckdcs-test-server.lock", "rw").channel.lock() }

    fun restart() {
        portLock
        stop()
        val java = File(System.getProperty("java.home"), "bin/java").path
        process = ProcessBuilder(java, "stubs/server/AppServer.java", "9980", "stubs/server/seed.json")
            .redirectErrorStream(true).redirectOutput(File("target/test-server.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { stop() })
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            if (answers()) return
            Thread.sleep(100)
        }
        error("the replacement server did not start, see target/test-server.log")
    }

    fun stop() {
        process?.let { it.destroy(); it.waitFor() }
        process = null
    }

    private fun answers() = try {
        (URL("http://127.0.0.1:9980/").openConnection() as HttpURLConnection).run { connectTimeout = 200; responseCode == 200 }
    } catch (e: Exception) {
        false
    }
}

/*
 * Base for the Robolectric tests: a fresh SchoolApiServer on port 8089 for each test, stopped
 * after it, and helpers to store the user and await replies.
 */
package com.valvirix.sactin

import android.os.Looper
import com.valvirix.sactin.Common.SharedPrefManager
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import schoolapi.SchoolApiServer

abstract class StubServerTest {
    lateinit var server: SchoolApiServer
    val app = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = SchoolApiServer(8089, File("stubs/schoolapi/data.json"))
        server.start()
    }

    @After
    fun stopServer() = server.stop()

    fun storeUser(id: Int, role: Int) {
        app.getSharedPreferences(SharedPrefManager.SHARED_PREF_NAME, 0).edit()
            .putInt(SharedPrefManager.KEY_ID, id).putInt(SharedPrefManager.KEY_ROLE, role).commit()
    }

    /**
     * Each round runs the main looper for 20 ms, delivering callbacks posted there, and then
     * sleeps 20 ms so network threads can progress; after 250 rounds, about five real seconds, the
     * test fails.
     */
    fun waitUntil(done: () -> Boolean) {
        repeat(250) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }
}

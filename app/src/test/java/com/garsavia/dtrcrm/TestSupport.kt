package com.garsavia.dtrcrm

import android.os.Looper
import com.garsavia.dtrcrm.server.CrmServer
import com.garsavia.dtrcrm.util2.SessionPrefs
import com.google.gson.Gson
import com.google.gson.JsonObject
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * Test plumbing: the backend stand-in on one port for the whole run (ApiManager reads its URL
 * once), a test's own sign-in, and waiting on the main looper while requests run on io threads.
 */
object TestSupport {
    val port: Int by lazy {
        CrmServer.start(0).also { System.setProperty("crm.api.url", "http://127.0.0.1:$it/api/") }
    }

    private var mobiles = 13800000000L

    /** A number no earlier test has used, so each test starts with an empty account. */
    fun newMobile(): String = (++mobiles + (System.nanoTime() % 1000000) * 100).toString().take(11)

    /** Waits, running the main looper, until [condition] holds. */
    fun idleUntil(what: String, timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out waiting for $what")
    }

    /** The test's own call to the server, outside the app. */
    fun post(path: String, body: Map<String, Any?>, token: String? = null): JsonObject {
        val conn = URL("http://127.0.0.1:$port/api/$path").openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        if (token != null) conn.setRequestProperty("Authorization", "Bearer $token")
        conn.outputStream.use { it.write(Gson().toJson(body).toByteArray()) }
        return Gson().fromJson(conn.inputStream.reader().readText(), JsonObject::class.java)
    }

    /** Signs a new account in through the server and stores its token as the app does. */
    fun signIn(mobile: String = newMobile()): String {
        port
        post("auth/sms", mapOf("mobile" to mobile, "type" to "LOGIN"))
        val data = post("auth/login", mapOf("mobile" to mobile, "code" to CrmServer.lastCode(mobile), "type" to "CODE"))
            .getAsJsonObject("data")
        val token = data.get("access_token").asString
        SessionPrefs.setToken(token)
        return token
    }
}

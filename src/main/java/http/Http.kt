package http

import android.os.Handler
import android.os.Looper
import app.session.UserSessionManager
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicInteger

/** Answers one request to the SDK's server, on the main thread. */
interface HttpCallback<T> {
    fun onSuccess(data: T)
    fun onFailed(error: HttpError)
}

/** Why a request failed: the server's code and message, or -1 and the network's. */
class HttpError(val code: Int, private val message: String) {
    fun getMessage(): String = message
}

/**
 * The SDK's client for its server. Each request is a JSON object POSTed to baseUrl/path, with the
 * product code and, once logged in, the auth token added; the server answers
 * {"code": 0, "data": {...}} or {"code": n, "msg": "..."}.
 */
object HttpClient {
    /** The server's address, from the app's meta-data QG_SERVER_URL. */
    var baseUrl = ""
    var productCode = ""
    private val executor = Executors.newCachedThreadPool()
    private val pending = AtomicInteger()

    /** True when no request is waiting for its answer. */
    fun isIdle(): Boolean = pending.get() == 0

    fun post(path: String, params: JSONObject, ok: (JSONObject) -> Unit, failed: (String) -> Unit) =
        post(path, params, object : HttpCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) = ok(data)
            override fun onFailed(error: HttpError) = failed(error.getMessage())
        })

    fun post(path: String, params: JSONObject, callback: HttpCallback<JSONObject>) {
        params.put("productCode", productCode)
        if (UserSessionManager.hasAuthToken()) params.put("token", UserSessionManager.getAuthToken())
        pending.incrementAndGet()
        executor.execute {
            val answer = try {
                call(path, params)
            } catch (e: Exception) {
                HttpError(-1, e.message ?: e.toString())
            }
            Handler(Looper.getMainLooper()).post {
                try {
                    if (answer is HttpError) callback.onFailed(answer) else callback.onSuccess(answer as JSONObject)
                } finally {
                    pending.decrementAndGet()
                }
            }
        }
    }

    private fun call(path: String, params: JSONObject): Any {
        val conn = URL("$baseUrl/$path").openConnection() as HttpURLConnection
        conn.connectTimeout = 5000
        conn.readTimeout = 10000
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
        conn.outputStream.use { it.write(params.toString().toByteArray()) }
        val stream = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
        val json = JSONObject(stream.bufferedReader().use { it.readText() })
        val code = json.optInt("code", -1)
        return if (code == 0) json.optJSONObject("data") ?: JSONObject() else HttpError(code, json.optString("msg"))
    }
}

/*
 * Keeps the sign-in state for the account service and exposes profile, pending and notice as
 * Compose state. At creation the view model checks a saved token against the service, and it can
 * also sign in by email code or staff credentials, or sign out. Every action runs through
 * runAccountAction, which allows only one at a time and turns any failure into a notice.
 * accountRequest performs each HTTPS call, and a new token is written to AccountTokenStorage
 * before it is kept in memory.
 */
package com.calnevan.qingyuan

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class AccountModel(application: Application) : AndroidViewModel(application) {
    private val storage = AccountTokenStorage(application)
    /**
     * Holds a bearer token only after the service has accepted it; campusToken reads it for other
     * callers.
     */
    private var token: String? = null

    var profile by mutableStateOf<SignedInAccount?>(null)
        private set
    var pending by mutableStateOf(false)
        private set
    var notice by mutableStateOf("")
        private set

    internal val campusToken: String?
        get() = token

    init {
        restore()
    }

    fun restore() {
        runAccountAction {
            // With nothing saved the action ends quietly, and finally still clears pending.
            val saved = withContext(Dispatchers.IO) { storage.read() } ?: return@runAccountAction
            try {
                // The token is assigned only after the "me" GET succeeds, so a rejected saved
                // token never reaches campusToken.
                profile = accountProfile(accountRequest("me", token = saved))
                token = saved
            } catch (error: AccountHttpError) {
                // Only a 401 wipes storage; any other error is rethrown into runAccountAction as a
                // notice, and the saved token stays for a later restore.
                if (error.status != 401) throw error
                withContext(Dispatchers.IO) { storage.clear() }
                notice = "登录已过期，请重新登录"
            }
        }
    }

    fun sendCode(email: String, completed: () -> Unit) {
        runAccountAction {
            val body = json("email" to email.trim())
            accountRequest("code", body)
            notice = "验证码已发送，请查看 QQ 邮箱"
            // Runs only when the request succeeded, because a throw skips it.
            completed()
        }
    }

    fun verify(email: String, code: String) {
        signIn("verify", json("email" to email.trim(), "code" to code))
    }

    fun staffLogin(username: String, password: String) {
        signIn("staff", json("username" to username.trim(), "password" to password))
    }

    private fun signIn(path: String, body: JSONObject) {
        runAccountAction {
            val response = accountRequest(path, body)
            val account = accountProfile(response.getJSONObject("user"))
            val accessToken = response.getString("token")
            // Storage is written before the in-memory fields change, so a failed write leaves the
            // user signed out with the generic notice.
            withContext(Dispatchers.IO) { storage.write(accessToken) }
            token = accessToken
            profile = account
        }
    }

    fun signOut() {
        runAccountAction {
            token?.let { current ->
                try {
                    // The non-null empty body makes this a POST.
                    accountRequest("logout", JSONObject(), current)
                } catch (error: AccountHttpError) {
                    // An already expired session still counts as signed out
                    if (error.status != 401) throw error
                }
            }
            // Local state is cleared even when no token was held.
            withContext(Dispatchers.IO) { storage.clear() }
            token = null
            profile = null
        }
    }

    private fun runAccountAction(task: suspend () -> Unit) {
        // A call made while another action runs is dropped, not queued.
        if (pending) return
        pending = true
        notice = ""
        viewModelScope.launch {
            try {
                task()
            } catch (error: CancellationException) {
                // Cancellation is rethrown so the catch-all below does not report it as a
                // connection failure.
                throw error
            } catch (error: AccountHttpError) {
                notice = error.message
            } catch (_: Exception) {
                notice = "暂时无法连接青苑账号服务，请稍后重试"
            } finally {
                // Clears pending on every exit, including cancellation.
                pending = false
            }
        }
    }
}

data class SignedInAccount(val id: Long, val displayName: String, val email: String)

class AccountHttpError(val status: Int, override val message: String) : Exception(message)

/**
 * Calls the account service beside the campus API: a GET without a body, else a JSON POST. A 204
 * gives an empty object; any other non-2xx answer throws AccountHttpError with the service's own
 * "detail" when it sends one.
 */
internal suspend fun accountRequest(path: String, body: JSONObject? = null, token: String? = null): JSONObject =
    withContext(Dispatchers.IO) {
        /**
         * For example, path "me" becomes CampusOnline.api + "account/me/".
         */
        val connection = openHttps(CampusOnline.api + "account/$path/")
        try {
            connection.setRequestProperty("Accept", "application/json")
            if (token != null) connection.setRequestProperty("Authorization", "Bearer $token")
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                connection.outputStream.use { it.write(body.toString().encodeToByteArray()) }
            }
            when (val status = connection.responseCode) {
                204 -> JSONObject()
                in 200..299 -> JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                else -> {
                    val failure = connection.errorStream?.bufferedReader()?.use { it.readText() }
                    // A missing or non-JSON error body makes JSONObject("") or getString throw, so
                    // detail is null and the fallback message is used.
                    val detail = runCatching { JSONObject(failure ?: "").getString("detail") }.getOrNull()
                    throw AccountHttpError(status, detail ?: "青苑账号服务暂不可用，请稍后重试")
                }
            }
        } finally {
            connection.disconnect()
        }
    }

/**
 * A missing id or name throws JSONException, which runAccountAction shows as the generic notice,
 * while a missing email becomes "".
 */
internal fun accountProfile(user: JSONObject) =
    SignedInAccount(user.getLong("id"), user.getString("name"), user.optString("email"))

internal fun json(vararg fields: Pair<String, Any?>) = JSONObject().apply { fields.forEach { (name, value) -> put(name, value) } }

/*
 * Renders the account page, which shows one of three views: the signed-in name and email with a
 * sign-out button when model.profile is set, or else a QQ-mail code login or a staff
 * username/password login, switched by a saved flag. Field text is held in this composable, and
 * the buttons hand it to AccountModel methods. While the model's pending flag is set, every action
 * button is disabled, and the model's notice text is shown at the bottom. A resend cooldown is
 * stored as an elapsedRealtime deadline, and an effect keeps a current-time value ticking until
 * that deadline passes.
 */
package com.calnevan.qingyuan

import android.os.SystemClock
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

@Composable
fun AccountScreen(model: AccountModel, back: () -> Unit) {
    val profile = model.profile
    var staff by rememberSaveable { mutableStateOf(false) }
    var email by rememberSaveable { mutableStateOf("") }
    // The code and password use plain remember rather than rememberSaveable, so they are not
    // restored after the activity is recreated.
    var code by remember { mutableStateOf("") }
    var username by rememberSaveable { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    // Cooldown deadline in elapsedRealtime milliseconds, where 0 means none. Since elapsedRealtime
    // is monotonic, changing the wall clock does not shorten or lengthen the wait.
    val nextSend = rememberSaveable { mutableLongStateOf(0L) }
    val now = remember { mutableLongStateOf(SystemClock.elapsedRealtime()) }

    // Restarts whenever the deadline changes and refreshes now every 500 ms, so the seconds label
    // updates. The loop ends once now reaches the deadline.
    LaunchedEffect(nextSend.longValue) {
        now.longValue = SystemClock.elapsedRealtime()
        while (now.longValue < nextSend.longValue) {
            delay(500)
            now.longValue = SystemClock.elapsedRealtime()
        }
    }
    // Once a profile appears, the typed code and password are cleared so they are not shown again
    // after signing out.
    LaunchedEffect(profile) { if (profile != null) { code = ""; password = "" } }

    // Rounds the remaining milliseconds up to whole seconds. For example, 59,001 ms left gives
    // (59001 + 999) / 1000 = 60, and 1 ms gives 1. Past the deadline the value is negative and is
    // clamped to 0, which re-enables sending.
    val countdown = ((nextSend.longValue - now.longValue + 999) / 1000).coerceAtLeast(0)
    val emailOk = email.trim().endsWith("@qq.com", true) && email.trim().substringBefore('@').isNotBlank()

    Column(Modifier.fillMaxSize().safeDrawingPadding()) {
        PageBar(if (profile == null) "登录青苑" else "青苑账号", back)
        Column(
            Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            if (profile != null) {
                Text(profile.displayName, style = MaterialTheme.typography.titleLarge)
                if (profile.email.isNotBlank()) Text(profile.email)
                Button(model::signOut, enabled = !model.pending) { Text("退出登录") }
            } else if (staff) {
                OutlinedTextField(
                    username,
                    { username = it },
                    Modifier.fillMaxWidth(),
                    label = { Text("放课老师账号") },
                    singleLine = true,
                )
                OutlinedTextField(
                    password,
                    { password = it },
                    Modifier.fillMaxWidth(),
                    label = { Text("密码") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true,
                )
                Button(
                    { model.staffLogin(username, password) },
                    enabled = !model.pending && username.isNotBlank() && password.isNotBlank(),
                ) { Text("继续") }
                // Returning to email login clears the password but keeps the username.
                TextButton({ staff = false; password = "" }) { Text("返回邮箱登录") }
            } else {
                OutlinedTextField(
                    email,
                    { email = it },
                    Modifier.fillMaxWidth(),
                    label = { Text("QQ 邮箱") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                    singleLine = true,
                )
                OutlinedTextField(
                    code,
                    // Only accept input of at most six ASCII digits; anything else is ignored.
                    { if (it.length <= 6 && it.all { c -> c in '0'..'9' }) code = it },
                    Modifier.fillMaxWidth(),
                    label = { Text("6 位验证码") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    singleLine = true,
                )
                // The 60-second cooldown starts only when sendCode invokes the callback it is
                // given, not merely when the button is pressed.
                TextButton(
                    { model.sendCode(email) { nextSend.longValue = SystemClock.elapsedRealtime() + 60_000 } },
                    enabled = !model.pending && emailOk && countdown == 0L,
                ) { Text(if (countdown == 0L) "发送验证码" else "${countdown} 秒后可重发") }
                // Because the code field's filter admits only digits, a length of exactly 6 means
                // a complete numeric code.
                Button(
                    { model.verify(email, code) },
                    enabled = !model.pending && emailOk && code.length == 6,
                ) { Text("登录 / 注册") }
                TextButton({ staff = true }) { Text("放课老师") }
            }
            // Shown for as long as the model reports an operation in progress.
            if (model.pending) Text("正在处理…", style = MaterialTheme.typography.bodyMedium)
            if (model.notice.isNotBlank()) Text(model.notice, style = MaterialTheme.typography.bodySmall)
        }
    }
}

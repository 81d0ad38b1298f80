/*
 * Keeps fixed Compose content as singleton lambdas: captions and field labels for an account
 * screen's login and logout controls, two empty content blocks for campus components, and a "关闭"
 * (close) caption for a wall screen. Each lambda is built once when its object initialises, and
 * accessor functions return the stored field as is, so repeated calls give back the same instance.
 * Lambdas with a RowScope receiver fit row-shaped slots such as Material 3 button content, while
 * the plain ones fit label-style slots.
 */
package com.calnevan.qingyuan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.g0
import androidx.compose.material3.l0
import androidx.compose.runtime.g
import androidx.compose.runtime.h
import androidx.compose.runtime.internal.b
import kotlin.jvm.functions.d

internal object ComposableSingletons {

    internal object AccountScreenKt {

        private var logoutButtonLambda: @Composable RowScope.() -> Unit = {
            Text("退出登录")
        }

        /**
         * Label meaning "administrator account"; the next field labels the administrator password.
         */
        private var adminAccountLabelLambda: @Composable () -> Unit = {
            Text("管理员账号")
        }

        private var adminPasswordLabelLambda: @Composable () -> Unit = {
            Text("管理员密码")
        }

        private var loginButtonLambda: @Composable RowScope.() -> Unit = {
            Text("登录")
        }

        /**
         * Caption meaning "log in with QQ email"; the two plain lambdas after it label the email
         * field and the six-digit verification code field.
         */
        private var qqEmailLoginButtonLambda: @Composable RowScope.() -> Unit = {
            Text("用 QQ 邮箱登录")
        }

        private var qqEmailLabelLambda: @Composable () -> Unit = {
            Text("QQ 邮箱")
        }

        private var sixDigitCodeLabelLambda: @Composable () -> Unit = {
            Text("六位验证码")
        }

        private var loginRegisterButtonLambda: @Composable RowScope.() -> Unit = {
            Text("登录 / 注册")
        }

        private var adminLoginButtonLambda: @Composable RowScope.() -> Unit = {
            Text("使用管理员账号登录")
        }

        /**
         * Each getter only returns its private field, so callers cannot replace the shared lambda.
         */
        fun `getLambda$_1355037329$app`(): @Composable () -> Unit = qqEmailLabelLambda

        fun `getLambda$_559708507$app`(): @Composable RowScope.() -> Unit = loginButtonLambda

        fun `getLambda$_982162097$app`(): @Composable () -> Unit = adminAccountLabelLambda

        fun `getLambda$1435233596$app`(): @Composable RowScope.() -> Unit = logoutButtonLambda

        fun `getLambda$1848377797$app`(): @Composable RowScope.() -> Unit = loginRegisterButtonLambda

        fun `getLambda$2012922290$app`(): @Composable RowScope.() -> Unit = qqEmailLoginButtonLambda

        fun `getLambda$403563494$app`(): @Composable () -> Unit = sixDigitCodeLabelLambda

        fun `getLambda$580218950$app`(): @Composable () -> Unit = adminPasswordLabelLambda

        fun `getLambda$670366985$app`(): @Composable RowScope.() -> Unit = adminLoginButtonLambda
    }

    internal object CampusComponentsKt {

        // Empty composable content
        private var campusComponentsLambda1: @Composable () -> Unit = {
        }

        // Empty composable content
        private var campusComponentsLambda2: @Composable () -> Unit = {
        }

        /**
         * Both getters hand out content that emits nothing, for slots that must be filled but stay
         * blank.
         */
        fun `getLambda$_1463234822$app`(): @Composable () -> Unit = campusComponentsLambda1

        fun `getLambda$_247322022$app`(): @Composable () -> Unit = campusComponentsLambda2
    }
}

internal object `ComposableSingletons$WallScreenKt` {
    /**
     * The first argument is ignored; only composer and changed decide what the body does.
     */
    internal var `lambda$305293379`: d<g0, g, Int, Unit> = b.b(305293379, false) { _: g0, composer: g, changed: Int ->
        h.d(composer, "C133@6322L10:WallScreen.kt#pl5njn")
        // The condition is false only when changed has bit 4 set and bit 0 clear: changed = 16
        // gives 16 and 17 = 16, so it is false, while changed = 17 gives 17, so it is true.
        if (composer.i((changed and 17) != 16, changed and 1)) {
            if (h.c()) {
                h.h(305293379, changed, -1, "com.calnevan.qingyuan.ComposableSingletons\$WallScreenKt.lambda\$305293379.<anonymous> (WallScreen.kt:133)")
            }
            // Emits the caption "关闭" (close), with every other argument left at null, zero or
            // false.
            l0.b(
                "关闭",
                null,
                0L,
                null,
                0L,
                null,
                null,
                null,
                0L,
                null,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                null,
                composer,
                6,
                0,
                262142,
            )
            if (h.c()) {
                h.g()
            }
        } else {
            // Runs only when the condition above is false, so no caption is emitted on that pass.
            composer.f()
        }
        Unit
    }
        /**
         * Readable from outside, but assignable only inside this object.
         */
        private set
}

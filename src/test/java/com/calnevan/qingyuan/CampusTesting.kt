package com.calnevan.qingyuan

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.lifecycle.ViewModelProvider
import com.calnevan.qingyuan.stubs.AndroidKeyStoreStub
import com.calnevan.qingyuan.stubs.CampusStub

// Points the app at the stand-ins on this machine before MainActivity starts.
fun startStandIns() {
    CampusStub.start()
    CampusStub.reset()
    AndroidKeyStoreStub.install()
    // Robolectric keeps androidx statics from test to test: the cached AndroidViewModelFactory
    // would build this test's view models on the previous test's Application (and its database).
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .apply { isAccessible = true }.set(null, null)
}

// The activity's own view models, as CampusApp gets them.
val AndroidComposeTestRule<*, out ComponentActivity>.model: CampusModel
    get() = ViewModelProvider(activity)[CampusModel::class.java]

val AndroidComposeTestRule<*, out ComponentActivity>.accounts: AccountModel
    get() = ViewModelProvider(activity)[AccountModel::class.java]

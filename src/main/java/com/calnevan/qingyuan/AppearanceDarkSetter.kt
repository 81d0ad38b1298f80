/*
 * Adapts a Boolean callback so each call forwards its flag to model.setDark.
 */
package com.calnevan.qingyuan

internal class AppearanceDarkSetter(
    private val model: CampusModel,
) : (Boolean) -> Unit {
    override fun invoke(dark: Boolean) {
        model.setDark(dark)
    }
}

/*
 * Wraps model.load as a no-argument function object that calls it on each invocation.
 */
package com.calnevan.qingyuan

private class ModelLoadAction(private val model: CampusModel) : () -> Unit {
    override fun invoke() {
        model.load()
    }
}

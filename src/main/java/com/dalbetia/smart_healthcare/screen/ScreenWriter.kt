/*
 * Wraps a string consumer and passes each string to it unchanged.
 */
package com.dalbetia.smart_healthcare.screen

internal class ScreenWriter(private val write: (String) -> Unit) : (String) -> Unit {
    override fun invoke(it: String) {
        write(it)
    }
}

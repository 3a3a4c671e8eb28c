/*
 * Wraps a given lambda so that invoking this object simply runs it.
 */
package com.dalbetia.smart_healthcare.screen

class FullScreenAction(private val fullScreen: () -> Unit) : () -> Unit {
    override fun invoke() = fullScreen()
}

/*
 * An empty dismiss callback, so BaseDialog ignores outside taps and back presses.
 */
package com.dalbetia.smart_healthcare

object BaseDialogDismiss : () -> Unit {
    override fun invoke() {
    }
}

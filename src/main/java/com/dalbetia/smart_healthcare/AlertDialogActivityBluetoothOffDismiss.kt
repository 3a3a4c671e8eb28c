/*
 * A no-op callback: invoking this singleton does nothing at all.
 */
package com.dalbetia.smart_healthcare

internal object AlertDialogActivityBluetoothOffDismiss : () -> Unit {
    override fun invoke() = Unit
}

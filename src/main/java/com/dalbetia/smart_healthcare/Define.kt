package com.dalbetia.smart_healthcare

/**
 * Popup types that App.showDialog hands to AlertDialogActivity in its "type" extra.
 */
object Define {
    const val POPUP_BLUETOOTH_OFF = 1
}

/*
 * A click callback that binds a popup code to AlertDialogActivity.close.
 */
package com.dalbetia.smart_healthcare

class CloseDialogAction(private val activity: AlertDialogActivity, private val type: Int) :
    (() -> Unit) {

    override fun invoke() {
        activity.close(type)
    }
}

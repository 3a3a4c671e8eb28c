/*
 * Callback for choosing an option in a settings popup. It previews a sound for popups 1 and 2,
 * then records the choice.
 */
package com.dalbetia.smart_healthcare.screen

import androidx.compose.runtime.MutableIntState
import com.dalbetia.smart_healthcare.App

internal class FunctionSettingSelectSound(
    private val popupIndex: Int,
    private val index: Int,
    private val selectedIndex: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        if (popupIndex == 1) {
            App.instance.startSound(index)
        } else if (popupIndex == 2) {
            // Popup 2 adds 3 to the index, so its option 0 plays sound 3. Other popups play
            // nothing.
            App.instance.startSound(index + 3)
        }
        selectedIndex.value = index
    }
}

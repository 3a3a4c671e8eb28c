/*
 * Maps an index to its item's key through the supplied function.
 */
package com.dalbetia.smart_healthcare.screen

class ItemKeyLookup(private val key: (Any?) -> Any, private val items: List<Any?>) :
    (Int) -> Any {
    override fun invoke(i: Int): Any {
        return key(items[i])
    }
}

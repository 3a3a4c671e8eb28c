/*
 * Maps an index to its item's content type through the supplied function.
 */
package com.dalbetia.smart_healthcare.screen

class ItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<Any?>) :
    (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }
}

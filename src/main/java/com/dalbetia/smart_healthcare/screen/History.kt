/*
 * Holds one history record: a date and title as strings, plus raw bytes.
 */
package com.dalbetia.smart_healthcare.screen

/**
 * Generated equals and hashCode compare list by array identity, not by its contents.
 */
data class History(
    val date:String,
    val title:String,
    val list:ByteArray
)

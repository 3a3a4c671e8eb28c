/*
 * Pairs a non-null address string with a name that may be null.
 */
package com.dalbetia.smart_healthcare.screen

data class Device(val name: String?, val address: String)

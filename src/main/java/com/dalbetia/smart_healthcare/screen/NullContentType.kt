/*
 * A content-type function that ignores its item and always returns null.
 */
package com.dalbetia.smart_healthcare.screen

private val NullContentType = { _: Any? -> null }

/*
 * Formats byte arrays for display and decodes two bytes as a signed 16-bit value.
 */
@file:JvmName("BluetoothLeServiceKt")

package com.dalbetia.smart_healthcare

import java.nio.ByteBuffer

/**
 * For example, bytes 0x0A and 0xFF give "0a ff".
 */
fun ByteArray.toHex(): String = joinToString(separator = " ") { "%02x".format(it) }

/**
 * Bytes are read as unsigned, so -1 prints as 255.
 */
fun ByteArray.toDecimalString(): String = joinToString(separator = " ") { it.toUByte().toString() }

/**
 * Reads big-endian with byte1 as the high byte: 0x01, 0x02 gives 258, and 0xFF, 0xFF gives -1.
 */
fun parsingValue(byte1: Byte, byte2: Byte): Short {
    val bytes = byteArrayOf(byte1, byte2)
    val buffer = ByteBuffer.wrap(bytes)
    return buffer.short
}

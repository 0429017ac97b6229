package consent.tcstring

import app.log.Timestamp

/**
 * A bit buffer over a byte array, most significant bit first: the TC string segments are read
 * from and written into it.
 */
class BitReader(private val bytes: ByteArray) {

    fun getBoolean(offset: Int): Boolean =
        offset / 8 < bytes.size && (bytes[offset / 8].toInt() shr (7 - offset % 8)) and 1 == 1

    /** Reads length bits from offset as an unsigned number; bits past the end read as 0. */
    fun getInt(offset: Int, length: Int): Int = getLong(offset, length).toInt()

    private fun getLong(offset: Int, length: Int): Long {
        var value = 0L
        for (i in 0 until length) value = (value shl 1) or (if (getBoolean(offset + i)) 1L else 0L)
        return value
    }

    fun setBit(offset: Int) {
        bytes[offset / 8] = (bytes[offset / 8].toInt() or (1 shl (7 - offset % 8))).toByte()
    }

    fun clearBit(offset: Int) {
        bytes[offset / 8] = (bytes[offset / 8].toInt() and (1 shl (7 - offset % 8)).inv()).toByte()
    }

    /** Writes the low length bits of value at offset. */
    fun writeInt(offset: Int, length: Int, value: Int) = writeLong(offset, length, value.toLong())

    private fun writeLong(offset: Int, length: Int, value: Long) {
        for (i in 0 until length) {
            if ((value shr (length - 1 - i)) and 1L == 1L) setBit(offset + i) else clearBit(offset + i)
        }
    }

    /** Letters as 6-bit numbers, 'A' = 0: 12 bits hold a two-letter code such as a language. */
    fun getSixBitString(offset: Int, length: Int): String =
        (0 until length / 6).map { 'A' + getInt(offset + it * 6, 6) }.joinToString("")

    fun writeString(offset: Int, length: Int, value: String?) {
        val letters = value.orEmpty().uppercase()
        for (i in 0 until length / 6) {
            val c = letters.getOrNull(i)
            writeInt(offset + i * 6, 6, if (c != null && c in 'A'..'Z') c - 'A' else 0)
        }
    }

    /** Timestamps are stored as deciseconds since the epoch. */
    fun getInstantFromEpochDeciseconds(offset: Int, length: Int): Timestamp =
        Timestamp.fromMillis(getLong(offset, length) * 100)

    fun writeTimestamp(offset: Int, length: Int, timestamp: Timestamp) =
        writeLong(offset, length, timestamp.timeMillis / 100)

    fun toByteArray(): ByteArray = bytes
}

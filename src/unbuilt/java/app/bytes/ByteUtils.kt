/*
 * Provides hex digit parsing, the lowercase digit table and a strict UTF-8 scanner. The scanner
 * decodes whole sequences into code points and rejects malformed, overlong, surrogate and
 * out-of-range forms as well as most control characters. It counts UTF-16 chars rather than bytes
 * and stops once the requested number of code points is reached.
 */
package app.bytes

import mb.f_2
import mb.i_2

object ByteUtils {
    private val HEX_DIGITS = charArrayOf(
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    )

    fun utf8Prefix(bytes: ByteArray, length: Int): Int {
        return validUtf8Prefix(bytes, length)
    }

    fun hexDigitToInt(d: Char): Int {
        return parseHexDigit(d)
    }

    private fun isContinuation(b: Int): Boolean {
        // Masking keeps the top two bits, so the sign-extended 0xA9 (-87) gives 0x80 and passes,
        // while 0xC3 gives 0xC0 and fails.
        return (b and 0xC0) == 0x80
    }

    // ISO control characters other than '\n' and '\r', and the replacement character
    private fun isRejected(cp: Int): Boolean {
        return ((cp in 0..9) || (cp in 11..12) || (cp in 14..31) || (cp in 127..159))
                || cp == 0xFFFD
    }

    // A malformed sequence is only accepted when the requested code point count was already reached
    private fun decodeFail(acceptedBytes: Int, codePoints: Int, length: Int): Int {
        return if (codePoints == length) acceptedBytes else -1
    }

    /**
     * Each code point below 0x10000 adds one to acceptedBytes and each one above adds two, so the
     * result is a UTF-16 length, not a byte count. Running out of bytes between sequences returns
     * the total so far.
     */
    private fun validUtf8Prefix(s: ByteArray, length: Int): Int {
        var i = 0
        var acceptedBytes = 0
        var codePoints = 0

        while (i < s.size) {
            // Bytes are signed, so b0 >= 0 means ASCII. For lead bytes the sign bits fill in on
            // shr: 0xC3 is -61, and -61 shr 5 is -2.
            val b0 = s[i].toInt()
            val seq: Int
            val cp: Int
            when {
                b0 >= 0 -> {
                    seq = 1
                    cp = b0
                }

                (b0 shr 5) == -2 -> {
                    // 110xxxxx
                    seq = 2
                    if (i + 1 >= s.size) return decodeFail(acceptedBytes, codePoints, length)
                    val b1 = s[i + 1].toInt()
                    if (!isContinuation(b1)) return decodeFail(acceptedBytes, codePoints, length)
                    // The xor clears the sign extension and the marker bits. For C3 A9, 0xFFFFF0C0
                    // xor 0xFFFFFFA9 is 0xF69, and xor 0xF80 gives 0xE9.
                    cp = (b0 shl 6) xor b1 xor 0xF80
                    if (cp < 0x80) return decodeFail(acceptedBytes, codePoints, length) // overlong
                }

                (b0 shr 4) == -2 -> {
                    // 1110xxxx
                    seq = 3
                    if (i + 2 >= s.size) return decodeFail(acceptedBytes, codePoints, length)
                    val b1 = s[i + 1].toInt()
                    val b2 = s[i + 2].toInt()
                    if (!isContinuation(b1) || !isContinuation(b2)) return decodeFail(
                        acceptedBytes,
                        codePoints,
                        length
                    )
                    cp = (b0 shl 12) xor (b1 shl 6) xor b2 xor -0x1E080
                    if (cp < 0x800) return decodeFail(acceptedBytes, codePoints, length) // overlong
                    if (cp in 0xD800..0xDFFF) return decodeFail(
                        acceptedBytes,
                        codePoints,
                        length
                    ) // surrogate
                }

                (b0 shr 3) == -2 -> {
                    // 11110xxx
                    seq = 4
                    if (i + 3 >= s.size) return decodeFail(acceptedBytes, codePoints, length)
                    val b1 = s[i + 1].toInt()
                    val b2 = s[i + 2].toInt()
                    val b3 = s[i + 3].toInt()
                    if (!isContinuation(b1) || !isContinuation(b2) || !isContinuation(b3)) {
                        return decodeFail(acceptedBytes, codePoints, length)
                    }
                    // Lead bytes F5..F7 yield values above 0x10FFFF here, which the next check
                    // catches.
                    cp = (b0 shl 18) xor (b1 shl 12) xor (b2 shl 6) xor b3 xor 0x381F80
                    if (cp > 0x10FFFF) return decodeFail(
                        acceptedBytes,
                        codePoints,
                        length
                    ) // > Character.MAX_CODE_POINT
                    if (cp in 0xD800..0xDFFF) return decodeFail(
                        acceptedBytes,
                        codePoints,
                        length
                    ) // surrogate
                    if (cp < 0x10000) return decodeFail(acceptedBytes, codePoints, length) // overlong
                }

                else -> return decodeFail(acceptedBytes, codePoints, length)
            }

            // This check runs before the new code point is screened, so a control character just
            // past the limit does not cause -1. With length 0 the result is always 0.
            if (codePoints == length) {
                return acceptedBytes
            }

            if (isRejected(cp)) {
                return -1
            } else {
                if (cp < Character.MIN_SUPPLEMENTARY_CODE_POINT) {
                    acceptedBytes += 1
                } else {
                    acceptedBytes += 2
                }
            }
            i += seq
            codePoints++
        }

        return acceptedBytes
    }

    fun writeTo(source: i_2, buffer: f_2, index: Int, length: Int) {
        buffer.write(source.n(), index, length)
    }

    /**
     * 'c' gives 0x63 - 0x61 + 10 = 12, and both cases map to the same value.
     */
    private fun parseHexDigit(c: Char): Int {
        if (c in '0'..'9') {
            return c.toInt() - '0'.toInt()
        } else if (c in 'a'..'f') {
            return c.toInt() - 'a'.toInt() + 10
        } else if (c in 'A'..'F') {
            return c.toInt() - 'A'.toInt() + 10
        } else {
            throw IllegalArgumentException("Unexpected hex digit: $c")
        }
    }

    /**
     * The table itself is returned, indexed by digit value 0..15.
     */
    fun getHexDigits(): CharArray {
        return HEX_DIGITS
    }
}

/*
 * Provides a binary search over a sorted IntArray and a lookup that turns its result into an
 * index.
 */
package app.bytes

import mb.z_2

object SegmentIndex {
    fun binarySearchInts(array: IntArray, value: Int, fromIndex: Int, toIndex: Int): Int {
        var low = fromIndex
        var high = toIndex - 1

        while (low <= high) {
            val mid = (low + high) ushr 1
            val midValue = array[mid]

            if (midValue < value) {
                low = mid + 1
            } else if (midValue > value) {
                high = mid - 1
            } else {
                return mid // value found
            }
        }
        return -(low + 1)  // value not found.
    }

    fun segmentIndex(source: z_2, pos: Int): Int {
        var result = binarySearchInts(source.I(), pos + 1, 0, source.J().size)
        // inv turns a miss, -(low+1), into the insertion point low. For example, searching 5 in
        // [3, 7] returns -2, which becomes 1.
        result = if (result < 0) result.inv() else result
        return result
    }
}

/*
 * Lets Room keep a list of integers in one column as JSON text and turn it back into a list.
 */
package app.consent2

import androidx.room.TypeConverter
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class IntListConverter {
    @TypeConverter
    fun fromIntList(list: List<Int>?): String = Json { d(true) }.encodeToString(list)

    @TypeConverter
    fun toIntList(value: String?): List<Int>? = value?.let { Json { d(true) }.decodeFromString(it) }
}

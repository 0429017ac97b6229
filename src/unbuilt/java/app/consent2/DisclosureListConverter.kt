/*
 * Lets Room store a list of disclosures as a JSON string and read it back. A null column reads
 * back as a null list.
 */
package app.consent2

import androidx.room.TypeConverter
import com.selmemex.mobilesdk.model.Disclosure
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class DisclosureListConverter {
    @TypeConverter
    fun fromDisclosures(list: List<Disclosure>?): String = Json { d(true) }.encodeToString(list)

    @TypeConverter
    fun toDisclosures(value: String?): List<Disclosure>? = value?.let { Json { d(true) }.decodeFromString(it) }
}

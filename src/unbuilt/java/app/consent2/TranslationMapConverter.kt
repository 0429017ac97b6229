/*
 * Stores a map of translations keyed by string as a JSON object string for Room and decodes it
 * back. Null columns give null.
 */
package app.consent2

import androidx.room.TypeConverter
import com.selmemex.mobilesdk.model.Translation
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TranslationMapConverter {
    @TypeConverter
    fun fromTranslations(map: Map<String, Translation>?): String = Json { d(true) }.encodeToString(map)

    @TypeConverter
    fun toTranslations(value: String?): Map<String, Translation>? = value?.let { Json { d(true) }.decodeFromString(it) }
}

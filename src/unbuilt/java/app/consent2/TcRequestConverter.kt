/*
 * Converts a TC string data request to JSON text for Room and back. A null request is kept as a
 * null column rather than as text.
 */
package app.consent2

import androidx.room.TypeConverter
import com.selmemex.mobilesdk.model.TCStringDataRequest
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TcRequestConverter {
    @TypeConverter
    fun toRequest(value: String?): TCStringDataRequest? = value?.let { Json { d(true) }.decodeFromString(it) }

    @TypeConverter
    fun fromRequest(request: TCStringDataRequest?): String? = request?.let { Json { d(true) }.encodeToString(it) }
}

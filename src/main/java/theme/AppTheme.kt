/*
 * The app's Compose theme: Material 3 light colours with the app's primary colour, used by the
 * Compose screens (FAQ and feedback, our apps).
 */
package theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import com.jaldavia.app.R

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(primary = colorResource(R.color.colorPrimary), onPrimary = Color.White),
        content = content
    )
}

/*
 * The body of the FAQ and feedback screen: a short introduction and one button for each action
 * (FAQ, feedback, contact us). It only reports taps; the activity runs the actions.
 */
package ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.jaldavia.app.R

@Composable
fun FaqAndFeedbackContent(
    alternateTitle: Boolean,
    onFaq: () -> Unit,
    onFeedback: () -> Unit,
    onContactUs: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // The alternate title names the screen "help", so the introduction follows it.
        Text(stringResource(if (alternateTitle) R.string.faq_intro_alternate else R.string.faq_intro))
        Button(onClick = onFaq, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.faq_button)) }
        Button(onClick = onFeedback, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.feedback_button)) }
        Button(onClick = onContactUs, modifier = Modifier.fillMaxWidth()) { Text(stringResource(R.string.contact_us_button)) }
    }
}

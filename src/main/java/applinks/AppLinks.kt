/*
 * The list of the maker's other apps: a name and a line of description each; a tap hands the
 * app's store URL to the callback. The entries are the string arrays our_apps_names,
 * our_apps_descriptions and our_apps_urls, index by index.
 */
package applinks

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.jaldavia.app.R

@Composable
fun AppLinks(onOpen: (String) -> Unit) {
    val names = stringArrayResource(R.array.our_apps_names)
    val descriptions = stringArrayResource(R.array.our_apps_descriptions)
    val urls = stringArrayResource(R.array.our_apps_urls)
    LazyColumn {
        itemsIndexed(names) { i, name ->
            Column(Modifier.fillMaxWidth().clickable { onOpen(urls[i]) }.padding(16.dp)) {
                Text(name, fontWeight = FontWeight.Bold)
                Text(descriptions[i])
            }
            HorizontalDivider()
        }
    }
}

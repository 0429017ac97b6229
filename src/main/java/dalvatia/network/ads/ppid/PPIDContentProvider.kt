/*
 * Exposes a stored PPID string to other apps through a read-only content provider. onCreate opens
 * a private preferences file. For the one URI it matches, query returns the saved value as a
 * one-column, one-row cursor. Every write method does nothing.
 */
package dalvatia.network.ads.ppid

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.SharedPreferences
import android.content.UriMatcher
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

class PPIDContentProvider : ContentProvider() {
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Lazy so the package name is read from the context at first query, not when the provider
     * object is built and has no context yet.
     */
    private val uriMatcher by lazy { buildUriMatcher() }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        // Any other path or authority gets null rather than an empty cursor.
        return if (uriMatcher.match(uri) == CODE_PPID) {
            MatrixCursor(
                arrayOf(TABLE_NAME),
            ).apply {
                // The cell holds null when nothing is saved under KEY_PPID, so callers still get
                // one row.
                addRow(
                    arrayOf(
                        sharedPreferences.getString(KEY_PPID, null)
                    )
                )
            }
        } else null
    }

    /**
     * Writes are refused: insert returns no URI, and update and delete report zero rows, so the
     * provider cannot change the stored value.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun getType(uri: Uri): String? {
        return null
    }


    override fun onCreate(): Boolean {
        // The preferences file is named after TABLE_NAME; query relies on this having run, since
        // sharedPreferences is lateinit.
        sharedPreferences = appContext.getSharedPreferences(TABLE_NAME, Context.MODE_PRIVATE)
        return true
    }

    /**
     * Throws IllegalStateException with this message while the provider has no context.
     */
    private val appContext: Context
        get() = checkNotNull(context) {
            "Cannot find context from the provider."
        }.applicationContext

    private fun buildUriMatcher(): UriMatcher {
        return UriMatcher(UriMatcher.NO_MATCH).apply {
            addURI("dalvatia.network.ads.ppid.provider." + appContext.packageName, TABLE_NAME, CODE_PPID)
        }
    }

    companion object {
        private const val TABLE_NAME = "ppid"
        private const val CODE_PPID = 100
        private const val KEY_PPID = "dalvatia.network.ads.ppid"
    }
}

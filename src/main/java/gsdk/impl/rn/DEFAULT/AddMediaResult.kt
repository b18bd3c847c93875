/*
 * Bundles a content resolver, the values describing a media entry, and that entry's URI, which may
 * be null.
 */
package gsdk.impl.rn.DEFAULT

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri

data class AddMediaResult(
    val contentResolver: ContentResolver,
    val contentValues: ContentValues,
    val uri: Uri?,
)

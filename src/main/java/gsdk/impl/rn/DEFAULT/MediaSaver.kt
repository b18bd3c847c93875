/*
 * Saves a file into the shared MediaStore. The top-level functions are exposed to Java as
 * MediaSaver. insertMedia adds a row with the display name, a MIME type taken from the extension
 * and IS_PENDING. saveFile then writes the source into that row's URI, deletes the row if the copy
 * fails, and otherwise clears IS_PENDING and reads back the DATA path. AddMediaResult carries the
 * resolver, the ContentValues and the URI between the steps, and clearPending reuses those same
 * ContentValues.
 */
@file:JvmName("MediaSaver")

package gsdk.impl.rn.DEFAULT

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import android.webkit.MimeTypeMap
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import timber.log.Timber

/**
 * Copies srcFile into a new MediaStore entry and returns its DATA path. Returns null if the insert
 * gave no URI. A copy failure is logged, not rethrown; the entry is deleted and null is returned.
 */
fun saveFile(
    context: Context,
    srcFile: File,
    mimeType: MediaMimeType,
    displayName: String,
    isPending: Boolean,
): String? {
    val mediaResult = insertMedia(displayName, mimeType, isPending, context)
    Log.d("saveMediaFileToPublic", "url:" + mediaResult.uri)

    return if (mediaResult.uri != null) {
        var copied = false
        // If openFileDescriptor returns null, the pfd!! throws inside the try, so it counts as a
        // failed copy and the row is deleted.
        mediaResult.contentResolver.openFileDescriptor(mediaResult.uri, "w", null).use { pfd ->
            try {
                FileInputStream(srcFile).use { fis ->
                    FileOutputStream(pfd!!.fileDescriptor).use { fos ->
                        fis.copyTo(fos, 2048)
                    }
                }
                // This is set only after both streams have closed, so an error while closing also
                // counts as a failure.
                copied = true
            } catch (e: Exception) {
                Timber.e("save file failed: $e")
            }
        }
        if (!copied) {
            // Deleting the row means a failed save leaves no empty or pending entry behind.
            mediaResult.contentResolver.delete(mediaResult.uri, null, null)
            return null
        }

        // IS_PENDING is cleared after every successful copy, even when isPending was false.
        clearPending(mediaResult.contentValues, mediaResult.contentResolver, mediaResult.uri)
        val file = queryDataPath(mediaResult.uri, mediaResult.contentResolver)
        Log.i("saveMediaFileToPublic", "file:" + file)
        file
    } else {
        null
    }
}

private fun clearPending(
    values: ContentValues,
    resolver: ContentResolver,
    uri: Uri
) {
    // The values are cleared so the update sends only IS_PENDING and not the name and MIME type
    // again.
    values.clear()
    values.put(MediaStore.Images.Media.IS_PENDING, 0)
    resolver.update(uri, values, null, null)
}

fun insertMedia(
    displayName: String,
    mimeType: MediaMimeType,
    isPending: Boolean,
    context: Context
): AddMediaResult {
    val values = ContentValues()
    val contentResolver = context.contentResolver
    // The Images column constants share their names with MediaColumns, so the same keys work for
    // video rows too.
    values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
    // For example, "clip.mp4" gives extension "mp4" and "video/mp4". A name with no extension, or
    // an unknown one, stores null.
    values.put(MediaStore.Images.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(displayName).extension))
    values.put(
        MediaStore.Images.Media.IS_PENDING,
        if (isPending) 1 else 0
    )

    // The kind selects only the collection on the primary external volume; the wildcard value is
    // not used here.
    val mediaContentUri = when (mimeType) {
        MediaMimeType.MIME_TYPE_IMAGE -> {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        }
        MediaMimeType.MIME_TYPE_VIDEO -> {
            MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
        }
    }

    // insert can return null, and saveFile then returns null.
    val uri = contentResolver.insert(mediaContentUri, values)
    return AddMediaResult(contentResolver, values, uri)
}

fun queryDataPath(
    uri: Uri,
    resolver: ContentResolver
): String? {
    val proj = arrayOf(MediaStore.Images.ImageColumns.DATA)
    // If the query returns no cursor, the result is null.
    val cursor = resolver.query(uri, proj, null, null, null) ?: return null
    cursor.use {
        // The path is read from the first row of the cursor.
        it.moveToFirst()
        return it.getString(it.getColumnIndex(proj[0]))
    }
}

package gsdk.impl.rn.DEFAULT

/**
 * value is the wildcard MIME type written into MediaStore's MIME_TYPE column.
 */
enum class MediaMimeType(private val value: String) {
    MIME_TYPE_IMAGE("image/*"),
    MIME_TYPE_VIDEO("video/*");

    fun getValue():String = this.value
}

package gsdk.impl.rn.DEFAULT

/**
 * value is the kind's wildcard MIME type; MediaSaver picks the MediaStore collection by the kind
 * and writes the saved file's own MIME type into MIME_TYPE.
 */
enum class MediaMimeType(private val value: String) {
    MIME_TYPE_IMAGE("image/*"),
    MIME_TYPE_VIDEO("video/*");

    fun getValue():String = this.value
}

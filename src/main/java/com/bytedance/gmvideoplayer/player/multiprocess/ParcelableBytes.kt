/*
 * Wraps a byte buffer for binder transfer in which size may be smaller than the buffer, so only
 * the first size bytes are written.
 */
package com.bytedance.gmvideoplayer.player.multiprocess

import android.os.Parcel
import android.os.Parcelable

class ParcelableBytes(byteArray: ByteArray) : Parcelable {

    val bytes: ByteArray = byteArray
    var size: Int = byteArray.size

    constructor(size: Int) : this(ByteArray(size))

    /**
     * Parcel.readByteArray requires the destination length to equal the written length, which
     * holds because the array is allocated with exactly the size read just before.
     */
    constructor(parcel: Parcel) : this(parcel.readInt()) {
        parcel.readByteArray(bytes)
    }

    override fun writeToParcel(dest: Parcel?, flags: Int) {
        dest?.writeInt(size)
        dest?.writeByteArray(bytes, 0, size)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ParcelableBytes> {
        override fun createFromParcel(parcel: Parcel): ParcelableBytes {
            return ParcelableBytes(parcel)
        }

        override fun newArray(size: Int): Array<ParcelableBytes?> {
            return arrayOfNulls(size)
        }
    }
}

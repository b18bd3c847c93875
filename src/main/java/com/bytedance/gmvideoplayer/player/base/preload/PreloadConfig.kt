/*
 * Carries the preload cache directory and size limit across processes as a Parcelable. The parcel
 * constructor must read the fields in the same order writeToParcel writes them: the string first,
 * then the int.
 */
package com.bytedance.gmvideoplayer.player.base.preload

import android.os.Parcel
import android.os.Parcelable

class PreloadConfig(val cacheDirPath: String?, val maxCacheSize: Int) : Parcelable {
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cacheDirPath)
        parcel.writeInt(maxCacheSize)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PreloadConfig> {
        override fun createFromParcel(parcel: Parcel): PreloadConfig {
            return PreloadConfig(parcel)
        }

        override fun newArray(size: Int): Array<PreloadConfig?> {
            return arrayOfNulls(size)
        }
    }
}

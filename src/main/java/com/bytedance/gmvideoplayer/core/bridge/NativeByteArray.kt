/*
 * Copies bytes from native memory at a pointer into a Java array through JNI, and refuses reads
 * that would pass the declared size.
 */
package com.bytedance.gmvideoplayer.core.bridge

class NativeByteArray(
    private val nativePtr: Long,
    private val size: Int
) {

    /**
     * Read data from the native DataSource into the specified [ByteArray].
     */
    fun read(dst: ByteArray, readPos: Long, dstOffset: Int, readSize: Int) {
        // The range is checked before the native call, so an out-of-range request throws on the
        // Java side instead of reaching native memory.
        if (readPos + readSize > size) {
            throw IndexOutOfBoundsException("array size = $size, read position = $readPos, read size = $readSize")
        }
        nativeRead(nativePtr, dst, readPos, dstOffset, readSize)
    }

    private external fun nativeRead(ptr: Long, dst: ByteArray, readPos: Long, dstOffset: Int, readSize: Int)

    companion object {
        // The library is loaded when the class is initialised, so it is in place before any
        // nativeRead call.
        init {
            System.loadLibrary("vp_bridge")
        }
    }
}

package com.bytedance.game.showmaker.lib.common.util

import java.security.MessageDigest

object Md5Utils {
    /** Lower-case hex MD5 of the UTF-8 bytes of [text]; null if it cannot be computed. */
    @JvmStatic
    fun md5(text: String?): String? {
        if (text == null) return null
        return try {
            MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
                .joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            null
        }
    }
}

/*
 * Pairs a result code with a message; both fields are mutable.
 */
package com.bytedance.game.showmaker.lib.common.model

data class RemoteResult(var code: Int, var msg: String)

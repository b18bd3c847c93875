/*
 * Error code with a message that defaults to ProcessorErrorCode.toMsg for that code.
 */
package com.bytedance.game.geditor.model

import com.bytedance.game.geditor.api.ProcessorErrorCode

class ProcessorException(val code: Int, val msg: String = ProcessorErrorCode.toMsg(code)) : Throwable()  {
    override fun toString(): String {
        return "ProcessorException(code=$code, msg=$msg)"
    }
}

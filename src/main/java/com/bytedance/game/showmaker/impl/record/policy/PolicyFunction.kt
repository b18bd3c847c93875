/*
 * Contract for a policy that maps one input and optional extras to a result.
 */
package com.bytedance.game.showmaker.impl.record.policy

interface PolicyFunction<T, R> {
    fun apply(t: T, vararg args: Any?): R
}

/*
 * Contract for a policy that maps two inputs and optional extras to a result.
 */
package com.bytedance.game.showmaker.impl.record.policy

interface BiPolicyFunction<T, T2, R> {
    fun apply(t: T, t2: T2, vararg args: Any?): R
}

/*
 * Shared contract for the interceptors: each one exposes the mutable task it reports on.
 */
package com.bytedance.game.showmaker.lib.common.interceptor

interface TaskHolder<T> {

    var task: T

}

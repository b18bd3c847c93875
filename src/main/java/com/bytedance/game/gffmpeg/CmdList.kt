/*
 * Holds command-line arguments as a list of strings, built by chained append calls or by splitting
 * one string; toString rejoins them.
 */
package com.bytedance.game.gffmpeg

public class CmdList : ArrayList<String> {
    public override val size: Int get() {
        return super.size
    }

    public fun append(s: String): com.bytedance.game.gffmpeg.CmdList {
        add(s)
        return this
    }

    public override fun toString(): String {
        var s = StringBuilder()
        this.forEach {
            s.append(" ").append(it)
        }
        return s.toString()
    }

    // constructors
    constructor() : super()

    constructor(cmd: String) : super() {
        // Each single space is a separator, so "a  b" gives "a", "", "b".
        val a = cmd.split(" ".toRegex()).toTypedArray()
        this.addAll(listOf(*a))
    }
}

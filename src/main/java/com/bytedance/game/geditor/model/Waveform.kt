package com.bytedance.game.geditor.model

/**
 * Both shown subclasses compute amplitude*f(angularFrequency*x + phase) + slope*x + offset.
 */
abstract class Waveform(val amplitude: Double, val angularFrequency: Double, val phase: Double, val slope: Double, val offset: Double, val interval: Interval) {

    // return y
    abstract fun evaluate(x: Double): Double

    // return a composite waveform after integration
    abstract fun integrate(xl: Double, xr: Double): Waveform


}

/*
 * Evaluates A·cos(ωx+φ) + kx + c; with A=2, ω=0, φ=0, k=1, c=3, x=1 gives 6. Integrate returns
 * this same instance.
 */
package com.bytedance.game.geditor.model

import kotlin.math.cos

class CosineWave(amplitude: Double, angularFrequency: Double, phase: Double, slope: Double, offset: Double, interval: Interval) : Waveform(amplitude, angularFrequency, phase, slope, offset, interval) {
    override fun integrate(xl: Double, xr: Double): Waveform {
        return this
    }

    override fun evaluate(x: Double): Double {
        return amplitude * cos(angularFrequency * x + phase) + slope * x + offset
    }
}

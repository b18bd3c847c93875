/*
 * Evaluates A·sin(ωx+φ) + kx + c.
 */
package com.bytedance.game.geditor.model

import kotlin.math.cos
import kotlin.math.sin

class SineWave(amplitude: Double, angularFrequency: Double, phase: Double, slope: Double, offset: Double, interval: Interval) : Waveform(amplitude, angularFrequency, phase, slope, offset, interval) {
    /**
     * Amplitude becomes -A/ω and the old offset c becomes the slope; the new offset is xr +
     * A/ω·cos(ω·xl+φ) − c·xl, so the result at x = xl equals xr. ω of 0 gives infinite or NaN
     * coefficients.
     */
    override fun integrate(xl: Double, xr: Double): Waveform {
        // return CosineWave
        // y(x) = -1/w * cos(wx + b) + kx + c
        return CosineWave(-1 * this.amplitude / this.angularFrequency, this.angularFrequency, this.phase, this.offset, xr + this.amplitude / this.angularFrequency * cos(this.angularFrequency * xl + this.phase) - this.offset * xl, this.interval)
    }

    override fun evaluate(x: Double): Double {
        return amplitude * sin(angularFrequency * x + phase) + slope * x + offset
    }
}

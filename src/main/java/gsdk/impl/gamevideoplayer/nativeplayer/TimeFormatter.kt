/*
 * Formats a count of seconds as zero-padded minutes:seconds, dropping fractions.
 */
package gsdk.impl.gamevideoplayer.nativeplayer

object TimeFormatter {

    @JvmStatic
    fun formatTime(seconds: Double): String {
        // For example, 125.7 gives "02:05"; minutes do not wrap at 60, so 3700 gives "61:40".
        val minutes = (seconds / 60).toInt()
        val remainingSeconds = (seconds % 60).toInt()
        val formattedMinutes = String.format("%02d", minutes)
        val formattedSeconds = String.format("%02d", remainingSeconds)
        return "$formattedMinutes:$formattedSeconds"
    }
}

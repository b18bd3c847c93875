package gsdk.impl.gamevideoplayer.nativeplayer

/**
 * Declares an empty singleton object with no members or state.
 */
object PlayerSingleton

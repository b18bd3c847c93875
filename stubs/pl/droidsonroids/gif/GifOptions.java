// Stand-in for android-gif-drawable's GifOptions (pl.droidsonroids.gif): the served AAR's Java part
// only calls into its Android native library, which cannot load on this host. Decoding options;
// the editor passes the defaults.
package pl.droidsonroids.gif;

public class GifOptions {
    public GifOptions() {
    }
}

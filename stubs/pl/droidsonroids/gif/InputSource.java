// Stand-in for android-gif-drawable's InputSource (pl.droidsonroids.gif): the served AAR's Java part
// only calls into its Android native library, which cannot load on this host. Only the file source
// the editor uses.
package pl.droidsonroids.gif;

import java.io.File;
import java.io.IOException;

public abstract class InputSource {

    abstract GifInfoHandle open() throws IOException;

    public static class FileSource extends InputSource {
        private final String path;

        public FileSource(String filePath) {
            this.path = filePath;
        }

        public FileSource(File file) {
            this.path = file.getPath();
        }

        @Override
        GifInfoHandle open() throws IOException {
            return new GifInfoHandle(path);
        }
    }
}

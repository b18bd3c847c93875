// Stand-in for android-gif-drawable's GifInfoHandle (pl.droidsonroids.gif): the served AAR's Java
// part only calls into its Android native library, which cannot load on this host. Decodes every
// frame with the JDK's GIF reader, composing each frame over the previous one on the logical screen.
package pl.droidsonroids.gif;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

final class GifInfoHandle {
    private final List<int[]> frames = new ArrayList<>();
    private final List<Integer> durations = new ArrayList<>();
    private int width;
    private int height;

    GifInfoHandle(String path) throws IOException {
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReadersByFormatName("gif");
            if (readers == null || !readers.hasNext()) {
                throw new IOException("no GIF decoder for " + path);
            }
            ImageReader reader = readers.next();
            try {
                reader.setInput(in);
                int count = reader.getNumImages(true);
                BufferedImage screen = null;
                for (int i = 0; i < count; i++) {
                    BufferedImage frame = reader.read(i);
                    Node root = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
                    int left = 0;
                    int top = 0;
                    int delayMs = 100;
                    for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                        NamedNodeMap a = n.getAttributes();
                        if ("ImageDescriptor".equals(n.getNodeName())) {
                            left = Integer.parseInt(a.getNamedItem("imageLeftPosition").getNodeValue());
                            top = Integer.parseInt(a.getNamedItem("imageTopPosition").getNodeValue());
                        } else if ("GraphicControlExtension".equals(n.getNodeName())) {
                            delayMs = Integer.parseInt(a.getNamedItem("delayTime").getNodeValue()) * 10;
                        }
                    }
                    if (screen == null) {
                        int[] size = screenSize(reader.getStreamMetadata(), frame.getWidth() + left, frame.getHeight() + top);
                        width = size[0];
                        height = size[1];
                        screen = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    }
                    screen.getGraphics().drawImage(frame, left, top, null);
                    frames.add(screen.getRGB(0, 0, width, height, null, 0, width));
                    durations.add(delayMs);
                }
            } finally {
                reader.dispose();
            }
        }
        if (frames.isEmpty()) {
            throw new IOException("GIF has no frames: " + path);
        }
    }

    private static int[] screenSize(IIOMetadata stream, int fallbackWidth, int fallbackHeight) {
        if (stream != null) {
            Node root = stream.getAsTree("javax_imageio_gif_stream_1.0");
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if ("LogicalScreenDescriptor".equals(n.getNodeName())) {
                    NamedNodeMap a = n.getAttributes();
                    return new int[]{Integer.parseInt(a.getNamedItem("logicalScreenWidth").getNodeValue()),
                            Integer.parseInt(a.getNamedItem("logicalScreenHeight").getNodeValue())};
                }
            }
        }
        return new int[]{fallbackWidth, fallbackHeight};
    }

    int getDuration() {
        int total = 0;
        for (int d : durations) {
            total += d;
        }
        return total;
    }

    int getNumberOfFrames() {
        return frames.size();
    }

    int getFrameDuration(int index) {
        return durations.get(index);
    }

    int[] getFrame(int index) {
        return frames.get(index);
    }

    int getWidth() {
        return width;
    }

    int getHeight() {
        return height;
    }

    void recycle() {
        frames.clear();
    }
}

package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * Stand-in for the former com.sun.image.codec.jpeg.JPEGImageDecoder: reads JPEG with ImageIO.
 */
public class JPEGImageDecoder {

    private final InputStream src;

    JPEGImageDecoder(InputStream src) {
        this.src = src;
    }

    public BufferedImage decodeAsBufferedImage() throws IOException {
        // ImageIO.read also decodes PNG, GIF or BMP, which the JPEG-only decoder imitated here
        // refuses.
        BufferedImage image = ImageIO.read(src);
        if (image == null) {
            throw new IOException("Not a JPEG image");
        }
        return image;
    }
}

package com.sun.image.codec.jpeg;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the JDK's former com.sun.image.codec.jpeg API (gone since Java 7): hands JPEG
 * encoding and decoding on to javax.imageio.
 */
public class JPEGCodec {

    public static JPEGImageEncoder createJPEGEncoder(OutputStream dest) {
        return new JPEGImageEncoder(dest);
    }

    public static JPEGImageDecoder createJPEGDecoder(InputStream src) {
        return new JPEGImageDecoder(src);
    }
}

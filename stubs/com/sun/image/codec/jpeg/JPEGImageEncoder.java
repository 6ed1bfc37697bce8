package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the former com.sun.image.codec.jpeg.JPEGImageEncoder: writes JPEG with the ImageIO
 * writer, which refuses alpha, so the image is drawn onto an RGB image first.
 */
public class JPEGImageEncoder {

    private final OutputStream dest;

    JPEGImageEncoder(OutputStream dest) {
        this.dest = dest;
    }

    /**
     * The image is ignored here, unlike the real codec, whose default param follows the image's
     * colour model; only the quality is kept.
     */
    public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
        return new JPEGEncodeParam();
    }

    public void encode(BufferedImage image, JPEGEncodeParam param) throws IOException {
        BufferedImage rgb = image;
        if (image.getType() != BufferedImage.TYPE_INT_RGB) {
            rgb = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
            rgb.createGraphics().drawImage(image, 0, 0, null);
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam wp = writer.getDefaultWriteParam();
        wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        wp.setCompressionQuality(Math.max(0F, Math.min(1F, param.quality)));
        ImageOutputStream ios = ImageIO.createImageOutputStream(dest);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(rgb, null, null), wp);
        }
        finally {
            writer.dispose();
            ios.close();
        }
    }
}

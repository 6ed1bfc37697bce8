package com.sun.image.codec.jpeg;

/**
 * Stand-in for the former com.sun.image.codec.jpeg.JPEGEncodeParam: the quality (0..1) that
 * JPEGImageEncoder hands on to the ImageIO JPEG writer.
 */
public class JPEGEncodeParam {

    float quality = 0.75F;

    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }
}

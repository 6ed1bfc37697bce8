package dorrara;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Canvas object used to draw images from an associated capture control.
 * Capable of scaling the image to a fixed size.
 */
class ImageCanvas extends Canvas {

    Dimension size;
    Image image;
    final CaptureControl captureControl;
    
    /**
     * Creates a new instance of ImageCanvas
     */
    public ImageCanvas(CaptureControl captureControl, Dimension size) {
        super();
        this.captureControl = captureControl;
        // The superclass setter is used so no repaint is requested during construction.
        super.setSize(size);
        this.size = size;
    }

    /**
     * Sets the canvas size.
     */
    @Override
    public void setSize(Dimension size) {
        super.setSize(size);
        this.size = size;
        repaint();
    }
    
    /**
     * Sets the image to be viewed on the canvas. Scales the image to
     * the current canvas size.
     * @param image The image to be shown.
     */
    final void showImage(Image image) {
        // Scaled to the size at call time. A later setSize repaints but does not rescale the
        // current image.
        this.image = image.getScaledInstance(size.width, size.height, Image.SCALE_DEFAULT);
        repaint();
    }

    /**
     * Paints the canvas.
     * @param g Graphics context of the canvas.
     */
    @Override
    public void paint(Graphics g) {
        if (image != null) {
            g.drawImage(image, 0, 0, this);
        }
        g.dispose();
    }
    
    /**
     * Updates the canvas.
     * @param g Graphics context of the canvas.
     */
    @Override
    public void update(Graphics g) {
        // Calls paint directly, skipping the default background clear.
        paint(g);
    }

}

package dorrara;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Panel object used to draw images from an associated image source.
 * Capable of scaling the image if desired.
 */
class ImagePanel extends JPanel {

    BufferedImage image;
    final ImageSource imageSource;
    
    
    /**
     * Creates a new instance of ImagePanel
     */
    public ImagePanel(ImageSource imageSource) {
        super();
        this.imageSource = imageSource;
        super.setSize(0, 0);
    }
    
    /**
     * Sets the image to be viewed on the panel and resizes the panel
     * to the image size.
     * @param image The image to be shown.
     */
    final void showImage(BufferedImage image) {
        
        // A null image is ignored and the previous one stays shown.
        if (image == null) return;
        this.image = image;
        super.setSize(this.image.getWidth(), this.image.getHeight());

        if (imageSource.fitWindow) {
            try {
                // resize window
                JFrame win = (JFrame) ((JComponent) getParent()).getTopLevelAncestor();
                win.setSize(getWidth(), getHeight());
                // adjust window position, if necessary
                Dimension winSize = win.getSize();
                Point winLoc = win.getLocation();
                // Shifts the window back so its right or bottom edge stays on screen. With a
                // screen 1280 wide, x at 1000 and width 400, x becomes 880. A window larger than
                // the screen ends up at a negative coordinate.
                if (winLoc.x + winSize.width > imageSource.screenSize.width) winLoc.x = imageSource.screenSize.width - winSize.width;
                if (winLoc.y + winSize.height > imageSource.screenSize.height) winLoc.y = imageSource.screenSize.height - winSize.height;
                win.setLocation(winLoc);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        repaint();
        
    }

    /**
     * Sets the image panel size.
     */
    @Override
    public void setSize(Dimension size) {
        
        // Setting the same size again is a no-op, with no repaint.
        if (size.equals(imageSource.maxSize)) return;
        imageSource.maxSize = size;
        
        // Without an original image, only maxSize is recorded. Otherwise the image is cropped by
        // imageGeometry for the new target and scaled to fit. The panel then takes the scaled
        // image's size, which can differ from the requested one.
        if (imageSource.originalImage != null) {
            imageSource.imageGeometry.setTargetSize(imageSource.maxSize);
            Rectangle r = imageSource.imageGeometry.getViewRect();
            imageSource.scaledImage = imageSource.originalImage.getSubimage(r.x, r.y, r.width, r.height);
            image = imageSource.scaleImage(imageSource.scaledImage, size);
            super.setSize(image.getWidth(), image.getHeight());
        }
        
        repaint();
        
    }
    
    /**
     * Paints the panel.
     * @param g Graphics context of the panel.
     */
    @Override
    public void paint(Graphics g) {
        if (image != null) {
            super.paintComponent(g);
            g.drawImage(image, 0, 0, null);
        }
        g.dispose();
    }

    /**
     * Updates the panel.
     * @param g Graphics context of the panel.
     */
    @Override
    public void update(Graphics g) {
        paint(g);
    }

}

package dorrara;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows the album images a peer sends in a call tab. The viewer panel has no layout, so the
 * component sizes itself to each image.
 */
class AlbumComponent extends JComponent {

    final ViewerPanel viewer;
    private BufferedImage image;

    AlbumComponent(ViewerPanel viewer) {
        this.viewer = viewer;
    }

    void setImage(BufferedImage image) {
        this.image = image;
        if (image != null) {
            Dimension size = new Dimension(image.getWidth(), image.getHeight());
            setSize(size);
            setPreferredSize(size);
        }
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (image != null) g.drawImage(image, 0, 0, null);
    }
}

/*
 * Lays a panel over a parent panel to show an image in place of the parent's labels. The
 * constructor records the parent's existing children and attaches itself. drawImage with an image
 * attaches the overlay and hides the recorded JLabels; with null it detaches the overlay and shows
 * them again.
 */
package dorrara;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/* package-private */ class ImageOverlayPanel extends JPanel {
    private JPanel parent;
    private Component[] labels;
    private BufferedImage image;
    private boolean attached;

    /* package-private */ ImageOverlayPanel( JPanel parent ) {
        this.parent = parent;
        // The snapshot is taken before this panel is added, so children added to the parent later
        // are never toggled.
        this.labels = parent.getComponents();
        this.setSize( parent.getSize() );
        parent.add( this );
        this.attached = true;
        this.setBorder( BorderFactory.createEtchedBorder() );
    }


    /* package-private */ void drawImage( BufferedImage image ) {
        this.image = image;
        if ( image != null ) {
            if ( !attached )
                parent.add( this );
            attached = true;
        } else if ( attached ) {
            parent.remove( this );
            parent.repaint();
            attached = false;
        }
        for ( int i = 0; i < labels.length; i++ ) {
            if ( labels[ i ] instanceof JLabel )
                labels[ i ].setVisible( !attached );
        }
        repaint();
    }


    public void paint( Graphics g ) {
        super.paintComponent( g );
        if ( image != null )
            g.drawImage( image, 0, 0, null );
        g.dispose();
    }


    public void update( Graphics g ) {
        paint( g );
    }

}

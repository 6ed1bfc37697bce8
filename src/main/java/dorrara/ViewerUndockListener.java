/*
 * Adapts ActionListener to one ViewerPanel fixed at construction, so each action event reaches
 * that panel unchanged, whichever button or menu item fired it.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the viewer's onUndockClicked.
 */
class ViewerUndockListener implements ActionListener
{
    final ViewerPanel viewer;
    
    ViewerUndockListener(ViewerPanel viewer)
    {
        this.viewer = viewer;
    }

    public void actionPerformed(ActionEvent ae)
    {
        viewer.onUndockClicked(ae);
    }
}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the viewer's onUndockClicked.
 */
class ViewerUndockListener implements ActionListener
{
    final ViewerPanel layer;
    
    ViewerUndockListener(ViewerPanel layer)
    {
        this.layer = layer;
    }

    public void actionPerformed(ActionEvent ae)
    {
        layer.onUndockClicked(ae);
    }
}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the viewer's onUndockClicked.
 */
class ActionRelay implements ActionListener
{
    final ViewerPanel layer;
    
    ActionRelay(ViewerPanel layer)
    {
        this.layer = layer;
    }

    public void actionPerformed(ActionEvent ae)
    {
        layer.onUndockClicked(ae);
    }
}

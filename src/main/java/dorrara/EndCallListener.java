package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the viewer's onEndCall.
 */
class EndCallListener implements ActionListener
{
    final ViewerPanel layer;
    
    EndCallListener(ViewerPanel layer)
    {
        this.layer = layer;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        layer.onEndCall(e);
    }

}

/*
 * Holds one ViewerPanel, fixed at construction, and no other state, so each viewer needs its own
 * instance; the event reaches onEndCall unchanged.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the viewer's onEndCall.
 */
class EndCallListener implements ActionListener
{
    final ViewerPanel viewer;
    
    EndCallListener(ViewerPanel viewer)
    {
        this.viewer = viewer;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        viewer.onEndCall(e);
    }

}

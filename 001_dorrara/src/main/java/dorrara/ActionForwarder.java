package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards action events to the viewer's onContentAction.
 */
class ActionForwarder implements ActionListener
{
    final MediaViewer layer;
    
    ActionForwarder(MediaViewer layer)
    {
        this.layer = layer;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        layer.onContentAction(e);
    }

}

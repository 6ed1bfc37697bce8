/*
 * Relays each resize of the component it is registered on to one viewer panel, passing the event
 * unchanged.
 */
package dorrara;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Forwards component resize events to the viewer's onPanelResized.
 */
class ResizeListener extends ComponentAdapter
{
    final ViewerPanel viewer;
    
    ResizeListener(ViewerPanel viewer)
    {
        this.viewer = viewer;
    }
    
    @Override
    public void componentResized(ComponentEvent e)
    {
        // Runs on whatever thread delivers the event, normally the Swing event thread.
        viewer.onPanelResized(e);
    }

}

package dorrara;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Forwards component resize events to the viewer's onPanelResized.
 */
class ResizeListener extends ComponentAdapter
{
    final ViewerPanel layer;
    
    ResizeListener(ViewerPanel layer)
    {
        this.layer = layer;
    }
    
    @Override
    public void componentResized(ComponentEvent e)
    {
        layer.onPanelResized(e);
    }

}

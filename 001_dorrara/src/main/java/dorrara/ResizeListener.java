package dorrara;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Forwards component resize events to the viewer's onResize.
 */
class ResizeListener extends ComponentAdapter
{
    final MediaViewer layer;
    
    ResizeListener(MediaViewer layer)
    {
        this.layer = layer;
    }
    
    @Override
    public void componentResized(ComponentEvent e)
    {
        layer.onResize(e);
    }

}

package dorrara;

/**
 * Forwards tab change events to the viewer's onTabSelected.
 */
class ChangeForwarder implements javax.swing.event.ChangeListener
{
    final MediaViewer layer;

    ChangeForwarder(MediaViewer layer)
    {
        this.layer = layer;
    }

    public void stateChanged(javax.swing.event.ChangeEvent ce)
    {
        layer.onTabSelected(ce);
    }

}

package dorrara;

/**
 * Forwards volume slider change events to the viewer's onVolumeChanged.
 */
class ChangeForwarder implements javax.swing.event.ChangeListener
{
    final ViewerPanel layer;

    ChangeForwarder(ViewerPanel layer)
    {
        this.layer = layer;
    }

    public void stateChanged(javax.swing.event.ChangeEvent ce)
    {
        layer.onVolumeChanged(ce);
    }

}

package dorrara;

/**
 * Forwards volume slider change events to the viewer's onVolumeChanged.
 */
class ViewerVolumeListener implements javax.swing.event.ChangeListener
{
    final ViewerPanel layer;

    ViewerVolumeListener(ViewerPanel layer)
    {
        this.layer = layer;
    }

    public void stateChanged(javax.swing.event.ChangeEvent ce)
    {
        layer.onVolumeChanged(ce);
    }

}

package dorrara;

/**
 * Forwards volume slider change events to the viewer's onVolumeChanged.
 */
class ViewerVolumeListener implements javax.swing.event.ChangeListener
{
    final ViewerPanel viewer;

    ViewerVolumeListener(ViewerPanel viewer)
    {
        this.viewer = viewer;
    }

    public void stateChanged(javax.swing.event.ChangeEvent ce)
    {
        viewer.onVolumeChanged(ce);
    }

}

/*
 * Forwards item events from the video device combo box to the dialog, which then rebuilds its
 * video format list.
 */
package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class VideoDeviceItemListener implements ItemListener
{
    final CaptureDeviceDialog dialog;

    VideoDeviceItemListener(CaptureDeviceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void itemStateChanged(ItemEvent event) {
        dialog.onVideoDeviceChanged(event);
    }
}

/*
 * Forwards item events from the audio device combo box to the dialog, which then rebuilds its
 * audio format list.
 */
package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class AudioDeviceItemListener implements ItemListener
{
    final CaptureDeviceDialog dialog;

    AudioDeviceItemListener(CaptureDeviceDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void itemStateChanged(ItemEvent event) {
        dialog.onAudioDeviceChanged(event);
    }
}

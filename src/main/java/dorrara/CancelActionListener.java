/*
 * Forwards the Cancel button's action events to the dialog, which closes without writing any
 * selection into the capture config.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CancelActionListener implements ActionListener
{
    final CaptureDeviceDialog dialog;

    CancelActionListener(CaptureDeviceDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.onCancelClicked(event);
    }
}

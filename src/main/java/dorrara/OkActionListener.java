/*
 * Routes the OK button's action events to the dialog, which stores the chosen devices and formats
 * and then closes.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class OkActionListener implements ActionListener
{
    final CaptureDeviceDialog dialog;

    OkActionListener(CaptureDeviceDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.onOkClicked(event);
    }
}

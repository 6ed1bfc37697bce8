/*
 * Forwards every action event it receives to the dialog's onOkClicked handler, passing the event
 * along unchanged.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigDialogActionListener implements ActionListener {

    final DorraRaConfigDialog dialog;

    ConfigDialogActionListener(DorraRaConfigDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.onOkClicked(e);
    }
}

/*
 * Binds ActionListener to the single DorraRa given at construction and keeps no state of its own,
 * so the event passes through unchanged whatever fired it.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards an action event to DorraRa.openUploadDialog.
 */
class UploadMenuListener implements ActionListener {

    final DorraRa scope;

    UploadMenuListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.openUploadDialog(e);
    }
}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards an action event to DorraRa.openUploadDialog.
 */
class ScopeActionRelay implements ActionListener {

    final DorraRa scope;

    ScopeActionRelay(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.openUploadDialog(e);
    }
}

/*
 * Adapts DorraRa to an ActionListener: each action event is handed, unchanged, to showAboutDialog,
 * and the listener keeps no state of its own.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards an action event to DorraRa.showAboutDialog.
 */
class AboutMenuListener implements ActionListener {

    final DorraRa scope;

    AboutMenuListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.showAboutDialog(e);
    }
}

/*
 * Action listener that hands each event, unchanged and whatever its source, to openConfigDialog on
 * the DorraRa it was built with.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SettingsMenuListener implements ActionListener {

    final DorraRa scope;

    SettingsMenuListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.openConfigDialog(e);
    }

}

/*
 * Forwards each action event unchanged to confirmRemoveContact on the DorraRa instance given at
 * construction, filtering nothing itself.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContactRemoveListener implements ActionListener {

    final DorraRa scope;

    ContactRemoveListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.confirmRemoveContact(e);
    }

}

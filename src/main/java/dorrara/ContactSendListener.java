/*
 * Forwards each action event unchanged to sendToSelectedContact on the DorraRa instance given at
 * construction, with no filtering.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContactSendListener implements ActionListener {

    final DorraRa scope;

    ContactSendListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.sendToSelectedContact(e);
    }

}

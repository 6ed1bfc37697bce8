/*
 * Relays every action event unchanged to DorraRa.callSelectedContact, through the single final
 * reference given at construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContactCallListener implements ActionListener {

    final DorraRa scope;

    ContactCallListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.callSelectedContact(e);
    }

}

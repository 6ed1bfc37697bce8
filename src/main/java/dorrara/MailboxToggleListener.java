/*
 * Passes each item state change, selection or deselection, to DorraRa.onMailboxToggled with the
 * event unchanged.
 */
package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class MailboxToggleListener implements ItemListener {

    final DorraRa scope;

    MailboxToggleListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        scope.onMailboxToggled(e);
    }

}

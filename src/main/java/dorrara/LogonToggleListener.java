/*
 * Passes each item state change, both selection and deselection, to DorraRa.onLogonToggled with
 * the event unchanged.
 */
package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class LogonToggleListener implements ItemListener {

    final DorraRa scope;

    LogonToggleListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        scope.onLogonToggled(e);
    }

}

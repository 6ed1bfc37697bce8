/*
 * Forwards every list selection change, including those still adjusting, unchanged to
 * onContactSelectionChanged on the DorraRa instance given at construction.
 */
package dorrara;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class ContactSelectionListener implements ListSelectionListener {

    final DorraRa scope;

    ContactSelectionListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        scope.onContactSelectionChanged(e);
    }

}

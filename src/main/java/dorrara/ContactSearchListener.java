/*
 * Forwards each action event unchanged to openSearchDialog on the DorraRa instance given at
 * construction, without any filtering.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ContactSearchListener implements ActionListener {

    final DorraRa scope;

    ContactSearchListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.openSearchDialog(e);
    }

}

/*
 * Hands every action event, unchanged, to onExitAction of the DorraRa instance given at
 * construction; it keeps no other state.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitMenuListener implements ActionListener {

    final DorraRa scope;

    ExitMenuListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onExitAction(e);
    }

}

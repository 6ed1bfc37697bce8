/*
 * Passes every action event unchanged to showTestDialog on the DorraRa instance given at
 * construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestMenuListener implements ActionListener {

    final DorraRa scope;

    TestMenuListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.showTestDialog(e);
    }

}

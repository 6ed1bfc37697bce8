/*
 * Relays every action event unchanged to DorraRa.callContactAndHide, through the single final
 * reference given at construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CallMenuActionListener implements ActionListener {

    final DorraRa scope;

    CallMenuActionListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.callContactAndHide(e);
    }

}

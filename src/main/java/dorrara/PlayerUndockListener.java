/*
 * Sends every action event, from whatever source it is registered on, to DorraRa.onPlayerUndock
 * unchanged.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlayerUndockListener implements ActionListener {

    final DorraRa scope;

    PlayerUndockListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onPlayerUndock(e);
    }

}

/*
 * Sends every action event, unchanged, to onPlayerStartPause of the DorraRa instance given at
 * construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlayerStartListener implements ActionListener {

    final DorraRa scope;

    PlayerStartListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onPlayerStartPause(e);
    }

}

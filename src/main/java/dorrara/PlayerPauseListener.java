/*
 * Sends every action event, unchanged, to DorraRa.onPlayerPause; the listener holds nothing but
 * its DorraRa reference.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PlayerPauseListener implements ActionListener {

    final DorraRa scope;

    PlayerPauseListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onPlayerPause(e);
    }

}

/*
 * Relays every action event unchanged to DorraRa.toggleCamera, through the single final reference
 * given at construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CameraStartListener implements ActionListener {

    final DorraRa scope;

    CameraStartListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.toggleCamera(e);
    }

}

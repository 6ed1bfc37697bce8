/*
 * Relays every action event unchanged to DorraRa.onCameraSetup, through the single final reference
 * given at construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CameraSetupListener implements ActionListener {

    final DorraRa scope;

    CameraSetupListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onCameraSetup(e);
    }

}

/*
 * Relays every action event unchanged to DorraRa.onCameraUndock, through the single final
 * reference given at construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CameraUndockListener implements ActionListener {

    final DorraRa scope;

    CameraUndockListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onCameraUndock(e);
    }

}

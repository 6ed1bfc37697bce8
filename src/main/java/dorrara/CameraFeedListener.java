/*
 * Relays every action event unchanged to DorraRa.onCameraFeed, through the single final reference
 * given at construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CameraFeedListener implements ActionListener {

    final DorraRa scope;

    CameraFeedListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onCameraFeed(e);
    }

}

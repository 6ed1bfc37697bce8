package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The Still Capture button is always hidden and disabled, and DorraRa has no handler for it, so
 * there is nothing to forward.
 */
class StillCaptureListener implements ActionListener {

    final DorraRa scope;

    StillCaptureListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

}

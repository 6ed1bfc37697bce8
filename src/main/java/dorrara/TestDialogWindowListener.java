/*
 * Forwards only window-closing events to the test dialog's onWindowClosing handler; other window
 * events are ignored.
 */
package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class TestDialogWindowListener extends WindowAdapter {

    final DorraRaTestDialog dialog;

    TestDialogWindowListener(DorraRaTestDialog d) {
        super();
        dialog = d;
    }

    @Override
    public void windowClosing(WindowEvent e) {
        dialog.onWindowClosing(e);
    }

}

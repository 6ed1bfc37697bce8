/*
 * Forwards every action event to the test dialog's onToggleTest handler, using the dialog passed
 * to the constructor.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestDialogToggleListener implements ActionListener {

    final DorraRaTestDialog dialog;

    TestDialogToggleListener(DorraRaTestDialog d) {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.onToggleTest(e);
    }

}

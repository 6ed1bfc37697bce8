/*
 * Forwards every action event to the test dialog's onCloseClicked handler, using the dialog passed
 * to the constructor.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestDialogButtonListener implements ActionListener {

    final DorraRaTestDialog dialog;

    TestDialogButtonListener(DorraRaTestDialog d) {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.onCloseClicked(e);
    }

}

/*
 * Forwards every action event to the test dialog's onUnusedAction handler, using the dialog passed
 * to the constructor.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TestDialogActionListener implements ActionListener {

    final DorraRaTestDialog dialog;

    TestDialogActionListener(DorraRaTestDialog d) {
        dialog = d;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        dialog.onUnusedAction(e);
    }

}

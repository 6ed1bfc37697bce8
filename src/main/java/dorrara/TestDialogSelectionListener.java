/*
 * Forwards every list selection change, including those still adjusting, to the test dialog's
 * onResultSelected handler without filtering.
 */
package dorrara;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class TestDialogSelectionListener implements ListSelectionListener {

    final DorraRaTestDialog dialog;

    TestDialogSelectionListener(DorraRaTestDialog d) {
        dialog = d;
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        dialog.onResultSelected(e);
    }

}

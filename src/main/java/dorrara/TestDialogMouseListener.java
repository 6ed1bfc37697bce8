/*
 * Forwards only mouse-entered events to the test dialog's onResultMouse handler; all other mouse
 * events are ignored.
 */
package dorrara;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TestDialogMouseListener extends MouseAdapter {

    final DorraRaTestDialog dialog;

    TestDialogMouseListener(DorraRaTestDialog d) {
        super();
        dialog = d;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        dialog.onResultMouse(e);
    }

}

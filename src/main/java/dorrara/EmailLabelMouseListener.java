/*
 * Forwards clicks and the pointer entering and leaving a component to DorraRa's
 * onEmailLabelClicked, onEmailLabelHoverIn and onEmailLabelHoverOut; presses, releases and motion
 * keep MouseAdapter's empty defaults.
 */
package dorrara;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class EmailLabelMouseListener extends MouseAdapter {

    final DorraRa scope;

    EmailLabelMouseListener(DorraRa scope) {
        super();
        this.scope = scope;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        scope.onEmailLabelClicked(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        scope.onEmailLabelHoverIn(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        scope.onEmailLabelHoverOut(e);
    }

}

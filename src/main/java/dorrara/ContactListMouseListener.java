package dorrara;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Only clicks are forwarded, to showContactPopup; other mouse events do nothing.
 */
class ContactListMouseListener extends MouseAdapter {

    final DorraRa scope;

    ContactListMouseListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        scope.showContactPopup(e);
    }

}

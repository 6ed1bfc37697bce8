package dorrara;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

/**
 * Only moves are forwarded, to hideDistantPopup; drags do nothing.
 */
class ContactListMotionListener extends MouseMotionAdapter {

    final DorraRa scope;

    ContactListMotionListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        scope.hideDistantPopup(e);
    }

}

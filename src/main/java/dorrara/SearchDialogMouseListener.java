/*
 * Hands each mouse-enter event to the search dialog's onResultMouseEvent; all other mouse events
 * keep MouseAdapter's empty defaults.
 */
package dorrara;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class SearchDialogMouseListener extends MouseAdapter {

    final DorraRaSearchDialog dialog;

    SearchDialogMouseListener(DorraRaSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        dialog.onResultMouseEvent(event);
    }

}

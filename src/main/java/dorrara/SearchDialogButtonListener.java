/*
 * Passes each action event unchanged to onCloseClicked of the DorraRaSearchDialog given at
 * construction, so every button this listener is added to shares that one handler.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards button actions to the dialog's onCloseClicked handler.
 */
class SearchDialogButtonListener implements ActionListener {

    final DorraRaSearchDialog dialog;

    SearchDialogButtonListener(DorraRaSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.onCloseClicked(event);
    }

}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards search button actions to the dialog's startSearch handler.
 */
class SearchDialogActionListener implements ActionListener {

    final DorraRaSearchDialog dialog;

    SearchDialogActionListener(DorraRaSearchDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.startSearch(event);
    }

}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards actions to the about dialog's Close button handler.
 */
class AboutDialogActionListener implements ActionListener {

    final DorraRaAboutDialog dialog;

    AboutDialogActionListener(DorraRaAboutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.onCloseClicked(event);
    }

}

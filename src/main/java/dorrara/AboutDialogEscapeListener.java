/*
 * Closes the about dialog when an action's command string equals "Escape", ignoring case; any
 * other command does nothing.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AboutDialogEscapeListener implements ActionListener {

    final DorraRaAboutDialog dialog;

    AboutDialogEscapeListener(DorraRaAboutDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        if (event.getActionCommand().equalsIgnoreCase("Escape")) {
            dialog.close();
        }
    }

}

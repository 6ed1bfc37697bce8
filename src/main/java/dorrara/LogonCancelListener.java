package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Any action delivered to this listener cancels the logon.
 */
class LogonCancelListener implements ActionListener {

    final LogonDialog dialog;

    LogonCancelListener(LogonDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        dialog.cancelLogon(event);
    }

}

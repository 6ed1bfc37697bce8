package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action to LogonDialog.performLogon, the same path Enter takes.
 */
class LogonOkListener implements ActionListener
{
    final LogonDialog owner;

    LogonOkListener(LogonDialog dialog)
    {
        owner = dialog;
    }

    public void actionPerformed(ActionEvent evt)
    {
        owner.performLogon(evt);
    }
}

/*
 * Maps action commands to the LogonDialog, ignoring case: "Escape" cancels the logon, "Enter"
 * performs it, and any other command is ignored.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EscapeEnterListener implements ActionListener
{
    final LogonDialog dialog;

    EscapeEnterListener(LogonDialog logonDialog)
    {
        dialog = logonDialog;
    }

    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();
        if (command.equalsIgnoreCase("Escape"))
        {
            dialog.cancelLogon(evt);
        }
        else if (command.equalsIgnoreCase("Enter"))
        {
            dialog.performLogon(evt);
        }
    }
}

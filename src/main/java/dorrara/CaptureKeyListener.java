package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CaptureKeyListener implements ActionListener
{
    final CaptureDeviceDialog owner;
    CaptureKeyListener(CaptureDeviceDialog dialog)
    {
        owner = dialog;
    }
    /**
     * Case-insensitive dispatch: Escape runs onCancelClicked and Enter runs onOkClicked. Any other
     * command is ignored.
     */
    public void actionPerformed(ActionEvent evt)
    {
        String command = evt.getActionCommand();
        if (command.equalsIgnoreCase("Escape"))
        {
            owner.onCancelClicked(evt);
        }
        else if (command.equalsIgnoreCase("Enter"))
        {
            owner.onOkClicked(evt);
        }
    }
}

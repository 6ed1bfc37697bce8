package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action with its event to IncomingCallDialog.onReject.
 */
class OptionsCancelListener implements ActionListener
{
    final IncomingCallDialog owner;
    OptionsCancelListener(IncomingCallDialog dialog)
    {
        owner = dialog;
    }
    public void actionPerformed(ActionEvent evt)
    {
        owner.onReject(evt);
    }
}

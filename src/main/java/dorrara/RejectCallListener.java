package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action with its event to IncomingCallDialog.onReject.
 */
class RejectCallListener implements ActionListener
{
    final IncomingCallDialog owner;
    RejectCallListener(IncomingCallDialog dialog)
    {
        owner = dialog;
    }
    public void actionPerformed(ActionEvent evt)
    {
        owner.onReject(evt);
    }
}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action with its event to IncomingCallDialog.onAnswer.
 */
class AnswerCallListener implements ActionListener
{
    final IncomingCallDialog owner;
    AnswerCallListener(IncomingCallDialog dialog)
    {
        owner = dialog;
    }
    public void actionPerformed(ActionEvent evt)
    {
        owner.onAnswer(evt);
    }
}

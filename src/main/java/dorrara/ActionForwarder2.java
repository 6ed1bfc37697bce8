package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action with its event to FileChooserDialog.handleAction.
 */
class ActionForwarder2 implements ActionListener
{
    final FileChooserDialog target;
    ActionForwarder2(FileChooserDialog dialog)
    {
        target = dialog;
    }
    public void actionPerformed(ActionEvent evt)
    {
        target.handleAction(evt);
    }
}

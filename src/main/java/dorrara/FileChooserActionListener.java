/*
 * Keeps only the FileChooserDialog it was built for, so every action it receives, from any source,
 * ends in that one dialog's handleAction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards the action with its event to FileChooserDialog.handleAction.
 */
class FileChooserActionListener implements ActionListener
{
    final FileChooserDialog target;
    FileChooserActionListener(FileChooserDialog dialog)
    {
        target = dialog;
    }
    public void actionPerformed(ActionEvent evt)
    {
        target.handleAction(evt);
    }
}

package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Sends window-closing to FileChooserDialog.formWindowClosing; other window events do nothing.
 */
class WindowClosingForwarder extends WindowAdapter
{
    final FileChooserDialog owner;
    WindowClosingForwarder(FileChooserDialog dialog)
    {
        owner = dialog;
    }
    public void windowClosing(WindowEvent evt)
    {
        owner.formWindowClosing(evt);
    }
}

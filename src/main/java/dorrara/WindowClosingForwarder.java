package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Sends window-closing to FileChooserDialog.handleWindowClosing; other window events do nothing.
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
        owner.handleWindowClosing(evt);
    }
}

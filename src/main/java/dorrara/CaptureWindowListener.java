/*
 * Hands the window-closing event of a CaptureDeviceDialog to its closeDialog method; other window
 * events do nothing.
 */
package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CaptureWindowListener extends WindowAdapter
{
    final CaptureDeviceDialog owner;
    CaptureWindowListener(CaptureDeviceDialog dialog)
    {
        super();
        owner = dialog;
    }
    public void windowClosing(WindowEvent e)
    {
        owner.closeDialog();
    }
}

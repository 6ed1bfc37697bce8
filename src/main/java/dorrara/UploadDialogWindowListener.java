/*
 * Passes the window-closing event to the dialog's onWindowClosing, while WindowAdapter's empty
 * defaults ignore every other window event.
 */
package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class UploadDialogWindowListener extends WindowAdapter {
    final DorraRaUploadDialog dialog;

    UploadDialogWindowListener( DorraRaUploadDialog dialog ) {
        this.dialog = dialog;
    }


    public void windowClosing( WindowEvent e ) {
        dialog.onWindowClosing( e );
    }
}

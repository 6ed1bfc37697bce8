package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event, unchanged, to the dialog's acquireFromAlbum.
 */
class UploadDialogActionListener implements ActionListener {
    final DorraRaUploadDialog dialog;

    UploadDialogActionListener( DorraRaUploadDialog dialog ) {
        this.dialog = dialog;
    }


    public void actionPerformed( ActionEvent e ) {
        dialog.acquireFromAlbum( e );
    }
}

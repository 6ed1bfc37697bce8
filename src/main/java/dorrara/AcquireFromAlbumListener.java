package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event, unchanged, to the dialog's acquireFromAlbum.
 */
class AcquireFromAlbumListener implements ActionListener {
    final DorraRaUploadDialog dialog;

    AcquireFromAlbumListener( DorraRaUploadDialog dialog ) {
        this.dialog = dialog;
    }


    public void actionPerformed( ActionEvent e ) {
        dialog.acquireFromAlbum( e );
    }
}

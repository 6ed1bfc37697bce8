package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event, unchanged, to the dialog's onCloseClicked.
 */
class UploadCloseListener implements ActionListener {
    final DorraRaUploadDialog dialog;

    UploadCloseListener( DorraRaUploadDialog dialog ) {
        this.dialog = dialog;
    }


    public void actionPerformed( ActionEvent e ) {
        dialog.onCloseClicked( e );
    }

}

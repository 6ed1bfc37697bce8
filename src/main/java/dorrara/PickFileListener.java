package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event, unchanged, to the dialog's startAcquire.
 */
class PickFileListener implements ActionListener {
    final DorraRaUploadDialog dialog;

    PickFileListener( DorraRaUploadDialog dialog ) {
        this.dialog = dialog;
    }


    public void actionPerformed( ActionEvent e ) {
        dialog.startAcquire( e );
    }
}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards an action event to MediaViewer.onSendClicked.
 */
class UploadActionRelay implements ActionListener {

    final MediaViewer uploadDialog;

    UploadActionRelay(MediaViewer uploadDialog) {
        this.uploadDialog = uploadDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        uploadDialog.onSendClicked(e);
    }
}

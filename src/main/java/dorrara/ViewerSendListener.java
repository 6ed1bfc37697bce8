package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards an action event to ViewerPanel.onSendClicked.
 */
class ViewerSendListener implements ActionListener {

    final ViewerPanel uploadDialog;

    ViewerSendListener(ViewerPanel uploadDialog) {
        this.uploadDialog = uploadDialog;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        uploadDialog.onSendClicked(e);
    }
}

/*
 * Holds one ViewerPanel from construction and passes each action event on unchanged whatever its
 * source, keeping no state of its own.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards an action event to ViewerPanel.onSendClicked.
 */
class ViewerSendListener implements ActionListener {

    final ViewerPanel viewer;

    ViewerSendListener(ViewerPanel viewer) {
        this.viewer = viewer;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        viewer.onSendClicked(e);
    }
}

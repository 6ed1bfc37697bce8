/*
 * Adapts ActionListener to one DorraRaConfigDialog held from construction, and passes every action
 * event on unchanged whatever component fired it.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VideoFolderListener implements ActionListener {
  /**
   * Routes button actions to chooseVideoFolder.
   */
  VideoFolderListener(DorraRaConfigDialog configDialog) {
    dialog = configDialog;
  }

  public void actionPerformed(ActionEvent e) {
    dialog.chooseVideoFolder(e);
  }

  final DorraRaConfigDialog dialog;
}

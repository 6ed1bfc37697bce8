package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class VideoFolderListener implements ActionListener {
  /**
   * Despite the name, this routes to chooseVideoFolder.
   */
  VideoFolderListener(DorraRaConfigDialog configDialog) {
    dialog = configDialog;
  }

  public void actionPerformed(ActionEvent actionevent) {
    dialog.chooseVideoFolder(actionevent);
  }

  final DorraRaConfigDialog dialog;
}

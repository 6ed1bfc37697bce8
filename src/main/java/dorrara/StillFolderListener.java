package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class StillFolderListener implements ActionListener {
  /**
   * Despite the name, this routes to chooseStillFolder.
   */
  StillFolderListener(DorraRaConfigDialog configDialog) {
    dialog = configDialog;
  }

  public void actionPerformed(ActionEvent actionevent) {
    dialog.chooseStillFolder(actionevent);
  }

  final DorraRaConfigDialog dialog;
}

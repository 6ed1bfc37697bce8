/*
 * Action listener that hands each event, whatever its source, to the config dialog it was built
 * with.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RecordingFolderListener implements ActionListener {
  /**
   * Routes button actions to chooseRecordingFolder.
   */
  RecordingFolderListener(DorraRaConfigDialog configDialog) {
    dialog = configDialog;
  }

  public void actionPerformed(ActionEvent e) {
    dialog.chooseRecordingFolder(e);
  }

  /**
   * Fixed at construction, so one listener always targets the same dialog.
   */
  final DorraRaConfigDialog dialog;
}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigActionListenerE implements ActionListener {
  /**
   * Routes button actions to chooseRecordingFolder.
   */
  ConfigActionListenerE(DorraRaConfigDialog mediascopeconfigdialog) {
    dialog = mediascopeconfigdialog;
  }

  public void actionPerformed(ActionEvent actionevent) {
    dialog.chooseRecordingFolder(actionevent);
  }

  final DorraRaConfigDialog dialog;
}

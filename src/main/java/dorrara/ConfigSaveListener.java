package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigSaveListener implements ActionListener {
  /**
   * Despite the name, this routes to chooseStillFolder.
   */
  ConfigSaveListener(DorraRaConfigDialog mediascopeconfigdialog) {
    dialog = mediascopeconfigdialog;
  }

  public void actionPerformed(ActionEvent actionevent) {
    dialog.chooseStillFolder(actionevent);
  }

  final DorraRaConfigDialog dialog;
}

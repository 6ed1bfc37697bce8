package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigCancelListener implements ActionListener {
  /**
   * Despite the name, this routes to chooseVideoFolder.
   */
  ConfigCancelListener(DorraRaConfigDialog mediascopeconfigdialog) {
    dialog = mediascopeconfigdialog;
  }

  public void actionPerformed(ActionEvent actionevent) {
    dialog.chooseVideoFolder(actionevent);
  }

  final DorraRaConfigDialog dialog;
}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigCommandListener implements ActionListener {
  /**
   * Routes actions to DorraRaConfigDialog.access$100, the same target as the Enter key.
   */
  ConfigCommandListener(DorraRaConfigDialog mediascopeconfigdialog) {
    dialog = mediascopeconfigdialog;
  }

  public void actionPerformed(ActionEvent actionevent) {
    DorraRaConfigDialog.access$100(dialog, actionevent);
  }

  final DorraRaConfigDialog dialog;
}

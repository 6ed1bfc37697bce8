package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigCommandListener implements ActionListener {
  /**
   * Routes actions to DorraRaConfigDialog.onOkClicked, the same target as the Enter key.
   */
  ConfigCommandListener(DorraRaConfigDialog configDialog) {
    dialog = configDialog;
  }

  public void actionPerformed(ActionEvent e) {
    dialog.onOkClicked(e);
  }

  final DorraRaConfigDialog dialog;
}

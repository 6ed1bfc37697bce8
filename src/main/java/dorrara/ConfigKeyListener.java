package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigKeyListener implements ActionListener {
  ConfigKeyListener(DorraRaConfigDialog configDialog) {
    dialog = configDialog;
  }

  public void actionPerformed(ActionEvent e) {
    // The command matches without regard to case. Escape goes to onCancelClicked, Enter to onOkClicked,
    // and any other command is ignored.
    String command = e.getActionCommand();
    if(command.equalsIgnoreCase("Escape")) {
      dialog.onCancelClicked(e);
    } else
    if(command.equalsIgnoreCase("Enter")) {
      dialog.onOkClicked(e);
    }
  }

  final DorraRaConfigDialog dialog;
}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ConfigKeyListener implements ActionListener {
  ConfigKeyListener(DorraRaConfigDialog mediascopeconfigdialog) {
    dialog = mediascopeconfigdialog;
  }

  public void actionPerformed(ActionEvent actionevent) {
    // The command matches without regard to case. Escape goes to access$000, Enter to access$100,
    // and any other command is ignored.
    String s = actionevent.getActionCommand();
    if(s.equalsIgnoreCase("Escape")) {
      DorraRaConfigDialog.access$000(dialog, actionevent);
    } else
    if(s.equalsIgnoreCase("Enter")) {
      DorraRaConfigDialog.access$100(dialog, actionevent);
    }
  }

  final DorraRaConfigDialog dialog;
}

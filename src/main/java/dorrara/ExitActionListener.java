package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitActionListener implements ActionListener {
  /**
   * Menu action that exits through the tray manager's scope.
   */
  ExitActionListener(SystemTrayManager systemtraymanager, DorraRa dorrara) {
    owner = systemtraymanager;
    scope = dorrara;
  }

  public void actionPerformed(ActionEvent actionevent) {
    owner.scope.exit(true);
  }

  final DorraRa scope;
  final SystemTrayManager owner;
}

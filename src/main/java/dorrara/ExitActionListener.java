/*
 * On any action, exits the application through the DorraRa held by the tray manager, passing true
 * to exit.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ExitActionListener implements ActionListener {
  ExitActionListener(SystemTrayManager trayManager, DorraRa dorraRa) {
    owner = trayManager;
    scope = dorraRa;
  }

  public void actionPerformed(ActionEvent e) {
    owner.scope.exit(true);
  }

  final DorraRa scope;
  final SystemTrayManager owner;
}

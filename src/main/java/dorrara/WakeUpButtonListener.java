/*
 * Button counterpart of the menu wake-up action, so a button press and a menu pick both end in the
 * same wakeUp call.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WakeUpButtonListener implements ActionListener {
  /**
   * Button action that wakes the tray manager's scope.
   */
  WakeUpButtonListener(SystemTrayManager trayManager, DorraRa dorraRa) {
    owner = trayManager;
    scope = dorraRa;
  }

  public void actionPerformed(ActionEvent e) {
    // The event itself is not inspected, so every press wakes the same scope.
    owner.scope.wakeUp();
  }

  final DorraRa scope;
  final SystemTrayManager owner;
}

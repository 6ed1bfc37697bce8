/*
 * Handles any action from its source the same way, ignoring the command string and event details,
 * and triggers one wake-up call.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WakeUpActionListener implements ActionListener {
  /**
   * Menu action that wakes the tray manager's scope.
   */
  WakeUpActionListener(SystemTrayManager trayManager, DorraRa dorraRa) {
    owner = trayManager;
    scope = dorraRa;
  }

  public void actionPerformed(ActionEvent e) {
    // The manager's scope field is read at each event, not captured when the listener is built.
    owner.scope.wakeUp();
  }

  final DorraRa scope;
  final SystemTrayManager owner;
}

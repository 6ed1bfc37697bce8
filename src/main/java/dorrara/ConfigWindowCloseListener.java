/*
 * Forwards a window's close request to the config dialog, and as a WindowAdapter subclass it
 * leaves every other window event a no-op.
 */
package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConfigWindowCloseListener extends WindowAdapter {
  ConfigWindowCloseListener(DorraRaConfigDialog configDialog) {
    dialog = configDialog;
  }

  /**
   * Routes window closing to DorraRaConfigDialog.onWindowClosing.
   */
  public void windowClosing(WindowEvent e) {
    dialog.onWindowClosing(e);
  }

  final DorraRaConfigDialog dialog;
}

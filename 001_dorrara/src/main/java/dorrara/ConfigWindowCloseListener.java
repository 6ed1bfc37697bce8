package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ConfigWindowCloseListener extends WindowAdapter {
  ConfigWindowCloseListener(DorraRaConfigDialog mediascopeconfigdialog) {
    dialog = mediascopeconfigdialog;
  }

  /**
   * Routes window closing to DorraRaConfigDialog.access$200.
   */
  public void windowClosing(WindowEvent windowevent) {
    DorraRaConfigDialog.access$200(dialog, windowevent);
  }

  final DorraRaConfigDialog dialog;
}

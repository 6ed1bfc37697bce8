package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ConfigItemListener implements ItemListener {
  /**
   * Routes item events to DorraRaConfigDialog.access$300.
   */
  ConfigItemListener(DorraRaConfigDialog mediascopeconfigdialog) {
    dialog = mediascopeconfigdialog;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    DorraRaConfigDialog.access$300(dialog, itemevent);
  }

  final DorraRaConfigDialog dialog;
}

package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ConfigOptionItemListener implements ItemListener {
  /**
   * Routes item events to DorraRaConfigDialog.access$400.
   */
  ConfigOptionItemListener(DorraRaConfigDialog mediascopeconfigdialog) {
    dialog = mediascopeconfigdialog;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    DorraRaConfigDialog.access$400(dialog, itemevent);
  }

  final DorraRaConfigDialog dialog;
}

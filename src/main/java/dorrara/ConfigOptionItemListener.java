package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ConfigOptionItemListener implements ItemListener {
  /**
   * Routes item events to DorraRaConfigDialog.onRemovePinkChanged.
   */
  ConfigOptionItemListener(DorraRaConfigDialog mediascopeconfigdialog) {
    dialog = mediascopeconfigdialog;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    dialog.onRemovePinkChanged(itemevent);
  }

  final DorraRaConfigDialog dialog;
}

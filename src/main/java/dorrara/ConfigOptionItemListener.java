/*
 * Hands each item-state change on to the config dialog unchanged, without checking whether the
 * item was selected or deselected.
 */
package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ConfigOptionItemListener implements ItemListener {
  /**
   * Routes item events to DorraRaConfigDialog.onRemovePinkChanged.
   */
  ConfigOptionItemListener(DorraRaConfigDialog configDialog) {
    dialog = configDialog;
  }

  public void itemStateChanged(ItemEvent e) {
    dialog.onRemovePinkChanged(e);
  }

  /**
   * Fixed at construction, so every event goes to one dialog.
   */
  final DorraRaConfigDialog dialog;
}

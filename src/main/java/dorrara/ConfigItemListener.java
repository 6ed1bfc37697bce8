/*
 * Passes AWT item events from the selection control it is registered on to the config dialog,
 * carrying no state of its own.
 */
package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ConfigItemListener implements ItemListener {
  /**
   * Routes item events to DorraRaConfigDialog.onSystrayChanged.
   */
  ConfigItemListener(DorraRaConfigDialog configDialog) {
    dialog = configDialog;
  }

  public void itemStateChanged(ItemEvent e) {
    dialog.onSystrayChanged(e);
  }

  /**
   * Set once in the constructor, so every event reaches this same dialog.
   */
  final DorraRaConfigDialog dialog;
}

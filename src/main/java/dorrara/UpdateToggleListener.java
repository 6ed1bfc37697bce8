/*
 * Adapts ItemListener to one DorraRa held from construction, and passes selections and
 * deselections alike on unchanged.
 */
package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class UpdateToggleListener implements ItemListener {

  /**
   * Routes item events to DorraRa.onUpdateToggled.
   */
  UpdateToggleListener(DorraRa dorraRa) {
    scope = dorraRa;
  }

  public void itemStateChanged(ItemEvent e) {
    scope.onUpdateToggled(e);
  }

  final DorraRa scope;
}

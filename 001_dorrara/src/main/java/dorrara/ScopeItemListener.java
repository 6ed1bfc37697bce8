package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ScopeItemListener implements ItemListener {

  /**
   * Routes item events to DorraRa.access$1900.
   */
  ScopeItemListener(DorraRa dorraRa) {
    scope = dorraRa;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    DorraRa.access$1900(scope, itemevent);
  }

  final DorraRa scope;
}

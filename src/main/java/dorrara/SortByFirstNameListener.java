/*
 * Adapts ItemListener to one DorraRaSearchDialog fixed at construction, so every item state
 * change, selected or deselected alike, is passed on unchanged.
 */
package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SortByFirstNameListener implements ItemListener {
  /**
   * Routes item events to DorraRaSearchDialog.onSortByFirstName.
   */
  SortByFirstNameListener(DorraRaSearchDialog searchDialog) {
    dialog = searchDialog;
  }

  public void itemStateChanged(ItemEvent e) {
    dialog.onSortByFirstName(e);
  }

  final DorraRaSearchDialog dialog;
}

package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SearchItemListenerC implements ItemListener {
  /**
   * Routes item events to DorraRaSearchDialog.onSortByLastName.
   */
  SearchItemListenerC(DorraRaSearchDialog mediascopesearchdialog) {
    dialog = mediascopesearchdialog;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    dialog.onSortByLastName(itemevent);
  }

  final DorraRaSearchDialog dialog;
}

package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SearchItemListenerE implements ItemListener {
  /**
   * Routes item events to DorraRaSearchDialog.onSortByFirstName.
   */
  SearchItemListenerE(DorraRaSearchDialog mediascopesearchdialog) {
    dialog = mediascopesearchdialog;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    dialog.onSortByFirstName(itemevent);
  }

  final DorraRaSearchDialog dialog;
}

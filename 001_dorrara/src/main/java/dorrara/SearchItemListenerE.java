package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SearchItemListenerE implements ItemListener {
  /**
   * Routes item events to DorraRaSearchDialog.access$600.
   */
  SearchItemListenerE(DorraRaSearchDialog mediascopesearchdialog) {
    dialog = mediascopesearchdialog;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    DorraRaSearchDialog.access$600(dialog, itemevent);
  }

  final DorraRaSearchDialog dialog;
}

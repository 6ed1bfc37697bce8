package dorrara;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class SearchItemListenerC implements ItemListener {
  /**
   * Routes item events to DorraRaSearchDialog.access$700.
   */
  SearchItemListenerC(DorraRaSearchDialog mediascopesearchdialog) {
    dialog = mediascopesearchdialog;
  }

  public void itemStateChanged(ItemEvent itemevent) {
    DorraRaSearchDialog.access$700(dialog, itemevent);
  }

  final DorraRaSearchDialog dialog;
}

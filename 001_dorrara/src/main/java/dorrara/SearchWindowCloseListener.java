package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SearchWindowCloseListener extends WindowAdapter {
  /**
   * Routes window closing to DorraRaSearchDialog.access$000.
   */
  SearchWindowCloseListener(DorraRaSearchDialog mediascopesearchdialog) {
    dialog = mediascopesearchdialog;
  }

  public void windowClosing(WindowEvent windowevent) {
    DorraRaSearchDialog.access$000(dialog, windowevent);
  }

  final DorraRaSearchDialog dialog;
}

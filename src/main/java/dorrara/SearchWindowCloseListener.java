package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SearchWindowCloseListener extends WindowAdapter {
  /**
   * Routes window closing to DorraRaSearchDialog.onWindowClosing.
   */
  SearchWindowCloseListener(DorraRaSearchDialog mediascopesearchdialog) {
    dialog = mediascopesearchdialog;
  }

  public void windowClosing(WindowEvent windowevent) {
    dialog.onWindowClosing(windowevent);
  }

  final DorraRaSearchDialog dialog;
}

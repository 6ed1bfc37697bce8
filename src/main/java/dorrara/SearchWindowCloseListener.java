/*
 * Sends the search window's close request to its dialog, and being a WindowAdapter it ignores all
 * other window events.
 */
package dorrara;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class SearchWindowCloseListener extends WindowAdapter {
  /**
   * Routes window closing to DorraRaSearchDialog.onWindowClosing.
   */
  SearchWindowCloseListener(DorraRaSearchDialog searchDialog) {
    dialog = searchDialog;
  }

  public void windowClosing(WindowEvent e) {
    dialog.onWindowClosing(e);
  }

  final DorraRaSearchDialog dialog;
}

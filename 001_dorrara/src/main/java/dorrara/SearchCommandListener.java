package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchCommandListener implements ActionListener {
  /**
   * Routes actions to DorraRaSearchDialog.access$800.
   */
  SearchCommandListener(DorraRaSearchDialog mediascopesearchdialog) {
    dialog = mediascopesearchdialog;
  }

  public void actionPerformed(ActionEvent actionevent) {
    DorraRaSearchDialog.access$800(dialog, actionevent);
  }

  final DorraRaSearchDialog dialog;
}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SearchCommandListener implements ActionListener {
  /**
   * Routes actions to DorraRaSearchDialog.onAddClicked.
   */
  SearchCommandListener(DorraRaSearchDialog mediascopesearchdialog) {
    dialog = mediascopesearchdialog;
  }

  public void actionPerformed(ActionEvent actionevent) {
    dialog.onAddClicked(actionevent);
  }

  final DorraRaSearchDialog dialog;
}

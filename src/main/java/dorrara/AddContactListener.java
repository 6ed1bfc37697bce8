/*
 * Holds only the search dialog it was built with, and passes every action, from any source it is
 * registered on, with its event to that dialog.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddContactListener implements ActionListener {
  /**
   * Routes actions to DorraRaSearchDialog.onAddClicked.
   */
  AddContactListener(DorraRaSearchDialog searchDialog) {
    dialog = searchDialog;
  }

  public void actionPerformed(ActionEvent e) {
    dialog.onAddClicked(e);
  }

  final DorraRaSearchDialog dialog;
}

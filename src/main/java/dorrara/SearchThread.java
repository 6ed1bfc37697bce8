/*
 * Runs a server search for an email and name bytes off the event thread and fills the search
 * dialog with the outcome. Unless interrupted, it shows an error dialog on failure, or stores,
 * optionally sorts, counts and lists the results. It then clears the dialog's searching flag and
 * refreshes its controls, and it requests focus for inFocus even when interrupted.
 */
package dorrara;

import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.border.TitledBorder;

class SearchThread extends Thread {

  SearchThread(DorraRaSearchDialog dialog, String email, byte firstNameBytes[], byte lastNameBytes[]) {
    searchDialog = dialog;
    this.email = email;
    this.firstNameBytes = firstNameBytes;
    this.lastNameBytes = lastNameBytes;
  }

  public synchronized void run() {
    try {
      result = searchDialog.dorraRa.getServerMessenger().search(email, firstNameBytes, lastNameBytes);
    } catch(Exception exception) { }
    if(!isInterrupted()) {
      if(result.error) {
        JOptionPane.showMessageDialog(searchDialog, (String)result.content, result.title, JOptionPane.ERROR_MESSAGE);
      } else {
      try {
          searchDialog.searchResult = (Vector)result.content;
          // Sort key 1 is passed when sorting by first name is selected and 2 for last name; with
          // neither selected, the server's order is kept.
          if(searchDialog.sortByFirstName.isSelected()) {
            searchDialog.searchResult = searchDialog.sortResult(searchDialog.searchResult, 1);
          } else
          if(searchDialog.sortByLastName.isSelected()) {
            searchDialog.searchResult = searchDialog.sortResult(searchDialog.searchResult, 2);
          }
        ((TitledBorder)searchDialog.scrollPaneResults.getBorder()).setTitle("Search Results (" + searchDialog.searchResult.size() + " found)");
        wait(100L);
        searchDialog.listModel.loadSearchResults(searchDialog.searchResult);
        searchDialog.scrollPaneResults.repaint();
        searchDialog.searchResultList.repaint();
      }
      catch(Exception exception1) { }
      }
      searchDialog.searching = false;
      searchDialog.updateControls();
    }
    searchDialog.inFocus.requestFocus();
  }

  RequestResult result;
  String email;
  byte firstNameBytes[];
  byte lastNameBytes[];
  final DorraRaSearchDialog searchDialog;
}

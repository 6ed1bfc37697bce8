/*
 * Keeps only the DorraRa passed to its constructor and relays each action event, as received, to
 * that object's handler.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlbumFeedListener implements ActionListener {
  /**
   * Routes button actions to DorraRa.onAlbumFeed.
   */
  AlbumFeedListener(DorraRa dorraRa) {
    scope = dorraRa;
  }

  public void actionPerformed(ActionEvent e) {
    scope.onAlbumFeed(e);
  }

  final DorraRa scope;
}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScopeActionForwarder implements ActionListener {
  /**
   * Routes button actions to DorraRa.onAlbumFeed.
   */
  ScopeActionForwarder(DorraRa dorraRa) {
    scope = dorraRa;
  }

  public void actionPerformed(ActionEvent actionevent) {
    scope.onAlbumFeed(actionevent);
  }

  final DorraRa scope;
}

/*
 * Keeps just the DorraRa it was given and hands every action event, unchanged, to that instance,
 * where any handling happens.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlbumBrightnessDownListener implements ActionListener {
  /**
   * Routes button actions to DorraRa.onBrightnessDown.
   */
  AlbumBrightnessDownListener(DorraRa dorraRa) {
    scope = dorraRa;
  }

  public void actionPerformed(ActionEvent e) {
    scope.onBrightnessDown(e);
  }

  final DorraRa scope;
}

/*
 * Passes each action event, unchanged, to DorraRa.onContrastDown, and keeps only the final DorraRa
 * reference given at construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlbumContrastDownListener implements ActionListener {

    final DorraRa scope;

    AlbumContrastDownListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onContrastDown(e);
    }

}

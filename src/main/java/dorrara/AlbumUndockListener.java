/*
 * Relays every action event unchanged to DorraRa.onAlbumUndock, through the single final reference
 * given at construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlbumUndockListener implements ActionListener {

    final DorraRa scope;

    AlbumUndockListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onAlbumUndock(e);
    }

}

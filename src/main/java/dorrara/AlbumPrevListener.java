/*
 * Relays every action event unchanged to DorraRa.onAlbumPrevious, using the single final reference
 * supplied at construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlbumPrevListener implements ActionListener {

    final DorraRa scope;

    AlbumPrevListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onAlbumPrevious(e);
    }

}

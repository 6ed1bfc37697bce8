/*
 * Relays every action event unchanged to DorraRa.onAlbumNext, using the single final reference
 * supplied at construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlbumNextListener implements ActionListener {

    final DorraRa scope;

    AlbumNextListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onAlbumNext(e);
    }

}

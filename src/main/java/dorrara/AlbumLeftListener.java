/*
 * Relays every action event unchanged to DorraRa.onAlbumRotateLeft, using the single final
 * reference supplied at construction.
 */
package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AlbumLeftListener implements ActionListener {

    final DorraRa scope;

    AlbumLeftListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onAlbumRotateLeft(e);
    }

}

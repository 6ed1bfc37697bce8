/*
 * Hands each selection change of the tree it is registered on, with its event, to
 * DorraRa.onAlbumTreeSelected, and holds no other state.
 */
package dorrara;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class AlbumTreeSelectionListener implements TreeSelectionListener {

    final DorraRa scope;

    AlbumTreeSelectionListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        scope.onAlbumTreeSelected(e);
    }

}

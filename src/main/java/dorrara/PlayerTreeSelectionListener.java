/*
 * Forwards every tree selection change, whether paths are added or removed, to
 * DorraRa.onPlayerTreeSelected with the event unchanged.
 */
package dorrara;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class PlayerTreeSelectionListener implements TreeSelectionListener {

    final DorraRa scope;

    PlayerTreeSelectionListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        scope.onPlayerTreeSelected(e);
    }

}

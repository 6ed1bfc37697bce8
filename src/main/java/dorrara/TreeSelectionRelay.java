package dorrara;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

class TreeSelectionRelay implements TreeSelectionListener {

    final DorraRa scope;

    TreeSelectionRelay(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void valueChanged(TreeSelectionEvent e) {
        scope.onPlayerTreeSelected(e);
    }

}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ScopeActionListener implements ActionListener {

    final DorraRa scope;

    ScopeActionListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.startBackgroundTask(e);
    }

}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DorraRaEventListener implements ActionListener {

    final DorraRa scope;

    DorraRaEventListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onContrastDown(e);
    }

}

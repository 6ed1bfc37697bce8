package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DorraRaCommandListener implements ActionListener {

    final DorraRa scope;

    DorraRaCommandListener(DorraRa scope) {
        this.scope = scope;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        scope.onAlbumUndock(e);
    }

}

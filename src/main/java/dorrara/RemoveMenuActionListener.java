package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to DorraRa.removeContactAndHide, whatever its source.
 */
class RemoveMenuActionListener implements ActionListener {
    
    final DorraRa dorraRa;
    
    RemoveMenuActionListener(DorraRa dorraRa) {
        this.dorraRa = dorraRa;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        dorraRa.removeContactAndHide(e);
    }
    
}

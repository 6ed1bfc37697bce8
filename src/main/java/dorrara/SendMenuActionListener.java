package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to DorraRa.sendAndHide, whatever its source.
 */
class SendMenuActionListener implements ActionListener {
    
    final DorraRa dorraRa;
    
    SendMenuActionListener(DorraRa dorraRa) {
        this.dorraRa = dorraRa;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        dorraRa.sendAndHide(e);
    }
    
}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to DorraRa.sendAndHide, whatever its source.
 */
class MediaActionListener implements ActionListener {
    
    final DorraRa dorraRa;
    
    MediaActionListener(DorraRa dorraRa) {
        this.dorraRa = dorraRa;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        dorraRa.sendAndHide(e);
    }
    
}

package dorrara;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to DorraRa.onPlayerFeed, whatever its source.
 */
class PlayerFeedListener implements ActionListener {
    
    final DorraRa dorraRa;
    
    PlayerFeedListener(DorraRa dorraRa) {
        this.dorraRa = dorraRa;
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        dorraRa.onPlayerFeed(e);
    }
    
}
